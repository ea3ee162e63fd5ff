package org.normetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

/**
 * Grupos del usuario autenticado (users/<uid>/grupos: nombre del grupo -> 1 si es administrador,
 * 0 si no). Desde aquí se ve la planilla de un grupo, se gestiona, se crea uno nuevo, se pide
 * entrar en otro y se modifica la cuenta.
 */
public class GruposList extends AppCompatActivity {
    FirebaseUser firebaseUser;
    private ArrayList<String> al_grupos = new ArrayList<String>();
    private HashMap<String, Long> hm_grupos = new HashMap<String, Long>();
    private AdaptadorListaGrupos adaptadorlistagrupos;
    DatabaseReference gruposUserRef;
    ValueEventListener gruposUserListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gruposlist);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        //Sin usuario autenticado se pasa a la identificación
        if (firebaseUser == null) {
            startActivity(new Intent(GruposList.this, GruposIdent.class));
            finish();
            return;
        }

        ListView lv_grupos = (ListView) findViewById(R.id.Lv_Grupos);
        adaptadorlistagrupos = new AdaptadorListaGrupos(this);
        lv_grupos.setAdapter(adaptadorlistagrupos);
        lv_grupos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
                Intent intent = new Intent(GruposList.this, GruposVisuPlanilla.class);
                intent.putExtra("nombreGrupo", al_grupos.get(posicion));
                startActivity(intent);
            }
        });

        //La lista se mantiene al día con los cambios en Firebase
        gruposUserRef = FirebaseDatabase.getInstance().getReference().child("users").child(firebaseUser.getUid()).child("grupos");
        gruposUserListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                hm_grupos.clear();
                al_grupos.clear();
                if (snapshot.getValue() != null) {
                    hm_grupos.putAll((HashMap<String, Long>) snapshot.getValue());
                    al_grupos.addAll(hm_grupos.keySet());
                    Collections.sort(al_grupos);
                }
                adaptadorlistagrupos.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                System.out.println(error.toException());
            }
        };
        gruposUserRef.addValueEventListener(gruposUserListener);

        ((Button) findViewById(R.id.b_anyadegrupo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crearDisplayAnyadeGrupo();
            }
        });
        ((Button) findViewById(R.id.b_unirsegrupo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GruposList.this, GruposSendRequest.class));
            }
        });
        ((Button) findViewById(R.id.b_micuenta)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GruposList.this, GruposNewAccount.class);
                intent.putExtra("operacion", "M");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gruposUserRef != null) gruposUserRef.removeEventListener(gruposUserListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DatosCompartidos.ACT_MODIFICAGRUPO) {
            adaptadorlistagrupos.notifyDataSetChanged();
        }
    }

    //Alta de un grupo nuevo del que el usuario es administrador
    public void crearDisplayAnyadeGrupo() {
        Dialog d = new Dialog(this);
        d.setContentView(R.layout.anyadegrupo);
        d.setTitle(getString(R.string.gruposlist_b_anyadegrupo));
        d.setCancelable(true);
        EditText et_grupo = (EditText) d.findViewById(R.id.Et_grupo);
        Button b1 = (Button) d.findViewById(R.id.ButtonAceptar);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //No se puede añadir nombres de grupo vacíos. No se puede incluir el carácter "
                if (et_grupo.getText().toString().trim().equals("") || et_grupo.getText().toString().contains("\"")) {
                    FuncGeneBD.ponerMensaje(GruposList.this, getString(R.string.gruposlist_nombregruponovacio));
                    return;
                }
                String nombreGrupo = et_grupo.getText().toString().trim();
                //comprobar que el grupo no existe.
                FirebaseDatabase.getInstance().getReference().child("grupos").child(nombreGrupo).addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                if (snapshot.getValue() != null) {
                                    FuncGeneBD.ponerMensaje(GruposList.this, getString(R.string.gruposlist_grupoyaexiste));
                                    return;
                                }
                                //Se crea el grupo con el usuario como administrador en "grupos" y en "users"
                                Map<String, Object> taskMap = new HashMap<>();
                                taskMap.put("grupos/" + nombreGrupo + "/" + firebaseUser.getUid(), 1L);
                                taskMap.put("users/" + firebaseUser.getUid() + "/grupos/" + nombreGrupo, 1L);
                                FirebaseDatabase.getInstance().getReference().updateChildren(taskMap);
                                d.cancel();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                System.out.println(databaseError.toException());
                            }
                        });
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Una fila por grupo de al_grupos: la marca de administrador y el botón para gestionarlo.
     */
    class AdaptadorListaGrupos extends ArrayAdapter<String> {
        Activity context;

        AdaptadorListaGrupos(Activity contexto) {
            super(contexto, R.layout.listview_grupos, al_grupos);
            this.context = contexto;
        }

        public View getView(int posicion, View view, ViewGroup parent) {
            if (view == null) {
                view = context.getLayoutInflater().inflate(R.layout.listview_grupos, null);
            }
            String nombreGrupo = al_grupos.get(posicion);
            ((TextView) view.findViewById(R.id.NombreGrupo)).setText(nombreGrupo);
            ImageView iv_administrador = (ImageView) view.findViewById(R.id.iv_administrador);
            iv_administrador.setVisibility(hm_grupos.get(nombreGrupo) == 1 ? View.VISIBLE : View.INVISIBLE);
            ImageButton b_modificagrupo = (ImageButton) view.findViewById(R.id.b_modificagrupo);
            b_modificagrupo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GruposList.this, GruposModificaGrupo.class);
                    intent.putExtra("grupo", nombreGrupo);
                    startActivityForResult(intent, DatosCompartidos.ACT_MODIFICAGRUPO);
                }
            });
            return view;
        }
    }
}
