// Stand-in for Firebase Realtime Database (server not available): what DatabaseError.toException gives.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
