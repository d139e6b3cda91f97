/*
 * Stand-in for firebase-appindexing's FirebaseUserActions, which no registry here serves. The indexing
 * service is not rebuilt: starting and ending an action reports nothing anywhere.
 */
package com.google.firebase.appindexing;

public class FirebaseUserActions {
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public void start(Action action) {
    }

    public void end(Action action) {
    }
}
