/*
 * Shows a grid of shifts, one row per member of a named group and one column per day of a month,
 * read from Firebase Realtime Database, with left and right buttons that change the month.
 * generarPlanilla reads the group's member ids once and clears the per-month state.
 * getNombresUsuarioYTurno then fetches each member's name, phone and that month's shifts, one
 * member at a time, and recurses until the id list is empty; only then is a TableMainLayout built
 * and a live listener attached per member. The grid is four tables: a corner (A), day headers (B),
 * names (C) and the shift body (D). Scroll views keep C and D aligned vertically and B and D
 * horizontally. The live listeners rewrite datosTot and the TextViews held in tv_hashmap in place,
 * and quitarListeners detaches them when the month changes or the activity is destroyed.
 */
package org.normetor;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.normetor.objetos.Dia;

public class GruposVisuPlanilla extends AppCompatActivity {

    //Variables de pares
    HashMap<String, String> relIduserNombre = new HashMap<String, String>();
    /**
     * Member id to phone string, read by the click handler of each name cell.
     */
    HashMap<String, String> relIduserTelefono = new HashMap<String, String>();
    //Datos Totales del mes leido en Firebase
    HashMap<String, HashMap<String,Dia>> datosTot = new HashMap<String, HashMap<String,Dia>>();
    // Referencias a los text views: clave el iduser como en datosTot y valor un HashMap dia -> TextView
    HashMap<String, HashMap<String,TextView>> tv_hashmap = new HashMap<String, HashMap<String,TextView>>();//tv_hashmap.get(iduser).get("06"). Es mantenido por la tabla al crear las filas y columnas
    //hm_dreference Es la referencia a la DataReference de Firebase
    HashMap<String, DatabaseReference> hm_dreference = new HashMap<String, DatabaseReference>();//hm_dreference.get(iduser) -> DatabaseReference
    //hm_listener.get(iduser) -> el ValueEventListener puesto en hm_dreference.get(iduser)
    HashMap<String, ValueEventListener> hm_listener = new HashMap<String, ValueEventListener>();

    /**
     * Background for Sunday cells, used in both header rows and in the body.
     */
    int colorFondoDomingos = 0xFFFFB3B3;
    ImageButton ib_left, ib_right;
    TextView txtUid,tv_anyo,tv_mes;
    /**
     * Always two digits, for example "03". The same string serves as a Firebase path key and,
     * through Integer.valueOf, as a month number for date building.
     */
    String mes;
    String anyo;
    String nombreGrupo;
    /**
     * Corner colour of tableA, used as the background of both corner cells and as the text colour
     * of the first one.
     */
    static String colorEsquina="#DFFFB4";
    FirebaseAuth firebaseAuth;
    /**
     * A new dialog is created by every generarPlanilla call and dismissed only when the member
     * chain reaches its empty-list case.
     */
    ProgressDialog mDialog;
    /**
     * Long month names indexed by month minus one.
     */
    String[] mesesLargos;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gruposvisuplanilla);
        nombreGrupo= getIntent().getExtras().getString("nombreGrupo");

        // %02d pads the month so it matches the day and month keys in the database, for example 3
        // becomes "03". The screen always opens on the current month.
        mes=String.format("%02d",FuncGeneBD.GetMes(new Date()));
        anyo=String.valueOf(FuncGeneBD.GetYear(new Date()));
        MaterialToolbar myToolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(nombreGrupo);//Añade el nombre del grupo a la toolbar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        firebaseAuth = FirebaseAuth.getInstance();
        final FirebaseUser iduser = firebaseAuth.getCurrentUser();

        tv_anyo = findViewById(R.id.tv_anyo);
        tv_anyo.setText(anyo);
        tv_mes = findViewById(R.id.tv_mes);
        mesesLargos = getResources().getStringArray(R.array.meses);
        // Month "03" parses to 3 and selects index 2 of mesesLargos.
        tv_mes.setText(mesesLargos[Integer.valueOf(mes)-1]);
        // With no signed-in user, neither button gets a listener and no grid is built.
        if(iduser != null){
            // Encendido el botón derecho
            ib_right = (ImageButton) findViewById(R.id.ib_right);
            ib_right.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Rebuilds day 1 of the shown month and adds one month. Both the new month and
                    // the new year are read back from the resulting date, so any change of year
                    // comes from AddMonts.
                    Date fecha2=FuncGeneBD.CreaFecha(1, Integer.valueOf(mes), Integer.valueOf(anyo));
                    Date fecha=FuncGeneBD.AddMonts(fecha2,+1);
                    mes=String.format("%02d",FuncGeneBD.GetMes(fecha));//Nuevo mes
                    anyo=String.valueOf(FuncGeneBD.GetYear(fecha));// Nuevo año
                    tv_mes.setText(mesesLargos[Integer.valueOf(mes)-1]);
                    tv_anyo.setText(anyo);
                    generarPlanilla(nombreGrupo,mes,anyo);
                }
            });

            // Encendido el botón izquierdo
            ib_left = (ImageButton) findViewById(R.id.ib_left);
            ib_left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Date fecha2=FuncGeneBD.CreaFecha(1, Integer.valueOf(mes), Integer.valueOf(anyo));
                    Date fecha= FuncGeneBD.AddMonts(fecha2,-1);
                    // Going back is allowed only to dates not before day 1 of the month that
                    // AddMonts gives as one before today's month. This limits the grid to at most
                    // one month in the past; older months only show a toast.
                    boolean mesPermitido=!fecha.before( FuncGeneBD.AddMonts(FuncGeneBD.CreaFecha(1, FuncGeneBD.GetMes(new Date()), FuncGeneBD.GetYear(new Date())),-1) );
                    if (mesPermitido){
                        mes=String.format("%02d",FuncGeneBD.GetMes(fecha));//Nuevo mes
                        anyo=String.valueOf(FuncGeneBD.GetYear(fecha));// Nuevo año
                        tv_mes.setText(mesesLargos[Integer.valueOf(mes)-1]);
                        tv_anyo.setText(anyo);
                        generarPlanilla(nombreGrupo, mes, anyo);
                    }else{
                        Toast.makeText(GruposVisuPlanilla.this,R.string.gruposvisuplanilla_nomostrarmesanterior,Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Creación de la planilla
            generarPlanilla(nombreGrupo,mes,anyo);
        }
    }

    /**
     * Builds the grid for the given month. Both buttons are disabled here and re-enabled only when
     * the fetch chain finishes, so a second month change cannot start while reads are running.
     */
    public void generarPlanilla(String nombreGrupo, String mes, String anyo){
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.main_cargando));
        mDialog.show();
        ib_left.setEnabled(false);
        ib_right.setEnabled(false);
        // Reads the field nombreGrupo, which holds the same value as the parameter in every shown
        // call. The group node's children are keyed by member id.
        FirebaseDatabase.getInstance().getReference().child("grupos").child(GruposVisuPlanilla.this.nombreGrupo).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Only the keys of this map are used, as member ids; the Long values are ignored.
                HashMap<String, Long>hm=(HashMap<String, Long>)snapshot.getValue();
                ArrayList<String> fidusers=new ArrayList<String>();
                // The previous month's listeners are removed before their references are cleared.
                quitarListeners();
                // hm_listener is not cleared; each id's entry is overwritten when anyadeListener
                // attaches the new listener.
                hm_dreference.clear();//Borra todas las referencias a las DatabaseReference de Firebase
                for(String key: hm.keySet()) {
                    fidusers.add(key);//fidusers es un array con los fiduser presentes en el grupo
                }
                // Clearing here keeps days loaded for the previous month from showing in the new
                // grid.
                datosTot.clear();//Borra todos los turnos de los usuarios almacenados en este mismo objeto hashMap
                getNombresUsuarioYTurno(fidusers,anyo,mes);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure the error is only printed. The dialog stays open and both buttons
                // stay disabled.
                System.out.println(databaseError.toException());
            }
        });
    }

    //Añade un ValueEventListener a los turnos del usuario en el mes y devuelve su DatabaseReference
    public DatabaseReference anyadeListener(String iduser,String mes,String anyo){

        // Watches users/<id>/diasturno/<anyo>/<mes>. The callback reads datosTot.get(iduser) and
        // tv_hashmap.get(iduser) for every day, so it relies on both being filled for this member
        // before the first firing.
        DatabaseReference dr = FirebaseDatabase.getInstance().getReference().child("users").child(iduser).child("diasturno").child(anyo).child(mes);
        // addValueEventListener keeps firing on every remote change until it is removed. The
        // returned reference is kept in hm_dreference and the listener in hm_listener, so that
        // quitarListeners can remove it.
        hm_listener.put(iduser, dr.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // For a present month node, each day from 1 to the month's last day is checked.
                // Days missing from the snapshot are blanked. Present days are written only when
                // Dia.equals reports them as different from datosTot, so unchanged cells keep
                // their text and do not animate.
                if(snapshot.getValue() != null){
                    HashMap<String, HashMap> hdias =(HashMap)snapshot.getValue();
                    // Day keys are zero-padded to match the database, so i = 5 looks up "05".
                    int maxdias=FuncGeneBD.UltimoDia(Integer.valueOf(mes), Integer.valueOf(anyo));
                    for(int i=1;i<=maxdias;i++) {
                        String diastr = String.format("%02d", i);
                        Dia datoleido= null;
                        // A day missing in the cloud is stored as null in datosTot and shown as
                        // two spaces.
                        if(hdias.get(diastr)==null){
                            datosTot.get(iduser).put(diastr,null);
                            tv_hashmap.get(iduser).get(diastr).setText("  ");
                        }else {
                            HashMap hdiaturno = hdias.get(diastr);
                            // Firebase returns whole numbers as Long, so cambio is cast to Long
                            // and narrowed with intValue.
                            datoleido = new Dia((String) hdiaturno.get("turno"), ((Long) hdiaturno.get("cambio")).intValue());
                            Dia datoactual = datosTot.get(iduser).get(diastr);
                            if (datoactual==null ||!datoactual.equals(datoleido)) {
                                System.out.println("Dia:" + diastr + " Dato Actual:" + datoactual + " Dato leido de la nube:" + datoleido);
                                datosTot.get(iduser).put(diastr, datoleido);
                                tv_hashmap.get(iduser).get(diastr).setText(datoleido.turno);//Pone el turno del dia en la pantalla
                                // The colour is reset only when there was no earlier value or
                                // cambio changed. A cambio of 0 is shown black and any other value
                                // red.
                                if (datoactual==null ||datoleido.cambio != datoactual.cambio) {
                                    if (datoleido.cambio == 0) {
                                        tv_hashmap.get(iduser).get(diastr).setTextColor(Color.BLACK);
                                    } else {
                                        tv_hashmap.get(iduser).get(diastr).setTextColor(Color.RED);
                                    }
                                }
                                // Every changed cell gets the scale animation, including those
                                // changed by another user's write.
                                ponerAnimacion(tv_hashmap.get(iduser).get(diastr));
                            }
                        }
                    }
                }else{
                    // When the whole month node is gone, every day of the month is blanked in both
                    // datosTot and the grid.
                    int maxdias=FuncGeneBD.UltimoDia(Integer.valueOf(mes), Integer.valueOf(anyo));
                    for(int i=1;i<=maxdias;i++) {
                        String diastr = String.format("%02d", i);
                        datosTot.get(iduser).put(diastr,null);
                        tv_hashmap.get(iduser).get(diastr).setText("  ");
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println(databaseError.toException());
            }
        }));
        // The caller stores this reference in hm_dreference next to the listener that was put into
        // hm_listener.
        return dr;
    }

    //Quita de Firebase los listeners de los turnos del mes mostrado
    public void quitarListeners(){
        // Both maps are keyed by the same ids because anyadeListener's listener and its returned
        // reference are stored under one id.
        for(String iduser:hm_dreference.keySet()){
            hm_dreference.get(iduser).removeEventListener(hm_listener.get(iduser));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the live listeners so they stop writing into this activity's views after it is
        // gone.
        quitarListeners();
    }

    public void ponerAnimacion(TextView tv_mod){//Animación de escala sobre el TextView modificado
        //Animación:
        ScaleAnimation animacionEscala =  new ScaleAnimation(0.7f, 1.1f, 0.7f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animacionEscala.setDuration(600);
        //Añadimos animación al textView tv_mod
        tv_mod.startAnimation(animacionEscala);
    }

    /**
     * Processes the last id in the list through three single reads in sequence (name, then phone,
     * then the month's shifts) and then calls itself with the shortened list. Members are
     * therefore fetched one at a time.
     */
    public void getNombresUsuarioYTurno(ArrayList<String>fidusers,String pyear,String pmes){
        // Base case: every member is loaded, so the old grid is replaced, listeners are attached,
        // and the buttons and dialog are released.
        if (fidusers.size()==0){
            //Borrado tabla si la hubiere
            LinearLayout lay=(LinearLayout) findViewById(R.id.ll_turnos);
            lay.removeAllViews();
            //Creación nuevo componente
            TableMainLayout scrollHeader=new TableMainLayout(getApplicationContext());
            lay.addView(scrollHeader);

            // Añadir listener
            for(String iduser:datosTot.keySet()){
                // Listeners go only to ids present in datosTot; every member whose shift read
                // completed has an entry there.
                hm_dreference.put(iduser,anyadeListener(iduser,pmes,anyo));
            }
            //Activación de los botones
            ib_left.setEnabled(true);
            ib_right.setEnabled(true);
            mDialog.dismiss();
            return;
        }
        // The id is taken from the end of the list, and it is removed from the end in the phone
        // callback, so the list shrinks before the shift read triggers the next call.
        String iduser=fidusers.get(fidusers.size()-1);
        FirebaseDatabase.getInstance().getReference().child("users").child(iduser).child("nombre").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String nombre=(String)snapshot.getValue();
                relIduserNombre.put(iduser,nombre);//Hashmap para saber que nombre tiene cada iduser
                FirebaseDatabase.getInstance().getReference().child("users").child(iduser).child("telefono").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        String tlfn=(String)snapshot.getValue();
                        relIduserTelefono.put(iduser,tlfn);//Hashmap para saber que telefono tiene cada iduser
                        fidusers.remove(fidusers.size()-1);
                        FirebaseDatabase.getInstance().getReference().child("users").child(iduser).child("diasturno").child(pyear).child(pmes).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // Datos de un mes para un iduser:datos=[dia:Dia,dia:Dia]
                                if(snapshot.getValue()!=null) {
                                    // A non-null value always has at least one day, so this branch
                                    // always leaves an entry for the member in datosTot.
                                    HashMap<String,HashMap> datos = (HashMap) snapshot.getValue();//datos=[dia:Dia,dia:Dia]
                                    for (String dia : datos.keySet()) {
                                        HashMap diadeldato = datos.get(dia);//diadeldato={"turno"="","cambio"=""}
                                        if(datosTot.get(iduser)==null){
                                            HashMap<String,Dia> diacomp=new HashMap<String,Dia> ();
                                            diacomp.put(dia,new Dia((String)diadeldato.get("turno"),((Long)diadeldato.get("cambio")).intValue()));
                                            datosTot.put(iduser,diacomp);
                                        }else{
                                            datosTot.get(iduser).put(dia,new Dia((String)diadeldato.get("turno"),((Long)diadeldato.get("cambio")).intValue()));
                                        }
                                    }
                                }else{
                                    // With no month node, every day gets a Dia of one space and
                                    // cambio 0. This still gives the member an entry in datosTot,
                                    // so a live listener is attached for them too.
                                    int maxdias=FuncGeneBD.UltimoDia(Integer.valueOf(pmes), Integer.valueOf(pyear));
                                    for(int i=1;i<=maxdias;i++){
                                        String diastr=String.format("%02d",i);
                                        if(datosTot.get(iduser)==null){
                                            HashMap<String,Dia> diacomp=new HashMap<String,Dia> ();
                                            diacomp.put(diastr,new Dia(" ",0));
                                            datosTot.put(iduser,diacomp);
                                        }else{
                                            datosTot.get(iduser).put(diastr,new Dia(" ",0));
                                        }
                                    }
                                }
                                // Recursion continues only from this success callback, so a failed
                                // read at any of the three levels stops the chain.
                                getNombresUsuarioYTurno(fidusers, pyear, pmes);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failure only prints the error; the chain stops with the dialog
                                // open and the buttons disabled.
                                System.out.println(databaseError.toException());
                            }
                        });
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println(databaseError.toException());
                    }
                });
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println(databaseError.toException());
            }
        });
    }

    /**
     * Prints each day key and then turno:cambio. A null value fails instanceof, so only its key
     * line is printed.
     */
    public static void printHashmapRecur(HashMap<String,Dia> datosTotgetKey){
        for (String diaKey : datosTotgetKey.keySet()) {
            System.out.println("Key: " + diaKey); //dia

            if(datosTotgetKey.get(diaKey)instanceof Dia) {
                System.out.println(datosTotgetKey.get(diaKey).turno+":"+datosTotgetKey.get(diaKey).cambio);
            }
        }
    }


    /**
     * Prints every key and value of a String map; the parameter hides the field of the same name.
     */
    public void printHashmap(HashMap<String,String> datosTot){
        for (String iduser : datosTot.keySet())
            System.out.println("Key: " + iduser + ", Value: " + datosTot.get(iduser));
    }

    public boolean onOptionsItemSelected(MenuItem item){
        // The toolbar's up arrow closes the activity.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the frozen-header grid once, in its constructor, from relIduserNombre,
     * relIduserTelefono, datosTot, mes and anyo. It must therefore be created only after those
     * maps are filled. Cell widths measured from the header rows are reused for the body.
     */
    public class TableMainLayout extends RelativeLayout{
        TableLayout tableA,tableB,tableC,tableD;
        ScrollView scrollViewC,scrollViewD;
        HorizontalScrollView horizontalScrollViewB,horizontalScrollViewD;
        Context context;
        /**
         * filas is the number of members with names; columnas is the number of days in the shown
         * month.
         */
        int columnas,filas; //sin contar con sus titulos
        /**
         * headers holds a label at index 0 and then the day numbers padded to width 4; headers0
         * holds the matching weekday abbreviations.
         */
        ArrayList<String>headers= new ArrayList<>();
        ArrayList<String>headers0= new ArrayList<>();
        /**
         * Row i is [Dia(member id, 0), day 1, ..., day N], in the same order as idUsersOrdenados.
         */
        ArrayList<ArrayList<Dia>>datos= new ArrayList<>();//Datos cogidos del hashMap, con el iduser en la primera columna
        /**
         * Index 0 is the name column and index d is day d. It is measured by
         * getTableRowHeaderCellWidth before any body row is built.
         */
        int[] headerCellsWidth;//array de tamaño width de cada fila en la Columna
        /**
         * A key's position in this map's order is also its row index in datos, tableC and tableD.
         */
        Map<String,String> idUsersOrdenados;//Aqui para poder ser lleido tanto por tableC como por tableD

        public TableMainLayout(Context context) {
            super(context);
            this.context=context;

            // The array is read with Monday first. Calendar gives SUNDAY=1 and MONDAY=2, so Monday
            // (2) maps to index 0, Saturday (7) to index 5, and Sunday takes index 6.
            String[] dias = getResources().getStringArray(R.array.diassemanaAbrev);
            filas=relIduserNombre.keySet().size();
            columnas= FuncGeneBD.UltimoDia(Integer.valueOf(mes), Integer.valueOf(anyo)); // Sin contar nombre columna

            headerCellsWidth=new int[columnas+1];

            for (int col=0;col<columnas+1;col++){
                if (col==0){
                    headers0.add(" ");//defecto para nombres

                }else{
                    int d=FuncGeneBD.DiaSemana(FuncGeneBD.CreaFecha(col, Integer.valueOf(mes), Integer.valueOf(anyo)));
                    if(d==Calendar.SUNDAY){//domingo
                        headers0.add(dias[6]);
                    }else{
                        headers0.add(dias[d-2]);
                    }
                }
            }

            for (int col=0;col<columnas+1;col++){
                if (col==0){
                    headers.add(getString(R.string.gruposvisuplanilla_nombredia));//defecto para nombres
                }else{
                    // The space flag with width 4 turns 7 into "   7". The cell builders call
                    // trim() before parsing it back to a day number.
                    headers.add(String.format("% 4d",col));
                }
            }
            // One empty list per member, filled below in name order.
            for (int fila=0;fila<filas;fila++){
                datos.add(new ArrayList<Dia>());
            }

            // Orden por nombre
            int i=0;
            // Rows follow the members' names in case-insensitive order.
            idUsersOrdenados=sortByValues(relIduserNombre);
            for (Iterator it = idUsersOrdenados.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String key=(String) entry.getKey();
                // The first cell carries the member id in its turno field; tableRowForTableC uses
                // it to look up the name and phone.
                datos.get(i).add(new Dia(key,0));//Turno=iduser, cambio==0
                for (int col = 1; col < columnas+1; col++) {
                    // Days with no member map or no entry become a blank cell with cambio 0.
                    if(datosTot.get(key)==null || datosTot.get(key).get(String.format("%02d",col))==null) {
                        datos.get(i).add(new Dia("  ", 0));
                    }else{
                        datos.get(i).add(datosTot.get(key).get(String.format("%02d",col)));
                    }
                }
                i++;
            }

            // Order matters: tables are put into their scroll views and laid out first, then
            // header rows are built and their heights matched. Header widths are measured next,
            // and only then are body rows built with those widths and their heights matched.
            initComponents();
            setComponentsId();
            setScrollViewAndHorizontalScrollViewTag();
            horizontalScrollViewB.addView(tableB);//Ancha
            scrollViewC.addView(tableC);//Vertical alargada
            scrollViewD.addView(horizontalScrollViewD);
            horizontalScrollViewD.addView(tableD);
            addComponentToMainLayout();
            setBackgroundColor(Color.LTGRAY);
            addTableRowToTableA();
            addTableRowToTableB();
            resizeHeaderHeight();
            getTableRowHeaderCellWidth();
            generateTableC_AndTable_B();
            resizeBodyTableRowHeight();
        }

        // function to sort hashmap by values
        private HashMap sortByValues(HashMap map) {
            List list = new LinkedList(map.entrySet());
            // Defined Custom Comparator here
            Collections.sort(list, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return ((Map.Entry) (o1)).getValue().toString().toLowerCase()
                            .compareTo(((Map.Entry) (o2)).getValue().toString().toLowerCase());
                }
            });
            // Here I am copying the sorted list in HashMap
            // using LinkedHashMap to preserve the insertion order
            HashMap sortedHashMap = new LinkedHashMap();
            for (Iterator it = list.iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                sortedHashMap.put(entry.getKey(), entry.getValue());
            }
            return sortedHashMap;
        }



        /**
         * The custom scroll view subclasses mirror each other's scrolling, which keeps headers and
         * body aligned.
         */
        private void initComponents(){
            tableA=new TableLayout(context);
            tableB=new TableLayout(context);
            tableC=new TableLayout(context);
            tableD=new TableLayout(context);
            horizontalScrollViewB=new MyHorizontalScrollView(context);
            horizontalScrollViewD=new MyHorizontalScrollView(context);
            scrollViewC=new MyScrollView(context);
            scrollViewD=new MyScrollView(context);
            tableA.setBackgroundColor(Color.GREEN);
            horizontalScrollViewB.setBackgroundColor(Color.LTGRAY);
        }

        /**
         * These ids are referenced by the RelativeLayout rules in addComponentToMainLayout. tableB
         * and tableD sit inside scroll views and need none.
         */
        private void setComponentsId(){
            tableA.setId(1);
            horizontalScrollViewB.setId(2);
            scrollViewC.setId(3);
            scrollViewD.setId(4);
        }

        /**
         * onScrollChanged compares these exact strings to decide which partner view to move.
         */
        private void setScrollViewAndHorizontalScrollViewTag(){
            horizontalScrollViewB.setTag("horizontal scroll view b");
            horizontalScrollViewD.setTag("horizontal scroll view d");
            scrollViewC.setTag("scroll view c");
            scrollViewD.setTag("scroll view d");
        }

        /**
         * Name cell for tableC: a WhatsApp icon followed by the member's name, as wide as
         * headerCellsWidth[0]. A tap passes the member's phone to DatosCompartidos.enviarWhatsapp.
         */
        private LinearLayout addWhatappYNombre(String nombre,String ptelefono){
            LinearLayout ll=new LinearLayout(context);
            ll.setBackgroundColor(Color.WHITE);
            ll.setLayoutParams(new TableRow.LayoutParams(headerCellsWidth[0], LayoutParams.MATCH_PARENT));
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setBackgroundColor(Color.parseColor("#FDCA9A"));
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatosCompartidos.enviarWhatsapp(GruposVisuPlanilla.this, ptelefono);
                };
            });
            TextView tv_nombre=new TextView(context);
            tv_nombre.setText(nombre);
            tv_nombre.setTextColor(Color.BLACK);//Black
            tv_nombre.setPadding(2,5,2,5);
            ImageView iv_whatsapp=new ImageView(context);
            iv_whatsapp.setImageDrawable(getDrawable(R.drawable.whatsapp));
            ll.addView(iv_whatsapp);
            ll.addView(tv_nombre);
            return ll;
        }


        /**
         * Places A at the top left, B to the right of A, C below A, and D to the right of C and
         * below B.
         */
        private void addComponentToMainLayout(){
            // Para el componente TableB
            RelativeLayout.LayoutParams componentB_TableLayoutParam=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            componentB_TableLayoutParam.addRule(RelativeLayout.RIGHT_OF,tableA.getId());
            // Para el componente TableC
            RelativeLayout.LayoutParams componentC_TableLayoutParam=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            componentC_TableLayoutParam.addRule(RelativeLayout.BELOW,tableA.getId());
            // Para el componente TableD
            RelativeLayout.LayoutParams componentD_TableLayoutParam=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            componentD_TableLayoutParam.addRule(RelativeLayout.RIGHT_OF,scrollViewC.getId());
            componentD_TableLayoutParam.addRule(RelativeLayout.BELOW,horizontalScrollViewB.getId());
            addView(tableA);
            addView(horizontalScrollViewB,componentB_TableLayoutParam);
            addView(scrollViewC,componentC_TableLayoutParam);
            addView(scrollViewD,componentD_TableLayoutParam);
        }

        private void addTableRowToTableA(){
            // The first row's text is drawn in the same colour as its background, while the second
            // row shows the label in black. This gives A two rows, matching B's weekday row and
            // day-number row.
            tableA.addView(componentATableRow(Color.parseColor(colorEsquina)));
            tableA.addView(componentATableRow(Color.BLACK));
        }

        private void addTableRowToTableB(){
            tableB.addView(componentBTableRowHeader0());
            tableB.addView(componentBTableRow());
        }

        TableRow componentATableRow(int color){
            TableRow nRow=new TableRow(context);
            TextView textView=headerTextView(headers.get(0));
            textView.setTextColor(color);
            textView.setBackgroundColor(Color.parseColor(colorEsquina));
            // Converts 100 dp to pixels and rounds; a density of 2.0 gives 200.5, which is
            // truncated to 200.
            textView.setWidth((int) ((100 * getContext().getResources().getDisplayMetrics().density) + 0.5f));
            nRow.addView(textView);
            return nRow;
        }

        /**
         * Day-number header row, skipping index 0 of headers. Today is yellow, a Sunday uses
         * colorFondoDomingos, and other days are cyan. Both dates are built with CreaFecha from
         * day, month and year, so they compare as equal only on the same calendar day.
         */
        TableRow componentBTableRow(){
            TableRow nRow=new TableRow(context);
            int columnSize=headers.size();
            TableRow.LayoutParams layoutPara=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
            layoutPara.setMargins(2, 0, 0, 0);
            for (int colum=0;colum<columnSize-1;colum++){
                TextView textView=headerTextView(headers.get(colum+1));
                textView.setTextColor(Color.BLACK);
                //Fondo amarillo para el dia de hoy
                Date fecha1=FuncGeneBD.CreaFecha(Integer.valueOf(headers.get(colum+1).trim()), Integer.valueOf(mes), Integer.valueOf(anyo));
                if(fecha1.compareTo(FuncGeneBD.CreaFecha(FuncGeneBD.GetDay(new Date()), FuncGeneBD.GetMes(new Date()), FuncGeneBD.GetYear(new Date())))==0){
                    textView.setBackgroundColor(Color.YELLOW);
                }else if(FuncGeneBD.DiaSemana(fecha1)==Calendar.SUNDAY){//Es domingo
                    textView.setBackgroundColor(colorFondoDomingos);//Fondo rojizo
                }else{
                    textView.setBackgroundColor(Color.CYAN);
                }
                textView.setLayoutParams(layoutPara);
                nRow.addView(textView);
            }
            return nRow;
        }

        /**
         * Weekday header row. Its text comes from headers0, but the date used for colouring is
         * parsed from headers, so both header rows share the same colours.
         */
        TableRow componentBTableRowHeader0(){
            TableRow nRow=new TableRow(context);
            int columnSize=headers0.size();
            TableRow.LayoutParams layoutPara=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
            layoutPara.setMargins(2, 0, 0, 0);
            for (int colum=0;colum<columnSize-1;colum++){
                TextView textView=headerTextView(headers0.get(colum+1));
                textView.setTextColor(Color.BLACK);
                //Poner el mismo color que el descrito arriba
                Date fecha1=FuncGeneBD.CreaFecha(Integer.valueOf(headers.get(colum+1).trim()), Integer.valueOf(mes), Integer.valueOf(anyo));
                if(fecha1.compareTo(FuncGeneBD.CreaFecha(FuncGeneBD.GetDay(new Date()), FuncGeneBD.GetMes(new Date()), FuncGeneBD.GetYear(new Date())))==0){
                    textView.setBackgroundColor(Color.YELLOW);
                }else if(FuncGeneBD.DiaSemana(fecha1)==Calendar.SUNDAY){//Es domingo
                    textView.setBackgroundColor(colorFondoDomingos);//Fondo rojizo
                }else{
                    textView.setBackgroundColor(Color.CYAN);
                }
                textView.setLayoutParams(layoutPara);
                nRow.addView(textView);
            }
            return nRow;
        }

        /**
         * Builds rows for tableC and tableD; row i of both tables belongs to the same member.
         */
        private void generateTableC_AndTable_B(){
            for (int rowNum=0;rowNum<filas;rowNum++){
                TableRow nRow1=tableRowForTableC(datos.get(rowNum).get(0));
                TableRow nRow2=tableRowForTableD(datos.get(rowNum),rowNum);
                tableC.addView(nRow1);
                tableD.addView(nRow2);
            }
        }

        /**
         * texto.getTurno() holds the member id placed there in the constructor, not a shift.
         */
        TableRow tableRowForTableC(Dia texto){
            TableRow.LayoutParams layoutParam=new TableRow.LayoutParams(headerCellsWidth[0], LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, 2, 0, 0);
            TableRow row=new TableRow(context);
            row.addView(addWhatappYNombre(relIduserNombre.get(texto.getTurno()),relIduserTelefono.get(texto.getTurno())));
            return row;
        }

        /**
         * numFila selects the member id from idUsersOrdenados' key order, which matches the order
         * of datos. Each day's TextView is stored in tv_hashmap under its zero-padded key, so the
         * live listener can update it later.
         */
        TableRow tableRowForTableD(ArrayList<Dia>array,int numFila){
            TableRow row=new TableRow(context);
            String iduser=(String) idUsersOrdenados.keySet().toArray()[numFila];
            for(int column=1;column<array.size();column++){
                TableRow.LayoutParams layoutParam=new TableRow.LayoutParams(headerCellsWidth[column], LayoutParams.MATCH_PARENT);
                layoutParam.setMargins(2, 2, 0, 0);
                TextView textViewBody=bodyTextView(array.get(column).turno);
                HashMap<String,TextView> hh=new HashMap<String,TextView> ();
                hh.put(String.format("%02d",column),textViewBody);
                // The first day of a member creates their map; later days are added to it.
                if(tv_hashmap.get(iduser)==null){
                    tv_hashmap.put(iduser,hh);
                }else{
                    tv_hashmap.get(iduser).put(String.format("%02d",column),textViewBody);
                }
                // A cambio of 0 is shown black; any other value is red.
                if(array.get(column).cambio==0){
                    textViewBody.setTextColor(Color.BLACK);//Negro
                }else{
                    textViewBody.setTextColor(Color.RED);//Rojo: turno cambiado
                }
                //Fondo amarillo para el dia de hoy
                Date fecha1=FuncGeneBD.CreaFecha(Integer.valueOf(headers.get(column).trim()), Integer.valueOf(mes), Integer.valueOf(anyo));
                if(fecha1.compareTo(FuncGeneBD.CreaFecha(FuncGeneBD.GetDay(new Date()), FuncGeneBD.GetMes(new Date()), FuncGeneBD.GetYear(new Date())))==0){
                    textViewBody.setBackgroundColor(Color.YELLOW);
                }else if(FuncGeneBD.DiaSemana(fecha1)==Calendar.SUNDAY){//Es domingo
                    textViewBody.setBackgroundColor(colorFondoDomingos);//Fondo rojizo
                }else{
                    textViewBody.setBackgroundColor(Color.WHITE);
                }
                row.addView(textViewBody,layoutParam);
            }
            return row;
        }

        TextView bodyTextView(String header){
            TextView textView=new TextView(context);
            textView.setBackgroundColor(Color.WHITE);
            textView.setText(header);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(5, 5, 5, 5);
            return textView;
        }

        TextView headerTextView(String header){
            TextView textView=new TextView(context);
            textView.setBackgroundColor(Color.WHITE);
            textView.setText(header);
            textView.setGravity(Gravity.CENTER);

            textView.setPadding(5, 5, 5, 5);
            return textView;
        }
        //FIRST, WE WILL FIND HEIGHT OF TABLEROW WHICH LOCATED IN TABLEA AND TABLEB
        // THE NEW HEIGHT FOR THAT TABLEROW WILL BE THE BIGGEST HEIGHT
        void resizeHeaderHeight(){
            TableRow productNameHeaderTableRow=(TableRow)tableA.getChildAt(0);
            TableRow productDetailHeaderTableRow=(TableRow)tableB.getChildAt(0);
            int productNameHeaderTableRowHeight=viewHeight(productNameHeaderTableRow);
            int productDetailHeaderTableRowHeight=viewHeight(productDetailHeaderTableRow);
            int newHeight=(productNameHeaderTableRowHeight>=productDetailHeaderTableRowHeight)?(productNameHeaderTableRowHeight):(productDetailHeaderTableRowHeight);
            newHeight=(productNameHeaderTableRowHeight<=productDetailHeaderTableRowHeight)?(productDetailHeaderTableRowHeight):(newHeight);
            TableRow tableRow=(productNameHeaderTableRowHeight>=productDetailHeaderTableRowHeight)?(productDetailHeaderTableRow):(productNameHeaderTableRow);
            matchLayoutHeight(tableRow, newHeight);
        }

        //Obtener anchura de cada celda de la cabecera
        void getTableRowHeaderCellWidth(){
            TableRow productNameHeaderTableRow=(TableRow)tableA.getChildAt(0);
            TableRow productDetailHeaderTableRow=(TableRow)tableB.getChildAt(0);
            int rowACells=productNameHeaderTableRow.getChildCount();
            int rowBCells=productDetailHeaderTableRow.getChildCount();
            for (int x=0;x<rowACells+rowBCells;x++){
                if(x==0){
                    headerCellsWidth[x]=viewWidth(((TableRow)tableA.getChildAt(0)).getChildAt(x));
                }else{
                    headerCellsWidth[x]=viewWidth(((TableRow)tableB.getChildAt(1)).getChildAt(x-1));
                }
            }
        }

        /**
         * Matches each name row in C with the body row at the same index in D, using the same rule
         * as the header rows.
         */
        void resizeBodyTableRowHeight(){
            int tableCChildCount=tableC.getChildCount();
            for(int x=0;x<tableCChildCount;x++){
                TableRow productNameHeaderTableRow=(TableRow)tableC.getChildAt(x);
                TableRow productDetailHeaderTableRow=(TableRow)tableD.getChildAt(x);
                int productNameHeaderTableRowHeight= viewHeight(productNameHeaderTableRow);
                int productDetailHeaderTableRowHeight=viewHeight(productDetailHeaderTableRow);
                int newHeight=(productNameHeaderTableRowHeight>=productDetailHeaderTableRowHeight)?(productNameHeaderTableRowHeight):(productDetailHeaderTableRowHeight);
                newHeight=(productNameHeaderTableRowHeight<=productDetailHeaderTableRowHeight)?(productDetailHeaderTableRowHeight):(newHeight);
                TableRow tableRow=(productNameHeaderTableRowHeight>=productDetailHeaderTableRowHeight)?(productDetailHeaderTableRow):(productNameHeaderTableRow);
                matchLayoutHeight(tableRow, newHeight);
            }
        }

        /**
         * Sets the target height minus the vertical margins, so a height of 60 with a top margin
         * of 2 gives 58. In a row with several children, only the first child that is not the
         * tallest is changed, and the method then returns.
         */
        private void matchLayoutHeight(TableRow tableRow,int height){
            int tableRowChildCount=tableRow.getChildCount();
            // if a TableRow has only 1 child
            if(tableRow.getChildCount()==1){
                View view=tableRow.getChildAt(0);
                TableRow.LayoutParams params=(TableRow.LayoutParams)view.getLayoutParams();
                params.height=height-(params.bottomMargin+params.topMargin);
                return;
            }
            // if a TableRow has more than 1 child
            for (int x=0;x<tableRowChildCount;x++){
                View view=tableRow.getChildAt(x);
                TableRow.LayoutParams params=(TableRow.LayoutParams)view.getLayoutParams();
                if(!isTheHeighestLayout(tableRow, x)){
                    params.height=height-(params.bottomMargin+params.topMargin);
                    return;
                }
            }
        }

        /**
         * Finds the first child with the strictly greatest measured height. If every child
         * measures 0, the index stays -1 and no position counts as the tallest.
         */
        private boolean isTheHeighestLayout(TableRow tableRow,int layoutPosition){
            int tableRowChildCount=tableRow.getChildCount();
            int heighestViewPosition=-1;
            int viewHeight=0;
            for(int x=0;x<tableRowChildCount;x++){
                View view=tableRow.getChildAt(x);
                int height=viewHeight(view);
                if(viewHeight<height){
                    heighestViewPosition=x;
                    viewHeight=height;
                }
            }
            return(heighestViewPosition==layoutPosition);
        }

        /**
         * Measuring with UNSPECIFIED gives each view's natural size. These helpers run in the
         * constructor, before any layout pass has set real sizes.
         */
        private int viewHeight(View view){
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            return view.getMeasuredHeight();
        }

        private int viewWidth(View view){
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            return view.getMeasuredWidth();
        }

        // HORIZONTAL SCROLL VIEW CLASS
        class MyHorizontalScrollView extends HorizontalScrollView {
            public MyHorizontalScrollView(Context context) { super(context);}
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                String tag=(String)getTag();
                if(tag.equalsIgnoreCase("horizontal scroll view b")){
                    horizontalScrollViewD.scrollTo(l, 0);
                }else{
                    horizontalScrollViewB.scrollTo(l, 0);
                }
            }
        }

        // SCROLL VIEW CLASS
        class MyScrollView extends ScrollView {
            public MyScrollView(Context context) { super(context); }
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                String tag = (String) getTag();
                if (tag.equalsIgnoreCase("scroll view c")) {
                    scrollViewD.scrollTo(0, t);
                } else {
                    scrollViewC.scrollTo(0, t);
                }
            }
        }
    }
}
