// Stand-in for Firebase Cloud Messaging (push service, not served): each install has one token,
// which it registers with the FCM server stand-in (ServidorFcm) the first time it hands it out.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instancia = new FirebaseMessaging();
    /**
     * This changes every run, unlike FCM's token.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return instancia;
    }

    public Task<String> getToken() {
        ServidorFcm.registrar(token);
        return Tasks.forResult(token);
    }
}
