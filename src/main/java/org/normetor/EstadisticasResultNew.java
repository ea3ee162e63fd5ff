/*
 * Shows, for one shift, how many days and hours fell under each incidence label over a chosen
 * month or a whole year. onCreate reads the month, year and theoretical hours from the calling
 * intent, turns the month into a date range and starts CalculaEstadisticasTask. The task first
 * loads each day's label and hours for the range, then applies the recorded shift changes for
 * those dates, then totals the days and hours per label. Its results go into fields of the
 * activity: the per-date map, the two per-label maps and totalHoras. The task fills them off the
 * UI thread, and PresentarEstadisticas reads them on the UI thread once the task finishes. The
 * GetRow… helpers build the styled table rows that hold the results.
 */
package org.normetor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen that works out and lays out the statistics; the counts and sums live in its fields so
 * both the background task and the UI code can reach them.
 */
public class EstadisticasResultNew extends AppCompatActivity {


	/**
	 * The mes selec.
	 */
	int mesSelec;
	
	/**
	 * The anyo selec.
	 */
	int anyoSelec;
	
	/**
	 * The horas_teor_anuales.
	 */
	String horas_teor_anuales;
	
	/**
	 * The tl_estadisticas.
	 */
	TableLayout tl_estadisticas;

	/**
	 * One entry per date string (yyyy-MM-dd) in the range, holding that day's final label and
	 * hours after its shift changes have been applied.
	 */
	HashMap<String, TotalHoras> estadisticas=new HashMap<String, TotalHoras>();
	Date fechaini, fechafin;
	/**
	 * Number of days per final incidence label, stored as Float so it can be printed with toString
	 * next to the hours.
	 */
	HashMap<String, Float> conteosInci=new HashMap<String, Float>();
	/**
	 * Sum of the final hours of those same days, keyed by the same labels as conteosInci.
	 */
	HashMap<String, Float> horasInci=new HashMap<String, Float>();

	/**
	 * The meses.
	 */

	String [] meses =  {"Enero","Febrero","Marzo","Abril","Mayo","Junio",
			"Julio","Agosto","Septiembre","Octubre","Noviembre","Diciembre","Todo el a\ufffdo"};
	
	/**
	 * The totalhoras.
	 */
	float totalHoras=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estadisticasresult);
		
		// Replaces the built-in names with the resource array; the title lookup meses[mesSelec]
		// needs that array to hold an entry for each index from 0 up to 12.
		meses=getResources().getStringArray(R.array.estadmeses);
		Intent callingIntent = getIntent();
		// mes is a 0-based month index (0 to 11); the value 12 selects the whole year.
		mesSelec=callingIntent.getExtras().getInt("mes");
		anyoSelec=callingIntent.getExtras().getInt("anyo");
		horas_teor_anuales=callingIntent.getExtras().getString("horas_teor");

		tl_estadisticas = (TableLayout) findViewById(R.id.tl_estadisticas);
		tl_estadisticas.setStretchAllColumns(true);
		tl_estadisticas.setShrinkAllColumns(true);

		Button bcalcular=(Button) findViewById(R.id.b_calcular);

		Date inidate;
		Date findate;
		// Example: mes=1, anyo=2023 gives the dates 1/2/2023 through UltimoDiaMes(2,2023)/2/2023,
		// because the index is shifted by one into a month number.
		if (mesSelec!=12) { // Mes concreto
			inidate=FuncGeneBD.CreaFecha(1,mesSelec+1,anyoSelec);
			int u=FuncGeneBD.UltimoDiaMes(mesSelec+1,anyoSelec);
			findate=FuncGeneBD.CreaFecha(u,mesSelec+1,anyoSelec);
			new CalculaEstadisticasTask(EstadisticasResultNew.this,inidate,findate).execute();
		} else { // Todo el año
			// Whole year: from 1 January through 31 December of anyoSelec.
			inidate=FuncGeneBD.CreaFecha(1,1,anyoSelec);
			findate=FuncGeneBD.CreaFecha(31,12,anyoSelec);
			new CalculaEstadisticasTask(EstadisticasResultNew.this,inidate,findate).execute();
		}
	}
	
	/**
	 * Runs the database work in doInBackground and shows a progress dialog from onPreExecute until
	 * onPostExecute. The results go into the outer activity's fields rather than being returned,
	 * so the Boolean result is always true.
	 */
	public class CalculaEstadisticasTask extends AsyncTask<String, Void, Boolean> {
		private Date fechaini, fechafin;
		private final ProgressDialog dialog;
	    Context ctx;
	    
	    /**
	     * The dialog is built here from the given context, on the thread that creates the task, so
	     * that onPreExecute can show it right away.
	     */
	    public CalculaEstadisticasTask (Context c, Date ini, Date fin) {
	    	ctx=c;
	    	fechafin=fin;
	    	fechaini=ini;
	        dialog = new ProgressDialog(ctx);
	    }
	    
        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.estad_calcuestad));
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... args) {
        	// Fills estadisticas, conteosInci, horasInci and totalHoras on the background thread;
        	// none of them are read until onPostExecute.
        	calculaEstadisticas(fechaini,fechafin);
            return true;
        }
        
        @Override
        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
    		// Runs on the UI thread after the calculation is done, so the table is built from maps
    		// that are already complete.
    		PresentarEstadisticas();
        }

		public void calculaEstadisticas(Date fechaIni, Date fechaFin) {
		    // Emptied first so that running the task again does not add to totals from an earlier
		    // run.
		    estadisticas.clear();
			conteosInci.clear();
			horasInci.clear();
			// BETWEEN includes both end dates; the dates are written as yyyy-MM-dd text, so the
			// fecha column must use that same format for the range to match.
			String sqlSelect="SELECT fecha,etiqueta,horas_dia FROM dias_turno_orig where idturno="+DatosCompartidos.idturno+
					" and fecha between '"+FuncGeneBD.DatetoStr("yyyy-MM-dd",fechaIni)+
					"' and '"+FuncGeneBD.DatetoStr("yyyy-MM-dd", fechaFin)+"'";
		 	
			Cursor ctimport = DatosCompartidos.db.rawQuery(sqlSelect,null);
		 	
			if (ctimport.moveToFirst()) {
				do {
					String etiqOri=ctimport.getString(ctimport.getColumnIndexOrThrow("etiqueta")); // La incidencia.
					String strFechaDB = ctimport.getString(ctimport.getColumnIndexOrThrow("fecha"));
					String diasemana;
					diasemana = String.valueOf(FuncGeneBD.DiaSemana(FuncGeneBD.StrtoDate("yyyy-MM-dd", strFechaDB)));
					float horas_dia = ctimport.getFloat(ctimport.getColumnIndexOrThrow("horas_dia"));
		 			 
					// Keyed by the date text as stored, so a later row with the same date replaces
					// the earlier one instead of adding to it.
					estadisticas.put(strFechaDB, new TotalHoras(etiqOri,horas_dia));
				} while (ctimport.moveToNext());
			}
			 
			ctimport.close();
			
			// ---------- Cambios de turno ----------------------------------------------
			// Solo que hayan cambiado horas....
			String sqlbcambio="SELECT distinct fecha FROM cambiosturno where idturno="+DatosCompartidos.idturno+
					" and fecha between '"+FuncGeneBD.DatetoStr("yyyy-MM-dd",fechaIni)+
					"' and '"+FuncGeneBD.DatetoStr("yyyy-MM-dd", fechaFin)+"'";

			// Lists each date in the range that has at least one change once; the changes for each
			// date are then read by a query of their own.
			Cursor ctimportcambio = DatosCompartidos.db.rawQuery(sqlbcambio,null);
			if (ctimportcambio.moveToFirst()) {
				// ++++ Finalmente tenemos un listado de fechas con cambios. Ahora tengo que volver a buscar info en la tabla cambios, una query x fecha
				do {
					String fechacambio=ctimportcambio.getString(ctimportcambio.getColumnIndexOrThrow("fecha"));
 			 		
					// Ordered by fechahoracambio so that the changes for a date are applied in the
					// order they happened.
					String sqlSelParams="SELECT etiqueta,horas_cambio,sumar_anterior FROM cambiosturno where idturno="+DatosCompartidos.idturno+
					" and fecha='"+fechacambio+"' order by fechahoracambio";
					Cursor ctimportcambioparams = DatosCompartidos.db.rawQuery(sqlSelParams,null);
 			 		
					// This is the same object held in estadisticas, so changing horas or the label
					// below updates the stored day in place.
					TotalHoras tt=estadisticas.get(fechacambio);
 			 		
					if (ctimportcambioparams.moveToFirst()) {
						do { // +++++ Como puede haber 1 o + entradas con la misma fecha, tengo que sumar o restar diferencias.
							// sumar_anterior=1 adds horas_cambio to the running hours, and any
							// other value sets them. Example: base 8, then +2 (add), 6 (set), +1
							// (add) gives 10, then 6, then 7.
							if (ctimportcambioparams.getInt(ctimportcambioparams.getColumnIndexOrThrow("sumar_anterior"))==1) {
								tt.horas+=ctimportcambioparams.getFloat(ctimportcambioparams.getColumnIndexOrThrow("horas_cambio"));
							} else {
								tt.horas=ctimportcambioparams.getFloat(ctimportcambioparams.getColumnIndexOrThrow("horas_cambio"));
							}							
							// +++++++++ Si es la ultima, me quedo con la incidencia.
							if (ctimportcambioparams.isLast()) tt.setIncidencia(ctimportcambioparams.getString(ctimportcambioparams.getColumnIndexOrThrow("etiqueta")));
						} while (ctimportcambioparams.moveToNext());
					}					
					ctimportcambioparams.close();
					
				} while (ctimportcambio.moveToNext());
			}			
			ctimportcambio.close();
			 		
	    	// Como la importación ya me lo almacena un un hash para cada fecha, ahora tengo que
	    	// recorrerlo todo para ir almacenando el total por incidencia en otro hash
			totalHoras=0;
	        for (Map.Entry<String, TotalHoras> rec : estadisticas.entrySet()) {
	        	TotalHoras tt=rec.getValue();
	        	// Each date adds exactly 1 to the count of its final incidence, whatever its
	        	// hours, and its hours to that incidence's hours. Keys follow the labels as stored,
	        	// so labels differing only in case or spacing are counted apart.
	        	if (conteosInci.containsKey(tt.Incidencia)) {
	        		conteosInci.put(tt.Incidencia, conteosInci.get(tt.Incidencia)+1);
	        		horasInci.put(tt.Incidencia, horasInci.get(tt.Incidencia)+tt.horas);
	        	} else {
	        		conteosInci.put(tt.Incidencia,(float) 1);
	        		horasInci.put(tt.Incidencia, tt.horas);
	        	}
	        	
	        	totalHoras+=tt.horas;
	        }			
		}
	    
	}
	
	/**
	 * Presentar estadisticas.
	 */
	public void PresentarEstadisticas() {

		String descr;
		
		// Clears the rows from any earlier presentation so that none are shown twice.
		tl_estadisticas.removeAllViews();
		tl_estadisticas.addView(GetRow1column(meses[mesSelec]));
		// Column headers: incidence, number of days, and the fixed text "Horas".
		tl_estadisticas.addView(GetRow3Header(getString(R.string.estad_incidencia),getString(R.string.estad_numero),"Horas"));
		
        // HashMap iteration order is unspecified, so the label rows come out in no particular
        // order.
        for (Map.Entry<String, Float> rec : conteosInci.entrySet()) {
        	// Each row reads "(label) description", with the description looked up for that label.
        	descr="("+rec.getKey()+") "+DatosCompartidos.getDescripIncidencia(rec.getKey());
        	// The day count, then the hours of those days after their changes.
        	tl_estadisticas.addView(GetRow3columns(descr,rec.getValue().toString(),horasInci.get(rec.getKey()).toString()));
		}
        
        // Total hours over all labels, shown in the third column only.
        tl_estadisticas.addView(GetRow3columns(getString(R.string.estad_totalhoras),"",String.valueOf(totalHoras)));
        // Only the whole-year view shows theoretical hours and the difference. The theoretical
        // hours shown come from the intent extra, but the difference uses the value from
        // horas_teor_anuales. Example: total 1700 and stored 1750 give Redondeo(-50).
        if (mesSelec==12) {
            tl_estadisticas.addView(GetRow3columns(getString(R.string.estad_horas_teoricas),"",horas_teor_anuales));
            float dif = totalHoras - Float.parseFloat(getHorasTeor(anyoSelec));
            tl_estadisticas.addView(GetRow3columns(getString(R.string.estad_diferencia),"", String.valueOf(FuncGeneBD.Redondeo(dif))));
        }
    }

    /**
     * Obtener las horas teoricas del anyo
     *
     * @param anyo the selected year
     * @return the horas_teoricas
     */
    public String getHorasTeor(int anyo) {
    	// Returns the stored yearly hours for the current shift as text; when runSelect returns
    	// null it gives "0", so the difference in PresentarEstadisticas then equals totalHoras.
    	String result;

        String query="select horas from horas_teor_anuales where idturno="+DatosCompartidos.idturno+" and anyo="+anyo;
        result = FuncGeneBD.runSelect(DatosCompartidos.db,query);
        if (result==null) {
            result="0";
        }
        return result;
    }
	
	/**
	 * Gets the row1column.
	 *
	 * @param text the text
	 * @return the row1column
	 */
	public TableRow GetRow1column(String text) {
		// Single-cell title row with centred, shadowed text at size 26 on the layer_list
		// background.
		TableRow tr = new TableRow(this);		
		tr.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TableRow.LayoutParams trp0 = new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,(float) 0.75);
		trp0.setMargins(1, 1, 1 ,1);
		
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setLayoutParams(trp0);
		tv.setText(text);
		tv.setPadding(3, 3, 3, 3);
		tv.setTextSize(26);
		
		tv.setBackgroundResource(R.drawable.layer_list);
		tv.setShadowLayer(2, 1, 1, Color.BLACK);		
		
		tr.addView(tv);
		
		return tr;
		
	}
	
	/**
	 * Gesl row2header.
	 *
	 * @param text1 the text1
	 * @param text2 the text2
	 * @return the tableRow
	 */
	public TableRow GetRow2Header(String text1, String text2) {
		// Two-cell header with blue top-to-bottom gradients. Both cells have width 0, so the
		// 0.75/0.25 weights split the row 75%/25%.
		TableRow tr = new TableRow(this);		
		tr.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TableRow.LayoutParams trp0 = new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,(float) 0.75);
		trp0.setMargins(1, 1, 1 ,1);
		TextView tv = new TextView(this);
		tv.setLayoutParams(trp0);
		tv.setText(text1);
		
		int[] colors = {0xFF449DEF,0xFF2F6699};
		GradientDrawable grad = new GradientDrawable(Orientation.TOP_BOTTOM,colors);
		grad.setGradientRadius((float) 270);
		tv.setBackgroundDrawable(grad);
		tv.setShadowLayer(2, 1, 1, Color.BLACK);
		tv.setPadding(3, 0, 0, 0);
		tv.setTextSize(24);
		
		tr.addView(tv);
		
		TableRow.LayoutParams trp1 = new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,(float) 0.25);
		trp1.setMargins(1, 1, 1 ,1);
		
		tv = new TextView(this);
		tv.setLayoutParams(trp1);
		tv.setText(text2);
		tv.setTextSize(24);
		
		int[] colors2 = {0xFF449DEF,0xFF2F6699};
		GradientDrawable grad2 = new GradientDrawable(Orientation.TOP_BOTTOM,colors2);
		grad2.setGradientRadius((float) 270);
		tv.setBackgroundDrawable(grad2);		
		tv.setShadowLayer(2, 1, 1, Color.BLACK);
		tv.setPadding(3, 0, 0, 0);
		tr.addView(tv);
		return tr;
		
	}

	/**
	 * Gets the row2columns.
	 *
	 * @param text1 the text1
	 * @param text2 the text2
	 * @return the row2columns
	 */
	public TableRow GetRow2columns(String text1, String text2) {
		// Two-cell body row with black text on gradient_bg; the second cell is right-aligned and
		// padded on the right so values line up.
		TableRow tr = new TableRow(this);
		tr.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TableRow.LayoutParams trp0 = new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,(float) 0.75);
		trp0.setMargins(1, 1, 1 ,1);
		
		TextView tv = new TextView(this);
		tv.setLayoutParams(trp0);
		tv.setText(text1);
		tv.setTextSize(20);
		
		int[] colors = {0xFFA276EB,0xFF6A3AB2};
		GradientDrawable grad = new GradientDrawable(Orientation.TOP_BOTTOM,colors);
		grad.setGradientRadius((float) 270);
		tv.setBackgroundResource(R.drawable.gradient_bg);
		
		tv.setTextColor(Color.BLACK);
		tv.setPadding(3, 6, 0, 6);
		tr.addView(tv);
		
		TableRow.LayoutParams trp1 = new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,(float) 0.25);
		trp1.setMargins(1, 1, 1 ,1);
		
		tv = new TextView(this);
		tv.setLayoutParams(trp1);
		tv.setText(text2);
		tv.setTextSize(20);
		tv.setTextColor(Color.BLACK);
		
		tv.setBackgroundResource(R.drawable.gradient_bg);
		tv.setGravity(Gravity.RIGHT);		
		tv.setPadding(0, 6, 3, 6);
		
		tr.addView(tv);
		return tr;
		
	}	
	
	/**
	 * Gets the row3 header.
	 *
	 * @param text1 the text1
	 * @param text2 the text2
	 * @param text3 the text3
	 * @return the row3 header
	 */
	public TableRow GetRow3Header(String text1, String text2, String text3) { // Cabecera
		// Three-cell header. The weights 0.75, 0.25 and 0.25 add up to 1.25, so the first column
		// gets 60% of the width and the other two get 20% each. Each cell gets its own
		// GradientDrawable.
		TableRow tr = new TableRow(this);		
		tr.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TableRow.LayoutParams trp0 = new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,(float) 0.75);
		trp0.setMargins(1, 1, 1 ,1);
		TextView tv = new TextView(this);
		tv.setLayoutParams(trp0);
		tv.setText(text1);
		
		int[] colors = {0xFF449DEF,0xFF2F6699};
		GradientDrawable grad = new GradientDrawable(Orientation.TOP_BOTTOM,colors);
		grad.setGradientRadius((float) 270);
		tv.setBackgroundDrawable(grad);		
		
		tv.setShadowLayer(2, 1, 1, Color.BLACK);
		tv.setPadding(3, 0, 0, 0);
		tv.setTextSize(20);
		tr.addView(tv);
		
		TableRow.LayoutParams trp1 = new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,(float) 0.25);
		trp1.setMargins(1, 1, 1 ,1);
		
		tv = new TextView(this);
		tv.setLayoutParams(trp1);
		tv.setText(text2);
		tv.setTextSize(20);
		
		int[] colors2 = {0xFF449DEF,0xFF2F6699};
		GradientDrawable grad2 = new GradientDrawable(Orientation.TOP_BOTTOM,colors2);
		grad2.setGradientRadius((float) 270);
		tv.setBackgroundDrawable(grad2);		
		
		tv.setShadowLayer(2, 1, 1, Color.BLACK);
		tv.setPadding(3, 0, 0, 0);
		tr.addView(tv);
		
		TableRow.LayoutParams trp2 = new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,(float) 0.25);
		trp2.setMargins(1, 1, 1 ,1);
		
		tv = new TextView(this);
		tv.setLayoutParams(trp2);
		tv.setText(text3);
		tv.setTextSize(20);
		
		int[] colors3 = {0xFF449DEF,0xFF2F6699};
		GradientDrawable grad3 = new GradientDrawable(Orientation.TOP_BOTTOM,colors3);
		grad3.setGradientRadius((float) 270);
		tv.setBackgroundDrawable(grad3);		
		
		tv.setShadowLayer(2, 1, 1, Color.BLACK);
		tv.setPadding(3, 0, 0, 0);
		tr.addView(tv);		
		return tr;
		
	}
	
	/**
	 * Gets the row3columns.
	 *
	 * @param text1 the text1
	 * @param text2 the text2
	 * @param text3 the text3
	 * @return the row3columns
	 */
	public TableRow GetRow3columns(String text1, String text2,String text3) {
		// Three-cell body row in the same 60/20/20 split as GetRow3Header; the two number cells
		// are right-aligned with 3 px of right padding.
		TableRow tr = new TableRow(this);
		tr.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TableRow.LayoutParams trp0 = new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,(float) 0.75);
		trp0.setMargins(1, 1, 1 ,1);
		
		TextView tv = new TextView(this);
		tv.setLayoutParams(trp0);
		tv.setText(text1);
		tv.setTextSize(16);
		
		int[] colors = {0xFFA276EB,0xFF6A3AB2};
		GradientDrawable grad = new GradientDrawable(Orientation.TOP_BOTTOM,colors);
		grad.setGradientRadius((float) 270);
		tv.setBackgroundResource(R.drawable.gradient_bg);
		
		tv.setTextColor(Color.BLACK);
		tv.setPadding(3, 6, 0, 6);
		tr.addView(tv);
		
		TableRow.LayoutParams trp1 = new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,(float) 0.25);
		trp1.setMargins(1, 1, 1 ,1);
		
		tv = new TextView(this);
		tv.setLayoutParams(trp1);
		tv.setText(text2);
		tv.setTextSize(16);
		tv.setTextColor(Color.BLACK);
		
		tv.setBackgroundResource(R.drawable.gradient_bg);
		tv.setGravity(Gravity.RIGHT);
		
		tv.setPadding(0, 6, 3, 6);
		
		tr.addView(tv);
		
		
		TableRow.LayoutParams trp2 = new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,(float) 0.25);
		trp2.setMargins(1, 1, 1 ,1);
		
		tv = new TextView(this);
		tv.setLayoutParams(trp2);
		tv.setText(text3);
		tv.setTextSize(16);
		tv.setTextColor(Color.BLACK);
		
		tv.setBackgroundResource(R.drawable.gradient_bg);
		tv.setGravity(Gravity.RIGHT);
		
		tv.setPadding(0, 6, 3, 6);
		
		tr.addView(tv);		
		
		return tr;		
	}
	
	/**
	 * Final state of one day: its incidence label and its hours after any shift changes.
	 */
	class TotalHoras{
		String Incidencia;
		float horas;
		boolean EsFestivo=false;
		
		public TotalHoras(String incid, float horas) {
			this.Incidencia=incid;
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

}
