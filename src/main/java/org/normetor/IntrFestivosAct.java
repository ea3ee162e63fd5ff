/*
 * Manages holiday dates stored as yyyy-MM-dd text in the local SQLite table festivos.
 * leeFestivosBD loads one year's dates into festivos, formatted with DatosCompartidos.formatDate;
 * that list backs the adapter. A date picker updates fechaini and reloads the list when the year
 * changes. The add button inserts fechaini if it is not already stored, and each row's delete
 * button removes its date from both the database and the list. Any change sets modificado, which
 * is returned to the caller on back.
 */
package org.normetor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.Date;

	public  class IntrFestivosAct extends AppCompatActivity {
		ArrayList<String> festivos= new ArrayList<String>();
		AdaptadorListaFestivos adaptadorfestivos;
		Date fechaini;
		Date fechafin;
		ArrayAdapter<String> adapter;
		boolean modificado=false;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.intr_festivosact);
			
			MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// The shared database is reopened if it is missing or closed before any query runs.
			if (DatosCompartidos.db==null || !DatosCompartidos.db.isOpen()) {DatosCompartidos.InitializeApp(this);}
			fechaini=new Date();
			leeFestivosBD(FuncGeneBD.GetYear(fechaini));
			ListView listViewFest= (ListView) findViewById(R.id.Lv_Festivos);
			adaptadorfestivos = new AdaptadorListaFestivos(this);
			listViewFest.setAdapter(adaptadorfestivos);
			DatePicker dpicker=(DatePicker) findViewById(R.id.fechafestivo);
			// DatePicker months are zero-based, hence the -1 here and the +1 when fechaini is
			// rebuilt.
			dpicker.init(FuncGeneBD.GetYear(fechaini),FuncGeneBD.GetMes(fechaini)-1,FuncGeneBD.GetDay(fechaini), new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker picker, int anyo, int mes, int dia) {
					// This comparison uses the previous fechaini, so it must run before fechaini
					// is replaced below; the list reloads only when the year changes.
					if (anyo!=FuncGeneBD.GetYear(fechaini)) {
						leeFestivosBD(anyo);
						adaptadorfestivos.notifyDataSetChanged();
					}
					fechaini=FuncGeneBD.CreaFecha(dia,mes+1,anyo);
				}
			});
			Button buttonAFest=(Button)findViewById(R.id.ButtonAnyadeFestivo);
			buttonAFest.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dates are compared as yyyy-MM-dd text, so the fifth of January becomes
					// '…-01-05'.
					String c=FuncGeneBD.runSelect(DatosCompartidos.db,"select fecha from festivos where fecha='"+FuncGeneBD.DatetoStr("yyyy-MM-dd",fechaini)+"'");;
					// A null result is taken to mean no row exists for that date, so the insert
					// happens only for a new date.
					if (c==null) {
						FuncGeneBD.runUpDelIns(DatosCompartidos.db,"insert into festivos(fecha) values ('"+FuncGeneBD.DatetoStr("yyyy-MM-dd",fechaini)+"')");
						modificado=true;	
						leeFestivosBD(FuncGeneBD.GetYear(fechaini));
						adaptadorfestivos.notifyDataSetChanged();
					}
				}
			});
			
		}
		
		public void onBackPressed() {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("modificado", modificado);
			// RESULT_CANCELED is returned even after changes; the caller learns about edits from
			// the "modificado" extra.
			setResult(RESULT_CANCELED, returnIntent);
			super.onBackPressed();
		}
		
		public void onResume() {
			super.onResume();
			if (DatosCompartidos.db==null || !DatosCompartidos.db.isOpen()) DatosCompartidos.InitializeApp(this);
		}
		
		class AdaptadorListaFestivos extends ArrayAdapter<String> {
			Activity context;
			AdaptadorListaFestivos(Activity contexto) {
				super(contexto, R.layout.listview_festivos, festivos);
				this.context=contexto;
				
			}
			
			/**
			 * A new click listener is bound on each call with this posicion, so a recycled row
			 * deletes the date it currently shows.
			 */
			public View getView(final int posicion, View viewseleccionado, ViewGroup parent) {
				
				View view=viewseleccionado;
				if (view==null) {view= context.getLayoutInflater().inflate(R.layout.listview_festivos, null);}
					TextView tv_fecha=(TextView)view.findViewById(R.id.FechaFestivo);
					tv_fecha.setText(festivos.get(posicion));
					ImageButton bb=(ImageButton)view.findViewById(R.id.ButtonBorrarFest);
					bb.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (festivos.size()==0) return;
							modificado=true;
							// elimina base de datos y lista
							FuncGeneBD.runUpDelIns(DatosCompartidos.db,"delete from festivos where fecha='"+FuncGeneBD.DatetoStr("yyyy-MM-dd",FuncGeneBD.StrtoDate(DatosCompartidos.formatDate,festivos.get(posicion)))+"'");
							festivos.remove(posicion);
							adaptadorfestivos.notifyDataSetChanged();
						}
					});
				return view;
			}
			
		}
		
		/**
		 * strftime('%Y', fecha) yields the year as four-digit text, e.g. '2020-03-19' gives
		 * '2020', which matches anii 2020. The ISO text also sorts chronologically under order by
		 * fecha.
		 */
		public void leeFestivosBD(int anii) {
			festivos.clear();
			Cursor cst=DatosCompartidos.db.rawQuery("SELECT fecha from festivos	"+
			" where strftime('%Y',fecha) ='"+anii+"' order by fecha", null);
			
			// An empty result leaves moveToFirst false, and festivos stays empty.
			if (cst.moveToFirst()) {
				do {
					String dato=cst.getString(cst.getColumnIndexOrThrow("fecha"));
					festivos.add(FuncGeneBD.DatetoStr(DatosCompartidos.formatDate, FuncGeneBD.StrtoDate("yyyy-MM-dd", dato)));
				} while (cst.moveToNext());
			}
			cst.close();
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case android.R.id.home:
					// Up navigation goes through onBackPressed so the "modificado" result is still
					// set.
					onBackPressed();return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		}
	}
