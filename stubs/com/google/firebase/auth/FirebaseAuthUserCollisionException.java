// Stand-in for Firebase Auth (sign-in service, not served): creating an account for an e-mail
// that already has one fails with this.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
