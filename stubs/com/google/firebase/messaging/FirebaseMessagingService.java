// Stand-in for Firebase Cloud Messaging's service: a started intent's extras are the message data.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;

/**
 * Any start, whatever its action, delivers the intent's extras as string data, then stops that
 * start.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HashMap<String, String> datos = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String clave : extras.keySet()) datos.put(clave, String.valueOf(extras.get(clave)));
        }
        onMessageReceived(new RemoteMessage(datos));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
