// Stand-in for Firebase Realtime Database (server not available): the in-memory tree never
// refuses a read or a write, so no DatabaseError is ever handed out; callers name the type.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
