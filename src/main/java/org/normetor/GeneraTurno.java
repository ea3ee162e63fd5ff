package org.normetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Screen that fills dias_turno_orig for the current idturno by repeating the week pattern from
 * ciclos nciclos times, starting at fechaini; one row per day.
 */
public class GeneraTurno extends AppCompatActivity  {
    private ProgressDialog pdd;
    int nciclos; //Numero de ciclos a generar
    /**
     * Only grows; it is filled once per activity by getNumeroDiasPatron in onCreate, and the
     * end-date formulas depend on it being the pattern length.
     */
    int diasTotales=0;  //Numero de dias del turno (suma de dias de todos los ciclos)
    Date fechaini;
    Date fechafin;
    ArrayAdapter<String> adapter;

    GeneraTurnoTask mtask = null;
    boolean generado=false;   //Flag para ver si generamos el turno
    /**
     * Same labels and order as the pattern, so its size equals diasTotales; the generation loop
     * walks it once per cycle.
     */
    ArrayList<String> turnoCompleto=new ArrayList<String>();  //El turno completo con todos los ciclos

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generaturnoact);

        // Toolbar.
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Later queries use DatosCompartidos.db directly and would fail on a closed or absent
        // handle.
        if (DatosCompartidos.db==null || (!DatosCompartidos.db.isOpen())) {
            DatosCompartidos.InitializeApp(this);
        }

        pdd=new ProgressDialog(this);
        pdd.setMessage(getString(R.string.generaturno_generando));
        pdd.setMax(100);
        pdd.setIndeterminate(false);
        pdd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelling the dialog is the only way the user can stop a running generation; the
        // listener forwards it to the task.
        pdd.setCancelable(true);
        pdd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                if (mtask!=null) {
                    if (mtask.getStatus()!=AsyncTask.Status.FINISHED) {
                        //Si la tarea en segundo plano no ha acabado, la cancelamos
                        mtask.cancel(true);
                    }
                }
            }
        });

        //La fecha inicio a sugerir es:  el dia siguiente al ultimo día generado
        String res=FuncGeneBD.runSelect(DatosCompartidos.db, "select max(fecha) from dias_turno_orig where idturno="+DatosCompartidos.idturno);
        // With no previous rows for this idturno the suggestion falls back to today; otherwise it
        // is the day after the last stored date.
        if (res==null) {
            fechaini=new Date();
        }
        else fechaini=FuncGeneBD.DateAdd(FuncGeneBD.StrtoDate("yyyy-MM-dd",res),1);



        // Must run before the end-date texts are set, because it fills diasTotales and
        // turnoCompleto that they read.
        String nodefinido=getNumeroDiasPatron(); //Por cada semana del turno miramos que aparezcan número de días
                                                 //            y con etiquetas definidas

        final TextView tvfechafin=findViewById(R.id.fechafin);

        final NumberPicker np=(NumberPicker)findViewById(R.id.nciclos);
        // The 200 upper limit is not the real cap; the button handler also rejects more than 730
        // generated days.
        np.setRange(1,200);
        np.setCurrent(1);
        nciclos=1;
        np.setOnChangeListener(new NumberPicker.OnChangedListener() {

            @Override
            public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                nciclos=newVal;
                // The end date is inclusive, hence the -1: a 7-day pattern over 2 cycles from the
                // 1st ends on the 14th (1 + 14 - 1).
                tvfechafin.setText(FuncGeneBD.DatetoStr(DatosCompartidos.formatDate,FuncGeneBD.DateAdd(fechaini,diasTotales*newVal-1)));
            }
        });

        final DatePicker  dp=(DatePicker) findViewById(R.id.fechaini);
        // DatePicker months are 0-based while FuncGeneBD months are 1-based, hence the -1 here and
        // the +1 on change.
        dp.init(FuncGeneBD.GetYear(fechaini), FuncGeneBD.GetMes(fechaini) - 1,FuncGeneBD.GetDay(fechaini), new DatePicker.OnDateChangedListener() {
            public void onDateChanged (DatePicker datePicker, int year, int monthOfYear, int dayOfMonth){
                fechaini=FuncGeneBD.CreaFecha(dayOfMonth,monthOfYear+1,year);
                tvfechafin.setText(FuncGeneBD.DatetoStr(DatosCompartidos.formatDate,FuncGeneBD.DateAdd(fechaini,diasTotales*nciclos-1)));
            }
        });

        //we calculate the final date posible for the 1st date.
        tvfechafin.setText(FuncGeneBD.DatetoStr(DatosCompartidos.formatDate,FuncGeneBD.DateAdd(fechaini,diasTotales*np.getCurrent()-1)));


        final Button bgenerar=(Button) findViewById(R.id.ButtonGenerar);
        bgenerar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                 // 365*2 = 730 days; for example a 28-day pattern allows at most 26 cycles (728),
                 // and 27 cycles (756) is refused.
                 if (nciclos*turnoCompleto.size()>365*2) {   //Si va a generar más de dos años de datos, no se permite generar más
                    FuncGeneBD.ponerMensaje(GeneraTurno.this, getString(R.string.generaturno_msg_nomas2anyos));
                    return;
                }

                // The end date is read back from the label, so the label's format and
                // DatosCompartidos.formatDate must stay the same.
                Date fechafin = FuncGeneBD.StrtoDate(DatosCompartidos.formatDate, tvfechafin.getText().toString());
                // Order matters: existing shifts or changes are asked about first, and that dialog
                // then goes on to the notes question, so the user is never asked twice.
                if (hayCambios(fechaini, fechafin)) {    //Cambios en el turno (cambios de turno, sustituciones o bajas)
                    pedirConfirmacionBorrado(fechaini, fechafin);
                } else if (hayNotas(fechaini, fechafin)) {
                    pedirConfirmacionBorradoNotas(fechaini, fechafin);
                } else {
                    generarTurno(fechaini, fechafin);
                }
            }
        });


        if (getPackageName().equals(DatosCompartidos.nombrePaqueteFree)) {   //Free version
            if (DatosCompartidos.expirado) {
                FuncGeneBD.ponerMensajeYTerminar(GeneraTurno.this,getString(R.string.main_msg_download));
            }
        }
        // These checks run after the UI is built; they show a message and end the screen instead
        // of returning early.
        if (diasTotales==0) {
            FuncGeneBD.ponerMensajeYTerminar(GeneraTurno.this,getString(R.string.generaturno_nopatron));
        }

        if (!nodefinido.equals("")) {
            FuncGeneBD.ponerMensajeYTerminar(GeneraTurno.this,getString(R.string.generaturno_msg_etiqnodefinida,nodefinido));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((DatosCompartidos.db==null) || (!DatosCompartidos.db.isOpen())) {
            DatosCompartidos.InitializeApp(this);
        }
   }
    /*
    Comprueba si ya hay datos generados del turno en ese rango de fechas, o si han insertado algún turno para el periodo
     */
    private boolean hayCambios(Date fini, Date ffin) {
        // These counts cover every turno, not only the current idturno, so rows of other turnos in
        // the range also trigger the confirmation.
        String res=FuncGeneBD.runSelect(DatosCompartidos.db,"select count(*) from dias_turno_orig where fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fini) + "' and '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", ffin) + "'");
        String res2=FuncGeneBD.runSelect(DatosCompartidos.db,"select count(*) from cambiosturno where fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fini) + "' and '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", ffin) + "'");

        // runSelect returns the count as text, so it is compared with "0" instead of parsed.
        if  (!res.equals("0") || !res2.equals("0"))  {
            return true;
        }
        return false;
    }

    private boolean hayNotas(Date fini, Date ffin) {
        String res=FuncGeneBD.runSelect(DatosCompartidos.db,"select count(*) from notas where fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fini) + "' and '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", ffin) + "'");
        if  (res.equals("0")) {
            return false;
        }
        return true;
    }

    private void generarTurno(Date fini, Date ffin) {
        mtask = new GeneraTurnoTask(GeneraTurno.this,fini,ffin);
        mtask.execute();
    }

    /*
    Pregunta si borrar también las notas del periodo
     */
    private void pedirConfirmacionBorradoNotas(final Date fini, final Date ffin) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(getString(R.string.confirmacion));
        builder1.setMessage(getString(R.string.generaturno_msg_existen_notas));
        // Yes deletes notes as well; No keeps them. Both replace the shift rows, and both start
        // generation.
        builder1.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // The old rows must be deleted before generating, or the range would hold
                // duplicate days.
                borrarTurnoBD(fini, ffin);
                borrarNotasBD(fini, ffin);
                generarTurno(fini, ffin);
            }
        });
        builder1.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                borrarTurnoBD(fini, ffin);
                generarTurno(fini, ffin);
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    private void borrarTurnoBD(Date fini, Date ffin) {
        //Una vez confirmado los cambios, se borran
        String sql="delete from dias_turno_orig where fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fini) + "' and '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", ffin) + "'";
        FuncGeneBD.runUpDelIns(DatosCompartidos.db,sql);
        sql="delete from cambiosturno where fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fini) + "' and '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", ffin) + "'";
        FuncGeneBD.runUpDelIns(DatosCompartidos.db,sql);
    }

    private void borrarNotasBD(Date fini, Date ffin){
        //Una vez confirmado los cambios, se borran
        String sql="delete from notas where fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fini) + "' and '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", ffin) + "'";
        FuncGeneBD.runUpDelIns(DatosCompartidos.db,sql);
    }

    /*
        Pregunta si borrar los cambios de turno o cambios por bajas y sustituciones
     */
    private void pedirConfirmacionBorrado(final Date fini, final Date ffin) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(getString(R.string.confirmacion));
        builder1.setMessage(getString(R.string.generaturno_msg_borramos));
        builder1.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // On accept, the notes question takes over if there are notes; that dialog does
                // the deleting and generating itself.
                if (hayNotas(fini,ffin)) {
                    pedirConfirmacionBorradoNotas(fini,ffin);
                }
                else  {
                    dialog.cancel();
                    borrarTurnoBD(fini,ffin);
                    generarTurno(fini,ffin);
                }
            }
        });
        builder1.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                FuncGeneBD.ponerMensaje(GeneraTurno.this,getString(R.string.generaturno_turnonogenerado));
                return;
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    @Override
    public void onBackPressed() {
        //If the task is running it is cancelled
        if (mtask!=null) {
            if (mtask.getStatus() != AsyncTask.Status.FINISHED) {
                //Si la tarea en segundo plano no ha acabado, la cancelamos
                mtask.cancel(true);
            }
        }


        Intent oData=new Intent();
        oData.putExtra("generado",generado);
        // Always reports RESULT_CANCELED; the caller must read the "generado" extra to know
        // whether rows were written.
        setResult(RESULT_CANCELED, oData);
        super.onBackPressed();
    }



    //Suma en diasTotales los días registrados como patrón del turno y rellena turnoCompleto;
    //devuelve la última etiqueta no definida (cadena vacía si todas están definidas)
    public String getNumeroDiasPatron() {
        //Debemos recorrer todas las semanas sumando los dias necesarios
        Cursor c;
        c=DatosCompartidos.db.rawQuery("select nsemana,turnos_semana from ciclos where idturno="+DatosCompartidos.idturno+" order by nsemana",null);
        int nturnos;
        String sem;
        String nodefinida="";  //It will save the last undefined period
                               //the empty string is defined and so used for comparations
        if (c.moveToFirst()) {
            //Recorremos el cursor
            do {
                sem=c.getString(c.getColumnIndexOrThrow("turnos_semana"));
                String turnos[]=sem.split(" ");
                nturnos=turnos.length;
                // split(" ") never returns an empty array for a non-empty string, but an all-space
                // string gives zero elements; that week is skipped.
                if (nturnos==0) {
                    continue;  //No se sumará al turno
                }
                diasTotales+=nturnos;
                for (int i=0;i<turnos.length;i++) {
                    // A label missing from hm_incidencias is recorded here; the screen then
                    // refuses to generate, since the insert needs its hours.
                    if (DatosCompartidos.hm_incidencias.get(turnos[i])==null) {
                        nodefinida=turnos[i];
                    }
                    turnoCompleto.add(turnos[i]);
                }


            } while(c.moveToNext());
        }
        c.close();
        return nodefinida;
    }


    //Renders the options menu in the action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:     //Back arrow on the upper-left
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Does the inserts off the UI thread in one transaction, with progress shown in pdd.
     */
    private class GeneraTurnoTask extends AsyncTask <String, Integer,Object> {
        private Context c;
        Date fechaini;
        Date fechafin;

        //Constructor donde recibe el contexto/activity desde donde la lanzamos
        public GeneraTurnoTask(Context c, Date fechaini, Date fechafin){
            this.c=c;
            this.fechafin=fechafin;
            this.fechaini=fechaini;
        }

        public boolean generaTurno(Date fini, Date ffin) {
            String sql;
            Date date;

            int ntotal=nciclos*turnoCompleto.size();
            try {
                int cont=0;
                // Everything is committed at the end or not at all: a cancel or a failed insert
                // returns before setTransactionSuccessful, so endTransaction rolls back every insert.
                DatosCompartidos.db.beginTransaction();
                date=fini;
                for (int j=0;j<nciclos;j++) {
                    for (int i = 0; i < turnoCompleto.size(); i++) {
                        if (isCancelled()) return false;
                        // Set as soon as the loop starts, even if the run is later cancelled and
                        // rolled back.
                        generado=true;

                        sql = "insert into dias_turno_orig(idturno,fecha,etiqueta,horas_dia)  values(" + DatosCompartidos.idturno + ",'" + FuncGeneBD.DatetoStr("yyyy-MM-dd", date) + "','" + turnoCompleto.get(i) + "',"+
                                    DatosCompartidos.hm_incidencias.get(turnoCompleto.get(i)).getHoras()+")";
                        if (!FuncGeneBD.runUpDelInsSinCommit(DatosCompartidos.db, sql)) return false;
                        date = FuncGeneBD.DateAdd(date, 1);
                        // cont is read before it is incremented, so progress runs from 0 to just
                        // under 100; for example 56 rows reach 98.
                        publishProgress((int)( ((float)cont/(float)ntotal)*100));
                        cont++;
                    }
                }
                DatosCompartidos.db.setTransactionSuccessful();
                return true;
            }
            catch (Exception e) {
                // Any failure is printed and the transaction is rolled back; false makes
                // onPostExecute say the shift was not generated.
                System.out.println(e.getMessage());
            }
            finally {
                DatosCompartidos.db.endTransaction();
            }
            return false;

        }



        @Override
        protected Boolean doInBackground(String... params) {
            return generaTurno(fechaini,fechafin);
        }



        @Override
        protected void onPreExecute () {
            //The slow work starts then show the progressdialog
            pdd.show();
        }

        @Override
        protected void onProgressUpdate (Integer... values){
            super.onProgressUpdate(values);
            //we change the proress percentage
            pdd.setProgress(values[0]);
        }


        @Override
        protected void onPostExecute (Object o) {
            if (pdd.isShowing()) {
                pdd.dismiss();
            }
            // c is the launching activity; nothing is shown or uploaded if it is closing.
            if (!((Activity)c).isFinishing()) {
                //Si los grupos están activos se suben los datos a Firebase.
                if (DatosCompartidos.activoGrupos) {
                    // The upload covers the range stored in the task, fechaini to fechafin
                    // inclusive.
                    DatosCompartidos.conectaFirebaseUsuBD(new Callable<Void>() {
                        public Void call() {
                            DatosCompartidos.ActualizaTurnoFirebase(fechaini, fechafin);
                            return null;
                        }

                    });
                }
                FuncGeneBD.ponerMensaje(GeneraTurno.this, c.getString((Boolean) o ? R.string.generaturno_turno_generado : R.string.generaturno_turnonogenerado));
            }

        }

    }

}
