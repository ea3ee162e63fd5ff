// Stand-in for Firebase's network failure (not served). The Auth stand-in keeps its accounts in
// this process, so nothing throws it; GruposNewAccount catches it.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {

    public FirebaseNetworkException(String message) {
        super(message);
    }
}
