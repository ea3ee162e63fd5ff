/*
 * Handles the answer to a group-join notification. It first cancels the notification by its id. On
 * the "YES" action it adds the user to grupos/<grupo> and the group to users/<iduser>/grupos, both
 * with value 0, and then pushes a "confirmacion" message with resultPetic "1" to tokenDevice. Any
 * other action skips the database and pushes resultPetic "2".
 */
package org.normetor;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class GruposNotificationReceiver extends BroadcastReceiver {
    FirebaseUser firebaseUser;
    @Override
    public void onReceive(Context context, Intent intent) {
        String accion = intent.getAction();
        // All four values come from the Intent extras, so the notification's action Intent must
        // include grupo, user, idnotificacion and tokenDevice.
        String grupo = intent.getExtras().getString("grupo");
        final String iduser = intent.getExtras().getString("user");
        final int idNotif = intent.getExtras().getInt("idnotificacion");
        final String tokenDevice = intent.getExtras().getString("tokenDevice");
        System.out.println("notif:"+idNotif);
        System.out.println("grupo:"+grupo);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelled before the action is checked, so the notification disappears whether the
        // answer is yes or no.
        notificationManager.cancel(idNotif);
        // Only the exact string "YES" counts as acceptance; every other action takes the rejection
        // path.
        if (accion.equals("YES")) {
            // OBtenemos la instancia del usuario autenticado
            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // Vamos a actualizar el registro del grupo metiendo al usuario que ha confirmado su entrada al grupo con el valor 0
            DatabaseReference refGrupo = FirebaseDatabase.getInstance().getReference().child("grupos").child(grupo);
            Map<String, Object> taskMap = new HashMap<>();
            // updateChildren merges, so only the iduser key under the group is set to 0 and other
            // members stay as they are.
            taskMap.put(iduser, new Long( 0));
            refGrupo.updateChildren(taskMap, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        // Actualizamos el registro de usuario anadiendo el nuevo grupo
                        DatabaseReference refGruposActualizar = FirebaseDatabase.getInstance().getReference().child("users").child(iduser).child("grupos");
                        Map<String, Object> taskMap = new HashMap<>();
                        taskMap.put(grupo, new Long( 0));
                        // This second write runs only after the group write succeeds, so the user
                        // record never lists a group the user was not added to.
                        refGruposActualizar.updateChildren(taskMap, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError == null) {
                                    HashMap datos = new HashMap<>();
                                    datos.put("accion", "confirmacion");
                                    datos.put("nombreGrupo", grupo);
                                    datos.put("resultPetic", "1");
                                    // The confirmation push is sent only when both writes succeed;
                                    // if either fails, only a log line is printed and no reply is
                                    // sent.
                                    new SendPushNotificationClass(datos, tokenDevice, context).execute();
                                } else {
                                    System.out.println("Data could not be saved " + databaseError.getMessage());
                                }
                            }
                        });
                    } else {
                        System.out.println("Data could not be saved " + databaseError.getMessage());
                    }
                }
            });
        }else{
            // Se ha rechazado la entrada
            HashMap datos = new HashMap<>();
            datos.put("accion","confirmacion");
            datos.put("nombreGrupo", grupo);
            datos.put("resultPetic", "2");
            System.out.println("Token enviado:"+tokenDevice);
            new SendPushNotificationClass(datos, tokenDevice, context).execute();
        }
    }
}
