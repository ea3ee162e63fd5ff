// Stand-in for Firebase's base exception (com.google.firebase, not served): the parent of the
// Auth exceptions and of FirebaseNetworkException.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
