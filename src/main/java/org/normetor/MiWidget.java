/*
 * Home-screen widget showing a 14-day grid that starts on the first day of the current week. Each
 * cell shows a weekday letter, the day of the month and a shift label, with colors and backgrounds
 * marking shift changes, holidays, notes and today. updateAppWidget opens its own connection and
 * fills the static Casillas array through four loaders in a fixed order. leeTurnofromDBLocal comes
 * first because it creates the cells and their defaults, and the later loaders only overwrite
 * labels or raise flags. The loaders share the static db, idturno and Casillas, so they depend on
 * updateAppWidget having set them. onEnabled and onDisabled add and remove a 24-hour alarm, and a
 * system time change redraws every instance.
 */
package org.normetor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.normetor.objetos.Casilla;

/**
 * Implementation of App Widget functionality.
 */
public class MiWidget extends AppWidgetProvider {
	
	private Intent intent;
	private PendingIntent service = null;
	/**
	 * Monday-first abbreviations, replaced from resources on each update; the label code indexes
	 * it by day offset from the week start.
	 */
	static String[] dias_semana= {"L","M","X","J","V","S","D"};	
	/**
	 * Number of cells shown; it sizes Casillas and the loops, and the layout needs ids numbered 1
	 * to maxDias for each per-day view.
	 */
	static int maxDias=14;
	/**
	 * Casillas[i] is the day iniFecha + i, so index 0 is the first day of the current week.
	 */
	static Casilla[] Casillas= new Casilla[maxDias];
	
	static String idturno;
	/**
	 * Read from the "firstday" preference; the default "2" equals Calendar.MONDAY.
	 */
	static int firstdayofweek;
	private static TurnosSQLiteHelper usdbh;
	/**
	 * Opened in updateAppWidget, read by the four loaders, and closed before the views are built.
	 */
	private static SQLiteDatabase db;
	
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {            
        	// Each instance is rebuilt completely, including a fresh read of the database.
        	updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId) {
    		    	    	    
		dias_semana=context.getResources().getStringArray(R.array.diassemanaAbrev);
				
		// Setup a connection with database (DB)
		usdbh = new TurnosSQLiteHelper(context,"dbturnos.sqlite",null,5);	 		 
        db = 	usdbh.getReadableDatabase();
			
		idturno="1";//# turno inicial
		  		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	    // The preference is stored as a string, so it is parsed here; a non-numeric value would
	    // throw.
	    firstdayofweek= Integer.parseInt(settings.getString("firstday", "2"));		    
	    		
		Date iniFecha= FuncGeneBD.GetFirstDayOfWeek(new Date(),firstdayofweek);//Primer dia de la semana actual
		// The range is inclusive: iniFecha plus 13 days covers this week and the next.
		Date finFecha=FuncGeneBD.DateAdd(iniFecha, maxDias-1);//Ultimo dia a mostrar
		
		// Order matters: this call recreates every cell, so running it after the others would
		// erase their labels and flags.
		leeTurnofromDBLocal(iniFecha,finFecha);//Turno de los dias a mostrar
		
		leeCambiosTurnofromDBLocal(iniFecha,finFecha);//Otros cambios si tiene
		
		leerFestivosfromDB(iniFecha,finFecha);//Festivos si tiene		
		leerFechasConNotasfromDB(iniFecha,finFecha);//Notas si tiene
			
		// Everything the drawing loop needs is now in Casillas, so the connection can close first.
		db.close();
		
		appWidgetManager.getAppWidgetIds(new ComponentName(context,MiWidget.class));
		    	    	
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.miwidget);
        // The title view is looked up by name at runtime, and the text depends on whether the
        // package is the pro package.
        int idtv_nombrewidget=context.getResources().getIdentifier("tv_nombrewidget","id",context.getPackageName()); 
        if (context.getPackageName().equals(DatosCompartidos.nombrePaquetePro))
          views.setTextViewText(idtv_nombrewidget, context.getString(R.string.app_name));
		else views.setTextViewText(idtv_nombrewidget, context.getString(R.string.app_namefree));
        
        Date fechaInt=iniFecha;
        int idDia,idDiaSem,idDiaMes,idNotaDia;
        
        // d runs from 1 so it matches the resource names Dia_1 to Dia_14, while Casillas uses d-1.
        for (int d=1;d<=maxDias;d++)
        {
        	idDia=context.getResources().getIdentifier("Dia_"+d,"id",context.getPackageName());
        	idDiaSem=context.getResources().getIdentifier("DiaSem"+d,"id",context.getPackageName());
         	idDiaMes=context.getResources().getIdentifier("DiaMes"+d,"id",context.getPackageName());  
         	idNotaDia=context.getResources().getIdentifier("NotaDia"+d,"id",context.getPackageName());
         	            	                 		
     		FuncGeneBD.DiaSemana(fechaInt);	
    		
     		//Obtener Dias semana	
     		if (firstdayofweek==Calendar.MONDAY) views.setTextViewText(idDiaSem, String.valueOf(dias_semana[(d-1)%7]));
     		else views.setTextViewText(idDiaSem, String.valueOf(dias_semana[(d+5)%7]));
     		//fin ObtenerDias Semana
     		
     		//Notas (texto diferente color) 
  		    if (Casillas[d-1].isConNotas())  views.setInt(idNotaDia,"setTextColor", 0xffffff00);
   	 		else views.setInt(idNotaDia,"setTextColor", 0x00000000);
      		//Fin Notas
                      		
	    	views.setTextViewText(idDiaMes, String.valueOf(FuncGeneBD.GetDay(fechaInt)));                  
	    	views.setTextViewText(idDia, Casillas[d-1].getEtiq()); 
	    	// Days whose label came from cambiosturno are drawn in a different color from plain
	    	// shift days.
	    	if (Casillas[d-1].isEsCambioTurno()) views.setInt(idDia,"setTextColor", 0xffff0000);//cambio turno el mismo dia
			else views.setInt(idDia,"setTextColor", 0xff000000);
			
			int idLL_diaWidget1=context.getResources().getIdentifier("ll_dia"+d,"id",context.getPackageName());  		
			// Today is found by comparing formatted dates; it gets the "hoy" background variants,
			// with the holiday version if the cell is a Sunday or in festivos.
			if (FuncGeneBD.DatetoStr("yyyy-MM-dd",fechaInt).equals(FuncGeneBD.DatetoStr("yyyy-MM-dd", new Date())))
	  		{
	  				if (Casillas[d-1].isEsFestivo())	views.setInt(idLL_diaWidget1,"setBackgroundResource",R.drawable.fondofestivo_hoy2);
	  				else views.setInt(idLL_diaWidget1,"setBackgroundResource",R.drawable.fondo_dianormal_hoy2);
	  		}
			else
	  		{
	  				if (Casillas[d-1].isEsFestivo())	views.setInt(idLL_diaWidget1,"setBackgroundResource",R.drawable.fondofestivo2);
	  				else views.setInt(idLL_diaWidget1,"setBackgroundResource",R.drawable.fondo_dianormal2);
	  		}
		    	             		              
        	fechaInt=FuncGeneBD.DateAdd(fechaInt, 1);                	        		        	
        }
		 		   		   
		// A MAIN/LAUNCHER intent, so a tap opens the app the way the launcher icon does;
		// FLAG_UPDATE_CURRENT reuses request code 0 across updates.
		Intent intent = new Intent(context,LoaderAct.class);
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		views.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        
        appWidgetManager.updateAppWidget(appWidgetId, views);
        
    }
    
    @Override
    public void onEnabled(Context context) {
    	    System.out.println("pasa onEnabled");	    	    
        // Runs when the first instance of the widget is added, so the repeating daily alarm exists
        // only while a widget is on screen.
        FuncGeneBD.crearAlarmacada24horas_v2(context);	    	    		
    		super.onEnabled(context);
    }
    
    @Override
	public void onDisabled(Context context) {
	    // Runs when the last instance is removed and removes the alarm created in onEnabled.
	    FuncGeneBD.borrarAlarmacada24horas_v2( context);	    
		super.onDisabled(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		final String action = intent.getAction();
		// A clock change can move "today" and the week start, so every instance is redrawn at
		// once; super.onReceive still handles the standard widget broadcasts afterwards.
		if (action.equalsIgnoreCase(Intent.ACTION_TIME_CHANGED))
		{
			AppWidgetManager gm=AppWidgetManager.getInstance(context);
			ComponentName cn= new ComponentName(context.getPackageName(),MiWidget.class.getName());
			int[] ids=gm.getAppWidgetIds(cn);
	        onUpdate(context,gm,ids);						
		}		
		super.onReceive(context, intent);
	}
    
    //Recibir Turno
  public static void leeTurnofromDBLocal(Date iniFecha, Date FinFecha) {  	
	  
	  // New Casilla objects on each update, so the notes flag and other state from the previous
	  // drawing never carry over.
	  for (int i=0; i<maxDias;i++)
		    {      	
			   Casillas[i]=new Casilla(" ");      	
		    }
	   
	   GregorianCalendar Gini_fecha = new GregorianCalendar();
	   Gini_fecha.setTime(iniFecha);
	   
	   Date fechaInt=iniFecha;		   
	   for (int p=0; p<maxDias;p++)
	   {
		     Casillas[p].setEtiq(" ");
		     Casillas[p].setEsCambioTurno(false);
		     Casillas[p].setFecha(fechaInt);
		     
		     // Sundays start out as holidays; festivos rows can only add more.
		     if (FuncGeneBD.DiaSemana(fechaInt) == Calendar.SUNDAY) Casillas[p].setEsFestivo(true);
		     else  Casillas[p].setEsFestivo(false);
		     
		     fechaInt=FuncGeneBD.DateAdd(fechaInt,1);
	   }
	     	      
		try {						
					
			// The between bounds are inclusive yyyy-MM-dd strings, matching only the 14 displayed
			// dates for this turno.
			Cursor c = db.rawQuery("select iddia,fecha,etiqueta from dias_turno_orig  where idturno="+idturno+
					" and fecha between '"+FuncGeneBD.DatetoStr("yyyy-MM-dd", iniFecha)+"' and '"+FuncGeneBD.DatetoStr("yyyy-MM-dd", FinFecha)+"'", null);
	        
			//Nos aseguramos de que existe al menos un registro
			if (c.moveToFirst()) {
					     
				do {
					
					Integer iid = c.getInt(c.getColumnIndexOrThrow("iddia"));										
					String fecha = c.getString(c.getColumnIndexOrThrow("fecha"));										
					String etiqueta =  c.getString(c.getColumnIndexOrThrow("etiqueta"));										
					
					GregorianCalendar Gfecha = new GregorianCalendar();
					 Gfecha.setTime(FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha));	
		    		
		    		// The day offset from the first day picks the cell, e.g. a row dated iniFecha
		    		// + 3 fills Casillas[3]. An index outside the array throws, and the catch then
		    		// stops reading the remaining rows.
		    		int pos=FuncGeneBD.restaFechas(Gfecha,Gini_fecha);

					Casillas[pos].setEtiq(etiqueta);
							 				
				}while (c.moveToNext());
			
			}
			c.close();	
	    	}catch (Exception e){Log.i("Error",e.getMessage());}	    
 }
 //Fin Recibir Turno
 
 // Reemplazo en Casillas la etiqueta de los dias con cambios de turno
  public static void leeCambiosTurnofromDBLocal(Date iniFecha, Date FinFecha) {		
			
	  	  	
	  GregorianCalendar Gini_fecha = new GregorianCalendar();
	  Gini_fecha.setTime(iniFecha);
	  				
		try {						

			// Ordered by change time, so when one day has several changes the last one written to
			// the cell is the latest.
			Cursor c = db.rawQuery("select idcambio,fecha,etiqueta,fechahoracambio from cambiosturno where idturno="+
		  idturno+" and fecha between  '" +FuncGeneBD.DatetoStr("yyyy-MM-dd", iniFecha)+"' and '"+
		  FuncGeneBD.DatetoStr("yyyy-MM-dd", FinFecha)+"'"+" order by fechahoracambio",null);
	  		  
			       //Nos aseguramos de que existe al menos un registro
		if (c.moveToFirst()) {
					     
			do {											
				String fecha = c.getString(c.getColumnIndexOrThrow("fecha"));										
				String etiqueta =  c.getString(c.getColumnIndexOrThrow("etiqueta"));
				
				GregorianCalendar Gfecha = new GregorianCalendar();
				 Gfecha.setTime(FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha));	
	    		
	    		int pos=FuncGeneBD.restaFechas(Gfecha,Gini_fecha);
               
				Casillas[pos].setEtiq(etiqueta);//sobreescribo pos  
				Casillas[pos].setEsCambioTurno(true);				
												 				
			}while (c.moveToNext());
			
		}
		c.close();	
	    }catch (Exception e){Log.i("Error",e.getMessage());}											    	
}
  
   //Festivos
	  public static void leerFestivosfromDB(Date iniFecha, Date FinFecha) {
	  GregorianCalendar Gini_fecha = new GregorianCalendar();
	  Gini_fecha.setTime(iniFecha);
	  				
		try {						
					
			// No idturno filter here; a listed date only sets the holiday flag and never clears a
			// Sunday set earlier.
			Cursor c = db.rawQuery("select fecha from festivos where fecha between '"+FuncGeneBD.DatetoStr("yyyy-MM-dd", iniFecha)
		    		+"' and '"+FuncGeneBD.DatetoStr("yyyy-MM-dd", FinFecha)+"'", null);
			        //Nos aseguramos de que existe al menos un registro
			if (c.moveToFirst()) {
					     
				do {											
					String fecha = c.getString(c.getColumnIndexOrThrow("fecha"));										
					
					GregorianCalendar Gfecha = new GregorianCalendar();
					 Gfecha.setTime(FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha));	
		    		
		    		int pos=FuncGeneBD.restaFechas(Gfecha,Gini_fecha);
					
					Casillas[pos].setEsFestivo(true);	
																 				
				}while (c.moveToNext());
				
			}
			c.close();	
		}catch (Exception e){Log.i("Error",e.getMessage());}											    			
	  }
	  //fin Festivos
	  
	//Notas
	  public static void leerFechasConNotasfromDB(Date iniFecha, Date FinFecha) {
	  GregorianCalendar Gini_fecha = new GregorianCalendar();
	  Gini_fecha.setTime(iniFecha);
	  				
		try {		
					
        	// distinct yields each date once; a day with several notes only needs the single flag.
        	Cursor c = db.rawQuery("select distinct fecha from notas where fecha between '"+FuncGeneBD.DatetoStr("yyyy-MM-dd", iniFecha)+"'"+
		" and '"+FuncGeneBD.DatetoStr("yyyy-MM-dd", FinFecha)+"'", null);				 
        	
			if (c.moveToFirst()) {
					     
				do {											
					String fecha = c.getString(c.getColumnIndexOrThrow("fecha"));										
										
					GregorianCalendar Gfecha = new GregorianCalendar();
					 Gfecha.setTime(FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha));	
		    		
		    		int pos=FuncGeneBD.restaFechas(Gfecha,Gini_fecha);
					
					Casillas[pos].setConNotas(true);	
																 				
				}while (c.moveToNext());
				
			}
			c.close();	
		}catch (Exception e){System.out.println(e.getMessage());}											    			
	  }
	  //fin Notas
	  
}
