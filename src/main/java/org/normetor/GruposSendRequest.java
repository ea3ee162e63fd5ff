/*
 * Lets a signed-in user search groups by name prefix in the Firebase Realtime Database and send a
 * join request to a group's members whose value is 1. buscarGrupo runs a prefix query on "grupos"
 * and fills al_grupos, which the inner adapter reads directly. Tapping a result first checks
 * whether the user already has an entry in that group. If not, the code reads the whole group,
 * then the matching members' tokens, then the user's own name and this device's FCM token, and
 * finally sends a push payload. All of these are chained asynchronous reads sharing one progress
 * dialog, which is shown when a search or request starts.
 */
package org.normetor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class GruposSendRequest extends AppCompatActivity {
	EditText et_buscar;
	/**
	 * Backing list shared by reference with adaptadorlistagruposbuscar, so every change must be
	 * followed by notifyDataSetChanged for the list view to show it.
	 */
	private ArrayList<String> al_grupos=new ArrayList<String>();
	ArrayAdapter<String> adaptadorlistagrupos;
	private AdaptadorListaGruposBuscar adaptadorlistagruposbuscar;
	FirebaseUser firebaseUser;
	ProgressDialog progressDialog;
	private ListView lv_grupos;
	private FirebaseAuth mAuth;
	
	protected void onCreate(Bundle savedInstanceState)  {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.grupossendrequest);
			setSupportActionBar(findViewById(R.id.toolbar));
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			et_buscar=(EditText)findViewById(R.id.Et_buscar);
			firebaseUser=FirebaseAuth.getInstance().getCurrentUser();
			// With no signed-in user, onCreate stops here, so the dialog, list adapter and search
			// button are never set up.
			if (firebaseUser==null) return;
			progressDialog = new ProgressDialog(this);	    
			progressDialog.setMessage(getString(R.string.main_cargando));
			progressDialog.setCancelable(true);
			lv_grupos = (ListView) findViewById(R.id.Lv_Buscar);
			lv_grupos.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			adaptadorlistagruposbuscar = new AdaptadorListaGruposBuscar(this);
			lv_grupos.setAdapter(adaptadorlistagruposbuscar);
			lv_grupos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        @Override
				        public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
							progressDialog.show();
							// Copied into a final local so the nested listeners can still use the
							// name after a later search clears al_grupos.
							final String nombreGrupo=al_grupos.get(posicion);
							DatabaseReference mDatabaseReference2=FirebaseDatabase.getInstance().getReference();//entra en la BD des de la raiz
							// Reads grupos/<group>/<uid>; a null value means the current user has
							// no entry in that group yet.
							mDatabaseReference2.child("grupos").child(al_grupos.get(posicion)).child(firebaseUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
								
								@Override
								public void onDataChange(DataSnapshot snapshot) {
									System.out.println("Clave:"+snapshot.getKey());
									if (snapshot.getValue()==null) {
										//obtiene lista datos completa
										FirebaseDatabase.getInstance().getReference().child("grupos").child(nombreGrupo).addListenerForSingleValueEvent(new ValueEventListener() {
											public void onDataChange(DataSnapshot dataSnapshot) {
												if (dataSnapshot.exists()) {
												// The group node maps each user id to a number; only
												// members stored with value 1 receive the request.
												HashMap<String,Long> hpgrupo=(HashMap<String,Long>) dataSnapshot.getValue();
												ArrayList<String> listaUserAdm=new ArrayList<String>();
												Set<String> setusers=hpgrupo.keySet();
												for (String U:setusers) {
													Long valor=hpgrupo.get(U);
													System.out.println("U:"+U+" "+valor);
													// valor is unboxed for the comparison, and the chain
													// below runs separately for each member with value
													// 1.
													if (valor==1) {
														// users/<uid>/token holds the FCM token that the
														// notification is sent to.
														FirebaseDatabase.getInstance().getReference().child("users").child(U).child("token").addListenerForSingleValueEvent(new ValueEventListener() {
																public void onDataChange(DataSnapshot tokenAdm) {
																	if ( tokenAdm.exists()) {
																		final String tokenDestino=(String) tokenAdm.getValue();
																		System.out.println("Token:"+tokenDestino);
																		//busca nombre usuario
																		FirebaseDatabase.getInstance().getReference().child("users").child(firebaseUser.getUid()).child("nombre").addListenerForSingleValueEvent(new ValueEventListener() {
																							public void onDataChange(DataSnapshot nombreUsuario) {
																								if ( nombreUsuario.exists()) {
																									// get Firebase token of current device
																									Task<String>tk=FirebaseMessaging.getInstance().getToken();
																									tk.addOnSuccessListener(tokenOrigen -> {
																										// use it to send FCM message to second device
																										if(!TextUtils.isEmpty(tokenOrigen)) {
																											//prepare data to send to push notification
																											String nombrepropio=nombreUsuario.getValue().toString();
																											// Payload fields: the request action, the group, and
																											// the sender's id, name, email and device token.
																											HashMap<String,String> datos=new HashMap<>();
																											datos.put("accion", "peticion");
																											datos.put("nombreGrupo", nombreGrupo);
																											datos.put("idUser",firebaseUser.getUid());
																											datos.put("nombreUser",nombrepropio);
																											datos.put("emailUser",DatosCompartidos.getUserBDFirebase());
																											datos.put("tokenOrig",tokenOrigen);
																											// The payload is sent to tokenDestino through
																											// SendPushNotificationClass, using this activity as
																											// its context.
																											SendPushNotificationClass spn=new SendPushNotificationClass(datos,tokenDestino,GruposSendRequest.this);
																											spn.execute();
																											progressDialog.dismiss();
																										    FuncGeneBD.ponerMensajeYTerminar(GruposSendRequest.this, getString(R.string.grupossendrequest_peticionEnviada));
																										} else {
																											System.out.println("token should not be null...");
																										}
																									});
																								}
																							}
																							@Override
																							public void onCancelled(DatabaseError error) {
																								System.out.println(error.toException());
																								progressDialog.dismiss();
																							}
																						} ); //fin firebase nombre
																	}}
																@Override
																public void onCancelled(DatabaseError error) {
																	System.out.println(error.toException());
																	progressDialog.dismiss();
																}
															});// fin firebase token
														}}
											
												}
											} @Override
											public void onCancelled(DatabaseError databaseError) {
												System.out.println(databaseError.toException());
												progressDialog.dismiss();
											}
										});// fin bl addvalueeventlistener
										
									} else {
										// The user already has an entry in the group, so no
										// request is sent and a message is shown instead.
										progressDialog.dismiss();
										FuncGeneBD.ponerMensaje(GruposSendRequest.this,getString(R.string.grupossendrequest_yapertenece));
									}
									
								}
								@Override
								public void onCancelled(DatabaseError databaseError) {
									progressDialog.dismiss();
									System.out.println(databaseError.toException());
								}
							});
						}
			});// fin onclick listener item listview
			
			((Button)findViewById(R.id.b_buscar)).setOnClickListener(new View.OnClickListener() {

			  @Override
			   public void onClick(View v) {
			   buscarGrupo();
			 }
			});
			
	}
	
	public void onBackPressed(){
		super.onBackPressed();
		finish();
	}
	
	private void buscarGrupo() {
		// Blank or whitespace-only input is rejected, but the query below uses the untrimmed text.
		if (et_buscar.getText().toString().trim().equals("")) {FuncGeneBD.ponerMensaje(GruposSendRequest.this, getString(R.string.gruposlist_nombregruponovacio));return;}
		progressDialog.show();
		// Results from a previous search are cleared and the view refreshed before the new query
		// starts.
		al_grupos.clear();
		adaptadorlistagruposbuscar.notifyDataSetChanged();
		FirebaseDatabase.getInstance().getReference().child("grupos")
		.orderByKey().startAt(et_buscar.getText().toString()).endAt(et_buscar.getText().toString()+"\uf8ff").limitToFirst(100).
		         addListenerForSingleValueEvent(new ValueEventListener() {
		public void onDataChange(DataSnapshot dataSnapshot) {
			if (!dataSnapshot.exists()) {
				progressDialog.dismiss();
				adaptadorlistagruposbuscar.notifyDataSetChanged();
				FuncGeneBD.ponerMensaje(GruposSendRequest.this,getString(R.string.grupossendrequest_noexistengrupos));
				return;
			}	System.out.println(dataSnapshot.exists());
				if (dataSnapshot.getValue()!=null) {
				// The snapshot value maps each matching group name to its contents; only the names
				// are kept.
				HashMap<String,Object> hpgrupo=(HashMap<String,Object>) dataSnapshot.getValue();
				Set<String> setgroups=hpgrupo.keySet();
				ArrayList<String> listaUserAdm=new ArrayList<String>();
				for(String G:setgroups) {
					al_grupos.add(G);
				}
				progressDialog.dismiss();
				// HashMap keys come back unordered, so the list is sorted alphabetically before
				// the view is refreshed.
				Collections.sort(al_grupos);
				adaptadorlistagruposbuscar.notifyDataSetChanged();
			
			} else {
				progressDialog.dismiss();
				adaptadorlistagruposbuscar.notifyDataSetChanged();
				FuncGeneBD.ponerMensaje(GruposSendRequest.this,getString(R.string.grupossendrequest_noexistengrupos));
			}
		} @Override
		public void onCancelled(DatabaseError databaseError) {
			System.out.println(databaseError.toException());
			progressDialog.dismiss();
		}
	});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	
	
	/**
	 * Adapter over al_grupos that reuses a recycled row when one is given and otherwise inflates
	 * the group row layout, then shows the group name at that position.
	 */
	class AdaptadorListaGruposBuscar extends ArrayAdapter<String> {
			Activity context;
			AdaptadorListaGruposBuscar(Activity contexto) {
				super(contexto, R.layout.listview_grupos_buscar, al_grupos);
				this.context=contexto;
			}

			public View getView(int posicion, View view, ViewGroup parent) {
				if (view==null)
					{view= context.getLayoutInflater().inflate(R.layout.listview_grupos_buscar, null);}
					TextView textView=(TextView)view.findViewById(R.id.NombreGrupo);
					textView.setText(al_grupos.get(posicion));
				return view;
				}
	}
}
