/*
 * Stand-in for firebase-database's DatabaseError (the in-memory tree reports none).
 */
package com.google.firebase.database;

public class DatabaseError {
}
