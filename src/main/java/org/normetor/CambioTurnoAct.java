/*
 * Shows one day's shift as a list: the original shift entry for the current idturno, then that
 * day's changes in the order they were made, with the total hours. Both loaders append to the
 * shared DatosCompartidos.turnos list, which also backs the adapter. So the list is cleared before
 * each reload, and notifyDataSetChanged follows each change. The add button opens
 * ElegirEtiqCambio, and an OK result triggers a full reload. The delete button, shown only on the
 * last row, removes that last entry from the database and the list, and from Firebase when groups
 * are active.
 */
package org.normetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;
import java.util.concurrent.Callable;

import org.normetor.objetos.CambiosTurno;

public class CambioTurnoAct extends AppCompatActivity {

	ListView lstCTurno;
	ListView lstIncidencias;
	AdaptadorCambiosTurno adaptadorCTurno;
	Dialog dconfirma;
	String fecha;
	int positionPage;
	TextView tvTotalHoras;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cambioturnoact);
		// The shared database may have been closed while the app was away, so it is reopened
		// before any query.
		if( DatosCompartidos.db==null || !DatosCompartidos.db.isOpen() ) DatosCompartidos.InitializeApp(this);
		// Cleared first because both loaders append; the original shift must end up at index 0,
		// which the adapter and calculaTotalHoras rely on.
		DatosCompartidos.turnos.clear();
		Intent i = getIntent();
		// The caller must pass "fecha" as yyyy-MM-dd, the format the queries and the parsing below
		// expect.
		fecha = i.getExtras().getString("fecha");
		leeTurnoOriginalDBLocal(FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha));
		leeCambiosTurnofromDBLocal(FuncGeneBD.StrtoDate("yyyy-MM-dd",fecha));
		TextView pf = (TextView) this.findViewById(R.id.Fecha);
		pf.setText(getString(R.string.cambioturno_dia)+FuncGeneBD.DatetoStr(DatosCompartidos.formatDate, FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha)));
		positionPage = i.getExtras().getInt("positionPage");
		Button acambio = (Button) findViewById(R.id.AnyadirCambio);
		acambio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getParent() is the context because this activity runs inside a parent activity,
				// to which onBackPressed also delegates.
				Intent i = new Intent(getParent(), ElegirEtiqCambio.class);
				i.putExtra("fecha", fecha);
				i.putExtra("positionPage",positionPage);
				// "sinturno" is true only when the day has neither an original shift nor any
				// change.
				if( DatosCompartidos.turnos.size()==0 ) i.putExtra("sinturno", true);
				else i.putExtra("sinturno", false);
				startActivityForResult(i, DatosCompartidos.ACT_ELEGIRETIQ);
            }
        });
		adaptadorCTurno = new AdaptadorCambiosTurno(this);
		lstCTurno = (ListView) findViewById(R.id.Lv_CambiosTurno);
		lstCTurno.setAdapter(adaptadorCTurno);
		tvTotalHoras = (TextView) findViewById(R.id.tvTotalHoras);
		tvTotalHoras.setText(getString(R.string.cambioturno_total_horas)+calculaTotalHoras());
    }

	@Override
	public void onBackPressed() {
		// Delegamos la pulsación de atrás en la activity padre
		getParent().onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		if( DatosCompartidos.db==null || !DatosCompartidos.db.isOpen() ) DatosCompartidos.InitializeApp(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    if(requestCode == DatosCompartidos.ACT_ELEGIRETIQ) {
	    	if (resultCode == Activity.RESULT_OK) {
				// Rebuilds the list from the database in the same order as onCreate, so index 0
				// stays the original shift.
				DatosCompartidos.turnos.clear();
				leeTurnoOriginalDBLocal(FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha));
				leeCambiosTurnofromDBLocal(FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha));
				tvTotalHoras.setText(getString(R.string.cambioturno_total_horas)+calculaTotalHoras());
				adaptadorCTurno.notifyDataSetChanged();
	    	}
		}
	}

	private void pedirConfirmacion()
	{
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(CambioTurnoAct.this);
		dialogo1.setTitle(getString(R.string.confirmacion));
		dialogo1.setMessage(getString(R.string.cambioturno_msg_borramos));

		dialogo1.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogo1, int id) {
				// Borramos último cambio turno.
				// En el último elemento hay un botón de borrado para poder borrar la última acción realizada
				int ultimo = DatosCompartidos.turnos.get(DatosCompartidos.turnos.size()-1).getIdcambio();
				// Only the last entry is deleted. With more than one entry, the last is treated as
				// a change and deleted from cambiosturno by idcambio. A single entry is taken as
				// the original day, whose id came from iddia, so it is deleted from
				// dias_turno_orig.
				if( DatosCompartidos.turnos.size()>1 )
					FuncGeneBD.runUpDelIns( DatosCompartidos.db, "delete from cambiosturno where idcambio="+ultimo );
				else
					FuncGeneBD.runUpDelIns( DatosCompartidos.db, "delete from dias_turno_orig where iddia="+ultimo );

				if(DatosCompartidos.activoGrupos) { //si se quiere trabajar con BD Firebase y Grupos
					DatosCompartidos.conectaFirebaseUsuBD(new Callable<Void>() {
						public Void call() {
							// Firebase is refreshed for this single day, passing fecha as both the
							// start and the end of the range.
							DatosCompartidos.ActualizaTurnoFirebase(FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha), FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha));
							return null;
						}
					});
				}

				// Removing the entry from the shared list after the database delete keeps the
				// adapter and the total in step without a reload.
				DatosCompartidos.turnos.remove(DatosCompartidos.turnos.size()-1);
				adaptadorCTurno.notifyDataSetChanged();
				TextView tvTotalHoras = (TextView) findViewById(R.id.tvTotalHoras);
				tvTotalHoras.setText(getString(R.string.cambioturno_total_horas)+calculaTotalHoras());
				dialogo1.cancel();
			}
		});
		dialogo1.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogo1, int id) {
				dialogo1.cancel();
			}
		});
		dialogo1.create();
		dialogo1.show();
	}

// Va sumando las horas teniendo en cuenta el calculo de incremento sobre el anterior o no
	private float calculaTotalHoras()
	{
		// Entry 0 sets the base. Each later entry adds to the running total when its
		// sumar_anterior is 1 and replaces it otherwise. Example: original 8, then a change of 2
		// with sumar_anterior 1 gives 10, then a change of 6 with 0 gives 6. An empty list gives
		// 0.
		float horas=0f;
		for( int i=0; i<DatosCompartidos.turnos.size(); i++)
		{
			if(i==0) horas = DatosCompartidos.turnos.get(i).getHoras();
			else
				if( DatosCompartidos.turnos.get(i).getSumarAnterior()==1 ) horas += DatosCompartidos.turnos.get(i).getHoras();
				else horas = DatosCompartidos.turnos.get(i).getHoras();
		}
		return horas;
	}

// Se lee el turno original de la BD para el idturno actual y la fecha indicada
	public void leeTurnoOriginalDBLocal(java.util.Date fecha)
	{
		Cursor c;
		try {
			// Reads only rows matching both the current idturno and this exact date. Each row
			// becomes an entry with empty observation and time, sumar_anterior 0 and iddia as its
			// id. Any exception is only logged, leaving the list as it was.
			c = DatosCompartidos.db.rawQuery("select iddia,fecha,etiqueta,horas_dia from dias_turno_orig "+
								" where idturno=" + DatosCompartidos.idturno+
								" and fecha='"+FuncGeneBD.DatetoStr("yyyy-MM-dd",fecha)+"'", null);
			if( c.moveToFirst() )
				do
				{
					Integer idcambio = c.getInt(c.getColumnIndexOrThrow("iddia"));
					String fechavuelco = c.getString(c.getColumnIndexOrThrow("fecha"));
					String etiqueta = c.getString(c.getColumnIndexOrThrow("etiqueta"));
					float horas_cambio = c.getFloat(c.getColumnIndexOrThrow("horas_dia"));
					DatosCompartidos.turnos.add(new CambiosTurno(idcambio,etiqueta,"","",horas_cambio,0));
				}
				while (c.moveToNext());
			c.close();
		} catch (Exception e) {
			Log.i("Error", e.getMessage());
		}
	}

	public String getClaveAnyoMes(int anyo, int mes)
	{
		// Zero-pads the month to two digits but leaves the year as given: mes 3 and anyo 12 give
		// "03_12".
		return String.format("%02d",mes)+"_"+String.valueOf(anyo);
	}

// Recuperamos todos los cambios de turno de este día.
// Aparecerán todos en orden cronológico según se fueron realizando.
	public void leeCambiosTurnofromDBLocal(java.util.Date fecha)
	{
		Cursor c;
		try {
			// Ordering by fechahoracambio makes the last row the most recent change, which is the
			// one the delete button removes.
			c = DatosCompartidos.db.rawQuery("select idcambio,fecha,etiqueta,horas_cambio,fechahoracambio,sumar_anterior,observacion from cambiosturno "+
								" where idturno=" + DatosCompartidos.idturno+
								" and fecha= '"+FuncGeneBD.DatetoStr("yyyy-MM-dd",fecha)+"' order by fechahoracambio", null);
			if( c.moveToFirst() )
				do
				{
					String fechavuelco = c.getString(c.getColumnIndexOrThrow("fecha"));
					String etiqueta = c.getString(c.getColumnIndexOrThrow("etiqueta"));
					String observacion = c.getString(c.getColumnIndexOrThrow("observacion"));
					int sumar_anterior = c.getInt(c.getColumnIndexOrThrow("sumar_anterior"));
					Integer idcambio = c.getInt(c.getColumnIndexOrThrow("idcambio"));
					float horas_cambio = c.getFloat(c.getColumnIndexOrThrow("horas_cambio"));
					String fechahoracambio = c.getString(c.getColumnIndexOrThrow("fechahoracambio"));
					DatosCompartidos.turnos.add(new CambiosTurno(idcambio,etiqueta,observacion,fechahoracambio,horas_cambio,sumar_anterior));

				}
				while (c.moveToNext());
			c.close();
		} catch (Exception e) {
			Log.i("Error", e.getMessage());
		}
	}
	
    /**
     * Draws each entry of DatosCompartidos.turnos with a freshly inflated row, without reusing
     * convertView.
     */
    class AdaptadorCambiosTurno extends ArrayAdapter<CambiosTurno> {
		Activity context;

       AdaptadorCambiosTurno(Activity context) {
            super(context, R.layout.listacambiosturno, DatosCompartidos.turnos);
            this.context = context;
       }

        public View getView(int position, View convertView, ViewGroup parent) {
    		String aux="";
            LayoutInflater inflater = context.getLayoutInflater();
            // Rows after the first are changes. They show the observation, the label's
            // description, and the plus icon only when sumar_anterior is nonzero.
            if( position!=0 )
            {
                View item = inflater.inflate(R.layout.listacambiosturno, null);
                TextView lblEtiq = (TextView) item.findViewById(R.id.Etiq);
                aux = DatosCompartidos.turnos.get(position).getEtiq();
                lblEtiq.setText(aux);
                TextView lblObs = (TextView) item.findViewById(R.id.Observacion);
                lblObs.setText(DatosCompartidos.turnos.get(position).getObservacion());
                TextView lblDescEtiq = (TextView) item.findViewById(R.id.DescripEtiq);
                lblDescEtiq.setText("("+DatosCompartidos.getDescripIncidencia(aux)+")");
                int suma = DatosCompartidos.turnos.get(position).getSumarAnterior();
                ImageView imageView = (ImageView) item.findViewById(R.id.imagePlus);
                if( suma==0 ) imageView.setVisibility(View.GONE);
                else imageView.setVisibility(View.VISIBLE);
                TextView lblHoras = (TextView) item.findViewById(R.id.Horas);
                lblHoras.setText(context.getString(R.string.cambioturno_horas)+DatosCompartidos.turnos.get(position).getHoras());
                ImageButton ibutton = (ImageButton) item.findViewById(R.id.ButtonBorrar);
                // Every row except the last hides its delete button, matching pedirConfirmacion,
                // which always deletes the final list element.
                if( position!=lstCTurno.getCount()-1 ) ibutton.setVisibility(View.INVISIBLE); 
                else
                    ibutton.setOnClickListener( new View.OnClickListener() { public void onClick(View v) { pedirConfirmacion(); } });
                return(item);
            }
            else
            {
                // Row 0 is the original shift. Its label and description are blue, and it shows no
                // observation or plus icon, since it never adds to an earlier entry.
                View item = inflater.inflate(R.layout.listacambiosturno, null);
                TextView lblEtiq = (TextView) item.findViewById(R.id.Etiq);
                lblEtiq.setGravity(Gravity.CENTER);
                lblEtiq.setTextColor(Color.BLUE);
                aux = DatosCompartidos.turnos.get(position).getEtiq();
                lblEtiq.setText(aux);
                TextView lblObs = (TextView) item.findViewById(R.id.Observacion);
                lblObs.setText( "" );
                TextView lblDescEtiq = (TextView) item.findViewById(R.id.DescripEtiq);
                lblDescEtiq.setTextColor(Color.BLUE);
                lblDescEtiq.setText("("+DatosCompartidos.getDescripIncidencia(aux)+")");
                TextView lblHoras = (TextView) item.findViewById(R.id.Horas);
                lblHoras.setText(context.getString(R.string.cambioturno_horas)+DatosCompartidos.turnos.get(position).getHoras());
                ImageView imageView = (ImageView) item.findViewById(R.id.imagePlus);
                imageView.setVisibility(View.GONE);
                ImageButton ibutton = (ImageButton) item.findViewById(R.id.ButtonBorrar);
                // When the original shift is the only entry, it is also the last row, so its
                // delete button stays visible.
                if( position!=lstCTurno.getCount()-1 ) ibutton.setVisibility(View.INVISIBLE); 
                else
                    ibutton.setOnClickListener( new View.OnClickListener() { public void onClick(View v) { pedirConfirmacion(); } });
                return(item);
           }
        }
    }
}
