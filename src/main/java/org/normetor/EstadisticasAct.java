/*
 * Lets the user pick a year and a month, shows the stored theoretical annual hours for the current
 * shift (DatosCompartidos.idturno) and year, and saves edits to them. It also starts
 * EstadisticasResult with the chosen month position, year and hours text as intent extras.
 * Whenever the year changes, the hours box is reloaded from horas_teor_anuales. When the package
 * name equals DatosCompartidos.nombrePaqueteFree, onCreate ends by calling
 * FuncGeneBD.ponerMensajeYTerminar.
 */
package org.normetor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.Date;

public class EstadisticasAct  extends AppCompatActivity {

	/**
	 * Placeholder labels, replaced in onCreate by the estadmeses resource array. Only the selected
	 * position is sent on, and EstadisticasResult treats position 12 as the whole year.
	 */
	String[] meses=new String[]{"Enero","Febrero","Marzo","Abril","Mayo","Junio","Julio","Agosto","Septiembre","Octubre","Noviembre","Diciembre","Todo el año"};
	
	Date fechaini;
	Date fechafin;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.estadisticasact);
		MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);  // incluye la toolbar
		setSupportActionBar(toolbar);  //hace que se vea la toolbar
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		meses = getResources().getStringArray(R.array.estadmeses);
		
		final EditText et_teor_anuales = (EditText) findViewById(R.id.et_teor_anuales);
		final NumberPicker np = (NumberPicker) findViewById(R.id.np_anyoSelec);
	    Date hoy = new Date();
	    int anyoActual=FuncGeneBD.GetYear(hoy);
	    // The range spans 100 years on each side of the current year, so with year Y the picker
	    // goes from Y-100 to Y+100.
	    np.setRange(anyoActual-100, anyoActual+100);
	    np.setCurrent(anyoActual);
	    // Reloads the stored hours for each newly chosen year, so any unsaved text in the box is
	    // replaced.
	    np.setOnChangeListener(new NumberPicker.OnChangedListener() {
			
			@Override
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				et_teor_anuales.setText(getHorasTeor(newVal));
			}
		});
	    // Fills the box once for the starting year, because the change listener only fires on
	    // later changes.
	    et_teor_anuales.setText(getHorasTeor(np.mCurrent));
	    
	    final Spinner sp_mes = (Spinner)findViewById(R.id.sp_mes);

        /* Set up the SpinnerAdapter to allow navigation between
        different meses */
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, meses);

        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        
        sp_mes.setAdapter(adapter);
        
	    final Button b_calcular = (Button) findViewById(R.id.b_calcular);
	    b_calcular.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sig = new Intent(EstadisticasAct.this, EstadisticasResult.class);
				// Sends the spinner position (0 to 12), not the label text.
				sig.putExtra("mes",  sp_mes.getSelectedItemPosition());
				sig.putExtra("anyo",  np.mCurrent);
				String texto = et_teor_anuales.getText().toString().trim();
				// An empty box is sent as "0", so the result screen never shows a blank
				// theoretical-hours row.
				if (texto.equals("")) texto="0";
				sig.putExtra("horas_teor",  texto);
				// The result screen is opened with a request code, but this activity does not
				// override onActivityResult.
				startActivityForResult(sig, DatosCompartidos.ACT_ESTAD_RESULTADOS);
			}
		});
	    
	    final Button b_guardarhoras = (Button) findViewById(R.id.b_guardarhoras);
	    b_guardarhoras.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				float horas;
				try {
					// Text such as "12,5" or an empty box throws NumberFormatException, so nothing
					// is saved and the format error message is shown instead.
					horas = Float.parseFloat(et_teor_anuales.getText().toString());
					guardarHorasTeor(np.mCurrent, horas);
					FuncGeneBD.ponerMensaje(EstadisticasAct.this, getString(R.string.estad_msg_horas_guardadas));
				} catch(NumberFormatException nfe) {
				  FuncGeneBD.ponerMensaje(EstadisticasAct.this, getString(R.string.estad_errorformato));
				}
			}
		});
	    
	    String app_id=getPackageName();
		if (app_id.equals(DatosCompartidos.nombrePaqueteFree)) {
			FuncGeneBD.ponerMensajeYTerminar(this, getString(R.string.main_msg_onlypro));
		}
	    
	    
	}
	
	
	/**
	 * Returns the hours for the current shift and the given year as text, or "0" when runSelect
	 * returns null (no stored row).
	 */
	public String getHorasTeor(int anyo) {
		String l_horas;
		String consulta="select horas from horas_teor_anuales where idturno=" + DatosCompartidos.idturno +
				" and anyo=" + anyo;
		l_horas = FuncGeneBD.runSelect(DatosCompartidos.db, consulta);
		if (l_horas==null) return "0";
		return l_horas;
	}

	/**
	 * Works as an upsert: it looks for an existing row first, then either inserts or updates, so
	 * this method keeps one row per shift and year.
	 */
	public void guardarHorasTeor(int anyo, float horas) {
		String l_horas=FuncGeneBD.runSelect(DatosCompartidos.db, "select horas from horas_teor_anuales where idturno=" + DatosCompartidos.idturno +
                " and anyo=" + anyo);
		if (l_horas==null)
			FuncGeneBD.runUpDelIns(DatosCompartidos.db, "insert into horas_teor_anuales(idturno,anyo,horas) values ("+
														DatosCompartidos.idturno+","+anyo+","+horas+")");
		else
			FuncGeneBD.runUpDelIns(DatosCompartidos.db, "update horas_teor_anuales set horas="+horas+" where idturno=" + DatosCompartidos.idturno +
                    " and anyo=" + anyo);			
	}

	/**
	 * The toolbar home arrow closes this screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
		}
	}
	
}
