// Stand-in for Firebase Auth (sign-in service, not served): an e-mail and password to
// reauthenticate with, made by EmailAuthProvider.getCredential.
package com.google.firebase.auth;

public class AuthCredential {

    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
