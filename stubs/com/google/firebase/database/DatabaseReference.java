/*
 * Stand-in for firebase-database's DatabaseReference: a path in the in-memory tree of FirebaseDatabase.
 */
package com.google.firebase.database;

import com.google.gson.Gson;

public class DatabaseReference {
    private static long lastPushTime;
    private final Tree tree;
    private final String path;

    DatabaseReference(Tree tree, String path) {
        this.tree = tree;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(tree, Tree.normalize(path + "/" + pathString));
    }

    /** A child with a new key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        long time;
        synchronized (DatabaseReference.class) {
            time = Math.max(System.currentTimeMillis(), lastPushTime + 1);
            lastPushTime = time;
        }
        // Keys are a dash and the 13-digit millisecond time, not the library's 20-character push
        // IDs with random characters.
        return child(String.format("-%013d", time));
    }

    public void setValue(Object value) {
        int slash = path.lastIndexOf('/');
        tree.set(slash < 0 ? "" : path.substring(0, slash), path.substring(slash + 1), new Gson().toJsonTree(value));
    }

    public void removeValue() {
        int slash = path.lastIndexOf('/');
        tree.remove(slash < 0 ? "" : path.substring(0, slash), path.substring(slash + 1));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        tree.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        tree.unlisten(path, listener);
    }
}
