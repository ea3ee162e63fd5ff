// Stand-in for Firebase Auth (sign-in service, not served): an account kept in this process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.Locale;

public class FirebaseUser {

    private final String uid;
    private final String email;
    volatile String password;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    /** Fails unless the credential is this account's e-mail and current password. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        return FirebaseAuth.responderLuego(() -> {
            if (!credential.email.toLowerCase(Locale.ROOT).equals(email.toLowerCase(Locale.ROOT))) {
                throw new FirebaseAuthException("ERROR_USER_MISMATCH",
                        "The supplied credentials do not correspond to the previously signed in user.");
            }
            if (!credential.password.equals(password)) {
                throw new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password.");
            }
            return null;
        });
    }

    /** Fails for a password under 6 characters; otherwise the account's password is changed. */
    public Task<Void> updatePassword(String password) {
        FirebaseAuth.comprobarNoVacio(password);
        // Firebase may refuse this without a recent sign-in; this stub never does.
        return FirebaseAuth.responderLuego(() -> {
            FirebaseAuth.comprobarPassword(password);
            this.password = password;
            return null;
        });
    }
}
