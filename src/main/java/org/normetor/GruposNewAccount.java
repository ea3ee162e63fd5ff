/*
 * Runs one screen in two modes picked by the "operacion" extra: "A" creates a new email/password
 * account, and any other value edits the signed-in user's name, phone and password. Creation makes
 * the user with Firebase Auth, then gets a messaging token, writes a User record under
 * users/<uid>, stores the credentials through DatosCompartidos, sends the shift data and opens
 * GruposList. Modification fills the form from DatosCompartidos and from the database, then writes
 * nombre, then telefono, then reauthenticates and updates the password. Each of these steps starts
 * only inside the previous step's callback. The shared progressDialog and the create button show
 * when a load or save is running.
 */
package org.normetor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

public class GruposNewAccount extends AppCompatActivity {

    /**
     * Read once in onCreate and checked again on each click, so the mode cannot change while the
     * screen is open; the extra must be present, or the equals call throws.
     */
    String operacion;
    private EditText et_email, et_password1,et_password2, et_nombre, et_telefono;
    private FirebaseAuth mAuth;
    ProgressDialog progressDialog;
    Button but_create;
    TextView tv_privatepolicy;

    /**
     * Set only in modification mode, from the values DatosCompartidos holds; modifyAccount uses
     * them as the credential for reauthentication.
     */
    String emailOriginal, passwordOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gruposnewaccount);
        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // getExtras() is used without a null check, so the starting Intent must carry extras that
        // include "operacion".
        operacion = extras.getString("operacion");
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        // One dialog is shared by the initial load and by every save step; each success and error
        // branch dismisses it.
        progressDialog = new ProgressDialog(GruposNewAccount.this);
        progressDialog.setMessage(getString(R.string.main_cargando));
        progressDialog.setCancelable(true);

        // Views
        et_nombre = findViewById(R.id.et_nombre);
        et_email = (EditText)findViewById(R.id.et_email);
        et_password1 = (EditText)findViewById(R.id.et_password1);
        et_password2 = (EditText)findViewById(R.id.et_password2);
        et_telefono = (EditText) findViewById(R.id.et_telefono);
        tv_privatepolicy = findViewById(R.id.tv_privatepolicy);
        tv_privatepolicy.setText(Html.fromHtml("<a href='https://app-site.example/policy-privacy'>Private policy</a>"));
        tv_privatepolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // Buttons
        but_create = (Button) findViewById(R.id.email_create_account_button);
        // Starts disabled; creation mode enables it at once, while modification mode enables it
        // only after obtenerNombreYTelefono finishes a read.
        but_create.setEnabled(false);
        if (operacion.equals("A")){ // Altas
            et_email.setEnabled(true);
            et_email.setText("");
            but_create.setText(getString(R.string.gruposnewaccount_crearusuario));
            but_create.setEnabled(true);
        }else{
            et_email.setEnabled(false);
            but_create.setText(getString(R.string.gruposnewaccount_modificarusuario));
            // Capturamos el email y el password
            emailOriginal = DatosCompartidos.getUserBDFirebase();
            if (emailOriginal!=null){ // Si existen datos los mostramos
                et_email.setText(emailOriginal);
                // The stored password fills both fields, so validateForm's match check passes
                // unless the user changes one of them.
                passwordOriginal = DatosCompartidos.getPasswordBDFirebase();
                if (passwordOriginal!=null){
                    et_password1.setText(passwordOriginal);
                    et_password2.setText(passwordOriginal);
                }
                // Ahora leo el resto de datos Nombre y Telefono
                obtenerNombreYTelefono(FirebaseAuth.getInstance().getCurrentUser().getUid());
            }else{
                FuncGeneBD.ponerMensajeYTerminar(GruposNewAccount.this, getString(R.string.gruposnewaccount_noexistendatosmodificar));
            }
        }
        but_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operacion.equals("A")) { // Alta
                    createAccount();
                }else{ // Modificacion
                    // The current user's uid selects the users/<uid> node that the name and phone
                    // are written under.
                    modifyAccount(mAuth.getCurrentUser().getUid());
                }
            }
        });
    }

    /**
     * Reads users/<iduser>/nombre and, only if it exists, then reads users/<iduser>/telefono
     * inside the first callback, so the phone field fills after the name. If nombre is missing,
     * both fields stay empty, the button is enabled and the phone is never read.
     */
    private void obtenerNombreYTelefono(String iduser){
        // Progres dialog
        progressDialog.show();
        FirebaseDatabase.getInstance().getReference().child("users").child(iduser).child("nombre")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            String nombre = (String) dataSnapshot.getValue();
                            et_nombre.setText(nombre);
                            FirebaseDatabase.getInstance().getReference().child("users").child(iduser).child("telefono")
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            String telefono = (String) dataSnapshot.getValue();
                                            et_telefono.setText(telefono);
                                            // The button is enabled here only once both reads are
                                            // done, so a save cannot start from a half-filled
                                            // form.
                                            but_create.setEnabled(true);
                                            progressDialog.dismiss();
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            System.out.println(databaseError.toException());
                                            progressDialog.dismiss();
                                        }
                                    });
                        } else {
                            // No stored name is not an error: the user can still type a name and
                            // phone and save them.
                            but_create.setEnabled(true);
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println(databaseError.toException());
            progressDialog.dismiss();
                    }
                });
    }


    /**
     * Validates, then runs a chain in which each step starts in the previous completion callback:
     * write nombre, write telefono, reauthenticate, update the password, save the new credentials,
     * finish. A failure at any step dismisses the dialog, shows a message and stops the chain.
     * Writes that have already succeeded stay in the database.
     */
    private void modifyAccount(final String iduser) {
        if (!validateForm()) {
            return;
        }
        // Progres dialog
        progressDialog.show();
        DatabaseReference refNombre = FirebaseDatabase.getInstance().getReference().child("users").child(iduser).child("nombre");
        // Values are trimmed before saving, the same way validateForm trims them before checking.
        refNombre.setValue(et_nombre.getText().toString().trim(), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if(error == null) {
                    System.out.println("Data saved correctly");
                    DatabaseReference refTelefono = FirebaseDatabase.getInstance().getReference().child("users").child(iduser).child("telefono");
                    refTelefono.setValue(et_telefono.getText().toString().trim(), new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError error, DatabaseReference ref) {
                            if(error == null) {
                                System.out.println("Data saved correctly");
                                // Reautenticamos con las credenciales originales (sin password guardada, con la escrita) antes de cambiar la password
                                AuthCredential credential = EmailAuthProvider
                                        .getCredential(emailOriginal, passwordOriginal != null ? passwordOriginal : et_password1.getText().toString().trim());
                                mAuth.getCurrentUser().reauthenticate(credential)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    // The password is sent even when it is unchanged, so
                                                    // every successful save rewrites it with the current
                                                    // field value.
                                                    mAuth.getCurrentUser().updatePassword(et_password1.getText().toString().trim())
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(Task<Void> task) {
                                                                    if (task.isSuccessful()) {
                                                                        System.out.println("Password updated");
                                                                        progressDialog.dismiss();
                                                                        // The new email and password are stored so that a
                                                                        // later modification reads them back as
                                                                        // emailOriginal and passwordOriginal.
                                                                        DatosCompartidos.actualizaBDUser(et_email.getText().toString().trim(), et_password1.getText().toString().trim());
                                                                        // The activity closes only after the full chain
                                                                        // succeeds; every failure branch leaves it open so
                                                                        // the user can retry.
                                                                        finish();
                                                                    } else {
                                                                        System.out.println("Error password not updated");
                                                                        progressDialog.dismiss();
                                                                        FuncGeneBD.ponerMensaje(GruposNewAccount.this, getString(R.string.gruposnewaccount_passwordnotupdate));

                                                                    }
                                                                }
                                                            });
                                                } else {
                                                    System.out.println("Error auth failed");
                                                    progressDialog.dismiss();
                                                    FuncGeneBD.ponerMensaje(GruposNewAccount.this, getString(R.string.gruposnewaccount_passwordnotupdate));
                                                }
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                System.out.println(e.getLocalizedMessage());
                                                progressDialog.dismiss();
                                                FuncGeneBD.ponerMensaje(GruposNewAccount.this, getString(R.string.gruposnewaccount_passwordnotupdate));
                                            }
                                        });

                            } else {
                                progressDialog.dismiss();
                                FuncGeneBD.ponerMensaje(GruposNewAccount.this, error.getMessage());
                            }
                        }
                    });
                } else {
                    progressDialog.dismiss();
                    FuncGeneBD.ponerMensaje(GruposNewAccount.this, error.getMessage());
                }
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first one that fails, showing that check's message
     * and returning false. Every value is trimmed first, so leading or trailing spaces never count
     * toward emptiness, length or matching.
     */
    private boolean validateForm() {
        // Validacion correo
        if (et_email.getText().toString().trim().equals("")  || !et_email.getText().toString().trim().matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$")  ) {
            FuncGeneBD.ponerMensaje(GruposNewAccount.this,getString(R.string.gruposnewaccount_email_vacio));
            return false;
        }
        // Validacion nombre, telefono y passwords
        if (et_nombre.getText().toString().trim().equals("") || et_telefono.getText().toString().trim().equals("") || et_password1.getText().toString().trim().equals("") || et_password2.getText().toString().trim().equals("")) {
            FuncGeneBD.ponerMensaje(GruposNewAccount.this,getString(R.string.gruposnewaccount_nombre_vacio));
            return false;
        }
        // Validacion password
        if (et_password1.getText().toString().trim().length()<6) {
            FuncGeneBD.ponerMensaje(GruposNewAccount.this,getString(R.string.gruposnewaccount_tv_passwordminlong));
            return false;
        }
        // Valdiacion espacios
        if (et_password1.getText().toString().trim().contains(" ")) {
            FuncGeneBD.ponerMensaje(GruposNewAccount.this,getString(R.string.gruposnewaccount_tv_passwordSinEspacios));
            return false;
        }
        // Compared after trimming, so "secret1" and "secret1 " count as equal.
        if (!et_password1.getText().toString().trim().equals(et_password2.getText().toString().trim())) {
            FuncGeneBD.ponerMensaje(GruposNewAccount.this,getString(R.string.gruposnewaccount_tv_passwordnocoinciden));
            return false;
        }
        return true;
    }

    /**
     * Validates the form and creates the auth user. On success it fetches the messaging token,
     * writes the User record and then starts the follow-up steps. On failure it maps the exception
     * to a message.
     */
    private void createAccount() {
        if (!validateForm()) {
            return;
        }
        // createUserWithEmailAndPassword also signs the new user in, which is why getCurrentUser()
        // below returns the account that was just created.
        mAuth.createUserWithEmailAndPassword(et_email.getText().toString().trim(), et_password1.getText().toString().trim())
            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // Antes guardamos el token en la BD
                        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                                // With an empty token nothing is saved and nothing is shown to the
                                // user; the auth account still exists and only a log line is
                                // printed.
                                if(!TextUtils.isEmpty(token)) {
                                    FirebaseUser user = mAuth.getCurrentUser();
                                    DatabaseReference refUser = FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid());
                                    // setValue replaces the whole users/<uid> node with the three
                                    // User fields, so any other children that existed there are
                                    // removed.
                                    refUser.setValue(new User(et_nombre.getText().toString().trim(),et_telefono.getText().toString().trim(), token) , new DatabaseReference.CompletionListener(){
                                        @Override
                                        public void onComplete(DatabaseError error, DatabaseReference ref) {
                                            if(error == null) {
                                                System.out.println("Data saved correctly");
                                                // Credentials are stored only after the user record
                                                // is saved, so modification mode later finds both
                                                // the stored email and the database record.
                                                DatosCompartidos.actualizaBDUser(et_email.getText().toString().trim(), et_password1.getText().toString().trim());
                                                // Envio el turno a Firebase
                                                DatosCompartidos.EnviaTodoElTurnoFirebaseBorrando(GruposNewAccount.this,true);
                                                // Grabo el token del usuario
                                                FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid()).child("token").setValue(token);
                                                // GruposList is started with the ACT_GRUPOSLIST
                                                // request code; this screen stays on the back stack
                                                // under it.
                                                startActivityForResult(new Intent(GruposNewAccount.this, GruposList.class), DatosCompartidos.ACT_GRUPOSLIST);
                                            } else {
                                                System.out.println("Data could not be saved "+error.getMessage());
                                                FuncGeneBD.ponerMensaje(GruposNewAccount.this, error.getMessage());
                                            }
                                        }
                                    });
                                } else{
                                    // No existe Token
                                    System.out.println("token should not be null...");
                                }
                        }).addOnFailureListener(e -> {
                            FuncGeneBD.ponerMensaje(GruposNewAccount.this, e.getLocalizedMessage());
                        }).addOnCanceledListener(() -> {
                        }).addOnCompleteListener(task1 -> {
                        });

                    } else {
                        System.out.println( "createUserWithEmail:failure"+ task.getException());
                        try {
                            // Rethrowing the task's exception lets the catch clauses choose the
                            // message: an email already in use gives the already-exists text, a
                            // network failure gives the connection text, and any other exception
                            // shows its own message.
                            throw task.getException();
                        } catch(FirebaseAuthUserCollisionException existEmail) {
                            FuncGeneBD.ponerMensaje(GruposNewAccount.this,getString(R.string.gruposnewaccount_yaexisteusuario));
                        }catch(FirebaseNetworkException errred){
                            FuncGeneBD.ponerMensaje(GruposNewAccount.this,getString(R.string.gruposnewaccount_errorconexionred));
                        } catch(Exception e) {
                            System.out.println(e.getMessage());
                            FuncGeneBD.ponerMensaje(GruposNewAccount.this, e.getMessage());
                        }
                    }

                }
            });

    }

    /**
     * Firebase Database serializes public fields by name, so a saved User becomes the children
     * nombre, telefono and token under users/<uid>.
     */
    public static class User {

        public String nombre;
        public String telefono;
        public String token;

        public User(String nombre, String telefono, String token){
            this.nombre = nombre;
            this.telefono = telefono;
            this.token = token;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow closes the screen without saving anything.
            case android.R.id.home: // Volver hacia atras
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Returning true without inflating any menu leaves the options menu with no items, so the
     * toolbar shows only the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
