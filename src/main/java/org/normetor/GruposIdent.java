/*
 * Signs the user into Firebase with email and password and then opens the groups list. onCreate
 * fills in saved credentials, wires the sign-in and new-account buttons, and skips straight ahead
 * when an auth user already exists. Both the automatic and the manual path end the same way: fetch
 * the messaging token, store it under users/<uid>/token in the realtime database, then start
 * GruposList for a result. A manual sign-in also saves the credentials locally and sends the whole
 * shift to the server first. When any launched activity returns, onActivityResult closes this
 * screen as well.
 */
package org.normetor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

public class GruposIdent extends AppCompatActivity {

    /**
     * Read on every sign-in attempt, so edits after the prefill in onCreate take effect.
     */
    private EditText et_email,et_password;
    private FirebaseAuth mAuth;
    private ProgressDialog progressDialog;
    //Widget to view privacy policy
    TextView tv_privatepolicy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gruposident);

        // Toolbar.
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.main_cargando));
        // Cancelling only hides the dialog; the pending sign-in keeps running and its callback
        // still calls dismiss.
        progressDialog.setCancelable(true);  //the user can cancel the dialog

        et_email=(EditText) findViewById(R.id.et_email);
        et_password=(EditText) findViewById(R.id.et_password1);

        tv_privatepolicy=(TextView) findViewById(R.id.tv_privatepolicy);
        tv_privatepolicy.setText(Html.fromHtml("<a href='https://privacy.example/policy'>Private policy</a>"));
        tv_privatepolicy.setMovementMethod(LinkMovementMethod.getInstance());

        //If credentials saved we put them on screen.
        if (DatosCompartidos.getUserBDFirebase()!=null) {
            // Prefills the form from the locally stored credentials, so a returning user can sign
            // in with one tap.
            et_email.setText(DatosCompartidos.getUserBDFirebase());
        }
        if (DatosCompartidos.getPasswordBDFirebase()!=null)  {
            et_password.setText(DatosCompartidos.getPasswordBDFirebase());
        }

        //get Firebase auth instance
        mAuth = FirebaseAuth.getInstance();



        Button b_signin=(Button) findViewById(R.id.b_signin);
        b_signin.setOnClickListener(new View.OnClickListener()  {
            public void onClick(View view) {
                signIn();  //autenticamos
            }
        });
        Button b_newuser=(Button) findViewById(R.id.b_newuser);
        b_newuser.setOnClickListener(new View.OnClickListener()  {
            public void onClick(View view) {
                //La operacion es Alta por lo que no se necesitan los datos anteriores.
                Intent intent = new Intent(GruposIdent.this, GruposNewAccount.class);
                // Operation "A" tells GruposNewAccount to create an account with no existing data
                // to load.
                intent.putExtra("operacion","A");
                // Uses the same request code as the groups list; onActivityResult ignores the code
                // anyway.
                startActivityForResult(intent, DatosCompartidos.ACT_GRUPOSLIST);
            }
        });

        //En caso de que sea la versión free se mira que no esté instalada
        //la versión Pro; si lo está, la opción no está disponible
        if (getPackageName().equals(DatosCompartidos.nombrePaqueteFree)) {
            if (FuncGeneBD.isAppInstalled(this, DatosCompartidos.nombrePaquetePro)) {
                // The early return also skips the automatic sign-in check below, so the Pro check
                // wins over an existing session.
                FuncGeneBD.ponerMensajeYTerminar(GruposIdent.this,getString(R.string.gruposlist_opcionnodisponible));
            return;
            }
        }


        mAuth.getCurrentUser();
        // A user left from an earlier session bypasses the form entirely and goes to the token
        // step.
        if (mAuth.getCurrentUser()!=null) {
            //Al estar autenticado, pasamos el token a Firebase y pasamos a ver la lista de Grupos
            grabarTokenYpasarAGrupos();
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, from either GruposNewAccount or GruposList and whatever the result code,
        // closes this screen, so going back from those never lands on the login form.
        finish();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //Métodos para pasar de la identificación de las credenciales en Firebase a los grupos.
    private void grabarTokenYpasarAGrupos() {
        // Get token
        FirebaseMessaging.getInstance().getToken()
            .addOnSuccessListener(token -> {
                // An empty or null token only logs a warning; the user stays on this screen
                // without reaching the groups list.
                if (!TextUtils.isEmpty(token)) {
                    System.out.println("Token:"+token);
                    FirebaseUser currentUser = mAuth.getCurrentUser();

                    DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
                    // The token is stored per Firebase uid and overwrites any earlier value for
                    // that user.
                    myRef.child("users").child(currentUser.getUid()).child("token").setValue(token);

                    Intent intent = new Intent(GruposIdent.this, GruposList.class);
                    startActivityForResult(intent, DatosCompartidos.ACT_GRUPOSLIST);

                } else {
                    Log.w("ContentValues", "token should not be null...");
                }
            })
            .addOnFailureListener(e -> {
                // Failure shows the error text from the token request and leaves the user here.
                FuncGeneBD.ponerMensaje(GruposIdent.this, e.getLocalizedMessage());
            })
            .addOnCanceledListener(() -> {
            });

    }

    //Cuando pulsa el boton login de la identificación, se loguea con las credenciales introducidas por el usuario.
    private void signIn()
    {
        // Both fields are trimmed before the check and again before use, so surrounding spaces
        // never reach Firebase and a field of only spaces counts as empty.
        if (et_email.getText().toString().trim().equals("") || et_password.getText().toString().trim().equals("")) {
            FuncGeneBD.ponerMensaje(GruposIdent.this, getString(R.string.gruposident_incorrectemailpassword));
            return;
        }

        // Shown before the asynchronous call and dismissed in the completion callback, on both
        // success and failure.
        progressDialog.show();
        mAuth.signInWithEmailAndPassword(et_email.getText().toString().trim(),
                                         et_password.getText().toString().trim()).
                    addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            // Only after Firebase accepts the credentials are they written to
                            // local storage, so a failed attempt keeps the previously saved ones.
                            if (task.isSuccessful()) {
                                System.out.println("signInWithEmail:success");
                                //Usuario y contraseña dados de alta en BD.
                                DatosCompartidos.actualizaBDUser(et_email.getText().toString().trim(),
                                                                 et_password.getText().toString().trim());
                                // Read once here and captured by the token callback below, which
                                // runs later.
                                FirebaseUser currentUser = mAuth.getCurrentUser();
                                //Enviamos al servidor todo el turno (borrando el que hubiera en el servidor)
                                DatosCompartidos.EnviaTodoElTurnoFirebaseBorrando(GruposIdent.this,true);
                                // Get token
                                FirebaseMessaging.getInstance().getToken()
                                    .addOnSuccessListener(token -> {
                                        // Same token handling as grabarTokenYpasarAGrupos,
                                        // repeated inline after the shift upload has been started.
                                        if (!TextUtils.isEmpty(token)) {
                                            System.out.println("Token:"+token);
                                            DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
                                            myRef.child("users").child(currentUser.getUid()).child("token").setValue(token);

                                            Intent intent = new Intent(GruposIdent.this, GruposList.class);
                                            startActivityForResult(intent, DatosCompartidos.ACT_GRUPOSLIST);

                                        } else {
                                            Log.w("ContentValues", "token should not be null...");
                                        }
                                    })
                                    .addOnFailureListener(e -> {
                                        FuncGeneBD.ponerMensaje(GruposIdent.this, e.getLocalizedMessage());
                                    })
                                    .addOnCanceledListener(() -> {
                                    })
                                    .addOnCompleteListener(task1 -> {
                                    });
                            }else {
                                // Any sign-in failure, whatever its cause, shows the same generic
                                // authentication message.
                                FuncGeneBD.ponerMensaje(GruposIdent.this, getString(R.string.gruposident_falloautenticacion));
                            }
                        // Runs right after the token request is started, so the dialog is gone
                        // before GruposList opens.
                        progressDialog.dismiss();
                    }
                });


    }

    //Renders the options menu in the action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:     //Back arrow on the upper-left
                // Closes without setting a result, unlike the system back path of other screens.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu resource is inflated; returning true still asks for the menu to be shown, and it
        // will have no items.
        return true;
    }
}
