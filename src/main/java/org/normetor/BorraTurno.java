/*
 * Lets the user pick a start and end date and, after confirming, deletes every row in that range
 * from the original shift days, shift changes and notes tables of the local database. When groups
 * are active, it repeats the deletion in Firebase. The picker listeners keep fechaini and fechafin
 * current, the button hands them to the confirmation dialog, and the dialog's accept handler sets
 * borrado. Leaving the screen returns that flag to the caller.
 */
package org.normetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

public class BorraTurno extends AppCompatActivity {
	Date fechaini, fechafin;
	int nciclos;
	ArrayAdapter<String> adapter;
	int diasTotales = 0;
	ArrayList<String> turnoCompleto = new ArrayList<String>();
	private ProgressDialog pdd;
	/**
	 * Set when a deletion is accepted and never cleared, so it tells whether anything was deleted
	 * while this screen was open.
	 */
	boolean borrado = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.borraturno);
		MaterialToolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Both dates start as today and share one Date object, but the listeners replace the
		// reference with a new Date rather than changing it.
		fechafin = fechaini = new Date();

		DatePicker fi = (DatePicker) findViewById(R.id.fechaini);
		fi.setCalendarViewShown(false);
		fi.setSpinnersShown(true);
		// DatePicker counts months from 0 while GetMes is used as 1-based, hence -1 here and +1 in
		// the listener: March is shown as 2 and stored back as 3.
		fi.init( FuncGeneBD.GetYear(fechaini), FuncGeneBD.GetMes(fechaini)-1, FuncGeneBD.GetDay(fechaini), new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						fechaini = FuncGeneBD.CreaFecha(dayOfMonth,monthOfYear+1,year);
					}
				}
		);

		fi = (DatePicker) findViewById(R.id.fechafin);
		fi.init( FuncGeneBD.GetYear(fechafin), FuncGeneBD.GetMes(fechafin)-1, FuncGeneBD.GetDay(fechafin), new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						fechafin = FuncGeneBD.CreaFecha(dayOfMonth,monthOfYear+1,year);
					}
				}
		);

		Button bBorrar = (Button) findViewById(R.id.ButtonBorrar);
		bBorrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pedirConfirmacionBorrado(fechaini, fechafin);
			}
		});
	}

	/**
	 * BETWEEN includes both end dates and compares yyyy-MM-dd strings, whose text order matches
	 * date order; if fini is after ffin, no rows match.
	 */
	private void pedirConfirmacionBorrado( final Date fini, final Date ffin )
	{
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(BorraTurno.this);
		dialogo1.setTitle(getString(R.string.confirmacion));
		dialogo1.setMessage(getString(R.string.borraturno_msg_borramos));
		dialogo1.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogo1, int id) {

				// Borramos dias turno original del rango de fechas indicadas
				FuncGeneBD.runUpDelIns(DatosCompartidos.db, "delete from dias_turno_orig where fecha between '"
						+ FuncGeneBD.DatetoStr("yyyy-MM-dd",fini)+"' and '"+FuncGeneBD.DatetoStr("yyyy-MM-dd",ffin)+"'");
				// Borramos también todos los cambios de turno existentes en el mismo rango de fechas
				FuncGeneBD.runUpDelIns(DatosCompartidos.db, "delete from cambiosturno where fecha between '"
						+ FuncGeneBD.DatetoStr("yyyy-MM-dd",fini)+"' and '"+FuncGeneBD.DatetoStr("yyyy-MM-dd",ffin)+"'");
				// Borramos también las notas en dichas fechas
				FuncGeneBD.runUpDelIns(DatosCompartidos.db, "delete from notas where fecha between '"
						+ FuncGeneBD.DatetoStr("yyyy-MM-dd",fini)+"' and '"+FuncGeneBD.DatetoStr("yyyy-MM-dd",ffin)+"'");

				// Set whenever the user accepts, whether or not any rows matched.
				borrado = true;

				// The Firebase deletion for the same range runs in the callback given to
				// conectaFirebaseUsuBD, after the local rows are already gone.
				if(DatosCompartidos.activoGrupos) { //si se quiere trabajar con BD Firebase y Grupos
					DatosCompartidos.conectaFirebaseUsuBD(new Callable<Void>() {
						public Void call() {
							DatosCompartidos.BorraTurnoFirebase(fini,ffin);
							return null;
						}
					});
				}
				dialogo1.cancel();
				FuncGeneBD.ponerMensaje(BorraTurno.this, getString(R.string.borraturno_turnoborrado));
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

	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("borrado", borrado);
		// The code is always RESULT_CANCELED, so the caller must read the "borrado" extra to learn
		// whether shifts were deleted.
		setResult(RESULT_CANCELED, returnIntent);
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow goes through onBackPressed so it returns the same result as the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
