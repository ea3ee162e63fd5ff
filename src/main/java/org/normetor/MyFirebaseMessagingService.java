/*
 * Handles incoming Firebase Cloud Messaging data messages about group membership, with the
 * "accion" field choosing the path. "peticion" builds a localized text from the sender's name,
 * email and group, then passes it with the sender's id and token to FuncGeneBD.enviarNotif.
 * "confirmacion" reads "resultPetic" and hands an accepted or denied text to
 * FuncGeneBD.enviarNotifAcepDeneg. Any other action is only logged.
 */
package org.normetor;

import android.util.Log;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	private static final String LOGTAG = "android-fcm";
	FirebaseUser firebaseUser;

	@Override
	public void onMessageReceived(RemoteMessage message) {

		if (message.getData() != null) {
	        Log.d(LOGTAG, "DATOS RECIBIDOS");
	        Log.d(LOGTAG,"Accion: "+message.getData().get("accion"));
			Log.d(LOGTAG,"Nombre grupo: "+message.getData().get("nombreGrupo"));
			Log.d(LOGTAG,"Nombre usuario: "+message.getData().get("nombreUser"));
			Log.d(LOGTAG,"Idusuario: "+message.getData().get("idUser"));
			
			// Every field is read as a string from the data map, and keys absent from the message
			// come back as null.
			String accion=message.getData().get("accion");
			String idUser=message.getData().get("idUser");
			String nombreUser=message.getData().get("nombreUser");
			String nombreGrupo=message.getData().get("nombreGrupo");
			String emailUser=message.getData().get("emailUser");
			String tokenOrig=message.getData().get("tokenOrig");
			
			if (accion.equals ("peticion")) {
				//Someone wants to belong to the group
				String msg=getResources().getString(R.string.gruposdarresppeticservice_quierepertenecer,nombreUser, emailUser,nombreGrupo );
				FuncGeneBD.enviarNotif(this,getBaseContext(),idUser,nombreGrupo,msg,tokenOrig);	
				
			}
			
			if (accion.equals("confirmacion")) {
				// Only "1" and "2" produce a notification; any other resultPetic value is ignored.
				String resultPetic=message.getData().get("resultPetic");
				if (resultPetic.equals("1")) { //admin has accepted the petition
					 String msg=getResources().getString(R.string.gruposesperarrespuestaservice_peticaceptada,nombreGrupo); 
					 FuncGeneBD.enviarNotifAcepDeneg(this,getBaseContext(),msg);	
				}
				if (resultPetic.equals("2")) { //admin has denied the petition
					String msg=getResources().getString(R.string.gruposesperarrespuestaservice_peticnoaceptada,nombreGrupo); 
					FuncGeneBD.enviarNotifAcepDeneg(this,getBaseContext(),msg);			
				}
			}
	        
	    }	
	}

}
