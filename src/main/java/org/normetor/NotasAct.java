/*
 * Shows and edits the notes of one date inside a tab. Notes are loaded from the SQLite table
 * notas, in norden order, into the shared list DatosCompartidos.getNotas(). The list adapter wraps
 * that list directly, so each change to the list followed by notifyDataSetChanged updates the
 * screen. Adding and editing open MantNotas for a result. The row arrows swap a note with its
 * neighbour in both the list and the database. Deleting asks for confirmation, then removes any
 * alarm, the database row and the list entry.
 */
package org.normetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Date;

import org.normetor.objetos.Nota;

public class NotasAct extends Activity {

	ListView lv_notas;
	AdaptadorListaNotas adaptadornotas;
	/**
	 * Holds the date of the notes in yyyy-MM-dd form; it is the query key and is also passed to
	 * MantNotas as an extra.
	 */
	String fecha;
	Date fechaini,fechafin;
	int positionPage;
	
	// Called when the activity is first created. 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.notasact);
	    
	    Intent intentResultado = getIntent();
	    
	    fecha=intentResultado.getExtras().getString("fecha");
	    positionPage=intentResultado.getExtras().getInt("positionPage");
	    // The database is reopened here before the query below, since it may be null or closed
	    // when this screen is created.
	    if (DatosCompartidos.db==null || !DatosCompartidos.db.isOpen()) {
			DatosCompartidos.InitializeApp(this);
	    }
	    
	    TextView lbldia=(TextView) this.findViewById(R.id.Fecha);
	    // fecha is parsed as yyyy-MM-dd and shown in the app's display format in the header.
	    lbldia.setText(this.getString(R.string.cambioturno_dia)+
	    		FuncGeneBD.DatetoStr(DatosCompartidos.formatDate, FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha)));
	    
	    // leeNotasFromDB only appends, and the parent tab screen fills the same list, so the list
	    // is emptied first to avoid listing each note twice.
	    DatosCompartidos.getNotas().clear();
	    leeNotasFromDB(fecha);
	    
	    lv_notas = (ListView) this.findViewById(R.id.Lv_notas);
	    lv_notas.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    
	    adaptadornotas = new AdaptadorListaNotas(this); 
	    		    
	    lv_notas.setAdapter(adaptadornotas);
	    
	    lv_notas.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// position indexes the shared list, which matches the rows because the adapter is
				// built on that same list.
				crearDisplayMant("M", DatosCompartidos.getNotas().get(position).getIdnota(), position);
			}
		});
	    
	    Button ButtonAnyadeNota=(Button) this.findViewById(R.id.ButtonAnyadeNota);
	    ButtonAnyadeNota.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// "A" means a new note, so the id and position are 0; taps on existing rows pass
				// "M" with real values.
				crearDisplayMant("A", 0,0);
			}
		});


	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);

	   if (requestCode==DatosCompartidos.ACT_MANTNOTAS) {
			if (resultCode==RESULT_OK) {
			   // Only a redraw happens here; the database is not reread, so the screen shows
			   // whatever the shared list holds on return.
			   adaptadornotas.notifyDataSetChanged();
			}
	   }
	}

	@Override
	public void onResume() {
	  super.onResume();
	  if (DatosCompartidos.db==null || !DatosCompartidos.db.isOpen()) {
		DatosCompartidos.InitializeApp(this);
	  }
	}	
	
	@Override
	public void onBackPressed() {
	   // Delegate the back press to the parent tab activity
	   Activity parent = getParent();	
	   parent.onBackPressed();
	}    

	/**
	 * Opens MantNotas for a result. operacion selects add ("A") or modify ("M"), and fecha ties a
	 * new note to this date.
	 */
	public void crearDisplayMant(String operacion,int idnota,int position) {
   	  Intent i = new Intent(this, MantNotas.class);
   	  i.putExtra("operacion", operacion);
   	  i.putExtra("idnota", idnota);
   	  i.putExtra("position", position);
   	  i.putExtra("fecha", fecha);

   	  startActivityForResult(i, DatosCompartidos.ACT_MANTNOTAS);
	}
	
	/**
	 * Swaps the norden values of two notes, parking inota1 at 9999 first so the two rows never
	 * hold the same norden at once. With norden 3 for inota1 and 4 for inota2, the three updates
	 * give 9999/4, then 9999/3, then 4/3.
	 */
	private void IntercambiarNordenBD(int inota1,int inota2){
		String norden1,norden2;
		
		norden1=FuncGeneBD.runSelect(DatosCompartidos.db, "select norden from notas where idnota="+inota1);
		norden2=FuncGeneBD.runSelect(DatosCompartidos.db, "select norden from notas where idnota="+inota2);
		
		//temporal
		FuncGeneBD.runUpDelIns(DatosCompartidos.db, "update notas set norden=9999 where idnota="+inota1);
		//1º sentencia
		FuncGeneBD.runUpDelIns(DatosCompartidos.db, "update notas set norden="+norden1+" where idnota="+inota2);
		//2º sentencia
		FuncGeneBD.runUpDelIns(DatosCompartidos.db, "update notas set norden="+norden2+" where idnota="+inota1);
		
	}
	
	private void pedirConfirmacionBorrado(String nota,final int xpos) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle(this.getString(R.string.confirmacion));
        dialogo1.setMessage(this.getString(R.string.notas_msg_confirborrar));
        dialogo1.setPositiveButton(this.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialogo1, int id) {
            	   //First, delete notification if the Aviso=Y
					if ((DatosCompartidos.getNotas().get(xpos).getAviso() != null) && 
							DatosCompartidos.getNotas().get(xpos).getAviso().equals("Y")){
								// Aviso "Y" marks a note with an alarm, the same flag that shows
								// the bell in each row.
								FuncGeneBD.quitarAlarma(DatosCompartidos.getNotas().get(xpos).getIdnota(), NotasAct.this);
							 }            	   
            	   //We must delete the line in SQLITE when borrado is confirmed 
            	   FuncGeneBD.runUpDelIns(DatosCompartidos.db,"delete from notas where idnota="+
            			   DatosCompartidos.getNotas().get(xpos).getIdnota());
            	   // The entry is removed only after its id has been used for the alarm and the
            	   // delete; removing it first would shift xpos onto another note.
            	   DatosCompartidos.getNotas().remove(xpos);
            	   dialogo1.cancel();
            	   adaptadornotas.notifyDataSetChanged();
               }
        });
        dialogo1.setNegativeButton(this.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialogo1, int id) {
                      dialogo1.cancel();
               }
        });
        dialogo1.create();
        dialogo1.show();		
	}

	/**
	 * Appends the notes of fecha to the shared list in norden order without clearing it, so
	 * callers must empty the list first.
	 */
	public void leeNotasFromDB( String fecha) {	
	   Cursor c = null;
	   try
       {
           c = DatosCompartidos.db.rawQuery("select idnota,nota,norden,aviso,hora_cita,min_cita"
        		   + " from notas where fecha=? order by norden",new String[]{fecha});

           // On an empty result nothing is added. If an exception is thrown, the cursor is
           // closed in the catch.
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
  
  	/**
  	 * Passing the shared list to ArrayAdapter makes its size and items follow that list. getView
  	 * still reads each item through DatosCompartidos rather than getItem.
  	 */
  	class AdaptadorListaNotas extends ArrayAdapter<Nota> {
		            Activity context;

		      AdaptadorListaNotas(Activity context) {
		      super(context, R.layout.listview_notas,DatosCompartidos.getNotas());
		      this.context = context;
		      }

		      @Override
		      public View getView(final int pos, View convertView, ViewGroup parent) {
		      View item = convertView;
		     
		      // Rows are recycled, so the text, bell and all three button listeners are set again
		      // below; a reused row never keeps another note's data or position.
		      if(item == null)
		      {
			      LayoutInflater inflater = context.getLayoutInflater();
			      item = inflater.inflate(R.layout.listview_notas, null);
		      }

		      Nota nota=DatosCompartidos.getNotas().get(pos);
		      final TextView lblNota = (TextView) item.findViewById(R.id.DescripNota);
		      
		      lblNota.setText(nota.getNota());

		   	  TextView tv_horacita=(TextView)item.findViewById(R.id.tv_horacita);
		   	  // Hour and minute are zero-padded to two digits, so 9 and 5 show as 09:05.
		   	  tv_horacita.setText(String.format("%02d", nota.getHora_cita())+
		   			  ":"+String.format("%02d", nota.getMin_cita()));
		   	  
		      ImageView iv_bell=(ImageView)item.findViewById(R.id.iv_bell);
		      
		      if (nota.getAviso()!=null && nota.getAviso().equals("Y")){
			      iv_bell.setVisibility(ImageView.VISIBLE);
		      }
		      else{
			      // INVISIBLE keeps the bell's space, so rows stay aligned whether or not a note
			      // has an alarm.
			      iv_bell.setVisibility(ImageView.INVISIBLE);
		      }

	
		      final ImageButton b = (ImageButton) item.findViewById(R.id.ButtonSubir);
		      b.setOnClickListener(new View.OnClickListener() {
		    		      @Override
			    	      public void onClick(View ib) {
			    	        // The first row cannot move up. After the swap, pos holds the note
			    	        // that was above, so inota1 is that note and inota2 is the one moved
			    	        // up. Their norden values are then exchanged in the database to match.
			    	        if(pos!=0){
			    	            Collections.swap(DatosCompartidos.getNotas(), pos,
			    	                   pos - 1);
			    	            
			    	      	    int inota1=DatosCompartidos.getNotas().get(pos).getIdnota();
			    	      	    int inota2=DatosCompartidos.getNotas().get(pos-1).getIdnota();
			    	       
			    	      	    IntercambiarNordenBD(inota1,inota2);
			    		            
			    	          adaptadornotas.notifyDataSetChanged();
			    			    	      
			    	        }
			    	      }});

		      final ImageButton b1 = (ImageButton) item.findViewById(R.id.ButtonBajar);
		      b1.setOnClickListener(new View.OnClickListener() {
		    		      @Override
			    	      public void onClick(View ib1) {
			    		   // Works like moving up but with the next row, and does nothing on the
			    		   // last row; in a list of 3, pos 2 does nothing.
			    		   if(pos!=DatosCompartidos.getNotas().size()-1){ 
			    	            Collections.swap(DatosCompartidos.getNotas(), pos,
			    	                    pos + 1);
				    	        //Swap Nordenes
					    	    int inota1=DatosCompartidos.getNotas().get(pos).getIdnota();
					    	    int inota2=DatosCompartidos.getNotas().get(pos+1).getIdnota();
				    	       
					    	    IntercambiarNordenBD(inota1, inota2);
			    	            
			    	            adaptadornotas.notifyDataSetChanged();
			    	        }				    		      	      
  				     }});	
		      
		      final ImageButton b2 = (ImageButton) item.findViewById(R.id.ButtonBorrar);
		      b2.setOnClickListener(new View.OnClickListener() {

		    		      @Override
			    	      public void onClick(View ib1) {

			    	            // pos is captured when the row is drawn. It stays in step because
			    	            // every list change is followed by notifyDataSetChanged, which
			    	            // rebinds the rows.
			    	            pedirConfirmacionBorrado(lblNota.getText().toString(),pos);
				    		      	      
		    		         }});

		      return(item);
		   
		    }
	    }

}
