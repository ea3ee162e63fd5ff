/*
 * Shows the members of one Firebase Realtime Database group, named by the "grupo" intent extra,
 * and lets the signed-in user leave it or delete it, and lets an administrator remove members and
 * grant or revoke administrator rights. A persistent listener on grupos/<group> reads a map of
 * member id to a Long flag, where 1 means administrator and 0 does not. Each change clears the
 * local state, then getNombredeUsuarios reads every member's name, one at a time, from
 * users/<id>/nombre before filling the sorted id list that the adapter shows. hm_usuarios,
 * al_usuarios and soyAdministrador are shared by the listener, the leave button and the row
 * buttons. Every write detaches the group listener first, updates grupos/<group> before
 * users/<id>/grupos, and reattaches the listener once the grupos write has completed.
 */
package org.normetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Membership is kept on two sides: grupos/<group>/<memberId> holds the admin flag, and
 * users/<memberId>/grupos/<group> holds the same flag, so every change here writes both nodes.
 */
public class GruposModificaGrupo extends AppCompatActivity {
    /**
     * idusuarioActual is set only when a user is signed in. nombreGrupo comes from the intent and
     * is the key for both the grupos node and each user's grupos entry.
     */
    String idusuarioActual, nombreGrupo;
    private FirebaseAuth mAuth;
    FirebaseUser firebaseUser;
    /**
     * Member id to Usuario, holding the name and admin flag. It is filled by getNombredeUsuarios,
     * and the adapter, the leave button and the confirmation dialogs look members up here by id.
     */
    private HashMap<String, Usuario> hm_usuarios = new HashMap<String, Usuario>();
    /**
     * Sorted member ids and the adapter's backing list. It is refilled only after every name is in
     * hm_usuarios, so each id it holds can be looked up in getView.
     */
    ArrayList<String> al_usuarios = new ArrayList<String>();
    private ListView lv_users;
    /**
     * Shown during the initial load, the admin count and the admin-flag change, and dismissed when
     * the name chain ends or any of those reads or writes completes or fails.
     */
    ProgressDialog progressDialog;
    DatabaseReference gruposRef;
    ValueEventListener gruposListener;
    private adaptadorlistausuarios adaptadorlistausuarios;
    /**
     * True only when the current user's flag is 1 in the latest group snapshot. It chooses the
     * leave branch and which row buttons appear.
     */
    private boolean soyAdministrador = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the screen layout before any findViewById call below, since those views only
        // exist once it is set.
        setContentView(R.layout.gruposmodificagrupo);
        MaterialToolbar myToolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        Bundle bundleGrupo = getIntent().getExtras();
        // The launching intent must carry a "grupo" string extra. It names the node for every read
        // and write on this screen.
        nombreGrupo = bundleGrupo.getString("grupo");
        // When no user is signed in, no listener, adapter or button handler is set up, so the
        // screen stays empty.
        if (firebaseUser != null) {
            idusuarioActual = firebaseUser.getUid();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.main_cargando));
            progressDialog.setCancelable(true);
            progressDialog.show();
            lv_users = (ListView) findViewById(R.id.Lv_Usuarios);
            adaptadorlistausuarios = new adaptadorlistausuarios(this);
            lv_users.setAdapter(adaptadorlistausuarios);
            //el valor del grupo es el administrador (1 si es administrador y 0 no lo es)
            gruposRef = FirebaseDatabase.getInstance().getReference().child("grupos").child(nombreGrupo);
            // Fires once with the current value when attached and again after each change to the
            // group node, rebuilding the member list from scratch each time.
            gruposListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The group node is a map of member id to a whole number, which the Firebase
                    // SDK returns as a map with Long values.
                    HashMap hgruposdb = (HashMap) snapshot.getValue();
                    //El grupo ya no existe (por ejemplo, se acaba de borrar).
                    if (hgruposdb == null) {
                        return;
                    }
                    ArrayList<Usuario> lidusuarios = new ArrayList<>();
                    //Actualiza la lista de usuarios de Firebase.
                    hm_usuarios.clear();
                    al_usuarios.clear();
                    adaptadorlistausuarios.notifyDataSetChanged();
                    // Recomputed on every snapshot, so a revoked right takes effect on the next
                    // update. With {a:1, b:0}, it becomes true for user a and stays false for user
                    // b.
                    soyAdministrador = false;
                    for (Object key : hgruposdb.keySet()) {
                        lidusuarios.add(new Usuario((String) key, "", ((Long) hgruposdb.get(key))));
                        System.out.println("Grupo: " + key + ", Value: " + hgruposdb.get(key));
                        // Each value is cast to Long and unboxed, so every child of the group node
                        // must be numeric.
                        if (((Long) hgruposdb.get(key)) == 1) {
                            if (key.equals(firebaseUser.getUid())) {
                                soyAdministrador = true;
                            }
                        }
                    }
                    // The map and the list were cleared above, so until the name reads finish the
                    // list shows no rows.
                    getNombredeUsuarios(lidusuarios);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    System.out.println(error.toException());
                }
            };
            // Attached here and removed in onDestroy. The write methods detach it and attach it
            // again around their updates.
            gruposRef.addValueEventListener(gruposListener);


            Button b_salirgrupo = (Button) findViewById(R.id.b_salirgrupo);
            b_salirgrupo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("salir del grupo");
                    //Los nombres aún no se han leído: al_usuarios se rellena cuando están todos.
                    if (al_usuarios.isEmpty()) return;
                    // An administrator may leave directly only when another administrator remains.
                    // Otherwise the group is either deleted or the user is asked to appoint
                    // someone.
                    if (soyAdministrador == true) {
                        //Soy administrador verificar si soy el único administrador
                        int adms = 0;
                        for (String key : hm_usuarios.keySet()) {
                            System.out.println("Key: " + key);
                            if (hm_usuarios.get(key) instanceof Usuario) {
                                if (hm_usuarios.get(key).administrador == 1) {
                                    adms++;
                                }
                            }
                        }
                        // soyAdministrador already shows the current user is an administrator, so
                        // a count of 1 means they are the only one.
                        if (adms == 1) {
                            //Soy el único administrador verificar si también soy el único usuario
                            if (hm_usuarios.size() == 1 && hm_usuarios.get(idusuarioActual).idusuario.equals(idusuarioActual)) {
                                //Soy el único administrador y el único usuario por tanto borrar el grupo
                                pedirConfirmacionBorradoGrupo();
                            } else {
                                //Soy el único administrador y hay más usuarios. Pedir nuevo administrador.
                                FuncGeneBD.ponerMensaje(GruposModificaGrupo.this, getResources().getString(R.string.gruposmodificagrupo_unicoadm));
                            }
                        } else {
                            //borrado simple del usuario del grupo
                            eliminarUsuarioDelgrupo(new Usuario(idusuarioActual, hm_usuarios.get(idusuarioActual).nombre, hm_usuarios.get(idusuarioActual).administrador), nombreGrupo, 0, true);
                        }
                    } else {
                        //borrado simple del usuario del grupo
                        eliminarUsuarioDelgrupo(new Usuario(idusuarioActual, hm_usuarios.get(idusuarioActual).nombre, hm_usuarios.get(idusuarioActual).administrador), nombreGrupo, 0, true);
                    }
                }
            });
        } //Del usuario válido

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // gruposRef is null when no user was signed in, so the listener is removed only if it was
        // attached in onCreate.
        if (gruposRef != null) gruposRef.removeEventListener(gruposListener);
    }

    /**
     * After confirmation, deletes the whole grupos/<group> node, then only the current user's
     * users/<id>/grupos/<group> entry. The leave button calls it only when this user is the sole
     * member, so no other user's entry is left to remove.
     */
    private void pedirConfirmacionBorradoGrupo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GruposModificaGrupo.this);
        builder.setTitle(getString(R.string.confirmacion));
        builder.setMessage(getString(R.string.gruposmodificagrupo_confirmaciongrupoborrado));
        String positiveText = getString(R.string.aceptar);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Borro el evento mientras se modifica el grupo
                gruposRef.removeEventListener(gruposListener);
                //Borrar grupo en la base de datos...
                FirebaseDatabase.getInstance().getReference().child("grupos").child(nombreGrupo).removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference ref) {
                        if (error == null) {
                            //Todo bien borrar el grupo de "users"
                            FirebaseDatabase.getInstance().getReference().child("users").child(idusuarioActual).child("grupos").child(nombreGrupo).removeValue(new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError error, DatabaseReference ref) {
                                    if (error == null) {
                                        FuncGeneBD.ponerMensajeYTerminar(GruposModificaGrupo.this, getString(R.string.gruposmodificagrupo_grupoborrado));
                                    } else {
                                        System.out.println("Data could not be saved " + error.getMessage());
                                    }
                                }
                            });
                            //Me vuelvo a suscribir.
                            gruposRef.addValueEventListener(gruposListener);
                        } else {
                            System.out.println("Data could not be saved " + error.getMessage());
                            // The delete failed, so listening resumes and the screen keeps
                            // following the unchanged group.
                            gruposRef.addValueEventListener(gruposListener);
                            FuncGeneBD.ponerMensaje(GruposModificaGrupo.this, error.getMessage());
                        }
                    }
                });
                // Closes the dialog as soon as the delete has started, without waiting for its
                // completion callbacks.
                dialog.cancel();
            }
        });
        String negativeText = getString(R.string.cancelar);
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Granting (1) goes straight to confirmation. Revoking (0) first reads the group once to count
     * administrators and refuses when only one remains. With {a:1, b:1}, the count is 2, so
     * revoking b is offered. With {a:1, b:0}, the count is 1 and the user sees a refusal message.
     */
    private void pedirConfirmacionCambioAdministrador(String idusuario, String nombreGrupo, Long administrador) {
        if (administrador == 1) {
            // The name comes from hm_usuarios, so idusuario must be a member that is already
            // loaded.
            String mensaje = getString(R.string.gruposmodificagrupo_sertambienadm, hm_usuarios.get(idusuario).nombre);
            pedirConfirmacionCambioAdministrador2(mensaje, idusuario, nombreGrupo, administrador);
        } else {
            //Antes de seguir adelante comprobar que hay más de un administrador. Si sólo hay uno no dejar quitar este permiso.
            NumeroDeAdministradores(nombreGrupo, new ParamCallable<Void>() {
                @Override
                public Void call() throws Exception {
                    // numAdm was stored on this callback by NumeroDeAdministradores just before
                    // call().
                    if (this.numAdm == 1) {
                        //sólo hay un administrador
                        FuncGeneBD.ponerMensaje(GruposModificaGrupo.this, getString(R.string.gruposmodificagrupo_nodejardeseradm));
                    } else {
                        //sigo adelante
                        String mensaje = getString(R.string.gruposmodificagrupo_quererdejarseradm, hm_usuarios.get(idusuario).nombre);
                        pedirConfirmacionCambioAdministrador2(mensaje, idusuario, nombreGrupo, administrador);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Shared confirmation dialog for both granting and revoking. Only the positive button writes,
     * and cancelling leaves both nodes unchanged.
     */
    private void pedirConfirmacionCambioAdministrador2(String mensaje, String idusuario, String nombreGrupo, Long administrador) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GruposModificaGrupo.this);
        builder.setTitle(getString(R.string.confirmacion));
        builder.setMessage(mensaje);
        String positiveText = getString(R.string.aceptar);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PonerQuitarAdministrador(idusuario, nombreGrupo, administrador);
                dialog.cancel();
            }
        });
        String negativeText = getString(R.string.cancelar);
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Writes the flag to grupos/<group>/<id> first, then to users/<id>/grupos/<group>, and starts
     * the second write only if the first succeeds. updateChildren changes just the one key, so the
     * other members and groups are untouched.
     */
    private void PonerQuitarAdministrador(String idusuario, String nombreGrupo, Long administrador) {
        progressDialog.show();
        //Borro el evento mientras se modifica el grupo
        gruposRef.removeEventListener(gruposListener);
        //Actualizar el administrador en la tabla grupos
        DatabaseReference newRef = FirebaseDatabase.getInstance().getReference().child("grupos").child(nombreGrupo);
        Map<String, Object> newrefmap = new HashMap<String, Object>();
        // administrador is 1 to grant or 0 to revoke, and it is stored as the member's value in
        // the group.
        newrefmap.put(idusuario, administrador);
        newRef.updateChildren(newrefmap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error == null) {
                    //Todo bien seguir actualizando el grupo en la tabla de usuarios
                    DatabaseReference newRef = FirebaseDatabase.getInstance().getReference().child("users").child(idusuario).child("grupos");
                    Map<String, Object> newrefmap = new HashMap<String, Object>();
                    // The user-side entry keyed by group name gets the same flag, so both sides
                    // agree.
                    newrefmap.put(nombreGrupo, administrador);
                    newRef.updateChildren(newrefmap, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError error, DatabaseReference ref) {
                            if (error == null) {
                                //Todo bien avisar del cambio y me suscribo
                                progressDialog.dismiss();
                                // The confirmation message depends on the new flag and, when
                                // granting, on whether the target is the current user.
                                if (administrador == 0) {
                                    //no quiere ser administrador
                                    FuncGeneBD.ponerMensaje(GruposModificaGrupo.this, getString(R.string.gruposmodificagrupo_dejardeseradm, hm_usuarios.get(idusuario).nombre));
                                } else {
                                    //quiero ser administrador.
                                    if (idusuario.equals(firebaseUser.getUid())) {
                                        FuncGeneBD.ponerMensaje(GruposModificaGrupo.this, getString(R.string.gruposmodificagrupo_dejardeseradm, hm_usuarios.get(idusuario).nombre));
                                    } else {
                                        FuncGeneBD.ponerMensaje(GruposModificaGrupo.this, getString(R.string.gruposmodificagrupo_tambienadm, hm_usuarios.get(idusuario).nombre));
                                    }
                                }
                                // Reattached only after both writes succeed. It fires at once with
                                // the new flags, which recomputes soyAdministrador and rebuilds
                                // the rows.
                                gruposRef.addValueEventListener(gruposListener);
                            } else {
                                progressDialog.dismiss();
                                System.out.println("Data could not be saved " + error.getMessage());
                                // The group side already holds the new flag here, while the user
                                // side does not. Listening resumes so the list shows the group
                                // side's value.
                                gruposRef.addValueEventListener(gruposListener);
                                FuncGeneBD.ponerMensaje(GruposModificaGrupo.this, error.getMessage());
                            }
                        }
                    });
                } else {
                    progressDialog.dismiss();
                    System.out.println("Data could not be saved " + error.getMessage());
                    // The first write failed, so the user-side write is never attempted and
                    // listening resumes on the unchanged group.
                    gruposRef.addValueEventListener(gruposListener);
                    FuncGeneBD.ponerMensaje(GruposModificaGrupo.this, error.getMessage());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Reads the group once, counts the entries whose flag equals 1, stores the count in
     * callback.numAdm and runs the callback. If the group node is missing or the read is
     * cancelled, the dialog is dismissed and the callback never runs.
     */
    public void NumeroDeAdministradores(String grupo, ParamCallable<Void> callback) {
        progressDialog.show();
        FirebaseDatabase.getInstance().getReference().child("grupos").child(grupo).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.getValue() == null) {
                            progressDialog.dismiss();
                            return;
                        } else {
                            HashMap hgruposdb = (HashMap) snapshot.getValue();
                            // For example, {a:1, b:0, c:1} gives numAdm = 2.
                            int numAdm = 0;
                            //comprobar las propiedades del grupo que es "idusuario":"administrador"
                            for (Object key : hgruposdb.keySet()) {
                                if (((Long) hgruposdb.get(key)) == 1) {
                                    numAdm++;
                                }
                            }
                            progressDialog.dismiss();
                            try {
                                // Callable.call takes no arguments, so the count is passed through
                                // the field and must be set before the call.
                                callback.numAdm = numAdm;
                                callback.call();
                            } catch (Exception e) {
                                // Any exception thrown by the callback is only printed, and the
                                // progress dialog has already been dismissed by this point.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println(databaseError.toException());
                        progressDialog.dismiss();
                        return;
                    }
                });
    }


    /**
     * Works through the members as a chain: it takes the last entry, reads its name once, stores
     * it in hm_usuarios, removes that entry and calls itself again. Reads happen one at a time,
     * one per member. For [a, b, c], it reads c, then b, then a, and the empty branch then lists
     * "a", "b", "c" in sorted order.
     */
    public void getNombredeUsuarios(ArrayList<Usuario> fidusers) {
        if (fidusers.size() == 0) {
            //Limpiar array y llenarlo con las key del HashMap Ordenadas
            al_usuarios.clear();
            for (String key : hm_usuarios.keySet()) {
                al_usuarios.add(key);
            }
            // Sorted by id string, not by name, so the row order follows member ids.
            Collections.sort(al_usuarios);
            // Dismissed only here or on a cancelled read, so a chain still in progress keeps the
            // dialog showing.
            progressDialog.dismiss();
            adaptadorlistausuarios.notifyDataSetChanged();
        } else {
            // Taking the last element lets it be removed without shifting the rest of the list.
            Usuario usuarioaborrar = fidusers.get(fidusers.size() - 1);
            final String iduser = usuarioaborrar.idusuario;
            FirebaseDatabase.getInstance().getReference().child("users").child(iduser).child("nombre").addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            String nombre = (String) snapshot.getValue();
                            System.out.println(nombre);
                            // The admin flag is carried over from the group snapshot, and only the
                            // name comes from the users node.
                            hm_usuarios.put(iduser, new Usuario(iduser, nombre, usuarioaborrar.administrador));
                            // The entry is removed only after its name arrives, so if a read is
                            // cancelled the chain stops there, with the list unrefreshed.
                            fidusers.remove(fidusers.size() - 1);
                            getNombredeUsuarios(fidusers);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            System.out.println(databaseError.toException());
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * A Callable with a public numAdm field, so NumeroDeAdministradores can hand its count to code
     * that runs after an asynchronous read.
     */
    public abstract class ParamCallable<T> implements Callable<T> {
        public int numAdm;
    }

    public static void printHashmap(HashMap<String, Usuario> hm) {
        for (String key : hm.keySet()) {
            System.out.println("Key: " + key);
            if (hm.get(key) instanceof Usuario) {
                System.out.println(hm.get(key).idusuario + ":" + hm.get(key).nombre);
            }
        }
    }

    /**
     * One group member: the member id, the display name from users/<id>/nombre, and the Long admin
     * flag from the group node (1 or 0).
     */
    public class Usuario {
        String idusuario;
        String nombre;
        Long administrador;

        public Usuario(String idusuario, String nombre, Long administrador) {
            this.idusuario = idusuario;
            this.nombre = nombre;
            this.administrador = administrador;
        }

        public String getIdusuario() {
            return this.idusuario;
        }

        public void setIdusuario(String idusuario) {
            this.idusuario = idusuario;
        }

        public Long getAdministrador() {
            return this.administrador;
        }

        public void setAdministrador(Long administrador) {
            this.administrador = administrador;
        }


        public String getNombre() {
            return this.nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }
    }

    /**
     * The member chosen when the dialog opened is the one removed, even if the list changes
     * while it is open.
     */
    private void pedirConfirmacionBorradoUsuario(Usuario usuario, String nombreGrupo, int pos, boolean salirActivity) {
        // Confirmation before another member is removed. Nothing is written until the positive
        // button is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(GruposModificaGrupo.this);
        builder.setTitle(getString(R.string.confirmacion));
        builder.setMessage(getString(R.string.gruposmodificagrupo_confirmacionborradousuario));
        String positiveText = getString(R.string.aceptar);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Always passes false for salirActivity, so after removing another member the
                // screen stays open and a message is shown instead.
                eliminarUsuarioDelgrupo(usuario, nombreGrupo, pos, false);
                dialog.cancel();
            }
        });
        String negativeText = getString(R.string.cancelar);
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes the member from grupos/<group> and then the group from that member's
     * users/<id>/grupos. It starts the second write only if the first succeeds. When salirActivity
     * is true (the leave button), it ends with ponerMensajeYTerminar. Otherwise it shows a plain
     * message.
     */
    public void eliminarUsuarioDelgrupo(Usuario user, String nombreGrupo, int pos, boolean salirActivity) {
        //Borro el evento mientras se modifica el grupo
        gruposRef.removeEventListener(gruposListener);
        //Eliminar usuario de la tabla grupos
        DatabaseReference newRef = FirebaseDatabase.getInstance().getReference().child("grupos").child(nombreGrupo);
        Map<String, Object> newrefmap = new HashMap<String, Object>();
        // A null value in updateChildren deletes that child, so only this member's key is removed
        // from the group.
        newrefmap.put(user.getIdusuario(), null);
        newRef.updateChildren(newrefmap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error == null) {
                    System.out.println("Eliminar el usuario:" + user.nombre + " del grupo:" + nombreGrupo);
                    //Me vuelvo a suscribir.
                    gruposRef.addValueEventListener(gruposListener);
                    //Todo bien seguir eliminando el grupo del "user"
                    DatabaseReference newRef = FirebaseDatabase.getInstance().getReference().child("users").child(user.getIdusuario()).child("grupos");
                    Map<String, Object> newrefmap = new HashMap<String, Object>();
                    newrefmap.put(nombreGrupo, null);
                    newRef.updateChildren(newrefmap, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError error, DatabaseReference ref) {
                            if (error == null) {
                                //Todo bien avisar de que el usuario ha salido del grupo
                                if (salirActivity == true) {
                                    FuncGeneBD.ponerMensajeYTerminar(GruposModificaGrupo.this, getString(R.string.gruposmodificagrupo_hassalidodelgrupo, nombreGrupo));
                                } else {
                                    FuncGeneBD.ponerMensaje(GruposModificaGrupo.this, getString(R.string.gruposmodificagrupo_usuarioeliminado, user.nombre, nombreGrupo));
                                }
                            } else {
                                // A failure here is only logged, and the member is already gone
                                // from the group node.
                                System.out.println("Data could not be saved " + error.getMessage());
                            }
                        }
                    });
                } else {
                    System.out.println("Data could not be saved " + error.getMessage());
                    gruposRef.addValueEventListener(gruposListener);
                    // The group write failed, so the member stays in the group, the user side is
                    // not touched, and the error text is shown.
                    FuncGeneBD.ponerMensaje(GruposModificaGrupo.this, error.getMessage());
                }
            }
        });
    }

    public void crearDisplayModifyGroup(String mensaje) {
        Dialog d = new Dialog(this);
        d.setContentView(R.layout.anyadegrupo);
        d.setTitle(getString(R.string.gruposlist_b_anyadegrupo));
        d.setCancelable(true);
        EditText et_grupo = (EditText) d.findViewById(R.id.Et_grupo);
        et_grupo.setText(mensaje);
        Button b1 = (Button) d.findViewById(R.id.ButtonAceptar);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects a name that is blank after trimming or that contains a double quote. For
                // example, "  " and "a\"b" are both refused.
                if (et_grupo.getText().toString().trim().equals("") || et_grupo.getText().toString().contains("\"")) {
                    //No se puede añadir nombres de grupo vacíos. No se puede incluir el carácter "
                    FuncGeneBD.ponerMensaje(GruposModificaGrupo.this, getString(R.string.gruposlist_nombregruponovacio));
                } else { //Comprobar si el grupo ya existe.
                    // The trimmed text is used as the group key, so leading and trailing spaces
                    // never reach the database.
                    String nombreGrupo = et_grupo.getText().toString().trim();
                    //comprobar que el grupo no existe.
                    FirebaseDatabase.getInstance().getReference().child("grupos").child(nombreGrupo).addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    //Si snapshot.getValue() tiene algún valor quiere decir que el nombre del grupo ya existe.
                                    if (snapshot.getValue() == null) {
                                        return;
                                    } else {
                                        //Grupo ya existe.
                                        FuncGeneBD.ponerMensaje(GruposModificaGrupo.this, getString(R.string.gruposlist_grupoyaexiste));
                                        return;
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    System.out.println(databaseError.toException());
                                    return;
                                }
                            });
                }
            }
        });
        Button b2 = (Button) d.findViewById(R.id.ButtonCancelar);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
            }
        });
        d.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem opcionMenu) {
        int id = opcionMenu.getItemId();
        // The toolbar's up arrow closes this screen directly instead of navigating to a parent
        // activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(opcionMenu);
    }

    /**
     * Rows are member ids from al_usuarios, and each row looks up its Usuario in hm_usuarios for
     * the name and flag. Which buttons appear depends on soyAdministrador and on whether the row
     * is the current user.
     */
    class adaptadorlistausuarios extends ArrayAdapter<String> {
        Activity context;

        adaptadorlistausuarios(Activity context) {
            // al_usuarios is passed as the adapter's backing list, so clearing or refilling it and
            // then calling notifyDataSetChanged changes the rows shown.
            super(context, R.layout.listview_grupos_modificagrupo, al_usuarios);
            this.context = context;
        }

        public View getView(final int pos, View convertView, ViewGroup parent) {

            View item = convertView;

            // Rows are recycled, so every branch below sets the visibility of both buttons again
            // rather than relying on the inflated defaults.
            if (item == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                item = inflater.inflate(R.layout.listview_grupos_modificagrupo, null);
            }

            TextView tv_mensaje = (TextView) item.findViewById(R.id.NombreUsuario);
            // The id at pos is always in hm_usuarios, because al_usuarios is built from that map's
            // keys.
            tv_mensaje.setText(hm_usuarios.get(al_usuarios.get(pos)).nombre);
            ImageButton ib_administrador = (ImageButton) item.findViewById(R.id.b_administrador);
            ImageButton ib_eliminarusuario = (ImageButton) item.findViewById(R.id.b_eliminarusuario);
            if (soyAdministrador == true) {
                if (hm_usuarios.get(al_usuarios.get(pos)).idusuario.equals(firebaseUser.getUid()) == false) {
                    //Soy administrador del grupo y no estoy mirándome a mí.
                    ib_eliminarusuario.setVisibility(View.VISIBLE);
                    ib_eliminarusuario.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            System.out.println("eliminar usuario del grupo aunque sea administrador");
                            // The Usuario current at click time is handed to the dialog, not the
                            // one present when the row was drawn.
                            pedirConfirmacionBorradoUsuario(hm_usuarios.get(al_usuarios.get(pos)), nombreGrupo, pos, false);
                        }
                    });
                    ib_administrador.setVisibility(View.VISIBLE);
                    if (hm_usuarios.get(al_usuarios.get(pos)).administrador == 1) {
                        ib_administrador.setImageResource(R.drawable.administrator_on);
                    } else {
                        ib_administrador.setImageResource(R.drawable.administrator_off);
                    }
                } else {
                    //soy administrador y me estoy mirando a mí mismo.
                    ib_administrador.setVisibility(View.VISIBLE);
                    // The current user's own row always shows the "on" icon, because
                    // soyAdministrador means their flag is 1.
                    ib_administrador.setImageResource(R.drawable.administrator_on);
                    ib_eliminarusuario.setVisibility(View.INVISIBLE);
                }
                // Set for both the user's own row and other members' rows. On their own row the
                // flag is 1, so a click asks to revoke, which the admin count check refuses when
                // they are the only administrator.
                ib_administrador.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //poner  como administrador si todavia no lo es.
                        System.out.println("poner  como administrador si todavia no lo es......");
                        // Toggles the flag: 0 becomes 1, and any other value becomes 0.
                        Long l_adminsitrador = new Long(0);
                        if (hm_usuarios.get(al_usuarios.get(pos)).administrador == 0) {
                            //todavía no es administrador por tanto ponerlo administrador
                            l_adminsitrador = new Long(1);
                        }
                        //poner/quitar como administrador
                        pedirConfirmacionCambioAdministrador(hm_usuarios.get(al_usuarios.get(pos)).getIdusuario(), nombreGrupo, l_adminsitrador);
                    }
                });
            } else {
                // Non-administrators get no remove button, and administrator rows show only a
                // badge with its click listener cleared.
                ib_eliminarusuario.setVisibility(View.INVISIBLE);
                if (hm_usuarios.get(al_usuarios.get(pos)).administrador == 1) {
                    ib_administrador.setImageResource(R.drawable.administrator_on);
                    ib_administrador.setVisibility(View.VISIBLE);
                    //El resto de usuarios no administradores que miran menú de grupos...
                    ib_administrador.setOnClickListener(null);
                } else {
                    ib_administrador.setVisibility(View.INVISIBLE);
                }
            }
            return (item);
        }
    }
}
