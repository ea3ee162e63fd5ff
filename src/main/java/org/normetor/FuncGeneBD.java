/*
 * Static helpers for an Android app, with no fields, so each call works only on its arguments,
 * system services and files. They schedule and cancel alarms through AlarmManager, run raw SQL on
 * a SQLiteDatabase, do date arithmetic with Calendar and SimpleDateFormat in the device's default
 * time zone and locale, and show dialogs and notifications. They also copy the database file to
 * and from the Downloads folder. Each scheduling method has a cancelling partner that rebuilds a
 * matching PendingIntent, with the same receiver class and request code, because AlarmManager
 * finds an alarm only by that match. runUpDelInsSinCommit runs inside a transaction that the
 * caller opens and ends.
 */
package org.normetor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Random;

public class FuncGeneBD {



	/**
	 * Sets a one-shot alarm for MyAlarmReceiver that fires a chosen number of days, hours and
	 * minutes before a shift that starts on sdia (written as yyyy-MM-dd) at hora:minuto. The
	 * receiver gets the built message in the TITLE extra. Calling it again with the same
	 * idnotificacion replaces the earlier alarm, and quitarAlarma with that id removes it.
	 */
	public static void ponerAlarma (int idnotificacion,String sdia, int hora, int minuto,int dias,
									int hours, int minutes, String asunto, Context context)
	{
		//obtenemos el formato de fecha
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The user's chosen date pattern, used only to show the day inside the message text.
		String dateFormat = prefs.getString("formatdate", "");

		Calendar c1 = Calendar.getInstance();

		// The message is the trimmed subject, a new line, a localized label and the shift day and
		// time. Hours and minutes are zero-padded, so 8 and 5 show as 08:05.
		asunto = asunto.trim() +"\n" + context.getString(R.string.cambioturno_dia) + FuncGeneBD.DatetoStr(dateFormat,FuncGeneBD.StrtoDate("yyyy-MM-dd", sdia)) + " - "+
				String.format("%02d", hora) + ":" +  String.format("%02d", minuto);

		// clear() before setTime is followed by setting the year, month and day again with the
		// shift's own hour and minute. This leaves a calendar at that exact local time with zero
		// seconds.
		c1.clear();
		c1.setTime(FuncGeneBD.StrtoDate("yyyy-MM-dd",sdia));  //asignamos el dia, después se reestablece la hora y los minutos y se resta los x días/hors/minutos que se desee para notificar
		c1.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH), hora, minuto);

		int segundos;
		segundos = 60 * minutes;
		// The lead time is turned into one negative number of seconds. For a shift at 08:30 with
		// dias=1, hours=2 and minutes=15 this is -(86400 + 7200 + 900) = -94500, so c1 moves to
		// 06:15 on the previous day.
		segundos = (86400 * dias + 3600  * hours + segundos) * -1;
		c1.add(Calendar.SECOND, segundos);

		// Copies the computed year, month, day, hour and minute onto a calendar made from the
		// current time, with the seconds set to zero.
		Calendar calendarFinal = Calendar.getInstance();
		calendarFinal.set(Calendar.MONTH, c1.get(Calendar.MONTH));
		calendarFinal.set(Calendar.YEAR, c1.get(Calendar.YEAR));
		calendarFinal.set(Calendar.DAY_OF_MONTH, c1.get(Calendar.DAY_OF_MONTH));
		calendarFinal.set(Calendar.HOUR_OF_DAY, c1.get(Calendar.HOUR_OF_DAY));
		calendarFinal.set(Calendar.MINUTE, c1.get(Calendar.MINUTE));
		calendarFinal.set(Calendar.SECOND, 0);

		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent( context, MyAlarmReceiver.class);
		intent.putExtra("TITLE", asunto);
		// The same flags must be used wherever this PendingIntent is looked up again.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
		// idnotificacion is the request code. With FLAG_UPDATE_CURRENT, a second call with the
		// same id reuses the PendingIntent and swaps in the new TITLE extra, so AlarmManager
		// replaces the earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast( context, idnotificacion,
				intent,flags);

		// RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device when it fires.
		am.set(AlarmManager.RTC_WAKEUP, calendarFinal.getTimeInMillis(), pendingIntent);
	}

	/**
	 * Cancels the alarm set by ponerAlarma with the same idnotificacion. Extras take no part in
	 * PendingIntent matching, so an intent without TITLE still finds it, as long as the receiver
	 * class and request code are the same.
	 */
	public static void quitarAlarma(int idnotificacion,Context context)
	{
		Intent intent = new Intent( context, MyAlarmReceiver.class);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
		PendingIntent pendingIntent = PendingIntent.getBroadcast( context, idnotificacion, intent,flags);
		AlarmManager am=(AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	/**
	 * Sets a repeating alarm for MyAlarmReceiver24h every 86,400,000 ms (24*60*60*1000). The first
	 * trigger is 00:00:01 today, a time already past, so AlarmManager delivers it straight away
	 * and then once a day.
	 */
	public static void crearAlarmacada24horas(Context context)
	{
		System.out.println("Crea alarma cada 24 h");
		Calendar calendario = Calendar.getInstance();
		calendario.setTimeInMillis(System.currentTimeMillis());
		calendario.set(Calendar.HOUR_OF_DAY, 0);
		calendario.set(Calendar.MINUTE, 0);
		calendario.set(Calendar.SECOND, 1);

		Intent intent = new Intent(context, MyAlarmReceiver24h.class);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
		// Request code 0 together with MyAlarmReceiver24h is the key that borrarAlarmacada24horas
		// rebuilds to cancel this alarm. Calling this again replaces the alarm instead of doubling
		// it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,  calendario.getTimeInMillis(), 24*60*60*1000, pendingIntent);
	}

	/**
	 * Cancels the daily alarm from crearAlarmacada24horas by building the same receiver intent and
	 * request code 0.
	 */
	public static void borrarAlarmacada24horas(Context context)
	{
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
		Intent intent = new Intent(context, MyAlarmReceiver24h.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Use this method to schedule diary update
	 */
	public static void crearAlarmacada24horas_v2(Context context) {
        // All of the daily scheduling is left to WidgetScheduler. The matching cancel is
        // borrarAlarmacada24horas_v2.
        WidgetScheduler.scheduleDailyUpdate(context);
	}

	public static void borrarAlarmacada24horas_v2(Context context) {
        WidgetScheduler.cancelUpdate(context);
	}

	/**
	 * Sends an explicit broadcast to MyReceiverUpdateWidget. Any refresh of the widgets happens in
	 * that receiver.
	 */
	public static void actualizarWidget (Context context) {
		//lanzamos aquí el broadcast para actualizar los widgets
		Intent intent = new Intent(context, MyReceiverUpdateWidget.class);
		context.sendBroadcast(intent);
	}

	/**
	 * Converts a color integer to RGB hex string.
	 *
	 * @param colorInt a color integer that is filled ignoring the alpha channel
	 * @return hex string representing the RGB channels of the input color.
	 */
	public static String convertIntToRGB( int colorInt ) {
		// The mask drops the alpha byte and %06X pads to six upper-case digits, so 0xFF336699
		// gives "336699" and 0x000000FF gives "0000FF".
		return String.format("%06X", 0xFFFFFF & colorInt);
	}

	/**
	 * Converts an RGB hex string to a color integer where the 8 MSB of the 32 bits are filled with
	 * 0xFF
	 *
	 * @param colorHexRGB: RGB hex digit string, six characters long, left zero padded if necessary.
	 * No preceding hex notation symbol is used.
	 * @return color integer representation of the input color
	 */
	public static int convertRGBToInt( String colorHexRGB ) {
		// Color.parseColor throws IllegalArgumentException for text it cannot read, so the input
		// must be exactly the six hex digits and nothing else.
		return Color.parseColor("#" + colorHexRGB);
	}

	/**
	 * Returns false on any error, including a missing table, because the exception is caught. The
	 * LIMIT 0 query reads only the column names. The cursor is closed on leaving the try.
	 */
	public static boolean existsColumnInTable(SQLiteDatabase db, String inTable, String columnToCheck) {
		boolean returnValue;
		// Query no rows, only the columns
		try (Cursor mCursor = db.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null)) {
			// getColumnIndexOrThrow throws IllegalArgumentException for a missing column, and the
			// catch below turns that into false.
			int colIndexA = mCursor.getColumnIndexOrThrow(columnToCheck);
			returnValue = colIndexA != -1;
		} catch (Exception Exp) {
			// Something went wrong. Missing the database? The table?
			System.out.println("When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Returns the first column of the first row as text, or null when the query gives no rows.
	 * Because " limit 1" is added to the end, sql must not carry its own LIMIT clause or a
	 * trailing semicolon.
	 */
	public static String runSelect(SQLiteDatabase db, String sql) {

		Cursor cursor = db.rawQuery(sql+" limit 1", null);  //introducimos un límite por si existieran más de un registro
		String idreturned = null;
		if (cursor.moveToFirst()) { //si hay algún registro
			idreturned = cursor.getString(0);
		}
		cursor.close();
		return idreturned;
	}

	/**
	 * Maps each column name of the first row to its value as text, and returns an empty map when
	 * there is no row. If two columns have the same name, the later one overwrites the earlier
	 * one.
	 */
	public static HashMap runSelectMultipleColumns(SQLiteDatabase db, String sql) {

		HashMap resultSet = new HashMap();
		Cursor cursor = db.rawQuery(sql+" limit 1", null);  //introducimos un límite por si existieran más de un registro
		if (cursor.moveToFirst()) { //si hay algún registro
			for (int i = 0; i < cursor.getColumnCount(); i++){
				resultSet.put(cursor.getColumnName(i), cursor.getString(i));
			}
		}
		cursor.close();
		return resultSet;
	}

	public static boolean runUpDelIns (SQLiteDatabase db, String sql) {
		/*
		 *  Retorna true cuando se completa el proceso
		 *  Debe realizarse comit y cierre de transacción. Se introduce uno nuevo con una nueva transacción
		 */
		boolean devuelve=false;
		try {
			// The transaction is committed only if setTransactionSuccessful is reached before
			// endTransaction in the finally block. An exception skips it, so the work is rolled
			// back and false is returned.
			db.beginTransaction();
			Cursor cursor = db.rawQuery(sql, null);
			// rawQuery only prepares the statement. Stepping the cursor with moveToFirst is what
			// runs an UPDATE, DELETE or INSERT.
			if (cursor.moveToFirst()) {
				return true;
			}
			cursor.close();
			db.setTransactionSuccessful();
			devuelve=true;
		} catch (Exception e)
		{
			devuelve=false;
		}
		finally {
			db.endTransaction();
		}
		return devuelve;
	}

	/**
	 * The caller must have called beginTransaction, and later setTransactionSuccessful and
	 * endTransaction, for the change to be kept. Returns false only when an exception is thrown.
	 */
	public static boolean runUpDelInsSinCommit (SQLiteDatabase db, String sql) {
		/*
		  No Realiza un commit, es necesario realizar posteriormente y cerrar la llamada la transacción llamando a endTransaction
		 */
		try {
			Cursor cursor = db.rawQuery(sql, null);
			// As in runUpDelIns, moveToFirst steps the cursor, and that is what runs the
			// statement.
			if (cursor.moveToFirst()) {
				return true;
			}
			cursor.close();
			return true;
		} catch (Exception e)
		{
			return false;
		}
	}

	public static boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
		/*
		 Función que sirve para saber si existe un campo dentro de una tabla
		 */
		boolean isExist = false;
		Cursor res = db.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
		if ( res.getCount() > 0 ) {
			res.moveToFirst();
			do {
				String currentColumn = res.getString(res.getColumnIndexOrThrow("name"));
				if (fieldName.equals(currentColumn)) {
					isExist = true;
				}
			} while ( res.moveToNext() );
		}
		res.close();
		return isExist;
	}

	public static float Redondeo(float numero){
		// Math.round on a float returns an int, which is cast to float before dividing, so the
		// division keeps its decimals. For example 3.14159 becomes 314.159, rounds to 314 and
		// gives 3.14.
		return (float) Math.round(numero*100)/100;
	}
	public static float Redondeo(double numero){
		// Same two-decimal rounding, but Math.round on a double returns a long, which is cast to
		// float.
		return (float) Math.round(numero*100)/100;
	}


	/**
	 * Truncates toward zero rather than rounding, for example (3.789, 2) -> "3.78", (1.15, 2) ->
	 * "1.15" and (-3.789, 0) -> "-3". The decimal digits are cut from the number as Double.toString
	 * writes it, and the result comes from Double.toString, so (3.5, 2) gives "3.5".
	 */
	public static String Redondeo (double numero, int decimales)
	{
		String resultado = null;
		if (decimales==0)
		{
			// With no decimals the cast to int cuts off the fraction, so 7.9 gives "7".
			resultado = String.valueOf((int)numero);
		}
		else
		{
			resultado = String.valueOf(BigDecimal.valueOf(numero).setScale(decimales, RoundingMode.DOWN).doubleValue());
		}
		return resultado;
	}

	/**
	 * Builds a string of cantidad characters, each drawn from a 36-character alphabet of digits
	 * 0-9 followed by a-z. For cantidad 4 the result looks like "a7k0". A length below 1 throws
	 * IllegalArgumentException.
	 */
	public static String GenerateRandomString(int cantidad)
	{
	   char[] chars = new char[36];
	   for (int i = 0; i < 10; i++) 
	     chars[i] = (char)('0' + i);
	   for (int i = 10; i < 36; i++) 
	     chars[i] = (char)('a' + i - 10);  
	    Random random = new Random();
	   if (cantidad < 1) throw new IllegalArgumentException("length < 1: " + cantidad);
	    char[] buff = new char[cantidad];
	    for (int i = 0; i < cantidad; i++) {
	     buff[i] = chars[random.nextInt(chars.length)];
	    }
	    return new String(buff);	    
	}

	/**
	 * Returns null when fecha cannot be parsed with formato, and only prints the error, so callers
	 * must check for null. A text that fails to parse still gives null.
	 */
	public static  Date StrtoDate(String formato, String fecha)
	{
		Date date=null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(formato);
		try
		{
			date = dateFormat.parse(fecha);
		}catch (Exception e)
		{
			System.out.println(e.getMessage());
		}	
		return date;  
	}
	
	/**
	 * Returns an empty string on any formatting exception, such as a null date.
	 */
	public static String DatetoStr(String formato, Date fecha)
	{
		String sfecha="";
		DateFormat formatter;
		formatter = new SimpleDateFormat(formato);
		try
		{
			sfecha = formatter.format(fecha);
			
		}catch (Exception e)
		{
			System.out.println(e.getMessage());
		}	
		return sfecha;
	}
	
	/**
	 * mes is 1-based and is turned into Calendar's 0-based month. Setting the day to 1 keeps
	 * today's day number from pushing into the next month. For mes=2 in a leap year the result is
	 * 29.
	 */
	public static int UltimoDia(int mes,int year)
	{
	  //recibe el mes, 1 enero, 2 febrero, etc.
		Calendar c = Calendar.getInstance();
		c.set(year,mes-1,1); //pasa a mes - 1 por el valor de los meses en Calendar que comienzan en 0.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH); 
	}
	
	/**
	 * Gives the same result as UltimoDia: the number of days in month mes, counted from 1, of the
	 * given year.
	 */
	public static int UltimoDiaMes(int mes,int year)
	{
		Calendar c = Calendar.getInstance();
		c.set(year,mes-1,1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);  
	}
	
	public static int DiaSemana(Date fecha)
	{
		//1 domingo, 2 lunes, 3 martes, 4 miercoles, 5 jueves, 6 viernes, 7 sábado
		Calendar calendar = Calendar.getInstance();
		// setFirstDayOfWeek does not change DAY_OF_WEEK values, which are always Calendar's fixed
		// 1 (Sunday) to 7 (Saturday).
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.setTime(fecha);
		return calendar.get(Calendar.DAY_OF_WEEK);  
	}
	
	/**
	 * Returns midnight of the weekday diasemana (1 Sunday to 7 Saturday) inside week numerosemana
	 * of year. After clear() only these three fields are set, so Calendar works out the day from
	 * them with Sunday as the first day of the week.
	 */
	public static Date GetFirstDayOfWeek(int numerosemana,int year,int diasemana)
	{ 
	   //la semana comienza en domingo
	   Calendar calendar = Calendar.getInstance();
	   calendar.clear();
	   calendar.setFirstDayOfWeek(Calendar.SUNDAY);	  
	   calendar.set(Calendar.DAY_OF_WEEK,diasemana);
	   calendar.set(Calendar.WEEK_OF_YEAR, numerosemana);
	   calendar.set(Calendar.YEAR, year);
	   Date nfecha = calendar.getTime();
	   return nfecha;
	}
	
	/**
	 * Steps back one day at a time until the weekday equals diasemana, which must be 1 to 7. If
	 * fecha already falls on that weekday it comes back unchanged. At most six steps are taken,
	 * and the time of day from fecha is kept.
	 */
	public static Date GetFirstDayOfWeek (Date fecha,int diasemana)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);	  
		calendar.setTime(fecha);
		while (calendar.get(Calendar.DAY_OF_WEEK)!=diasemana )
		{
			calendar.setTime(DateAdd(calendar.getTime(),-1));
		}       
		Date nfecha = calendar.getTime();
		return nfecha;
	}
	
	public static Calendar substractSeconds(Calendar fecha,int seconds)
	{
		// Changes the Calendar that is passed in and returns that same object, not a copy.
		fecha.add(Calendar.SECOND, seconds * -1);
		return fecha;	
	}
	
	public static Date DateAdd(Date fecha,int days)
	{
		Calendar fechacal = Calendar.getInstance();
		fechacal.setTime(fecha);
		// Calendar.add carries over into the month and year, so adding 3 days to the 30th of a
		// 31-day month gives the 2nd of the next month.
		fechacal.add(Calendar.DATE, days);
		return fechacal.getTime();
	}
    
	public static Date  AddMonts(Date fecha,int months)
	{
		Calendar fechacal = Calendar.getInstance();
		fechacal.setTime(fecha);
		// When the target month is shorter, the day is cut to its last day. For example, the 31st
		// plus one month lands on the last day of a 30-day month.
		fechacal.add(Calendar.MONTH, months);
		return fechacal.getTime();	
	}
    
	public static Date  AddWeeks(Date fecha,int weeks)
	{
		Calendar fechacal = Calendar.getInstance();
		fechacal.setTime(fecha);
		fechacal.add(Calendar.WEEK_OF_YEAR, weeks);
		return fechacal.getTime();	
	}
	
	/**
	 * Only WEEK_OF_YEAR and YEAR are set, so the weekday falls back to the locale's first day of
	 * the week. The date returned can fall in the last days of the previous year.
	 */
	public static Date GetPrimeraSemanaAnyo (int anyo)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.WEEK_OF_YEAR, 1);
		calendar.set(Calendar.YEAR, anyo);
		Date nfecha = calendar.getTime();
		return nfecha;
	}

	public static int GetMes(Date fecha)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(fecha);
		// Calendar months are 0-based, so 1 is added to give 1 for January up to 12 for December.
		return (c.get(Calendar.MONTH)+1);
	}
	
	public static int GetYear(Date fecha)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(fecha);
		return c.get(Calendar.YEAR);
	}
	
	public static int GetDay(Date fecha)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(fecha);
		return c.get(Calendar.DAY_OF_MONTH);
	}
	
	public static int GetNSemana (Date fecha)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(fecha);
		// Week numbering depends on the device locale's first day of the week and the minimum days
		// it needs in week one.
		return c.get(Calendar.WEEK_OF_YEAR);
	}
	
	
	public static Date CreaFecha (int dia,int mes,int anyo)
	{
		// Builds a text such as "5/3/2024" from the numbers and parses it with dd/MM/yyyy, which
		// also accepts one-digit fields. The parser is lenient, so day 31 in a 30-day month moves
		// into the next month. Returns null when parsing fails.
		return FuncGeneBD.StrtoDate("dd/MM/yyyy", String.valueOf(dia) + "/"  + String.valueOf(mes) + "/" + String.valueOf(anyo));
	}
	
	public static String TimetoStr(Date fecha)
	{
		String sfecha="";
		DateFormat formatter;
		// HH gives 24-hour time, so 3 PM shows as "15:00". The result is an empty string on
		// failure.
		formatter = new SimpleDateFormat("HH:mm");
		try
		{
			sfecha = formatter.format(fecha);
			
		}catch (Exception e)
		{
			System.out.println(e.getMessage());
		}	
		return sfecha;
		
	}

	/**
	 * Returns fecha1 - fecha2 in days. Across years, every year between them counts with its own
	 * length. Example: fecha2 = 2023-12-31 (day 365) and fecha1 = 2024-01-01 (day 1) give 365 +
	 * (1 - 365) = 1.
	 */
	public static int restaFechas(GregorianCalendar fecha1,GregorianCalendar fecha2)
	{
	   if(fecha2.get(Calendar.YEAR) == fecha1.get(Calendar.YEAR))
	     return fecha1.get(Calendar.DAY_OF_YEAR) - fecha2.get(Calendar.DAY_OF_YEAR);
	   /*
	    * NO es el mismo año, así que calculamos el número de días de diferencia
	    */
	   int diasDif = 0;

	   for (int anyo = fecha2.get(Calendar.YEAR); anyo < fecha1.get(Calendar.YEAR); anyo++)
	     diasDif += fecha2.isLeapYear(anyo) ? 366 : 365;
	   // When fecha1's year is earlier, the length of each year from fecha1's year up to fecha2's
	   // is subtracted. For fecha1 on day 1 of a leap year and fecha2 on day 1 of the next year
	   // this gives -366 + (1 - 1) = -366.
	   for (int anyo = fecha1.get(Calendar.YEAR); anyo < fecha2.get(Calendar.YEAR); anyo++)
	     diasDif -= fecha2.isLeapYear(anyo) ? 366 : 365;
	  return diasDif + (fecha1.get(Calendar.DAY_OF_YEAR) - fecha2.get(Calendar.DAY_OF_YEAR)); 
	}
	
	/**
	 * Both dates are put into GregorianCalendars in the default time zone. Only DAY_OF_YEAR and
	 * YEAR are compared, so the time of day does not change the result.
	 */
	public static int restaFechas2(Date fecha1,Date fecha2)
	{
		GregorianCalendar cal1 = new GregorianCalendar();
		cal1.setTime(fecha1);
		
		GregorianCalendar cal2 = new GregorianCalendar();
		cal2.setTime(fecha2);

		return FuncGeneBD.restaFechas(cal1, cal2);

	}
	
	public static void ponerMensaje(Context context,String mensaje)
	{
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(context);
        dialogo1.setTitle(context.getString(R.string.atencion));
        dialogo1.setIcon(R.drawable.warning );
        dialogo1.setMessage(mensaje);
        // The OK button just closes the dialog, and nothing else happens.
        dialogo1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            	dialogo1.cancel();
            }
        });
        dialogo1.show();		
	}
	
	public static void ponerMensajeYTerminar(Context context,String mensaje)
	{
		
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(context);		
 	        
        // context must be an Activity, otherwise this cast throws ClassCastException.
        final Activity activity = (Activity)context;  //actividad que se finaliza al cerrar el mensaje
        dialogo1.setTitle(context.getString(R.string.atencion));
        dialogo1.setIcon(R.drawable.warning);
        dialogo1.setMessage(mensaje);
                
        dialogo1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // dismiss() does not fire the cancel listener. OK therefore ends the activity here,
            // once, with RESULT_OK and an empty Intent.
            public void onClick(DialogInterface dialogo1, int id) {
            	dialogo1.dismiss();
            	Intent resultado=new Intent();
        	    activity.setResult(Activity.RESULT_OK,resultado); 	
        	    activity.finish();
            }
        });
        
        dialogo1.setOnCancelListener(new DialogInterface.OnCancelListener() 
        {
    		// Back or a tap outside cancels the dialog, and this also sets RESULT_OK and finishes.
    		// The caller gets the same result either way.
    		public void onCancel(DialogInterface arg0) 
    		{
    			arg0.cancel();
    			Intent resultado=new Intent();
        	    activity.setResult(Activity.RESULT_OK,resultado); 	
        	    activity.finish();    			
    		}
        });        

        dialogo1.show();
        
	}

	public static void ponerMensajeYArrancarActividad(Context context,String mensaje, Intent intent)
	{
		
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(context);		
 	        
        final Activity activity = (Activity)context;  		 
        dialogo1.setTitle(context.getString(R.string.atencion));
        dialogo1.setIcon(R.drawable.warning);
        dialogo1.setMessage(mensaje);
                
        dialogo1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // dismiss() does not fire the cancel listener, so intent is started only once from the
            // OK button.
            public void onClick(DialogInterface dialogo1, int id) {
            	dialogo1.dismiss();
        	    context.startActivity(intent);
            }
        });
        
        dialogo1.setOnCancelListener(new DialogInterface.OnCancelListener() 
        {
    		// Closing the dialog without OK also starts intent, so every way out of the message
    		// leads to the new activity.
    		public void onCancel(DialogInterface arg0) 
    		{
    			arg0.dismiss();
        	    context.startActivity(intent); 	    			
    		}
        });        

        dialogo1.show();
        
	}

	public static String encriptar(String mensajeparaencriptar)
	{
		MCrypt mcrypt = new MCrypt();
		String encrypted = "";
		try {
			String agenerar = mensajeparaencriptar;
			byte[] encrypted_o = mcrypt.encrypt(agenerar);
			// The bytes returned by MCrypt.encrypt are written as hex by MCrypt.bytesToHex. On any
			// exception the result stays an empty string.
			encrypted =  MCrypt.bytesToHex(encrypted_o);
        } catch (Exception e) {
        	Log.i("Error",e.getMessage());
        }
        return encrypted;		
		
	}
	
	
	public static String desencriptar (String mensajeparadesencriptar)
	{
		MCrypt mcrypt = new MCrypt();
		String des = "";
		try {
	        // The decrypted bytes become a String in the platform's default charset. Trimming it
	        // on return removes surrounding whitespace and control characters.
	        des = new String(mcrypt.decrypt(mensajeparadesencriptar));	
		}catch (Exception e)
		{
			Log.i("Error",e.getMessage());
		}
		return des.trim();
	}
	
	public static boolean FileExists (String name)
	{
		boolean existe = false;
		File file = new File(name);
		existe = file.exists();
		return existe;
	}

	
	/**
	 * Overwrites toFile, since append is false, copying 1 KB at a time. Returns false when
	 * reading, writing or closing throws IOException. Both streams are closed in the finally
	 * block.
	 */
	public static boolean copyFile(File fromFile, File toFile)
	{
		BufferedInputStream bufEntrada = null;
	    BufferedOutputStream bufSalida = null;
	    try {
	    	bufEntrada = new BufferedInputStream(new FileInputStream(fromFile));
	        bufSalida = new BufferedOutputStream(new FileOutputStream(toFile, false));
	        byte[] buf = new byte[1024];
	        int leidos = bufEntrada.read(buf);
	        while (leidos != -1) {
	            bufSalida.write(buf, 0, leidos);
	            leidos = bufEntrada.read(buf);
	        }
	
	    } catch (IOException e)
	    {
	    	System.out.println(e.getMessage());
	    	return false;
	    } finally {
	        try {
	            if (bufEntrada != null) bufEntrada.close();
	            if (bufSalida != null) bufSalida.close();
	        } catch (IOException ex)
	        {
	        	return false;
	        }
	    }
	    return true;
	}
	
	@SuppressWarnings("resource")
	public static boolean importFile ()
	{
		boolean devuelve = true;
		
		try {
		    // Restores the database by overwriting dbturnos.sqlite with dbturnosfree.sqlite.back
		    // from the public Downloads folder. Returns false when that folder cannot be read, the
		    // backup does not exist, or anything throws.
		    File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		    File data = Environment.getDataDirectory();

		    if (sd.canRead())
		    {
		        // The package name in the path comes from DatosCompartidos.nombrePaqueteActual,
		        // not from a Context.
		        String currentDBPath = "/data/data/" + DatosCompartidos.nombrePaqueteActual + "/databases/dbturnos.sqlite";
		        File currentDB = new File(currentDBPath);
		        File backupDB = new File(sd, "dbturnosfree.sqlite.back");
		        
		        if (backupDB.exists())
		        {
			        // FileOutputStream cuts the database file to zero length before transferFrom
			        // copies src.size() bytes into it, starting at position 0.
			        try (FileChannel src = new FileInputStream(backupDB).getChannel();
			             FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
			        
				        dst.transferFrom(src, 0, src.size());
			        }
		        }
		        else
		        	devuelve=false;
		    }
		    else
		    	devuelve=false;
		} 
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			Log.w("Settings Backup", e);
			devuelve=false;
		}
		return devuelve;		
	}


	/**
	 * Returns true only for MEDIA_MOUNTED, because read-only media counts as not usable.
	 */
	public static boolean checkExternalMedia(){
	    boolean mExternalStorageAvailable = false;
	    boolean mExternalStorageWriteable = false;
	    String state = Environment.getExternalStorageState();

	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // Can read and write the media
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // Can only read the media
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	        // Can't read or write
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }
	    return (mExternalStorageAvailable && mExternalStorageWriteable);
	}

	/**
	 * Writes the database file to Downloads as dbturnosfree.sqlite.back, the same name importFile
	 * reads. An existing backup is replaced. Returns false when external storage is not writable,
	 * the database is missing, or anything throws.
	 */
	public static boolean exportFile (Context context)
	{
		boolean devuelve = true;

		try
		{
			if (checkExternalMedia())
			{
				File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				String currentDBPath = "/data/data/"+context.getPackageName()+"/databases/dbturnos.sqlite";
				File currentDB = new File(currentDBPath);
				File backupDB = new File(sd, "dbturnosfree.sqlite.back");

				if (currentDB.exists())
				{
					// Despite their names, src is the output channel to the backup and dst is the
					// input channel from the database. The transferFrom below therefore copies the
					// database into the backup.
					try (FileChannel src = new FileOutputStream(backupDB).getChannel();
					     FileChannel dst = new FileInputStream(currentDB).getChannel()) {

						src.transferFrom(dst, 0, dst.size());
					}
				}
				else
				{
					devuelve=false;
				}
			}
			else
				devuelve=false;
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			Log.w("Settings Backup", e);
			devuelve=false;
		}
		return devuelve;
	}
    
	/**
	 * Looks for serviceClass among the services ActivityManager reports as running, matching on
	 * the fully qualified class name.
	 */
	public static boolean isMyServiceRunning (Class<?> serviceClass,Context actividad)
	{
		ActivityManager manager = (ActivityManager) actividad.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if (serviceClass.getName().equals(service.service.getClassName())) 
	            return true;	        
	    }
	    return false;		
	}
	
	public static boolean isAppInstalled(Context context, String packageName) 
	{
        PackageManager pm = context.getPackageManager();
        try 
        {
            // Only whether the lookup succeeds matters. NameNotFoundException means the package is
            // not installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            return false;
        }
	}
	
    public static int getVersionCodeApp (Context context,String packageName)
    {
		int versioncode = 0;
		try {
			versioncode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives 0, so 0 stands for "not installed".
			versioncode=0;
		}
		return versioncode;
    }
	

	
	/**
	 * Shows a high-importance notification whose text is texto. Tapping it opens GruposList. The
	 * system service, strings and intent come from actividad, while the builder uses actividad2.
	 */
	public static void enviarNotifAcepDeneg (Context actividad,Context actividad2,String texto)
	{
		   NotificationManager nm = (NotificationManager)actividad.getSystemService(Context.NOTIFICATION_SERVICE);
		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			   // Create the NotificationChannel
			   int importance = NotificationManager.IMPORTANCE_HIGH;
			   // Calling createNotificationChannel with an ID that is already registered does not
			   // create a second channel, so running this on every call is harmless.
			   NotificationChannel mChannel = new NotificationChannel("my_channel_01", "my_channel", importance);
			   mChannel.enableLights(true);
	    	   mChannel.setLightColor(Color.RED);
	    	   mChannel.enableVibration(true);
	    	   mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			   mChannel.setShowBadge(false);
			   // Register the channel with the system. You can't change the importance
			   // or other notification behaviors after this.
			   nm.createNotificationChannel(mChannel);
		   }

		   NotificationCompat.Builder builder = new NotificationCompat.Builder(actividad2,"my_channel_01")
				   .setSmallIcon(R.drawable.bell64)
				   .setContentTitle(actividad.getString(R.string.atencion))
				   .setAutoCancel(true)
				   .setStyle(new NotificationCompat.BigTextStyle()
						   .bigText(texto))
				   .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				   .setContentText(texto)
				   .setWhen(System.currentTimeMillis());

		   Intent _intent = new Intent(actividad, GruposList.class);
		   _intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		   // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for
		   // GruposList with that code and puts a new one in its place.
		   int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
		   PendingIntent _pendingIntent = PendingIntent.getActivity(actividad, 0, _intent,flags);
		   builder.setContentIntent(_pendingIntent);

		   Random r = new Random();
		   // The notification ID is random in 0 to 19999, so a new notification replaces an
		   // earlier one only when the two IDs happen to match.
		   int randomInt = r.nextInt(20000);


		   nm.notify(randomInt,builder.build());

	}


	/**
	 * Shows a notification with Yes and No buttons. Each button sends a broadcast to
	 * GruposNotificationReceiver carrying grupo, user, tokenDevice and the notification's own ID.
	 */
	public static void enviarNotif (final Context actividad,final Context actividad2,final String user, final String grupo,final String eltexto,final String tokenDevice)
	{
		    NotificationManager nm = (NotificationManager)actividad.getSystemService(Context.NOTIFICATION_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Create the NotificationChannel
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel("my_channel_01", "my_channel", importance);
				mChannel.enableLights(true);
				mChannel.setLightColor(Color.RED);
				mChannel.enableVibration(true);
				mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
				mChannel.setShowBadge(false);
				// Register the channel with the system. You can't change the importance
				// or other notification behaviors after this.
				nm.createNotificationChannel(mChannel);
			}


			NotificationCompat.Builder builder = new NotificationCompat.Builder(actividad2, "my_channel_01")
					.setSmallIcon(R.drawable.bell64)
					.setContentTitle(actividad.getString(R.string.atencion))
					.setAutoCancel(true)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setStyle(new NotificationCompat.BigTextStyle()
							.bigText(eltexto))
					.setContentText(eltexto)
					.setWhen(System.currentTimeMillis());

			Random r = new Random();
			// randomInt is used as the notification ID, as the idnotificacion extra and as the
			// request code of both button intents, so all three share one value.
			int randomInt = r.nextInt(20000);

			//Yes
			Intent notificationIntent = new Intent(actividad, GruposNotificationReceiver.class);
			// The two button intents share the same request code, but their actions YES and NO
			// differ. That keeps them as two separate PendingIntents instead of one overwriting
			// the other.
			notificationIntent.setAction("YES");
			notificationIntent.putExtra("grupo", grupo);
			notificationIntent.putExtra("user", user);
			notificationIntent.putExtra("tokenDevice", tokenDevice);
			notificationIntent.putExtra("idnotificacion",randomInt);


			int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
			PendingIntent pendingIntentYes = PendingIntent.getBroadcast(actividad, randomInt, notificationIntent,flags);
			builder.addAction(android.R.drawable.ic_menu_add, actividad.getString(R.string.si), pendingIntentYes);

			//No
			Intent notificationIntent2 = new Intent(actividad, GruposNotificationReceiver.class);
			notificationIntent2.setAction("NO");
			notificationIntent2.putExtra("grupo", grupo);
			notificationIntent2.putExtra("user", user);
			notificationIntent2.putExtra("tokenDevice", tokenDevice);
			notificationIntent2.putExtra("idnotificacion",randomInt);

			PendingIntent pendingIntentNo = PendingIntent.getBroadcast(actividad, randomInt, notificationIntent2,flags);
			builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, actividad.getString(R.string.no), pendingIntentNo);


			nm.notify(randomInt,builder.build());


	}
	
	/**
	 * Counts months from finyear/finmonth to fmestrianyear/fmestrianmonth with both ends included.
	 * For month 11 of one year to month 2 of the next, the result is 12 + (2 - 11) + 1 = 4, and
	 * equal months give 1.
	 */
	public static int NumberOfMonthsBetweenDates(int finyear,int finmonth,int fmestrianyear,int fmestrianmonth )
	{
		return (fmestrianyear - finyear) * 12 + (fmestrianmonth - finmonth) + 1;
	}
  
}
