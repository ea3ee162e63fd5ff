// Stand-in for Firebase Realtime Database (server not available): thrown for a bad path or a
// value that cannot be stored or converted, with Firebase's messages.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
