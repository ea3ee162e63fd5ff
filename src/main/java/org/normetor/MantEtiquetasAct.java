/*
 * Lets the user list, add, edit, reorder and delete shift labels kept in the local SQLite table
 * etiquetas, keeping the shared in-memory label list from DatosCompartidos in step with that
 * table. The list view's adapter shows that shared list. The row buttons swap entries in it and
 * exchange the rows' norden values in the database. The add/edit dialog writes the row and then
 * reloads the labels from the database. Deletion is offered only after checking that no shift day,
 * shift change or cycle pattern uses the label. When the user goes back, the caller gets a flag
 * saying whether an edit was saved.
 */
package org.normetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.normetor.objetos.Incidencia;

import yuku.ambilwarna.AmbilWarnaDialog;

public class MantEtiquetasAct extends AppCompatActivity {

	AdaptadorListaEtiquetas adaptadoretiquetas;
	ListView lv_etiquetas;
	Date fechaini, fechafin;
	/**
	 * Set true only after an edit is saved in the "M" branch of the dialog, and returned to the
	 * caller in onBackPressed.
	 */
	boolean modificado = false;
	/**
	 * Colour string produced by convertIntToRGB. It is shared between the edit dialog and the
	 * colour picker callback, and crearDisplayMant resets it each time it opens a dialog, so an
	 * earlier dialog's choice does not carry over.
	 */
	String color_fondo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mantetiquetasact);
		MaterialToolbar miactionbar = findViewById(R.id.toolbar);
		setSupportActionBar(miactionbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The shared database handle may be null or closed when the activity is recreated, so the
		// app state is reinitialised before any query runs.
		if(DatosCompartidos.db==null || !DatosCompartidos.db.isOpen())
			DatosCompartidos.InitializeApp(this);
		
		lv_etiquetas = (ListView) findViewById(R.id.Lv_incidencias);
        lv_etiquetas.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adaptadoretiquetas=new AdaptadorListaEtiquetas(this);
		lv_etiquetas.setAdapter(adaptadoretiquetas);
		lv_etiquetas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes the same shared list the adapter shows, so its
				// label id opens the dialog in modify mode.
				crearDisplayMant("M", DatosCompartidos.getIncidencias().get(position).getEtiqueta());
			}  	
		    });
		
		Button b = (Button) findViewById(R.id.ButtonAnyadeEtiq);
		b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Add mode starts with an empty label id; the id is typed into the dialog
					// instead.
					crearDisplayMant("A","");
				}  	
		});	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same reopening check as in onCreate, for a return after the database was closed while
		// the activity was paused.
		if(DatosCompartidos.db==null || !DatosCompartidos.db.isOpen())
			DatosCompartidos.InitializeApp(this);
	}

	@Override
	public void onBackPressed()
	{
		Intent data = new Intent();
		data.putExtra("modificado",modificado);
		// The result code is always RESULT_CANCELED, so callers learn about changes only through
		// the "modificado" extra.
		setResult(RESULT_CANCELED, data);
		super.onBackPressed();
	}

	/**
	 * oper "A" adds a new label, taking its id from the editable field. oper "M" edits the label
	 * etiq, whose id is shown read-only. Both paths share one dialog layout, and the OK handler
	 * branches on oper.
	 */
	public void crearDisplayMant(final String oper, final String etiq) {
		final Dialog dialog = new Dialog(MantEtiquetasAct.this);
		dialog.setContentView(R.layout.mant_etiquetas);
		dialog.setTitle(getString(R.string.mantetiq_mantetiq));
		dialog.setCancelable(true);

		final EditText et_etiq = (EditText) dialog.findViewById(R.id.et_Etiqxx);
		final TextView tv_etiq=(TextView) dialog.findViewById(R.id.tv_Etiq);
		final EditText et_horas = (EditText) dialog.findViewById(R.id.et_horas);
		final CheckBox cb_sumaranterior=(CheckBox) dialog.findViewById(R.id.cb_sumaranterior);
		final EditText et_descrip = (EditText) dialog.findViewById(R.id.et_DescripEtiq);
		final Button buttonColor = (Button) dialog.findViewById(R.id.ButtonColor);
		if(oper.equals("A")) {
			tv_etiq.setVisibility(View.GONE);
			et_etiq.setVisibility(View.VISIBLE);
			buttonColor.setBackgroundColor(Color.WHITE);
			color_fondo = FuncGeneBD.convertIntToRGB(Color.WHITE);
		}
		else {
			tv_etiq.setVisibility(View.VISIBLE);
			et_etiq.setVisibility(View.GONE);
			tv_etiq.setText(etiq);
			// Loads the stored values into a map keyed by column name; sumar_anterior is compared
			// with "1" to set the checkbox.
			HashMap<String,String> hm_datosetiq= FuncGeneBD.runSelectMultipleColumns(DatosCompartidos.db, "select descripcion,horas,diurno_noct,sumar_anterior,color from etiquetas where idetiqueta='"+etiq+"'");
			et_etiq.setText(etiq);
			et_horas.setText(hm_datosetiq.get("horas"));
			et_descrip.setText(hm_datosetiq.get("descripcion"));
			cb_sumaranterior.setChecked((hm_datosetiq.get("sumar_anterior").equals("1"))?true:false);
			// Labels with no stored colour (NULL or empty) default to white, so the picker always starts from a
			// valid colour.
			if(hm_datosetiq.get("color")!=null && !hm_datosetiq.get("color").isEmpty()) {
				buttonColor.setBackgroundColor(FuncGeneBD.convertRGBToInt(hm_datosetiq.get("color")));
				color_fondo=hm_datosetiq.get("color");
			}
			else {
				buttonColor.setBackgroundColor(Color.WHITE);
				color_fondo=FuncGeneBD.convertIntToRGB(Color.WHITE);
			}
		}
		buttonColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the current color_fondo. OK updates both the button and
				// color_fondo, which the OK handler later writes to the database; cancel leaves
				// both unchanged.
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(MantEtiquetasAct.this, FuncGeneBD.convertRGBToInt(color_fondo), new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						buttonColor.setBackgroundColor(color);
						color_fondo=FuncGeneBD.convertIntToRGB(color);
					}
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
				});
				dialog.show();
			}
		});

		Button dialogButton = (Button) dialog.findViewById(R.id.ButtonAceptar);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(oper.equals("M")) {
					// Validation stops at the first failed check, shows its message and leaves the
					// dialog open. Hours must parse as a float, so "7.5" passes and "7,5" is
					// rejected.
					if(et_descrip.getText().toString().trim().equals("")) {
						FuncGeneBD.ponerMensaje(MantEtiquetasAct.this, getString(R.string.mantetiq_msg_descripnovacia));
						return;
					}
					if(et_horas.getText().toString().trim().equals("")) {
						FuncGeneBD.ponerMensaje(MantEtiquetasAct.this, getString(R.string.mantetiq_msg_horasnovacias));
						return;
					}
					try {
						Float.parseFloat(et_horas.getText().toString());
					} catch(NumberFormatException nfe) {
						FuncGeneBD.ponerMensaje(MantEtiquetasAct.this, getString(R.string.mantetiq_msg_errorformato));
						return;
					}
					// Quotes in the description are doubled before it goes into the SQL literal;
					// hours are written unquoted, trimmed as typed.
					FuncGeneBD.runUpDelIns(DatosCompartidos.db, "update etiquetas set descripcion='"+et_descrip.getText().toString().replaceAll("'","''").trim()+"',horas="+et_horas.getText().toString().trim()+",sumar_anterior="+(cb_sumaranterior.isChecked()?1:0)+",color='"+color_fondo+"'  where idetiqueta='"+etiq+"'");
					modificado=true;
				}
				if(oper.equals("A")) {
					String nordennuevo;
					// The duplicate check runs before the empty and quote checks, so an id that
					// already exists is reported first.
					String etiqexistente=FuncGeneBD.runSelect(DatosCompartidos.db, "select idetiqueta from etiquetas where idetiqueta='"+et_etiq.getText().toString().trim().replaceAll("'","''")+"'");
					if(etiqexistente!=null) {
						FuncGeneBD.ponerMensaje(MantEtiquetasAct.this, getString(R.string.mantetiq_msg_etiqdefinida));
						return;
					}
					if(et_etiq.getText().toString().trim().equals("")) {
						FuncGeneBD.ponerMensaje(MantEtiquetasAct.this, getString(R.string.mantetiq_msg_etiqnovacia));
						return;
					}
					if(et_etiq.getText().toString().trim().contains("'")) {
						FuncGeneBD.ponerMensaje(MantEtiquetasAct.this, getString(R.string.mantetiq_msg_no_etiq));
						return;
					}
					if(et_descrip.getText().toString().trim().equals("")) {
						FuncGeneBD.ponerMensaje(MantEtiquetasAct.this, getString(R.string.mantetiq_msg_descripnovacia));
						return;
					}
					if(et_horas.getText().toString().trim().equals("")) {
						FuncGeneBD.ponerMensaje(MantEtiquetasAct.this, getString(R.string.mantetiq_msg_horasnovacias));
						return;
					}
					try {
						Float.parseFloat(et_horas.getText().toString());
					} catch(NumberFormatException nfe) {
						FuncGeneBD.ponerMensaje(MantEtiquetasAct.this, getString(R.string.mantetiq_msg_errorformato));
						return;
					}
					// A new label goes to the end of the order: with norden values 1 to 4, it gets
					// 5. A null result falls back to 1.
					nordennuevo=FuncGeneBD.runSelect(DatosCompartidos.db,"select max(norden)+1 from etiquetas");
					if (nordennuevo==null) nordennuevo="1";
					FuncGeneBD.runUpDelIns(DatosCompartidos.db, "insert into etiquetas(idetiqueta,descripcion,horas,norden,sumar_anterior,color) values ('"+et_etiq.getText().toString().trim()+"','"+et_descrip.getText().toString().replaceAll("'","''").trim()+"',"+et_horas.getText().toString().trim()+","+nordennuevo+","+(cb_sumaranterior.isChecked()?1:0)+",'"+color_fondo+"')");
				}
				//  Recarga las etiquetas desde la BD local
				DatosCompartidos.leeEtiquetasfromDBLocal();
				dialog.cancel();
				// Runs after the reload above so the list redraws with the fresh data.
				adaptadoretiquetas.notifyDataSetChanged();
			}
		});
		Button btn_cancelar = (Button) dialog.findViewById(R.id.ButtonCancelar);
		btn_cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	/**
	 * Exchanges the norden values of two labels in three updates. id1 is first parked at 9999,
	 * then id2 takes id1's old value, then id1 takes id2's old value. For example, id1 at 3 and
	 * id2 at 4 end with id1 at 4 and id2 at 3.
	 */
	private void IntercambiarNordenBD(String id1, String id2) {	
		String norden1= FuncGeneBD.runSelect(DatosCompartidos.db, "select norden from etiquetas where idetiqueta='"+id1+"'");
		String norden2= FuncGeneBD.runSelect(DatosCompartidos.db, "select norden from etiquetas where idetiqueta='"+id2+"'");
		FuncGeneBD.runUpDelIns(DatosCompartidos.db,"update etiquetas set norden=9999 where idetiqueta='"+id1+"'");
		FuncGeneBD.runUpDelIns(DatosCompartidos.db,"update etiquetas set norden="+norden1+" where idetiqueta='"+id2+"'");
		FuncGeneBD.runUpDelIns(DatosCompartidos.db,"update etiquetas set norden="+norden2+" where idetiqueta='"+id1+"'");
	}

    /**
     * Built over the list returned by getIncidencias(). The row buttons change the list from that
     * same call and then call notifyDataSetChanged to redraw.
     */
    class AdaptadorListaEtiquetas extends ArrayAdapter<Incidencia> {

    	Activity context;
    	
        AdaptadorListaEtiquetas(Activity context) {
            super(context, R.layout.listview_etiquetas, DatosCompartidos.getIncidencias());
            this.context=context;
        }
        
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            View item=convertView;
			
            // A recycled row is reused as is; only a null convertView is inflated.
            if (item == null) {
		        LayoutInflater inflater=context.getLayoutInflater();
		        item=inflater.inflate(R.layout.listview_etiquetas, null);
            }                                                                  //  New item

			final TextView tvEtiq = ((TextView) item.findViewById(R.id.Etiq));
			// Captured at bind time so the delete handler checks the label this row showed.
			final String lblEtiqStr=DatosCompartidos.getIncidencias().get(pos).getEtiqueta();
            tvEtiq.setText(DatosCompartidos.getIncidencias().get(pos).getEtiqueta());
            ((TextView) item.findViewById(R.id.DescripEtiq)).setText(DatosCompartidos.getIncidencias().get(pos).getDescripcion());
            ((TextView) item.findViewById(R.id.Sumarant)).setText(context.getString(R.string.cambioturno_sumar_anterior)+DatosCompartidos.GetYesNo(MantEtiquetasAct.this,DatosCompartidos.getIncidencias().get(pos).getSumar_anterior()));
			((TextView) item.findViewById(R.id.Horas)).setText(context.getString(R.string.cambioturno_horas)+DatosCompartidos.getIncidencias().get(pos).getHoras());
			TextView colorView = item.findViewById(R.id.ColorTView);
			GradientDrawable drawable = new GradientDrawable();
			drawable.setCornerRadius(8);
			drawable.setStroke(2, Color.WHITE);
			// An empty stored colour shows a white swatch, matching the dialog's default.
			if(!DatosCompartidos.getIncidencias().get(pos).getColor().isEmpty())
				drawable.setColor(FuncGeneBD.convertRGBToInt(DatosCompartidos.getIncidencias().get(pos).getColor()));
			else
				drawable.setColor(Color.WHITE);
			colorView.setBackgroundDrawable(drawable);

            // Listeners are reattached on every bind, so each one captures the row's current pos.
            ImageButton b = (ImageButton) item.findViewById(R.id.ButtonSubir);
            b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first row cannot move higher. The swap exchanges the list entries at pos
					// and pos-1, and their norden values are then exchanged as well, so the list
					// order and the database order stay aligned.
					if (pos==0) return;
					Collections.swap(DatosCompartidos.getIncidencias(), pos, pos-1);
					String id1=DatosCompartidos.getIncidencias().get(pos).getEtiqueta();
					String id2=DatosCompartidos.getIncidencias().get(pos-1).getEtiqueta();
					IntercambiarNordenBD(id1, id2);
					adaptadoretiquetas.notifyDataSetChanged();		    
				}
            });
            
            ImageButton c = (ImageButton) item.findViewById(R.id.ButtonBajar);
            c.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Mirrors the move-up button; the last row cannot move lower.
    				if (pos==DatosCompartidos.getIncidencias().size()-1) return;
    				Collections.swap(DatosCompartidos.getIncidencias(), pos, pos+1);
                    String id1=DatosCompartidos.getIncidencias().get(pos).getEtiqueta();
                    String id2=DatosCompartidos.getIncidencias().get(pos+1).getEtiqueta();
                    IntercambiarNordenBD(id1, id2);
    				adaptadoretiquetas.notifyDataSetChanged();	    
               }
            });
            
            ImageButton d = (ImageButton) item.findViewById(R.id.ButtonBorrar);
            d.setOnClickListener(new View.OnClickListener() {
                @Override
               public void onClick(View v) {
					boolean existeenpatron;
                   // A label counted in dias_turno_orig or cambiosturno cannot be deleted. Only
                   // when both counts are "0" is the cycle pattern checked, and only if that also
                   // fails to find the label is confirmation asked.
                   String temp1= FuncGeneBD.runSelect(DatosCompartidos.db, "select count(*) from dias_turno_orig where etiqueta='"+lblEtiqStr+"'");
                   String temp2= FuncGeneBD.runSelect(DatosCompartidos.db, "select count(*) from cambiosturno where etiqueta='"+lblEtiqStr+"'");
                   if((!temp1.equals("0")) || (!temp2.equals("0")))
                       FuncGeneBD.ponerMensaje(MantEtiquetasAct.this, getString(R.string.mantetiq_msg_etiqusada));
					else {
					   existeenpatron = existeEtiquetaEnPatron(lblEtiqStr);
					   if(existeenpatron)
                           FuncGeneBD.ponerMensaje(MantEtiquetasAct.this, getString(R.string.mantetiq_msg_etiqusadaenpatron));
					   else
                           pedirConfirmacionBorrado(lblEtiqStr,pos);
				   }
               }
            });
            
            return(item);
        }
    }

	/**
	 * On confirm, removes the label from the database, from the shared list at posicion and from
	 * hm_incidencias, so all three stay consistent. posicion must still index this label in the
	 * list.
	 */
	private void pedirConfirmacionBorrado(final String etiq, final int posicion) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MantEtiquetasAct.this);
		builder.setTitle(getString(R.string.confirmacion));
		builder.setMessage(getString(R.string.mantetiq_msg_confirborrar,etiq));
		builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FuncGeneBD.runUpDelIns(DatosCompartidos.db, "delete from etiquetas where idetiqueta='"+etiq+"'");
				DatosCompartidos.getIncidencias().remove(posicion);
				DatosCompartidos.hm_incidencias.remove(etiq);
				adaptadoretiquetas.notifyDataSetChanged();
				dialog.cancel();
			}
		});
		builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}
//Retorna true si existe la etiqueta en el patron
	public boolean existeEtiquetaEnPatron(final String etiq) {
		// Scans every week of the current shift's cycle, ordered by nsemana. turnos_semana holds
		// the week's labels separated by single spaces, and a label matches only as a whole token,
		// so "N" does not match "N2".
		Cursor cin = DatosCompartidos.db.rawQuery("select nsemana,turnos_semana from ciclos where idturno="+DatosCompartidos.idturno+" order by nsemana", null);
		String[] temp2;
		boolean existeenpatron=false;
		if (cin.moveToFirst()){ // Este bucle recorre todas las semanas del ciclo del turno
			do {
				temp2 = cin.getString(cin.getColumnIndexOrThrow("turnos_semana")).split(" ");
				if(temp2.length==0) continue;
				for (int i = 0; i < temp2.length; i++) {
					if(temp2[i].equals(etiq)) {
						existeenpatron=true;
					}
				}
			} while(cin.moveToNext());
		}
		cin.close();
		return existeenpatron;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The toolbar's up arrow goes through onBackPressed, so the modificado result is returned
		// the same way as with the back key.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
