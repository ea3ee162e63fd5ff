/*
 * Builds a statistics table for one month, or a whole year, of the current shift. onCreate reads
 * the month position, year and theoretical hours from the intent, turns them into a start and end
 * date, and starts CalculaEstadisticasTask. In the background, the task loads each day's label and
 * hours from dias_turno_orig, applies that day's cambiosturno rows in time order, then counts the
 * days per label and sums the hours. The activity fields estadisticas, conteosInci and totalHoras
 * are written by the task and read by PresentarEstadisticas. PresentarEstadisticas runs from
 * onPostExecute on the UI thread, after the calculation has finished.
 */
package org.normetor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.Date;
import java.util.HashMap;

public class EstadisticasResult extends AppCompatActivity {

	int mesSelec;
	int anyoSelec;
	String horas_teor_anuales;
	/**
	 * Maps a date string in yyyy-MM-dd form to that day's label and hours.
	 */
	HashMap<String,TotalHoras> estadisticas = new HashMap<String,TotalHoras>();
	/**
	 * Maps an incidence label to its day count. The count is a Float, so the table shows values
	 * like "3.0".
	 */
	HashMap<String,Float> conteosInci = new HashMap<String,Float>();
	
	
	String[] meses=new String[]{"Enero","Febrero","Marzo","Abril","Mayo","Junio","Julio","Agosto","Septiembre","Octubre","Noviembre","Diciembre","Todo el año"};
	
	float totalHoras=0;  //guarda el total de horas trabajadas en el periodo seleccionado
	
	TableLayout tl_estadisticas;
	
	Date fechaini;
	Date fechafin;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estadisticasresult);
		MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);  // incluye la toolbar
		setSupportActionBar(toolbar);  //hace que se vea la toolbar
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		meses = getResources().getStringArray(R.array.estadmeses);
		
		Intent sig = this.getIntent();
		// Positions 0 to 11 are months and 12 means the whole year, matching the spinner on the
		// previous screen.
		mesSelec = sig.getExtras().getInt("mes");
		anyoSelec =sig.getExtras().getInt("anyo");
		// Shown as received in the whole-year view. The difference row instead reads the value
		// stored in the database.
		horas_teor_anuales =sig.getExtras().getString("horas_teor");
		
		tl_estadisticas = (TableLayout) findViewById(R.id.tl_estadisticas);
		tl_estadisticas.setStretchAllColumns(true);
		tl_estadisticas.setShrinkAllColumns(true);
		
		final Button b_calcular = (Button) findViewById(R.id.b_calcular);
		
		// CreaFecha takes day, month, year, as the Jan 1 and Dec 31 calls show.
		int l_mes = mesSelec;
		int anyo = anyoSelec;
	    if (l_mes == 12) {
	        Date fechaini = FuncGeneBD.CreaFecha(1, 1, anyo);
	     	Date fechafin = FuncGeneBD.CreaFecha(31,12,anyoSelec);
	     	new CalculaEstadisticasTask(this,fechaini,fechafin).execute();
			
	    } else {
			// The spinner position is zero-based, so 1 is added. For example, position 1 gives
			// month 2, and the range runs from day 1 to UltimoDiaMes(2, year).
			Date fechaini = FuncGeneBD.CreaFecha(1,l_mes+1,anyo);
			Date fechafin = FuncGeneBD.CreaFecha(FuncGeneBD.UltimoDiaMes(l_mes+1,anyoSelec), l_mes+1,anyoSelec);
			new CalculaEstadisticasTask(this,fechaini,fechafin).execute();
	    }
	    
	}

	
	// Clase interna AsyncTask:
	public class CalculaEstadisticasTask extends AsyncTask<String, Void, Boolean> {
	    /**
	     * Created in the constructor with the activity context, and shown and dismissed around the
	     * background work.
	     */
	    private final ProgressDialog dialog;
	    Context ctx;
	    private Date fechafin;
	    private Date fechaini;

	    public CalculaEstadisticasTask(Context contexto,Date fechaini, Date fechafin) {
	    	ctx=contexto;
	    	this.fechafin=fechafin;
	    	this.fechaini=fechaini;
	        dialog = new ProgressDialog(ctx);
	    }

	    protected void onPreExecute() {
	        this.dialog.setMessage(getString(R.string.estad_calcuestad));
	        this.dialog.show();
	    }

	    //Calcula las estadisticas del periodo en segundo plano
	    protected Boolean doInBackground(final String... args) {
	    	
	        // Runs off the UI thread and fills the activity's shared maps and total. The result is
	        // always true.
	        calculaEstadisticas(fechaini,fechafin);
	    	
	        return true;
	    }

	    /**
	     * Runs on the UI thread once the calculation ends, so the table views can be rebuilt here.
	     */
	    protected void onPostExecute(final Boolean result) {
	        if (this.dialog.isShowing()) {
	            this.dialog.dismiss();
	        }
	        
	        PresentarEstadisticas();
	    }
	    
	    //Función que calcula las diferentes estadisticas del periodo
	    public void calculaEstadisticas(Date fecha1, Date fecha2 ) {
	    	String consulta;
	    	Cursor c1;
	    	String fecha_act="";
	    	float horas;
	    	// Clearing first keeps earlier runs from mixing with this period.
	    	estadisticas.clear();
	    	conteosInci.clear();

	    	//Primero se pasan los datos desde dias_turno_orig
	    	consulta = "SELECT fecha,etiqueta,horas_dia FROM dias_turno_orig where idturno="+DatosCompartidos.idturno +
	    			" and fecha between '"+FuncGeneBD.DatetoStr("yyyy-MM-dd", fecha1) + 
	    			"' and '"+FuncGeneBD.DatetoStr("yyyy-MM-dd", fecha2)+"'";
	        c1= DatosCompartidos.db.rawQuery(consulta, null);
	        
	        if (c1.moveToFirst() 	) {
	    		 do {
	    			 String etiqueta = c1.getString(c1.getColumnIndexOrThrow("etiqueta"));
	    			 fecha_act = c1.getString(c1.getColumnIndexOrThrow("fecha"));
	    			 Date fecha_tmp1 = FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha_act);
	    			 FuncGeneBD.DiaSemana(fecha_tmp1);
	    			 horas =c1.getFloat(c1.getColumnIndexOrThrow("horas_dia"));
	    			 // Gives one entry per date. A second row with the same date would overwrite
	    			 // the first.
	    			 estadisticas.put(fecha_act, new TotalHoras(etiqueta, horas) );
	     
	    		 } while(c1.moveToNext()) ;

	    	}
	        c1.close();	

	        //A continuacion recorremos los cambios que se han producido sobre el turno original desde la tabla cambiosturno
	    	String fecha_ini=FuncGeneBD.DatetoStr("yyyy-MM-dd", fecha1);
	    	String fecha_fin=FuncGeneBD.DatetoStr("yyyy-MM-dd",fecha2);
	     	// Each date that has at least one change is handled once. Its changes are then read in
	     	// full by the inner query.
	     	consulta = "SELECT distinct fecha FROM cambiosturno where idturno="+DatosCompartidos.idturno +
	    	           " and fecha between '" + fecha_ini + "' and '"+ fecha_fin+"'";
	    	c1= DatosCompartidos.db.rawQuery(consulta, null);
	    	
	    	
	    	if (c1.moveToFirst() 	) {
	    		 do {
	    			 fecha_act=c1.getString(c1.getColumnIndexOrThrow("fecha"));

		    		 // Ordering by fechahoracambio applies a day's changes in time order, which
		    		 // matters because some rows add and others replace.
		    		 consulta="SELECT etiqueta,horas_cambio,sumar_anterior FROM cambiosturno where idturno="+DatosCompartidos.idturno + " and fecha='"+fecha_act+"' order by fechahoracambio";  
		    	     Cursor c2= DatosCompartidos.db.rawQuery(consulta , null);
		    	     
		    	     //si hay que sumar anterior con cambio
		    	     TotalHoras laMisma = estadisticas.get(fecha_act);
		    	     
		    	     if (c2.moveToFirst() ) {
	   		    		 do {
	   		    			 // A sumar_anterior of 1 adds to the running hours, and any other
	   		    			 // value replaces them. For example, base 8, then +2 (add), 6
	   		    			 // (replace) and +1 (add) ends at 7.
	   		    			 if (c2.getInt(c2.getColumnIndexOrThrow("sumar_anterior"))==1) {
	   		    				 laMisma.horas += c2.getFloat(c2.getColumnIndexOrThrow("horas_cambio"));
	   		    			 } else {
		   		    			 laMisma.horas = c2.getFloat(c2.getColumnIndexOrThrow("horas_cambio"));
	   		    			 }
	   		    			 
	   		    			 // Only the last change of the day sets the label, so earlier change
	   		    			 // labels are dropped.
	   		    			 if (c2.isLast()) laMisma.setIncidencia(c2.getString(c2.getColumnIndexOrThrow("etiqueta"))); //Pone como incidencia la incidencia que aparece en la ultima linea de cambiosturno de la fecha.
	   		    			 
		    		 	   } while(c2.moveToNext());
	   		   		 } 

	    		 c2.close();
	    		 
	    	} while(c1.moveToNext());
	    	
	       }
	    	c1.close();
	    	
	    	// The total is reset so that a re-run does not add to the previous figure.
	    	totalHoras=0;
	    	for (HashMap.Entry<String, TotalHoras> entry : estadisticas.entrySet()) {
	    		TotalHoras value = entry.getValue();
	    		// Counts days per final label. For example, days labelled M, M, N give M=2.0 and
	    		// N=1.0.
	    		if (conteosInci.containsKey(value.Incidencia))
	    				conteosInci.put(value.Incidencia, conteosInci.get(value.Incidencia)+1);
	    		else
	    			conteosInci.put(value.Incidencia, (float) 1);
	    		
	    		totalHoras += value.horas;
	    	}
	    	
	    }
	    
	}
	
public void PresentarEstadisticas() {

	tl_estadisticas.removeAllViews();
	// The title is the month name, or the whole-year label when mesSelec is 12.
	tl_estadisticas.addView(GetRow1column(meses[mesSelec]));
	tl_estadisticas.addView(GetRow2Header(getString(R.string.estad_incidencia), getString(R.string.estad_numero)));
	
	//Recorremos el hashmap con los conteos_inci:
	for (HashMap.Entry<String, Float> entry : conteosInci.entrySet()) {
		// Each row shows "(label) description" and the day count. HashMap iteration gives no fixed
		// row order.
		tl_estadisticas.addView(GetRow2columns("("+entry.getKey()+") "+DatosCompartidos.getDescripIncidencia(entry.getKey()), entry.getValue().toString()));
	}
	
	tl_estadisticas.addView(GetRow2columns(getString(R.string.estad_totalhoras), String.valueOf(totalHoras)));

	// Theoretical hours and the difference appear only in the whole-year view. The difference
	// subtracts the stored hours, not the intent text, so an unsaved edit shows in one row but not
	// in the other. For example, 1700 worked and 1650 stored gives 50 before Redondeo.
	if (mesSelec==12) {
		tl_estadisticas.addView(GetRow2columns(getString(R.string.estad_horas_teoricas), horas_teor_anuales));
		float l_horas_teor_f = Float.parseFloat(getHorasTeor(anyoSelec));
		float diferencia=totalHoras-l_horas_teor_f;
		tl_estadisticas.addView(GetRow2columns(getString(R.string.estad_diferencia), String.valueOf(FuncGeneBD.Redondeo(diferencia))));
	}
}

public String getHorasTeor(int anyo) {
	String l_horas;
	String consulta="select horas from horas_teor_anuales where idturno=" + DatosCompartidos.idturno +
			" and anyo=" + anyo;
	l_horas = FuncGeneBD.runSelect(DatosCompartidos.db, consulta);
	if (l_horas==null) return "0";
	return l_horas;
}

/**
 * Builds a single centred cell, used for the title row.
 */
public TableRow GetRow1column(String texto) {
	TableRow tr_head = new TableRow(this);
	tr_head.setGravity(Gravity.CENTER_HORIZONTAL);
	TableRow.LayoutParams param = new TableRow.LayoutParams(0,
	           LayoutParams.WRAP_CONTENT, 0.75f);
	param.setMargins(1, 1, 1, 1);
	TextView vista = new TextView(this);
	vista.setGravity(Gravity.CENTER_HORIZONTAL  );
	vista.setLayoutParams(param);
	vista.setText(texto);
	vista.setPadding(3, 3, 3, 3);
	vista.setTextSize(26);
	vista.setBackgroundResource(R.drawable.layer_list);
    vista.setShadowLayer(2, 1, 1, Color.BLACK);
	tr_head.addView(vista);
	return tr_head;

}

/**
 * Both cells have width 0 with weights 0.75 and 0.25, so the label and the value split the row
 * 3:1. Both backgrounds come from the gradient_bg resource.
 */
public TableRow GetRow2columns(String texto1,String texto2) {
	TableRow tr_head = new TableRow(this);
	tr_head.setGravity(Gravity.CENTER_HORIZONTAL);
	TableRow.LayoutParams param = new TableRow.LayoutParams(0,
	           LayoutParams.WRAP_CONTENT, 0.75f);
	param.setMargins(1, 1, 1, 1);
	TextView vista = new TextView(this);
	vista.setLayoutParams(param);
	vista.setText(texto1);
	vista.setTextSize(20);
	int Colores[]={0xFFA276EB,0xFF6A3AB2};
	GradientDrawable gradiente = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, Colores);
	gradiente.setGradientRadius(270);
	vista.setBackgroundResource(R.drawable.gradient_bg);

	vista.setTextColor(Color.BLACK);
	vista.setPadding(3, 6, 0, 6);
	tr_head.addView(vista);
	   
	TableRow.LayoutParams param1 = new TableRow.LayoutParams(0,
	           LayoutParams.WRAP_CONTENT, 0.25f);
	param1.setMargins(1, 1, 1, 1);
	vista = new TextView(this);
	vista.setLayoutParams(param1);
	vista.setText(texto2);
	vista.setTextSize(20);
	vista.setTextColor(Color.BLACK);
	vista.setBackgroundResource(R.drawable.gradient_bg);
	vista.setGravity(Gravity.RIGHT);  //derecha
	vista.setPadding(0, 6, 3, 6);
	tr_head.addView(vista);
	   
	return tr_head;
 }
  
 /**
  * Uses the same 3:1 split as the data rows, with a blue top-to-bottom gradient. Each cell gets
  * its own GradientDrawable instance.
  */
 public TableRow GetRow2Header(String titulo,String numero) {
	TableRow tr_head = new TableRow(this);
	tr_head.setGravity(Gravity.CENTER_HORIZONTAL);
	TableRow.LayoutParams param = new TableRow.LayoutParams(0,
	           LayoutParams.WRAP_CONTENT, 0.75f);
	param.setMargins(1, 1, 1, 1);

	TextView vista = new TextView(this);
	vista.setLayoutParams(param);
	vista.setText(titulo);
	
	//fondo gradiente
	int Colores[]={0xFF449DEF,0xFF2F6699};
	GradientDrawable gradiente = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, Colores);
	gradiente.setGradientRadius(270);
    vista.setBackgroundDrawable(gradiente);
    // texto column 1
    vista.setShadowLayer(2, 1, 1, Color.BLACK);
    vista.setPadding(3, 0, 0, 0);
    vista.setTextSize(24);
	tr_head.addView(vista);
	   
	TableRow.LayoutParams param1 = new TableRow.LayoutParams(0,
	           LayoutParams.WRAP_CONTENT, 0.25f);
	param1.setMargins(1, 1, 1, 1);
	vista = new TextView(this);
	vista.setLayoutParams(param1);
	vista.setText(numero);
	//fondo column 2
    vista.setTextSize(24);
    int Colores1[]={0xFF449DEF,0xFF2F6699};
	GradientDrawable gradiente1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, Colores1);
	gradiente1.setGradientRadius(270);
    vista.setBackgroundDrawable(gradiente1);
    vista.setShadowLayer(2, 1, 1, Color.BLACK);
    vista.setPadding(3, 0, 0, 0);
	tr_head.addView(vista);
	   
	return tr_head;
 }
  

/**
 * Holds one day's result: the label from dias_turno_orig, or from the day's last change, and the
 * hours after all changes. EsFestivo is set to false and is not changed by the code in this
 * activity.
 */
class TotalHoras {
	String Incidencia;
	float horas;
	boolean EsFestivo=false;
	
	public TotalHoras (String Inc, float horas) {
		this.Incidencia=Inc;
		this.horas=horas;
	}


	public String getIncidencia() {
		return Incidencia;
	}


	public void setIncidencia(String incidencia) {
		Incidencia = incidencia;
	}


	public float getHoras() {
		return horas;
	}


	public void setHoras(float horas) {
		this.horas = horas;
	}


	public boolean isEsFestivo() {
		return EsFestivo;
	}


	public void setEsFestivo(boolean esFestivo) {
		EsFestivo = esFestivo;
	}
	
}

/**
 * The toolbar home arrow closes this screen and returns to the selection screen.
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
