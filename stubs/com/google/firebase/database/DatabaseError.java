// Stand-in for the Firebase Realtime Database client: the error type of onCancelled (the in-memory tree never cancels).
package com.google.firebase.database;

/**
 * Has none of Firebase's getCode, getMessage or toException.
 */
public final class DatabaseError {

    private DatabaseError() {
    }
}
