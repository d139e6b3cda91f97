/*
 * The in-memory tree of the firebase-database stand-in: for each parent path, its children in the order
 * they were added, and the listeners on it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Tree {
    private final Map<String, LinkedHashMap<String, JsonElement>> children = new HashMap<>();
    private final Map<String, List<ChildEventListener>> listeners = new HashMap<>();
    private Handler main;

    static String normalize(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    synchronized void set(String parent, String key, JsonElement value) {
        LinkedHashMap<String, JsonElement> kids = children.computeIfAbsent(parent, p -> new LinkedHashMap<>());
        String previous = null;
        for (String k : kids.keySet()) if (!k.equals(key)) previous = k; else break;
        boolean changed = kids.containsKey(key);
        kids.put(key, value);
        final String prev = previous;
        final DataSnapshot snapshot = new DataSnapshot(value);
        for (ChildEventListener l : new ArrayList<>(listeners.getOrDefault(parent, new ArrayList<>()))) {
            main.post(() -> {
                if (changed) l.onChildChanged(snapshot, prev);
                else l.onChildAdded(snapshot, prev);
            });
        }
    }

    /** Removes the value at parent/key with all below it; the listeners on that path hear of each child. */
    synchronized void remove(String parent, String key) {
        children.getOrDefault(parent, new LinkedHashMap<>()).remove(key);
        String path = parent.isEmpty() ? key : parent + "/" + key;
        LinkedHashMap<String, JsonElement> removed = children.remove(path);
        children.keySet().removeIf(p -> p.startsWith(path + "/"));
        if (removed == null) return;
        for (JsonElement value : removed.values()) {
            final DataSnapshot snapshot = new DataSnapshot(value);
            for (ChildEventListener l : new ArrayList<>(listeners.getOrDefault(path, new ArrayList<>()))) {
                main.post(() -> l.onChildRemoved(snapshot));
            }
        }
    }

    synchronized void listen(String parent, ChildEventListener listener) {
        // The listeners are called on the main thread; a tree that nobody listens to (the backend
        // stand-in run alone) needs none.
        if (main == null) main = new Handler(Looper.getMainLooper());
        listeners.computeIfAbsent(parent, p -> new ArrayList<>()).add(listener);
        String previous = null;
        for (Map.Entry<String, JsonElement> e : children.getOrDefault(parent, new LinkedHashMap<>()).entrySet()) {
            final String prev = previous;
            final DataSnapshot snapshot = new DataSnapshot(e.getValue());
            main.post(() -> listener.onChildAdded(snapshot, prev));
            previous = e.getKey();
        }
    }

    synchronized void unlisten(String parent, ChildEventListener listener) {
        List<ChildEventListener> list = listeners.get(parent);
        if (list != null) list.remove(listener);
    }
}
