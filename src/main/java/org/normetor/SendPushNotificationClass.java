package org.normetor;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Envia en segundo plano un mensaje de datos al dispositivo del token, por HTTP POST al servidor
 * de notificaciones push (url_push).
 */
public class SendPushNotificationClass extends AsyncTask<Void, Void, Integer> {

	private final HashMap datos;
	private final String token;
	private final String urlPush;

	public SendPushNotificationClass(HashMap datos, String token, Context contexto) {
		this.datos = datos;
		this.token = token;
		this.urlPush = contexto.getString(R.string.url_push);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			JSONObject mensaje = new JSONObject();
			mensaje.put("to", token);
			mensaje.put("data", new JSONObject(datos));
			HttpURLConnection conexion = (HttpURLConnection) new URL(urlPush).openConnection();
			conexion.setRequestMethod("POST");
			conexion.setRequestProperty("Content-Type", "application/json");
			conexion.setDoOutput(true);
			try (OutputStream salida = conexion.getOutputStream()) {
				salida.write(mensaje.toString().getBytes("UTF-8"));
			}
			int respuesta = conexion.getResponseCode();
			conexion.disconnect();
			return respuesta;
		} catch (Exception e) {
			System.out.println("Error enviando push: " + e.getMessage());
			return -1;
		}
	}
}
