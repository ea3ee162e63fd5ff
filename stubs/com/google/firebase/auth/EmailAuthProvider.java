// Stand-in for Firebase Auth (sign-in service, not served): builds e-mail/password credentials.
package com.google.firebase.auth;

public class EmailAuthProvider {

    private EmailAuthProvider() {
    }

    /** Like Firebase, an empty or null e-mail or password is refused at once. */
    public static AuthCredential getCredential(String email, String password) {
        FirebaseAuth.comprobarNoVacio(email);
        FirebaseAuth.comprobarNoVacio(password);
        return new AuthCredential(email, password);
    }
}
