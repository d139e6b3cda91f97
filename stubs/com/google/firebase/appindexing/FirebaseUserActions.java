/*
 * Stand-in for firebase-appindexing's FirebaseUserActions, which no registry here serves. The indexing
 * service is not rebuilt: the actions that are started and not yet ended are kept in memory, and
 * nothing is sent anywhere.
 */
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    private final List<Action> started = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Action action) {
        started.add(action);
    }

    public synchronized void end(Action action) {
        started.remove(action);
    }
}
