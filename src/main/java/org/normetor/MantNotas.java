/*
 * Edits one note for a given date: operacion "A" creates a note, and any other value loads the
 * existing notas row into the form. Each note has an appointment time and an optional reminder
 * offset in days, hours and minutes. onCreate reads the operation, list position, note id and date
 * from the launching intent, fills the widgets, and wires the accept and cancel buttons. On
 * accept, the row is written to DatosCompartidos.db, the cached Nota list from
 * DatosCompartidos.getNotas() is updated in place or appended so the caller sees the change
 * without a reload, and FuncGeneBD alarms are cancelled or scheduled. Each exit sets an activity
 * result before finish(), RESULT_OK only from the accept button.
 */
package org.normetor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.normetor.objetos.Nota;

public class MantNotas extends AppCompatActivity{
	
	CheckBox ck_avisar;
	NumberPicker np_dias, np_horas, np_minutos; 
	TimePicker tp_horacita;
	ArrayAdapter<String> adapter;
	int diasTotales=0;
	/**
	 * Holds whether the note already had a reminder when it was loaded, not at save time, so
	 * accept knows an old alarm may need cancelling; it stays false for a new note.
	 */
	boolean aviso_antes;
	Date fechaini, fechafin;
	ArrayList<String> turnoCompleto= new ArrayList<String>(); 
	
	private PendingIntent pendingIntent;
	
	public void onCreate(Bundle savedInstanceState) {		
	
	    super.onCreate(savedInstanceState);	    
	    setContentView(R.layout.mant_notas);	    
	    
	    MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
	    
	    // Si la app est cerrada, la reinicializamos (empezar de 0)
        if (DatosCompartidos.db != null  && DatosCompartidos.db.isOpen())
      	  {}
        else
        		DatosCompartidos.InitializeApp(this);
	    
	    Intent intent= getIntent();
	    // getExtras() must be non-null and "operacion" must be present, since equals is called on
	    // it. "position" indexes the cached note list, "idnota" the notas row, and "fecha" is the
	    // note's date string used in the SQL and the alarm.
	    final String operacion = intent.getExtras().getString("operacion");
	    final int xpos= intent.getExtras().getInt("position");
	    final int idnota= intent.getExtras().getInt("idnota");
	    final String fecha=intent.getExtras().getString("fecha");
	    ck_avisar= (CheckBox)findViewById(R.id.ck_avisar);
	    tp_horacita= (TimePicker)findViewById(R.id.hora_cita);
	    tp_horacita.setIs24HourView(true);
	    // Minutes start at 0 so a new note defaults to the picker's current hour, on the hour; a
	    // loaded note overwrites both fields below.
	    tp_horacita.setCurrentMinute(new Integer(0));
	    np_dias = (NumberPicker)findViewById(R.id.np_dias);
        // Offset limits: 0 to 200 days, 0 to 23 hours, 0 to 59 minutes; the stored dias_antes,
        // horas_antes and min_antes are shown through these pickers.
        np_dias.setRange(0, 200);
        np_horas = (NumberPicker)findViewById(R.id.np_horas);
        np_horas.setRange(0, 23);
        np_minutos = (NumberPicker)findViewById(R.id.np_minutos);
        np_minutos.setRange(0, 59);
        final EditText et_nota= (EditText) findViewById(R.id.Et_nota);
	    
	    // A new note starts empty, one day of advance notice and no reminder; the loaded branch
	    // uses the same 1/0/0 offsets as fallbacks for null columns.
	    if (operacion.equals("A")){
	    		et_nota.setText("");
        		np_dias.setCurrent(1);
            np_horas.setCurrent(0);
            np_minutos.setCurrent(0);
            ck_avisar.setChecked(false);	    	    	    	    
	    }
	    else {
	    		// The map holds column name to string value; each column is null-checked and
	    		// parsed separately. For example, a row with aviso 'Y' and dias_antes 2 checks the
	    		// box, sets aviso_antes true and shows 2 days.
	    		HashMap<String, String> hres =FuncGeneBD.runSelectMultipleColumns(DatosCompartidos.db,
	    		"select nota,hora_cita,min_cita,aviso,dias_antes,horas_antes,min_antes  from notas where idnota="+idnota);	    		
		    	  et_nota.setText(hres.get("nota"));
		    	  if (hres.get("hora_cita")!=null)		    	  
		    	  tp_horacita.setCurrentHour(Integer.parseInt(hres.get("hora_cita")));
		    	  if (hres.get("min_cita")!=null)
		    	  tp_horacita.setCurrentMinute(Integer.parseInt(hres.get("min_cita")));	    	  
		    	  if (hres.get("aviso")!=null) {
		    		  ck_avisar.setChecked(hres.get("aviso").equals("Y")); 
		    		  aviso_antes=hres.get("aviso").equals("Y")?true:false;
		    	  } 
		    	  else  {ck_avisar.setChecked(false);aviso_antes=false;}
		    	  		    	  		    	  		    	  
		  		  if (hres.get("dias_antes")!=null)    		  
		  		  np_dias.setCurrent(Integer.parseInt(hres.get("dias_antes")));
		      else np_dias.setCurrent(1);
		  		  
		  		  if (hres.get("horas_antes")!=null)    		  
		    	  np_horas.setCurrent(Integer.parseInt(hres.get("horas_antes")));
		     	  else np_horas.setCurrent(0);
		  										 		  
		  		 if (hres.get("min_antes")!=null)    	    		
		    	  np_minutos.setCurrent(Integer.parseInt(hres.get("min_antes")));    	  
		     	 else np_minutos.setCurrent(0);	 		 		  
	    	}					
									 
        Button btnOK = (Button)findViewById(R.id.ButtonAceptar);	            
        btnOK.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	
            	 // Text that is empty after trimming shows a message and returns before setResult,
            	 // so the screen stays open for correction.
            	 if (operacion.equals("M"))
            	 {
	            	if (et_nota.getText().toString().trim().equals("")) {
          			FuncGeneBD.ponerMensaje(MantNotas.this,MantNotas.this.getString(R.string.notas_msg_notanovacia));		
	            		return;
	            	}
	            	else {	            		    			
	            		// Single quotes are doubled so the text fits inside the SQL string
	            		// literal, e.g. it's becomes 'it''s'. idturno comes from DatosCompartidos,
	            		// so the note is reassigned to the current turno.
	            		FuncGeneBD.runUpDelIns(DatosCompartidos.db,"update notas set idturno="+DatosCompartidos.idturno
	            				+",nota='"+et_nota.getText().toString().replaceAll("'","''").trim()+"'"
	            				+",hora_cita="+tp_horacita.getCurrentHour()
	                   		+",min_cita="+tp_horacita.getCurrentMinute()
	            				+",aviso='"+(ck_avisar.isChecked()?"Y":"N")+"'"+",dias_antes="+np_dias.getCurrent()
	            				+",horas_antes="+np_horas.getCurrent()+",min_antes="+np_minutos.getCurrent()
	            				+" where idnota=" +idnota);
	                   	// The cached entry at xpos must be the note with idnota; only its text,
	                   	// aviso flag and time are refreshed here.
	                   	DatosCompartidos.getNotas().get(xpos).setNota(et_nota.getText().toString().trim());
	                   	DatosCompartidos.getNotas().get(xpos).setAviso(ck_avisar.isChecked()?"Y":"N");
	                   	DatosCompartidos.getNotas().get(xpos).setHora_cita(tp_horacita.getCurrentHour());
	                   	DatosCompartidos.getNotas().get(xpos).setMin_cita(tp_horacita.getCurrentMinute());     	
	                   	
	                   	// Any reminder that existed on load is cancelled first, so switching the
	                   	// reminder off or changing the time or offset leaves no stale alarm; a
	                   	// fresh one is set just below if the box is still checked.
	                   	if (aviso_antes==true)
	                   			 FuncGeneBD.quitarAlarma(idnota,MantNotas.this);
	                   	
	                   	if (ck_avisar.isChecked())
	                   		 FuncGeneBD.ponerAlarma(idnota,fecha,tp_horacita.getCurrentHour(),tp_horacita.getCurrentMinute(),
	                   			np_dias.mCurrent,np_horas.mCurrent,np_minutos.mCurrent,et_nota.getText().toString(),MantNotas.this);
	            	  	            	 	            	
	            	}//if (et_nota.getText().toString().trim().equals(""))	            
            	 }
            		
            	 if (operacion.equals("A"))
             	 {
             		if (et_nota.getText().toString().trim().equals("")) {
             			FuncGeneBD.ponerMensaje(MantNotas.this,MantNotas.this.getString(R.string.notas_msg_notanovacia));		
             			return;
 	            	}
 	            	else {
 	            		// The new note goes after the others on the same date: with norden 1, 2
 	            		// and 3 present the query gives 4, and with none present the null result
 	            		// becomes "1".
 	            		String normden=FuncGeneBD.runSelect(DatosCompartidos.db,
	            		"select max(norden)+1 from notas where fecha='"+fecha+"'");
	            		if (normden==null) normden="1";	            		
	            		FuncGeneBD.runUpDelIns(DatosCompartidos.db,"insert into notas(idturno,fecha,norden,nota"
	            		+",hora_cita,min_cita,aviso,dias_antes,horas_antes,min_antes) values ("+DatosCompartidos.idturno+",'"+fecha+"',"
	                	+normden+",'"+et_nota.getText().toString().replaceAll("'","''").trim()+"',"+
	            		 tp_horacita.getCurrentHour()+","+tp_horacita.getCurrentMinute()
	                   	+",'"+(ck_avisar.isChecked()?"Y":"N")+"',"+np_dias.mCurrent+","+np_horas.mCurrent+","+np_minutos.mCurrent+")");
	            			            	
	            		// The generated idnota is read back through the (fecha, norden) pair just
	            		// inserted, then used both for the cached Nota and for the alarm.
	            		String nuevioidnota=FuncGeneBD.runSelect(DatosCompartidos.db,"select idnota from notas where fecha='"+fecha+"' and norden="+normden);	            		
	            		DatosCompartidos.getNotas().add( new Nota(
	                   		Integer.valueOf(nuevioidnota), et_nota.getText().toString().trim(), 
	                   		Integer.valueOf(normden), ck_avisar.isChecked()?"Y":"N",                   		                   	
	            				tp_horacita.getCurrentHour(),tp_horacita.getCurrentMinute()));
	             
	            		// No earlier alarm can exist for a brand-new id, so this branch only
	            		// schedules and never cancels.
	            		if (ck_avisar.isChecked())
	            			FuncGeneBD.ponerAlarma(Integer.valueOf(nuevioidnota),fecha,tp_horacita.getCurrentHour(),tp_horacita.getCurrentMinute(),
		                   	np_dias.mCurrent,np_horas.mCurrent,np_minutos.mCurrent,et_nota.getText().toString(),MantNotas.this);
	            	}
   		    }
  
		    	// Reached after a save from either branch; RESULT_OK tells the caller its list
		    	// changed.
		    	Intent intent = new Intent();
		    	setResult(Activity.RESULT_OK, intent); //RESULT_CANCELED-->Canceled ( la segunda pagina se cerr mal o algo asi),RESULT_OK--> Correcto
		    	finish();
           }
	    });
	    	  
 	    Button btnCancel = (Button)findViewById(R.id.ButtonCancelar);                
 	    btnCancel.setOnClickListener(new Button.OnClickListener() {                        
 	        public void onClick(View v) {
 	        	Intent intent = new Intent();
 	        	setResult(Activity.RESULT_CANCELED, intent); //RESULT_CANCELED-->Canceled ( la segunda pagina se cerr mal o algo asi),RESULT_OK--> Correcto
 	        	finish();
 	        }
 	    });	   
 	   	 	   
	}
	
	/**
	 * The toolbar's up arrow ends the screen the same way as the cancel button, with
	 * RESULT_CANCELED and no write.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    	
	    int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			Intent intent = new Intent();
	        setResult(Activity.RESULT_CANCELED, intent);
	        finish();
			return true;
	    }
	        
	    return super.onOptionsItemSelected(item);
	    
	}
	    
	/**
	 * Repeats the reopen check on every return to the screen, not only on creation, because
	 * DatosCompartidos.db may be closed by then.
	 */
	public void onResume() {
	    super.onResume();
	    // Si la app est cerrada, la reinicializamos (empezar de 0)
	    if (DatosCompartidos.db != null  && DatosCompartidos.db.isOpen())
	  	  {}
	    else
	    		DatosCompartidos.InitializeApp(this);
	}
	
	/**
	 * The result is set before super.onBackPressed() so it is already in place when the activity
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
	    setResult(Activity.RESULT_CANCELED, intent); 
		super.onBackPressed();
	}
	
	// Programa las alarmas de las notas futuras
	private void ponerAlarmaCitas() {
		
		System.out.println("pasaaa");
			
		// Uses its own helper and connection rather than DatosCompartidos.db; the connection is
		// closed at the end whether or not the query failed.
		TurnosSQLiteHelper usdbh = new TurnosSQLiteHelper(this,"dbturnos.sqlite",null,4);		
		SQLiteDatabase dbLocal = usdbh.getReadableDatabase();
		
		try {						
					
			// Selects notes still in the future. Dates compare as yyyy-MM-dd strings, which sort
			// like the dates, and hour and minute compare against the current HH and mm. At 14:30,
			// a note today at 14:45 matches the third condition, while 14:20 matches none.
			Cursor c = dbLocal.rawQuery("select idnota,fecha,nota,hora_cita,min_cita," +
					" dias_antes,horas_antes,min_antes from notas " +
					" where idturno=1 and " +
					"fecha > '"+FuncGeneBD.DatetoStr("yyyy-MM-dd", new java.util.Date())+"' "+ 
					"or ( fecha='"+FuncGeneBD.DatetoStr("yyyy-MM-dd", new java.util.Date())+"'" +
					" and hora_cita>"+FuncGeneBD.DatetoStr("HH", new java.util.Date())+") "+
					"or ( fecha='"+FuncGeneBD.DatetoStr("yyyy-MM-dd", new java.util.Date())+"' " +
					"and hora_cita="+FuncGeneBD.DatetoStr("HH", new java.util.Date())+" " +
					"and min_cita>"+FuncGeneBD.DatetoStr("mm", new java.util.Date())+")", null);
			
	        //Nos aseguramos de que existe al menos un registro
			if (c.moveToFirst()) {
								     
				do {									
					System.out.println(c.getInt(c.getColumnIndexOrThrow("idnota")));
					
					// Each row is scheduled with its own stored offsets and text, the same call
					// MantNotas' accept button makes for one note.
					FuncGeneBD.ponerAlarma(c.getInt(c.getColumnIndexOrThrow("idnota")),c.getString(c.getColumnIndexOrThrow("fecha")),
						 c.getInt(c.getColumnIndexOrThrow("hora_cita")),c.getInt(c.getColumnIndexOrThrow("min_cita")),
						 c.getInt(c.getColumnIndexOrThrow("dias_antes")),c.getInt(c.getColumnIndexOrThrow("horas_antes")),
						 c.getInt(c.getColumnIndexOrThrow("min_antes")),c.getString(c.getColumnIndexOrThrow("nota")),this);
						 				 				
				}while (c.moveToNext());
			
			}
			c.close();	
		}catch (Exception e){Log.i("Error",e.getMessage());}											
		
		dbLocal.close();
		
	}
	
}
