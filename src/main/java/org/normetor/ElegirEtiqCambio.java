/*
 * Lets the user pick a label from the shared incidence list for one date and records it for the
 * current idturno. When the caller passes sinturno, the label is inserted as the day's base shift
 * in dias_turno_orig and the activity returns at once. Otherwise it is inserted as a change in
 * cambiosturno, and a dialog offers an optional observation for that row before returning. Both
 * paths return the date, the new label and positionPage to the caller, with hayCambio set to N or
 * S, and push the date to Firebase when groups are active.
 */
package org.normetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.Date;
import java.util.concurrent.Callable;

import org.normetor.objetos.Incidencia;

public class ElegirEtiqCambio extends AppCompatActivity {
	
	ListView lstIncidencias;
	ListView lstCTurno;
	String fecha;
	int positionPage;
	Boolean sinTurno;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elegiretiqcambio);

		MaterialToolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if ((DatosCompartidos.db == null) || (! DatosCompartidos.db.isOpen())) {
			DatosCompartidos.InitializeApp(ElegirEtiqCambio.this);
		}

		Intent intent = getIntent();
		// The launching intent must carry the fecha (yyyy-MM-dd), positionPage and sinturno
		// extras.
		fecha = intent.getExtras().getString("fecha");
		TextView xfecha = (TextView) findViewById(R.id.Fecha);
		// The stored date is parsed from yyyy-MM-dd and shown in the app's configured date format.
		xfecha.setText(getString(R.string.cambioturno_dia)+ " " + FuncGeneBD.DatetoStr(DatosCompartidos.formatDate, FuncGeneBD.StrtoDate("yyyy-MM-dd" ,fecha)));
		positionPage = intent.getExtras().getInt("positionPage");
		sinTurno = intent.getExtras().getBoolean("sinturno");

		AdaptadorIncidencias adapter = new AdaptadorIncidencias(this);

		lstIncidencias =
				(ListView)findViewById(R.id.Lv_Incidencias);

		lstIncidencias.setAdapter(adapter);

		lstIncidencias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick (AdapterView<?> parent, View view, int position,
									 long id)
			{
				String etiqcambio = ((Incidencia)(lstIncidencias.getItemAtPosition(position))).getEtiqueta();
				float horas = ((Incidencia)(lstIncidencias.getItemAtPosition(position))).getHoras();
				int sumar_anterior = ((Incidencia)(lstIncidencias.getItemAtPosition(position))).getSumar_anterior();

				String xidcambio;
				// Timestamp of when the change was made, kept apart from fecha, the day the change
				// applies to.
				String xfechahora = FuncGeneBD.DatetoStr("yyyy-MM-dd HH:mm:ss", new java.util.Date());
				// String.valueOf gives "null" for a missing label instead of failing; quotes are
				// doubled for the SQL literal.
				String etiqSql = String.valueOf(etiqcambio).replace("'", "''");

				if (sinTurno) {
					FuncGeneBD.runUpDelIns(DatosCompartidos.db, "insert into dias_turno_orig(idturno,fecha,etiqueta,horas_dia) values(" + DatosCompartidos.idturno + ",'" + fecha + "','" +
							etiqSql + "'," + horas + ")");
					// SQLITE_SEQUENCE holds the last autoincrement value given out for the table,
					// which is read here as the id of the row just inserted.
					xidcambio = FuncGeneBD.runSelect(DatosCompartidos.db, "SELECT seq from SQLITE_SEQUENCE where name='dias_turno_orig'");
				}
				else {
					FuncGeneBD.runUpDelIns(DatosCompartidos.db, "insert into cambiosturno(idturno,fechahoracambio,fecha,etiqueta,horas_cambio,sumar_anterior) values(" +
							DatosCompartidos.idturno + ",'" + xfechahora + "','" + fecha + "','" + etiqSql + "'," + horas + "," + sumar_anterior + ")");
					xidcambio = FuncGeneBD.runSelect(DatosCompartidos.db, "SELECT seq from SQLITE_SEQUENCE where name='cambiosturno'");
				}

				if (DatosCompartidos.activoGrupos) {
					// The update runs inside the callback, after conectaFirebaseUsuBD has been
					// called, and is limited to this one date as both start and end.
					DatosCompartidos.conectaFirebaseUsuBD(new Callable<Void>() {
						public Void call() {
							DatosCompartidos.ActualizaTurnoFirebase(FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha), FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha));
							return null;
						}
					});
				}

				// hayCambio "N" tells the caller this was a base shift rather than a change, and
				// no observation is asked for.
				if (sinTurno) {
					Intent intent = new Intent();
					intent.putExtra("fecha", fecha);
					intent.putExtra("nuevaetiq", etiqcambio);
					intent.putExtra("positionPage", positionPage);
					intent.putExtra("hayCambio", "N");
					setResult(RESULT_OK, intent);
					finish();
				} else {
					crearDisplayObservacion(xidcambio,etiqcambio);
				}

			}
		});

		// In the free package once expired, a message is shown and the activity is ended.
		if ((getPackageName().equals(DatosCompartidos.nombrePaqueteFree)) && DatosCompartidos.expirado)
			FuncGeneBD.ponerMensajeYTerminar(ElegirEtiqCambio.this, getString(R.string.main_msg_download));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
	    super.onResume();

		if ((DatosCompartidos.db == null) || (! DatosCompartidos.db.isOpen())) {
		  DatosCompartidos.InitializeApp(ElegirEtiqCambio.this);
		}

 	}
	
	/**
	 * Each row reads its label and description straight from the shared incidence list, the same
	 * list the adapter was built on, by position.
	 */
	class AdaptadorIncidencias extends ArrayAdapter<Incidencia> {
 
		Activity context;
 
		AdaptadorIncidencias(Activity context) {
			super(context, R.layout.lista_incidencias, DatosCompartidos.getIncidencias());
			this.context = context;
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = convertView;
 
			if (item == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				item = inflater.inflate(R.layout.lista_incidencias, null);
			}
 
			TextView etiqIncid = (TextView) item.findViewById(R.id.LblTurno);
			etiqIncid.setText(DatosCompartidos.getIncidencias().get(position).getEtiqueta());
 
			TextView inciDesc = (TextView) item.findViewById(R.id.DescripTurno);
			inciDesc.setText(DatosCompartidos.getIncidencias().get(position).getDescripcion());

			return(item);
		}
 
	}

	/**
	 * idcam is the new cambiosturno row's id, used to attach the observation to it; either button
	 * returns hayCambio "S", because the change itself is already saved.
	 */
	public void crearDisplayObservacion(final String idcam,final String xnuevaEtiq) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.anyadeobserv);
		dialog.setTitle(getString(R.string.elegiretiq_comentario));
		dialog.setCancelable(true);
		final EditText et_observ = (EditText) dialog.findViewById (R.id.Et_observacion);

		Button button_aceptar = (Button) dialog.findViewById(R.id.ButtonAceptar);
		button_aceptar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A blank or all-space observation is not written, so the row keeps whatever
				// observacion it had.
				if (!et_observ.getText().toString().trim().equals("")) {
					FuncGeneBD.runUpDelIns(DatosCompartidos.db,"update cambiosturno set observacion='" + et_observ.getText().toString().replaceAll("'","''").trim() + "' where idcambio=" + idcam);
				}
				dialog.cancel();
				Intent intent = new Intent();
				intent.putExtra("fecha", fecha);
				intent.putExtra("nuevaetiq", xnuevaEtiq);
				intent.putExtra("positionPage", positionPage);
				intent.putExtra("hayCambio", "S");
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		Button button_cancelar = (Button) dialog.findViewById(R.id.ButtonCancelar);
		button_cancelar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent();
				intent.putExtra("fecha", fecha);
				intent.putExtra("nuevaetiq", xnuevaEtiq);
				intent.putExtra("positionPage", positionPage);
				intent.putExtra("hayCambio", "S");
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// The change is already saved, so back or a tap outside the dialog returns as cancel does.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				// The check skips the click when the activity is already finishing, as it is after
				// either button's handler has called finish().
				if (!isFinishing()) button_cancelar.performClick();
			}
		});

		dialog.show();
	}

}
