/*
 * Hosts one date's screens as two tabs, CambioTurnoAct and NotasAct, each launched with the same
 * fecha and positionPage extras. It also loads that date's notes into the shared notes list. When
 * the user backs out, the result reports whether notes exist, the last etiq in turnos and whether
 * it changed. A reply with request code ACT_ELEGIRETIQ that carries nuevaetiq is forwarded to this
 * activity's caller and closes it. In the free package, an expired state triggers
 * FuncGeneBD.ponerMensajeYTerminar.
 */
package org.normetor;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TabHost;

import org.normetor.objetos.Nota;

public class PestanyasAct extends TabActivity {
	ListView  lstCTurno,lstIncidencias;
	String fecha;
	Dialog dconfirma;
	int positionPage;

	// Called when the activity is first created. 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.pestanyasact);
	    
	    Intent intentResultado = getIntent();
	    fecha=intentResultado.getExtras().getString("fecha");
	    positionPage=intentResultado.getExtras().getInt("positionPage");

	    Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab

	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, CambioTurnoAct.class);

	    intent.putExtra("fecha", fecha);
	    intent.putExtra("positionPage",positionPage);
	    // Initialize a TabSpec for each tab and add it to the TabHost
	    spec = tabHost.newTabSpec("mitab1").setContent(intent)
	    		.setIndicator(this.getString(R.string.pestanyasact_cambios_turno),res.getDrawable(R.drawable.pestana1));
	    tabHost.addTab(spec);

	    // Do the same for the other tabs
	    intent = new Intent().setClass(this, NotasAct.class);

	    intent.putExtra("fecha", fecha);
	    intent.putExtra("positionPage",positionPage);
	    
	    spec = tabHost.newTabSpec("mitab2").setContent(intent)
	            .setIndicator(this.getString(R.string.pestanyasact_notas),res.getDrawable(R.drawable.pestana2));
	    tabHost.addTab(spec);

	    tabHost.setCurrentTab(0);  
	    
	    // The list is cleared before loading because leeNotasFromDB only appends to the shared
	    // list.
	    DatosCompartidos.getNotas().clear();
	    leeNotasFromDB(fecha);

	    // Only the package named by DatosCompartidos.nombrePaqueteFree checks
	    // DatosCompartidos.expirado.
	    if (this.getPackageName().equals(DatosCompartidos.nombrePaqueteFree)){
	    	if (DatosCompartidos.expirado) {
	    		FuncGeneBD.ponerMensajeYTerminar(this, this.getString(R.string.main_msg_download));
	    	}
	    	
	    }	
	     
	}

	@Override
	public void onBackPressed() {
		
		Intent intentResultado = new Intent();
	    intentResultado.putExtra("fecha", fecha);
	    intentResultado.putExtra("positionPage",positionPage);
	    // A single space is returned as nuevaetiq when turnos is empty, and in that case hayCambio
	    // is not set at all.
	    String etiq = " "; 
	    //Return last etiq choosen	    
	    if (DatosCompartidos.turnos.size() != 0) {
	    	 etiq =DatosCompartidos.turnos.get(DatosCompartidos.turnos.size()-1).getEtiq();
		     // hayCambio is "N" when turnos holds exactly one entry and "S" when it holds more;
		     // three entries give "S" and the etiq of the third.
		     if (DatosCompartidos.turnos.size() == 1 ) {
		    	 intentResultado.putExtra("hayCambio", "N");
		     }
		     else {
		    	 intentResultado.putExtra("hayCambio", "S");
		     }	    	
	    }	     
	  	    
	    intentResultado.putExtra("nuevaetiq", etiq);
	    
	    if (DatosCompartidos.getNotas().size()>0) {
		    intentResultado.putExtra("hayNotas", "S");
	    }
		else {
			intentResultado.putExtra("hayNotas", "N");
		}

		// The result is set before super.onBackPressed, which finishes the activity. It is
		// RESULT_CANCELED yet still carries all these extras for the caller to read.
		setResult(RESULT_CANCELED, intentResultado);
	    super.onBackPressed();
	}

	@Override
	public void onResume() {
	  super.onResume();
	  if (DatosCompartidos.db==null || !DatosCompartidos.db.isOpen()) {
		DatosCompartidos.InitializeApp(this);
	  }	  
	}
	
	@Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   System.out.println("pasa onactivityresult Pestanyas");
	   // Only a RESULT_OK reply with a non-null nuevaetiq is acted on. It is relayed with this
	   // screen's fecha and positionPage and the reply's hayCambio, and the activity then closes
	   // with RESULT_OK.
	   if (requestCode==DatosCompartidos.ACT_ELEGIRETIQ) {
			if (resultCode==RESULT_OK) {
				String etiq=data.getStringExtra("nuevaetiq");
				if (etiq!=null) {
					Intent intentResultado = new Intent();
					intentResultado.putExtra("nuevaetiq", etiq);
			    	intentResultado.putExtra("fecha", fecha);
			    	intentResultado.putExtra("positionPage", positionPage);
			    	intentResultado.putExtra("hayCambio", data.getStringExtra("hayCambio"));
			    	setResult(RESULT_OK, intentResultado);
			    	this.finish();
				}
			}
	   }
	}

	/**
	 * Runs the same query as NotasAct.leeNotasFromDB, appending this date's notes in norden order
	 * to the shared list. The cursor is closed after the last row, or in the catch when the query
	 * or a read fails.
	 */
	public void leeNotasFromDB( String fecha) {	
	   Cursor c = null;
	   try
       {
           c = DatosCompartidos.db.rawQuery("select idnota,nota,norden,aviso,hora_cita,min_cita"
        		   + " from notas where fecha=? order by norden",new String[]{fecha});

           if (c.moveToFirst())
           do {
             Integer idnota = c.getInt(c.getColumnIndexOrThrow("idnota"));
             String  nota = c.getString (c.getColumnIndexOrThrow("nota"));
             Integer norden = c.getInt (c.getColumnIndexOrThrow("norden"));
             String  aviso=c.getString (c.getColumnIndexOrThrow("aviso"));
             Integer hora_cita=c.getInt (c.getColumnIndexOrThrow("hora_cita"));
             Integer min_cita=c.getInt (c.getColumnIndexOrThrow("min_cita"));

             DatosCompartidos.getNotas().add(new Nota(idnota,nota,norden,aviso,hora_cita,min_cita));
                 } while (c.moveToNext());
           	   c.close();
           	   
       } catch (Exception e){
             Log.i("Error", String.valueOf(e));
             if (c != null) c.close();
       }
	}

}
