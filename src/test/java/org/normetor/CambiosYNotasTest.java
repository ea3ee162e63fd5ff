/*
 * Robolectric tests that tap a day cell, open PestanyasAct and drive its tab screens by hand. Each
 * child activity is built from the intent its parent recorded. Its result is handed back with
 * receiveResult, because Robolectric records activity starts but does not carry out the result
 * round trip. The state shared across helpers is the MainActivity from @Before and the day request
 * kept in peticion. The tests query the SQLite tables directly to confirm saves, deletions and
 * ordering. Alarms and notifications are fired through their PendingIntents to follow a reminder
 * all the way back to the calendar.
 */
package org.normetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.normetor.Arranque.texto;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normetor.objetos.Casilla;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Se pulsa un dia del calendario; PestanyasAct lleva a los cambios de turno
 * (CambioTurnoAct, ElegirEtiqCambio) y a las notas con aviso (NotasAct, MantNotas, MyAlarmReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class CambiosYNotasTest {

    /**
     * With at most six leading days from the previous month, index 15 is always between day 10 and
     * day 16 of the visible month.
     */
    static final int DIA = 15; // casilla siempre del mes visible
    Application app;
    MainActivity main;
    /**
     * Set by abrirDia and reused by volver to answer MainActivity under the same request.
     */
    IntentForResult peticion;

    @Before
    public void arrancar() throws Exception {
        app = RuntimeEnvironment.getApplication();
        main = Arranque.arrancar();
    }

    @Test
    public void cambioElegidoConComentarioSeGuardaYRepintaLaCasilla() {
        PestanyasAct pest = abrirDia();
        CambioTurnoAct cambio = pestanya(pest, "mitab1", CambioTurnoAct.class);
        // The first pick on a day without a shift becomes the original row, and only the second is
        // stored as a change. That is why the list ends with two rows.
        elegir(cambio, "D", null); // dia sin turno: D pasa a ser el original
        elegir(cambio, "N", "swap with Ann");

        // The date PestanyasAct received is the key used to query both tables.
        String fecha = peticion.intent.getStringExtra("fecha");
        assertEquals("D", FuncGeneBD.runSelect(DatosCompartidos.db, "select etiqueta from dias_turno_orig where fecha='" + fecha + "'"));
        // The test types no hours, yet the change must be stored with 10.0.
        assertEquals("N|swap with Ann|10.0", FuncGeneBD.runSelect(DatosCompartidos.db,
                "select etiqueta||'|'||observacion||'|'||horas_cambio from cambiosturno where fecha='" + fecha + "'"));
        // The second row of the list is the change, and its labels repeat the stored tag, comment
        // and hours.
        ListView lista = cambio.findViewById(R.id.Lv_CambiosTurno);
        assertEquals(2, lista.getCount());
        View fila = lista.getChildAt(1);
        assertEquals("N", texto(fila, R.id.Etiq));
        assertEquals("swap with Ann", texto(fila, R.id.Observacion));
        assertEquals("Hours: 10.0", texto(fila, R.id.Horas));
        // The total label sits outside the list, so it is searched from the decor view.
        assertEquals("Total hours: 10.0", texto(cambio.getWindow().getDecorView(), R.id.tvTotalHoras));

        volver(cambio, pest);
        TextView etiq = celda().findViewById(R.id.grid_item_text_label);
        assertEquals("N", etiq.getText().toString());
        // The returned cell must show the change's label in the colour used for changed days.
        assertEquals(0xfff54236, etiq.getCurrentTextColor());
    }

    /** Cerrar con atras el dialogo del comentario devuelve el cambio ya guardado. */
    @Test
    public void cambioConElComentarioCerradoConAtrasVuelveYSeVe() {
        PestanyasAct pest = abrirDia();
        CambioTurnoAct cambio = pestanya(pest, "mitab1", CambioTurnoAct.class);
        elegir(cambio, "D", null);
        // An empty comment takes the back path in elegir. The change is still saved as the single
        // row.
        elegir(cambio, "N", "");
        assertEquals("1", FuncGeneBD.runSelect(DatosCompartidos.db, "select count(*) from cambiosturno"));
        volver(cambio, pest);
        assertEquals("N", texto(celda(), R.id.grid_item_text_label));
    }

    @Test
    public void borrarElUltimoCambioVuelveAlOriginalYLuegoADiaSinTurno() {
        // The date comes from the adapter item, so it matches cell DIA whatever weekday the month
        // starts on.
        String fecha = FuncGeneBD.DatetoStr("yyyy-MM-dd", ((Casilla) Arranque.paginaActual(main).getAdapter().getItem(DIA)).getFecha());
        // Seeds an original E of 7 hours and one N change, so deletions can be followed step by
        // step.
        FuncGeneBD.runUpDelIns(DatosCompartidos.db, "insert into dias_turno_orig(idturno,fecha,etiqueta,horas_dia) values(1,'" + fecha + "','E',7)");
        FuncGeneBD.runUpDelIns(DatosCompartidos.db, "insert into cambiosturno(idturno,fechahoracambio,fecha,etiqueta,horas_cambio,sumar_anterior) values(1,'"
                + fecha + " 10:00:00','" + fecha + "','N',10,0)");

        PestanyasAct pest = abrirDia();
        CambioTurnoAct cambio = pestanya(pest, "mitab1", CambioTurnoAct.class);
        // The first deletion removes the only change, so the hours fall back to the original 7.0.
        borrarUltimo(cambio);
        assertEquals("0", FuncGeneBD.runSelect(DatosCompartidos.db, "select count(*) from cambiosturno"));
        assertEquals("Total hours: 7.0", texto(cambio.getWindow().getDecorView(), R.id.tvTotalHoras));
        volver(cambio, pest);
        TextView etiq = celda().findViewById(R.id.grid_item_text_label);
        assertEquals("E", etiq.getText().toString());
        // The restored E must be drawn in the colour of unchanged days.
        assertEquals(0xff000000, etiq.getCurrentTextColor());

        pest = abrirDia();
        cambio = pestanya(pest, "mitab1", CambioTurnoAct.class);
        // With no change left, deleting the last row removes the original shift itself.
        borrarUltimo(cambio);
        assertEquals("0", FuncGeneBD.runSelect(DatosCompartidos.db, "select count(*) from dias_turno_orig"));
        volver(cambio, pest);
        // The day now carries no hayCambio extra, and the cell label is a single space.
        assertNull(shadowOf(pest).getResultIntent().getStringExtra("hayCambio"));
        assertEquals(" ", texto(celda(), R.id.grid_item_text_label));
    }

    @Test
    public void notaConAvisoSeGuardaOrdenaBorraYElAvisoAbreElCalendario() throws Exception {
        PestanyasAct pest = abrirDia();
        NotasAct notas = pestanya(pest, "mitab2", NotasAct.class);
        // A finishing MantNotas means the text was accepted and the screen closed.
        assertTrue(nuevaNota(notas, "it's", true).isFinishing());
        // aviso Y with dias_antes 1 is the stored form of a note with the reminder box checked.
        assertEquals("it's|Y|1", FuncGeneBD.runSelect(DatosCompartidos.db, "select nota||'|'||aviso||'|'||dias_antes from notas"));
        assertEquals("it's", texto(fila(notas, 0), R.id.DescripNota));

        // El aviso, entregado como lo haria Android, publica la notificacion que abre el calendario
        ShadowAlarmManager alarmas = shadowOf(app.getSystemService(AlarmManager.class));
        // Sends the scheduled alarm's PendingIntent directly, as the alarm service would.
        alarmas.peekNextScheduledAlarm().operation.send();
        idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification text starts with the note, followed by a line break.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("it's\n"));
        n.contentIntent.send();
        idle();
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The second note has no reminder, so the only scheduled alarm stays the first note's.
        nuevaNota(notas, "two", false);
        fila(notas, 0).findViewById(R.id.ButtonBajar).performClick();
        // Moving the top row down swaps the pair, and norden in the table follows the new order.
        assertEquals("two", texto(fila(notas, 0), R.id.DescripNota));
        assertEquals("two,it's", FuncGeneBD.runSelect(DatosCompartidos.db, "select group_concat(nota) from (select nota from notas order by norden)"));

        // Row 1 is now the note with the reminder. Deleting it must also cancel its alarm, leaving
        // none scheduled.
        fila(notas, 1).findViewById(R.id.ButtonBorrar).performClick();
        aceptarDialogo();
        assertEquals("two", FuncGeneBD.runSelect(DatosCompartidos.db, "select group_concat(nota) from notas"));
        assertTrue(alarmas.getScheduledAlarms().isEmpty());
        assertEquals(1, ((ListView) notas.findViewById(R.id.Lv_notas)).getCount());

        volver(notas, pest);
        // One note remains, so the cell keeps its notes indicator colour.
        assertEquals(0xffffff00, ((TextView) celda().findViewById(R.id.grid_item_text_notas)).getCurrentTextColor());
    }

    /** MyAlarmService, sin arrancar, publica el aviso que abre el calendario. */
    @Test
    public void avisoDeMyAlarmServiceAbreElCalendario() throws Exception {
        // Builds the service with a TITLE extra and runs one start command, without any alarm
        // firing first.
        Robolectric.buildService(MyAlarmService.class, new Intent().putExtra("TITLE", "it's")).create().startCommand(0, 1);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        n.contentIntent.send();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notaVaciaNoSeGuarda() {
        PestanyasAct pest = abrirDia();
        NotasAct notas = pestanya(pest, "mitab2", NotasAct.class);
        // A note of spaces only must be refused: MantNotas stays open and shows its validation
        // message.
        MantNotas mant = nuevaNota(notas, "   ", true);
        assertFalse(mant.isFinishing());
        assertEquals("The note cannot be empty.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", FuncGeneBD.runSelect(DatosCompartidos.db, "select count(*) from notas"));
        // Nothing is stored and no alarm is scheduled for the refused note.
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    /** Pulsa la casilla DIA de la pagina visible y abre lo que MainActivity arranca. */
    PestanyasAct abrirDia() {
        GridView grid = Arranque.paginaActual(main);
        // Clicks through the grid's item listener with cell DIA as view, position and id.
        grid.performItemClick(grid.getChildAt(DIA), DIA, DIA);
        // The day is opened for a result under ACT_PESTANYASCAMBIOTURNO; the request is kept for
        // volver.
        peticion = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(DatosCompartidos.ACT_PESTANYASCAMBIOTURNO, peticion.requestCode);
        return Robolectric.buildActivity(PestanyasAct.class, peticion.intent).setup().get();
    }

    /** Robolectric no arranca las actividades de las pestanyas: se crea la de la pestanya con su intent y PestanyasAct de padre. */
    <T extends Activity> T pestanya(PestanyasAct pest, String tag, Class<T> clase) {
        // The TabHost shadow returns the spec for the tag, and the spec shadow returns the intent
        // that would start that tab's activity.
        TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(pest.getTabHost())).getSpecByTag(tag);
        Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
        ActivityController<T> c = Robolectric.buildActivity(clase, intent);
        // The parent is set before setup, so it is already in place while the child is created.
        shadowOf(c.get()).setParent(pest);
        return c.setup().get();
    }

    /** Atras en la pestanya: PestanyasAct devuelve el dia y MainActivity lo repinta. */
    void volver(Activity hijo, PestanyasAct pest) {
        // Back in the child must finish PestanyasAct as well.
        hijo.onBackPressed();
        assertTrue(pest.isFinishing());
        // The parent's result is delivered to MainActivity as the answer to the original request,
        // then the looper is drained so the cell repaint runs.
        shadowOf(main).receiveResult(peticion.intent, shadowOf(pest).getResultCode(), shadowOf(pest).getResultIntent());
        idle();
    }

    void elegir(CambioTurnoAct cambio, String etiq, String comentario) {
        // Adding a change opens ElegirEtiqCambio for a result, and it is built from that recorded
        // intent.
        cambio.findViewById(R.id.AnyadirCambio).performClick();
        IntentForResult p = shadowOf(app).getNextStartedActivityForResult();
        ElegirEtiqCambio elegir = Robolectric.buildActivity(ElegirEtiqCambio.class, p.intent).setup().get();
        // Finds the tag's index in the shared tag list, which the list view is expected to show in
        // the same order. A missing tag runs past the end and fails the test.
        int pos = 0;
        while (!DatosCompartidos.getIncidencias().get(pos).getEtiqueta().equals(etiq)) pos++;
        ((ListView) elegir.findViewById(R.id.Lv_Incidencias)).performItemClick(null, pos, pos);
        if (comentario != null) {
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.Et_observacion)).setText(comentario);
            if (comentario.isEmpty()) d.onBackPressed(); // sin comentario: atras
            else d.findViewById(R.id.ButtonAceptar).performClick();
            idle();
        }
        // Choosing a tag must close ElegirEtiqCambio before its result goes back to
        // CambioTurnoAct.
        assertTrue(elegir.isFinishing());
        shadowOf(cambio).receiveResult(p.intent, shadowOf(elegir).getResultCode(), shadowOf(elegir).getResultIntent());
        idle();
    }

    void borrarUltimo(CambioTurnoAct cambio) {
        ListView lista = cambio.findViewById(R.id.Lv_CambiosTurno);
        // The row at the last index is the newest entry. Its delete button asks for confirmation,
        // which aceptarDialogo accepts.
        lista.getChildAt(lista.getCount() - 1).findViewById(R.id.ButtonBorrar).performClick();
        aceptarDialogo();
    }

    MantNotas nuevaNota(NotasAct notas, String texto, boolean avisar) {
        notas.findViewById(R.id.ButtonAnyadeNota).performClick();
        IntentForResult p = shadowOf(app).getNextStartedActivityForResult();
        MantNotas mant = Robolectric.buildActivity(MantNotas.class, p.intent).setup().get();
        ((EditText) mant.findViewById(R.id.Et_nota)).setText(texto);
        ((CheckBox) mant.findViewById(R.id.ck_avisar)).setChecked(avisar);
        mant.findViewById(R.id.ButtonAceptar).performClick();
        idle();
        // The result is forwarded only when MantNotas closed. A refused note leaves it open, and
        // the caller inspects the returned screen.
        if (mant.isFinishing()) {
            shadowOf(notas).receiveResult(p.intent, shadowOf(mant).getResultCode(), shadowOf(mant).getResultIntent());
            idle();
        }
        return mant;
    }

    void aceptarDialogo() {
        // Accepts the most recent alert dialog through its positive button, then lets queued work
        // run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    View fila(NotasAct notas, int pos) {
        // Drains the looper first so any pending list refresh has run before the row is read.
        idle();
        return ((ListView) notas.findViewById(R.id.Lv_notas)).getChildAt(pos);
    }

    View celda() {
        return Arranque.paginaActual(main).getChildAt(DIA);
    }

    static void idle() {
        // Runs everything queued on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
