/*
 * Stand-in for firebase-database, which no registry here serves: an in-memory tree in this process.
 * Values set under a path are stored as JSON and handed to the child listeners of its parent.
 */
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final Tree tree = new Tree();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public static FirebaseDatabase getInstance(FirebaseApp app, String url) {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(tree, Tree.normalize(path));
    }
}
