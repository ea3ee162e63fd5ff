/*
 * Robolectric tests that drive the app's home-screen widget, boot handling and database export
 * through real broadcasts, services and WorkManager work. Setup resets WorkManager and runs
 * Arranque.arrancar, then takes the shared database. Each test writes rows straight into the
 * tables, fires a broadcast or runs work, and then checks the widget views, the scheduled alarms
 * or the exported file. The helpers dia and fecha count days from the start of the current week,
 * so inserted rows line up with widget cells 1 to 14, and unico returns the single entry of the
 * unique daily work.
 */
package org.normetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Widget de la pantalla de inicio, arranque del movil y exportacion para la version pro. */
@RunWith(RobolectricTestRunner.class)
public class WidgetArranqueExportTest {

    /**
     * Name of the unique work; unico asserts that exactly one entry exists under it.
     */
    static final String TRABAJO = "actualiza_widget_diario";
    Application app;
    SQLiteDatabase db;

    @Before
    public void preparar() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Lo que hace el InitializationProvider de Android; el sandbox se reutiliza entre pruebas.
        // Los workers corren en el hilo que los arranca; Room exige que sus tareas no vayan al principal.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        // Both static instances must be null, or WorkManager.initialize refuses to initialize a
        // second time.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        Arranque.arrancar();
        db = DatosCompartidos.db;
    }

    @Test
    public void widgetMuestraLasDosSemanasYSeRedibuja() {
        // One original shift labelled D per widget cell; day 0 is the first day of the week, shown
        // in cell 1.
        for (int d = 0; d < 14; d++) {
            db.execSQL("insert into dias_turno_orig(idturno,fecha,etiqueta,horas_dia) values (1,?,'D',8)", new Object[]{fecha(d)});
        }
        // A change on day 3 shows in cell 4 (cells count from 1), so only d == 4 expects N and the
        // other text colour.
        cambio(3, "N");
        // The note on day 5 is expected in cell 6, the only NotaDia view with a nonzero text
        // colour.
        db.execSQL("insert into notas(fecha,idturno,norden,nota,aviso) values (?,1,1,'medico','N')", new Object[]{fecha(5)});

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MiWidget.class, R.layout.miwidget);
        View w = widgets.getViewFor(id);
        String[] abrev = app.getResources().getStringArray(R.array.diassemanaAbrev);
        for (int d = 1; d <= 14; d++) {
            Calendar c = dia(d - 1);
            assertEquals(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), texto(w, "DiaMes" + d));
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (x + 5) % 7 maps Monday (2) to
            // 0 and Sunday (1) to 6, an index into an array that starts on Monday.
            assertEquals(abrev[(c.get(Calendar.DAY_OF_WEEK) + 5) % 7], texto(w, "DiaSem" + d));
            assertEquals(d == 4 ? "N" : "D", texto(w, "Dia_" + d));
            assertEquals(d == 4 ? 0xffff0000 : 0xff000000, vista(w, "Dia_" + d).getCurrentTextColor());
            assertEquals(d == 6 ? 0xffffff00 : 0, vista(w, "NotaDia" + d).getCurrentTextColor());
        }

        // cambio de hora del sistema (TIME_SET del manifiesto)
        cambio(8, "L");
        // Idling the main looper lets the receiver run and redraw before the view is fetched
        // again.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The widget is drawn again, so the earlier view no longer shows the new state.
        w = widgets.getViewFor(id);
        assertEquals("L", texto(w, "Dia_9"));
        assertEquals(0xffff0000, vista(w, "Dia_9").getCurrentTextColor());

        // FuncGeneBD.actualizarWidget -> MyReceiverUpdateWidget
        cambio(10, "T");
        // The change on day 10 is expected in cell 11 once the receiver has run.
        FuncGeneBD.actualizarWidget(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("T", texto(widgets.getViewFor(id), "Dia_11"));
    }

    @Test
    public void widgetProgramaLaActualizacionDiariaACadaMedianoche() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MiWidget.class, R.layout.miwidget);
        // Creating the widget is enough to enqueue the unique daily work.
        WorkInfo primero = unico();
        assertEquals(WorkInfo.State.ENQUEUED, primero.getState());
        Calendar medianoche = dia(0);
        while (medianoche.getTimeInMillis() <= System.currentTimeMillis()) medianoche.add(Calendar.DATE, 1);
        // Runs the Room query off the main thread; the planned run time may differ from the
        // midnight by up to 2000 ms.
        long prevista = CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(app).getWorkDatabase()
                .workSpecDao().getWorkSpec(primero.getId().toString()).calculateNextRunTime()).get();
        assertEquals(medianoche.getTimeInMillis(), prevista, 2000);

        // llega la medianoche: el planificador de Android arranca el trabajo
        cambio(0, "X");
        // With the inline executor the worker runs in this thread; the loop below waits up to
        // about 100 × 50 ms for it to enqueue a new request with a new id.
        WorkManagerImpl.getInstance(app).startWork(primero.getId().toString());
        WorkInfo siguiente = unico();
        for (int i = 0; i < 100 && siguiente.getId().equals(primero.getId()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            siguiente = unico();
        }
        assertNotEquals(primero.getId(), siguiente.getId());
        // The change written for day 0 appears in cell 1 after the worker has run.
        assertEquals("X", texto(widgets.getViewFor(id), "Dia_1"));
        assertEquals(WorkInfo.State.ENQUEUED, siguiente.getState());

        // al quitar el ultimo widget se cancela
        new MiWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(WorkInfo.State.CANCELLED, unico().getState());
    }

    @Test
    public void trasReiniciarSeReprogramanSoloLosAvisosMarcados() throws Exception {
        Calendar manyana = Calendar.getInstance();
        manyana.add(Calendar.DATE, 1);
        String sManyana = FuncGeneBD.DatetoStr("yyyy-MM-dd", manyana.getTime());
        // Appointment at 10:30 tomorrow with a 1-hour warning, so the alarm is expected at 9:30.
        db.execSQL("insert into notas(fecha,idturno,norden,nota,hora_cita,min_cita,aviso,dias_antes,horas_antes,min_antes)"
                + " values (?,1,1,'con aviso',10,30,'Y',0,1,0)", new Object[]{sManyana});
        db.execSQL("insert into notas(fecha,idturno,norden,nota,hora_cita,min_cita,aviso,dias_antes,horas_antes,min_antes)"
                + " values (?,1,2,'sin aviso',11,0,'N',0,0,0)", new Object[]{sManyana});
        // The id of the marked note is expected as the alarm's request code.
        int conAviso = Integer.parseInt(FuncGeneBD.runSelect(db, "select idnota from notas where aviso='Y'"));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot receiver only starts MyServiceBoot, so the test builds it and sends one start
        // command by hand.
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(MyServiceBoot.class.getName(), servicio.getComponent().getClassName());
        Robolectric.buildService(MyServiceBoot.class, servicio).create().startCommand(0, 1);

        List<ShadowAlarmManager.ScheduledAlarm> alarmas = new ArrayList<>(
                shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms());
        // One daily widget alarm plus one for the marked note; the note with aviso 'N' gets no
        // alarm.
        assertEquals(2, alarmas.size());
        for (ShadowAlarmManager.ScheduledAlarm a : alarmas) {
            Intent destino = shadowOf(a.operation).getSavedIntent();
            if (destino.getComponent().getClassName().equals(MyReceiverUpdateWidget.class.getName())) {
                assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
                assertTrue(shadowOf(a.operation).isImmutable()); // obligatorio desde targetSdk 31
            } else {
                assertEquals(MyAlarmReceiver.class.getName(), destino.getComponent().getClassName());
                assertEquals(conAviso, shadowOf(a.operation).getRequestCode());
                Calendar aviso = (Calendar) manyana.clone();
                aviso.set(Calendar.HOUR_OF_DAY, 9);
                aviso.set(Calendar.MINUTE, 30);
                // Compared in whole minutes, so seconds and milliseconds in the trigger time do
                // not matter.
                assertEquals(aviso.getTimeInMillis() / 60000, a.triggerAtTime / 60000);
            }
        }
    }

    @Test
    public void exportarCopiaLaBaseDeDatosEnDescargas() throws Exception {
        db.execSQL("insert into festivos(fecha) values ('2030-12-25')");
        // El anfitrion guarda la base de datos donde la lee exportFile
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A link at this path points to the database file Robolectric uses, so the export finds it
        // there.
        File enlace = new File("/data/data/" + app.getPackageName() + "/databases/dbturnos.sqlite");
        enlace.getParentFile().mkdirs();
        Files.deleteIfExists(enlace.toPath());
        Files.createSymbolicLink(enlace.toPath(), app.getDatabasePath("dbturnos.sqlite").toPath());

        app.sendBroadcast(new Intent("org.normetor.exportar"));
        shadowOf(Looper.getMainLooper()).idle();
        // The copy is expected in the public Downloads folder under this fixed name.
        File copia = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "dbturnosfree.sqlite.back");
        assertTrue(copia.exists());
        SQLiteDatabase exportada = SQLiteDatabase.openDatabase(copia.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Joins every etiquetas id and every festivos date into one string, so one comparison
        // checks both tables in the copy.
        String sql = "select (select group_concat(idetiqueta) from etiquetas) || (select group_concat(fecha) from festivos)";
        assertEquals(FuncGeneBD.runSelect(db, sql), FuncGeneBD.runSelect(exportada, sql));
        exportada.close();
        // Removes the link so that a later test can create it again.
        Files.delete(enlace.toPath());
    }

    WorkInfo unico() throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(TRABAJO).get();
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    /**
     * The change time is fixed; only the day d and the label vary, and the row is for turno 1.
     */
    void cambio(int d, String etiqueta) {
        db.execSQL("insert into cambiosturno(idturno,fechahoracambio,fecha,etiqueta,horas_cambio,observacion)"
                + " values (1,'2000-01-01 00:00:00',?,?,8,'')", new Object[]{fecha(d), etiqueta});
    }

    /** Dia d (desde 0) a partir del primer dia de esta semana segun la preferencia firstday. */
    Calendar dia(int d) {
        // A default of "2" matches Calendar.MONDAY when no firstday preference is stored.
        int primero = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(app).getString("firstday", "2"));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while (c.get(Calendar.DAY_OF_WEEK) != primero) c.add(Calendar.DATE, -1);
        c.add(Calendar.DATE, d);
        return c;
    }

    String fecha(int d) {
        return FuncGeneBD.DatetoStr("yyyy-MM-dd", dia(d).getTime());
    }

    TextView vista(View w, String nombre) {
        // Looks up the view id by its resource name, so each cell can be reached by building the
        // name from its number.
        return w.findViewById(app.getResources().getIdentifier(nombre, "id", app.getPackageName()));
    }

    String texto(View w, String nombre) {
        return vista(w, nombre).getText().toString();
    }
}
