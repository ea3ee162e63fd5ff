/*
 * Lets the user build a repeating shift pattern as a list of seven-day weeks, filled one day at a
 * time with labels from the shared incidence list, and saves it to the ciclos table for the
 * current idturno. Two parallel lists hold the state: datos keeps each week's seven label slots
 * and punteros keeps, at the same index, the slot of that week's last filled day, with -1 for an
 * empty week and 6 for a full one. Label buttons append to the week whose radio button is
 * selected, each row's delete button removes that week's last label, and the plus and minus
 * buttons add or drop whole weeks. Saving first checks that every week before the last non-empty
 * one is full, then replaces all stored rows.
 */
package org.normetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;

public class CreaPatron extends AppCompatActivity {
	
	/**
	 * One Semana per week on screen; also the list the row adapter is built over, so changes show
	 * after notifyDataSetChanged.
	 */
	ArrayList<Semana> datos;
	String[] listContent = {"M","T","N","N","-","L","L"};
	
	/**
	 * Per-week index of the last filled day, kept in step with datos: -1 empty, 0 to 6 otherwise.
	 */
	ArrayList<Integer> punteros;

	ListView lv_semanas;
	ArrayList<RadioButton> al_radiobutton = new ArrayList<RadioButton>();
	/**
	 * Position of the week that label buttons write into; the radio button click handler sets it
	 * and the minus button moves it back.
	 */
	int radiobuttonSeleccionado = 0;
	ListViewAdapter adaptadorInci;
	ArrayAdapter<String> adapter; 
	String carBlanco = " ";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creapatronact);

		MaterialToolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Shared state is set up again whenever the shared database is missing or closed, since
		// every step below reads it.
		if ((DatosCompartidos.db == null) || (! DatosCompartidos.db.isOpen())) {
			  DatosCompartidos.InitializeApp(CreaPatron.this);
		}

		LinearLayout xll_Etiq = (LinearLayout) findViewById(R.id.ll_Etiq);

		// One button per incidence; its view id is its list index, which the label click handler
		// uses to find the label again.
		for (int i=0; i<DatosCompartidos.getIncidencias().size(); i++) {
			String label = DatosCompartidos.getIncidencias().get(i).getEtiqueta();
			Button xbut = new Button(this);
			xbut.setText(label);
			xbut.setId(i);
			xbut.setOnClickListener(buttonIncidListener);
			xbut.setBackgroundResource(R.drawable.btn_green);
			xbut.setTextColor(Color.WHITE);
			xbut.setTextSize(28);
			xbut.setShadowLayer(2, 1, 1, Color.BLACK);

			// Set the layout parameters for the new Button
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(1, 1, 1, 1);
			xbut.setLayoutParams(layoutParams);

			xll_Etiq.addView(xbut);
		}

		lv_semanas = (ListView) findViewById(R.id.Lv_Semanas);
		lv_semanas.setClickable(false);
		lv_semanas.setItemsCanFocus(false);
		lv_semanas.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		punteros = new ArrayList<Integer>();
		datos = new ArrayList<Semana>();

		// With no stored rows the pattern starts as one empty week, so there is always a week to
		// select and punteros matches datos.
		if (! leerDatosBD()) {
			datos.add(0,new Semana());
			punteros.add(0,-1);
		}

		ListViewAdapter adaptadorI = new ListViewAdapter(this);
		adaptadorInci = adaptadorI;
		lv_semanas.setAdapter(adaptadorI);
		
		Button xmas = (Button) findViewById(R.id.Bmas);
		xmas.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				datos.add(new Semana());
				punteros.add(new Integer(-1));
				adaptadorInci.notifyDataSetChanged();
			}
		});
		
		Button xmenos = (Button) findViewById(R.id.Bmenos);
		xmenos.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// At least one week is kept; if the selected week is the one removed, the
				// selection moves to the new last week so it stays inside the list.
				if (datos.size() > 1) {
					if (radiobuttonSeleccionado == datos.size()-1) 
						radiobuttonSeleccionado--;
					datos.remove(datos.size()-1);
					punteros.remove(punteros.size()-1);
					adaptadorInci.notifyDataSetChanged();
				}
			}
		});
		
		Button xguardar = (Button) findViewById(R.id.ButtonGuardar);
		xguardar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GuardarYSalir();
			}
		});
		
	}

	@Override
	public void onResume() {
	    super.onResume();

		if ((DatosCompartidos.db == null) || (! DatosCompartidos.db.isOpen())) {
		  DatosCompartidos.InitializeApp(CreaPatron.this);
		}
		
 	}

	/**
	 * Writes the tapped label into the next free day of the selected week: pointer 2 becomes 3 and
	 * slot 3 gets the label. A full week (pointer 6) ignores the tap.
	 */
	OnClickListener buttonIncidListener = new OnClickListener() {
		public void onClick(View v) {
			String elegID = DatosCompartidos.getIncidencias().get(v.getId()).getEtiqueta();
			int x = punteros.get(radiobuttonSeleccionado);
			if (x < 6) {
				punteros.set(radiobuttonSeleccionado, ++x);
				datos.get(radiobuttonSeleccionado).etiqsem[x]=elegID;
				adaptadorInci.notifyDataSetChanged();
			}
		}
	};

	@Override 
	public void onBackPressed() {
		pedirConfirmacionSalir();
	}
	
	private void pedirConfirmacionSalir() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.confirmacion));
		builder.setMessage(getString(R.string.creapatron_msg_salirsinguardar));
		builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		});

		builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Example: pointers [6, 3, -1] give ult7dias 1; week 0 is full, so rows 0 and 1 are saved and
	 * row 1 holds four labels, each followed by a space. Pointers [3, 6] stop at the check,
	 * because week 0 is not full.
	 */
	public void GuardarYSalir() {
		// Last week with at least one label; -1 when all weeks are empty
		int ult7dias=-1;
		int i=datos.size()-1;
		boolean hecho=false;
		while ((i>=0) && (!hecho)) {
			if (punteros.get(i) != -1) {
				ult7dias = i;
				hecho=true;
			} 
			else 
				i--;
		}
		
		// Only the last non-empty week may be partial; any earlier week without seven labels
		// aborts the save and shows a message instead.
		for (i=0; i<ult7dias; i++) {
			if (punteros.get(i) != 6) {
				FuncGeneBD.ponerMensaje(CreaPatron.this,getString(R.string.creapatron_msg_anteriores7dias));
				return;
			}
		}
		
		// Old rows for this idturno are deleted before inserting, so the table ends up holding
		// exactly the weeks 0..ult7dias. If every week is empty, nothing is inserted.
		FuncGeneBD.runUpDelIns(DatosCompartidos.db,"delete from ciclos where idturno="+DatosCompartidos.idturno);
		
		for (int isemana=0; isemana<=ult7dias; isemana++) {
			String turnos_semana="";
			for (int ndia=0; ndia<=punteros.get(isemana); ndia++) {
				turnos_semana = turnos_semana + datos.get(isemana).etiqsem[ndia]+ " ";
			}
			// Single quotes in labels are doubled so that they stay inside the SQL string literal.
			FuncGeneBD.runUpDelIns(DatosCompartidos.db,"insert into ciclos(idturno,nsemana,turnos_semana) values ("+DatosCompartidos.idturno+","+isemana+",'"+turnos_semana.replace("'","''")+"')");
		}

		finish();
	}

	/**
	 * Rebuilds datos from the stored rows in nsemana order and appends each week's last index to
	 * punteros. Returns false when there are no rows, which lets onCreate add the starting empty
	 * week.
	 */
	public boolean leerDatosBD() {
        datos.clear();

		Cursor cur = DatosCompartidos.db.rawQuery("select nsemana,turnos_semana from ciclos where idturno="+DatosCompartidos.idturno+" order by nsemana",null);
		if (cur.moveToFirst()) {
			do {
				int indextur = cur.getColumnIndexOrThrow("turnos_semana");
				String lista = cur.getString(indextur);
				// Splitting on spaces drops the trailing empty strings, so "M T N " gives three
				// labels and pointer 2; a string of only spaces gives an empty array and that row
				// is skipped.
				String[] tur_week = lista.split(" ");
				if (tur_week.length != 0) {
					Semana sem = new Semana(tur_week);
					datos.add(sem);
					punteros.add(tur_week.length-1);
				}
			} while (cur.moveToNext());
			cur.close();
			return true;
		}
		else {
			cur.close();
			return false;
		}
	}
	
	/**
	 * Renders one row per week: its radio button, a "week NN:" caption, a seven-cell grid and a
	 * button that deletes the last label. Views are reused through convertView.
	 */
	class ListViewAdapter extends ArrayAdapter<Semana> {

		Activity context;

		ListViewAdapter(Activity context) {
			super(context, R.layout.patronsemanas, datos);
			this.context = context;
		}
		
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View item = convertView;

			if (item == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				item = inflater.inflate(R.layout.patronsemanas, null);
			}

			RadioButton rb =
					item.findViewById(R.id.idradiobutton);
            // Every bind stores the row's radio button at its position, replacing the one bound
            // there before, so the deselect loop in the click handler below finds each row's view.
            if (pos < al_radiobutton.size())
                al_radiobutton.set(pos,rb);
            else
                al_radiobutton.add(pos,rb);
			
			// The checked state is taken from radiobuttonSeleccionado on every bind, so recycled
			// rows never keep a stale check.
			if (pos == radiobuttonSeleccionado) {
                rb.setChecked(true);
			}
			else {
                rb.setChecked(false);
			}
			
			rb.setOnClickListener(new OnClickListener() {
				@Override
                public void onClick(View v) {
                    RadioButton botonPulsado = (RadioButton)v;
                    if (botonPulsado.isChecked() == true) {
                        // The list's own single-choice mode is not used; selection is kept in
                        // radiobuttonSeleccionado, and every other stored radio button is cleared
                        // by hand.
                        radiobuttonSeleccionado = pos;
                        for (int j = 0; j < al_radiobutton.size(); j++) {
                            if (j != pos)
                                al_radiobutton.get(j).setChecked(false);
                            else
                                al_radiobutton.get(j).setChecked(true);
                        }
                        botonPulsado.setChecked(true);
                    }
                }
            });
			
			TextView tv = (TextView) item.findViewById(R.id.norden);
			// Position is zero-based, so row 0 shows as 01 after the localized week abbreviation.
			String texto = context.getString(R.string.creapatron_abrevsemana) + String.format("%02d", (pos+1)) + ":";
			tv.setText(texto);
			GridView gv = (GridView) item.findViewById(R.id.gv_semana);
			GridViewAdapter adaptadorGV = new GridViewAdapter(datos.get(pos));
			gv.setAdapter(adaptadorGV);
			ImageButton Bdeleteultimo = (ImageButton) item.findViewById(R.id.ButtonBorrarUltimo);
			// The listener captures this row's position, so the delete acts on the week shown in
			// this row.
			Bdeleteultimo.setOnClickListener(new buttonBorrarIncidListener(pos));
			return(item);
		}

	}
	
	/**
	 * Seven label slots for one week, where carBlanco marks an empty day.
	 */
	class Semana {
		String[] etiqsem;
		
		public String[] getEtiqsem() {
			return etiqsem;
		}

		public void setEtiqsem(String[] etiqsem) {
			this.etiqsem = etiqsem;
		}

		public Semana() {
			etiqsem = new String[7];
			for (int i=0; i < etiqsem.length; i++) {
				etiqsem[i] = carBlanco;
			}
		}

		public Semana(String[] indata) {
			etiqsem = new String[7];
			// A seven-element input is used as the slot array itself; a shorter one is copied and
			// the rest of the seven slots are padded with carBlanco.
			if (indata.length == 7) {
				etiqsem = indata;
			}
			else if (indata.length < 7) {
				for (int i=0; i < indata.length; i++) {
					etiqsem[i] = indata[i];
				}
				for (int i=indata.length; i < 7; i++) {
					etiqsem[i] = carBlanco;
				}
			}
		}

	}

	public class buttonBorrarIncidListener implements OnClickListener {

		int nbutton;
		public buttonBorrarIncidListener (int nbutton){
			this.nbutton = nbutton;
		}

		/**
		 * Blanks the last filled day and moves the pointer back one, e.g. 3 to 2; an empty week
		 * (-1) is left alone.
		 */
		public void onClick(View v) {
			int xpunt = punteros.get(nbutton);			
			if (xpunt != -1) {
				datos.get(nbutton).etiqsem[xpunt]=carBlanco;
				punteros.set(nbutton, --xpunt);
				adaptadorInci.notifyDataSetChanged();
			}
		}

	} 
	
	/**
	 * Shows one week as seven cells, whatever the number of labels filled, and needs no item
	 * objects or ids.
	 */
	public class GridViewAdapter extends BaseAdapter {

		Semana s;

		public GridViewAdapter(Semana sin) {
			s = sin;
		}

		@Override
		public int getCount() {
			return 7;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {

			View v = view;
			if (v == null) {
				LayoutInflater vi;
				vi = getLayoutInflater();
				v = vi.inflate(R.layout.grid_item_patron, null);
			}

			TextView etiquetaIncid = (TextView) v.findViewById(R.id.grid_item_text_etiqueta);

			String Sgv = s.getEtiqsem()[i];
			// Single-character labels are drawn large; longer labels use a smaller size.
			if (Sgv.length() == 1)
				etiquetaIncid.setTextSize(26);
			else
				etiquetaIncid.setTextSize(12);
			etiquetaIncid.setText(Sgv);

			return v;
		}
	}

	/**
	 * The toolbar's up arrow asks for confirmation as back does, so unsaved edits are not lost
	 * silently.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			pedirConfirmacionSalir();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
