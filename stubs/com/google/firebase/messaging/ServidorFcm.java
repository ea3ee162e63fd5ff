// Stand-in for the Firebase Cloud Messaging server (push service, not served): a small HTTP server
// on 127.0.0.1, at the port and path of the app's url_push setting. It takes the POST
// {"to": token, "data": {...}} of SendPushNotificationClass and, when the token belongs to this
// install, starts its messaging service (the one answering com.google.firebase.MESSAGING_EVENT in
// the package) with the data as extras, as FCM delivers a data message.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ServidorFcm {

    private static HttpServer servidor;
    // Tokens of this install: the only install in the process.
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private ServidorFcm() {
    }

    /** The token now belongs to this install; the first call starts the server. */
    static synchronized void registrar(String token) {
        tokens.add(token);
        if (servidor != null) return;
        Application app = ActivityThread.currentApplication();
        try {
            URL url = new URL(app.getString(app.getResources().getIdentifier("url_push", "string", app.getPackageName())));
            servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
            servidor.createContext(url.getPath(), ServidorFcm::recibir);
            servidor.start();
        } catch (IOException e) {
            System.out.println("ServidorFcm: " + e);
        }
    }

    private static void recibir(HttpExchange peticion) throws IOException {
        boolean entregado = false;
        try {
            JSONObject mensaje = new JSONObject(new String(peticion.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (tokens.contains(mensaje.optString("to"))) {
                entregar(mensaje.optJSONObject("data"));
                entregado = true;
            }
        } catch (Exception e) {
            System.out.println("ServidorFcm: " + e);
        }
        // No Authorization header is checked, and the answer holds only success and failure, while
        // FCM's legacy endpoint requires a server key and also returns multicast_id and results.
        byte[] respuesta = ("{\"success\":" + (entregado ? 1 : 0) + ",\"failure\":" + (entregado ? 0 : 1) + "}")
                .getBytes(StandardCharsets.UTF_8);
        peticion.getResponseHeaders().set("Content-Type", "application/json");
        peticion.sendResponseHeaders(200, respuesta.length);
        try (OutputStream salida = peticion.getResponseBody()) {
            salida.write(respuesta);
        }
    }

    // Starts the install's messaging service with the data values (strings, as FCM gives them) as extras.
    private static void entregar(JSONObject datos) {
        Application app = ActivityThread.currentApplication();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo servicio = app.getPackageManager().resolveService(intent, 0);
        if (servicio == null) return;
        intent.setComponent(new ComponentName(servicio.serviceInfo.packageName, servicio.serviceInfo.name));
        if (datos != null) {
            for (Iterator<String> claves = datos.keys(); claves.hasNext(); ) {
                String clave = claves.next();
                intent.putExtra(clave, datos.optString(clave));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> app.startService(intent));
    }
}
