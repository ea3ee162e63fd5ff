/*
 * On each start, sets up two kinds of alarms. The first is a daily repeating broadcast to
 * MyReceiverUpdateWidget. The second is one alarm for each reminder note still due, read from the
 * notas table of dbturnos.sqlite for turn 1. Each note row goes to FuncGeneBD.ponerAlarma, which
 * schedules it from the note's date, time and advance offsets. Repeated starts re-register the
 * same daily broadcast rather than adding new ones, because the request code is fixed and the
 * earlier pending intent is cancelled.
 */
package org.normetor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class MyServiceBoot extends Service {
	AlarmManager manager;

	/**
	 * Keeping this code fixed makes every start address the same pending broadcast, so the earlier
	 * daily alarm is replaced.
	 */
	private static final int ALARM_REQUEST_CODE = 1;

	PendingIntent pIntent;

	@Override
	public int onStartCommand(Intent intent, int flags, int idArranque) {

		Intent mIntent = new Intent(this, MyReceiverUpdateWidget.class);
		pIntent = PendingIntent.getBroadcast(this, ALARM_REQUEST_CODE, mIntent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// The first trigger is 00:00:01 today, which has already passed. AlarmManager then fires
		// it at once and repeats every day.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 1);
		manager.setRepeating(AlarmManager.RTC_WAKEUP,
				cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);
		System.out.println("Pasa myserviceatboot");

		// Note alarms are rescheduled on every start, after the daily alarm is set.
		ponerAlarmaCitas();

		// Asks the system to recreate the service after it is killed. It then calls onStartCommand
		// again, which sets up both kinds of alarm again.
		return Service.START_STICKY;
	}

	private void ponerAlarmaCitas() {

		String idturno;

		TurnosSQLiteHelper usdbh = new TurnosSQLiteHelper(this,
				"dbturnos.sqlite", null, 4);

		// Abro la base de datos en modo lectura
		SQLiteDatabase dbtur = usdbh.getReadableDatabase();
		// Only notes of turn 1 are scheduled. The id is placed directly into the query text.
		idturno = "1";
		try {

			// Dates are compared as 'yyyy-MM-dd' strings. These sort in date order, so notes dated
			// today or later with the reminder checked are selected.
			Cursor c = dbtur.rawQuery(
					"select idnota,fecha,nota,hora_cita,min_cita, "
							+ "dias_antes,horas_antes,min_antes from notas  where idturno="
							+ idturno + " and fecha >= '"
							+ FuncGeneBD.DatetoStr("yyyy-MM-dd", new Date())
							+ "' and aviso='Y'", null);
			Log.i("Info", "Citas pendientes");
			if (c.moveToFirst()) {
				do {

					Log.i("Info", String.valueOf(c.getInt(c
							.getColumnIndex("idnota"))));

					// Each selected row becomes one alarm. The row's date, hour and minute, its
					// days, hours and minutes before, and its note text are handed over in that
					// order.
					FuncGeneBD.ponerAlarma(
							c.getInt(c.getColumnIndex("idnota")),
							c.getString(c.getColumnIndex("fecha")),
							c.getInt(c.getColumnIndex("hora_cita")),
							c.getInt(c.getColumnIndex("min_cita")),
							c.getInt(c.getColumnIndex("dias_antes")),
							c.getInt(c.getColumnIndex("horas_antes")),
							c.getInt(c.getColumnIndex("min_antes")),
							c.getString(c.getColumnIndex("nota")), this);

				} while (c.moveToNext());
			}

			c.close();
			Log.i("Info", "Cursor terminado");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		dbtur.close();

	}

	@Override
	public IBinder onBind(Intent intent) {
		// No necesitamos implementar este método
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("SERVICEBOOT", "Servicio creado");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("SERVICEBOOT", "Servicio destruido");
	}
}
