// Stand-in for Firebase Auth (sign-in service, not served): accounts kept in this process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * One instance per process. Accounts (e-mail -> password, uid) live as long as the process, as
 * they would on the server. Each call answers later on the main looper, as the real service answers
 * after a round trip: the sign-in state changes there, and then the Task completes, so its
 * listeners run on the main looper too.
 */
public class FirebaseAuth {

    private static FirebaseAuth instancia;

    // E-mail in lower case (Firebase does not tell case apart) -> account.
    private final Map<String, FirebaseUser> cuentas = new HashMap<>();
    private volatile FirebaseUser usuarioActual;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instancia == null) {
            instancia = new FirebaseAuth();
        }
        return instancia;
    }

    /** The signed-in account, or null. */
    public FirebaseUser getCurrentUser() {
        return usuarioActual;
    }

    /** Fails for a known e-mail or a password under 6 characters; on success signs the new user in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        comprobarNoVacio(email);
        comprobarNoVacio(password);
        return responderLuego(() -> {
            FirebaseUser usuario;
            synchronized (cuentas) {
                String clave = email.toLowerCase(Locale.ROOT);
                if (cuentas.containsKey(clave)) {
                    throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                            "The email address is already in use by another account.");
                }
                comprobarPassword(password);
                usuario = new FirebaseUser(nuevoUid(), email, password);
                cuentas.put(clave, usuario);
            }
            usuarioActual = usuario;
            return () -> usuario;
        });
    }

    /** Fails on an unknown e-mail or a wrong password; on success this account is the current one. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        comprobarNoVacio(email);
        comprobarNoVacio(password);
        return responderLuego(() -> {
            FirebaseUser usuario;
            synchronized (cuentas) {
                usuario = cuentas.get(email.toLowerCase(Locale.ROOT));
            }
            if (usuario == null) {
                // Firebase throws its FirebaseAuthInvalidUserException subclass here; this stub
                // throws plain FirebaseAuthException.
                throw new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. The user may have been deleted.");
            }
            if (!usuario.password.equals(password)) {
                throw new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password.");
            }
            usuarioActual = usuario;
            return () -> usuario;
        });
    }

    /** Signs out at once, as Firebase does. */
    public void signOut() {
        usuarioActual = null;
    }

    // Firebase refuses a null or empty e-mail or password before sending anything.
    static void comprobarNoVacio(String s) {
        if (s == null || s.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    static void comprobarPassword(String password) throws FirebaseAuthException {
        if (password.length() < 6) {
            // Firebase throws FirebaseAuthWeakPasswordException here, not the base class.
            throw new FirebaseAuthException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]");
        }
    }

    // Runs the call on the main looper and completes the Task with its result or its exception.
    static <T> Task<T> responderLuego(Callable<T> llamada) {
        TaskCompletionSource<T> fuente = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                fuente.setResult(llamada.call());
            } catch (Exception e) {
                fuente.setException(e);
            }
        });
        return fuente.getTask();
    }

    // Firebase uids are 28 letters and digits.
    private static String nuevoUid() {
        return (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 28);
    }
}
