/*
 * Robolectric tests that open each menu screen of MainActivity, drive its views, hand its result
 * back and then check both the database and the redrawn calendar. abrir selects a toolbar menu
 * item on main, checks the activity started for a result and builds that screen. volver passes the
 * finished screen's result code and intent to main together with the request intent that abrir
 * kept in pedido, so every volver must follow the abrir of the same screen. turno, cambio and
 * sqlExec write fixture rows directly. sql reads single values, while etiqueta, fondo and casilla
 * read main's current calendar page, which shows the month in mes and anyo.
 */
package org.normetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.normetor.Arranque.texto;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Las pantallas del menu del calendario, cada una abierta desde el menu de MainActivity y con su
 * resultado devuelto al calendario, que debe mostrar la base de datos tal como queda.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")   // pantalla de telefono: caben las 6 semanas del mes
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PantallasMenuTest {

    /**
     * Calendar activity, built again by Arranque.arrancar before every test, so no screen or
     * database state is expected to carry over between tests.
     */
    MainActivity main;
    /**
     * Request intent of the screen most recently opened by abrir; volver sends it back to main as
     * the original request, so opening a second screen before calling volver on the first would
     * answer the wrong request.
     */
    Intent pedido;
    /**
     * Taken when the test object is built; the tests place their data in this month so that it
     * appears on the calendar page main shows.
     */
    final Date hoy = new Date();
    /**
     * mes runs from 1 to 12, which is why every DatePicker.updateDate call passes mes - 1 as its
     * zero-based month.
     */
    final int mes = FuncGeneBD.GetMes(hoy), anyo = FuncGeneBD.GetYear(hoy);

    @Before
    public void arrancar() throws Exception {
        main = Arranque.arrancar();
    }

    @Test
    public void patronDeDosSemanasSeGuardaYSeRelee() {
        CreaPatron cp = abrir(DatosCompartidos.ACT_CREAPATRON, CreaPatron.class);
        LinearLayout botones = cp.findViewById(R.id.ll_Etiq);   // O D E N - ...
        ListView semanas = cp.findViewById(R.id.Lv_Semanas);
        // i % 3 gives 1, 2, 3, 1, 2, 3, filling week 0 with D E N D E N, which is six days.
        for (int i = 0; i < 6; i++) botones.getChildAt(1 + i % 3).performClick();
        cp.findViewById(R.id.Bmas).performClick();
        // Lets the list lay out the row added by Bmas, so that getChildAt(1) exists on the next
        // line.
        idle();
        semanas.getChildAt(1).findViewById(R.id.idradiobutton).performClick();
        botones.getChildAt(0).performClick();
        botones.getChildAt(0).performClick();
        cp.findViewById(R.id.ButtonGuardar).performClick();
        // The save is refused while week 0 holds six entries, and the count check shows that
        // nothing at all reaches the ciclos table.
        assertEquals(cp.getString(R.string.creapatron_msg_anteriores7dias), mensaje());
        assertEquals("0", sql("select count(*) from ciclos"));

        idle();
        // Selecting week 0 again and adding the dash brings it to seven entries, after which the
        // same save button is accepted.
        semanas.getChildAt(0).findViewById(R.id.idradiobutton).performClick();
        botones.getChildAt(4).performClick();
        cp.findViewById(R.id.ButtonGuardar).performClick();
        volver(cp);
        // Each stored week keeps every label followed by one space, and a week with two labels is
        // kept short as "O O " rather than padded to seven.
        assertEquals("D E N D E N - ", sql("select turnos_semana from ciclos where nsemana=0"));
        assertEquals("O O ", sql("select turnos_semana from ciclos where nsemana=1"));

        // A fresh CreaPatron must rebuild both weeks from ciclos; in the second week cell 1 shows
        // O and cell 2 shows a blank, because only two days were filled.
        CreaPatron otra = abrir(DatosCompartidos.ACT_CREAPATRON, CreaPatron.class);
        ListView leidas = otra.findViewById(R.id.Lv_Semanas);
        assertEquals(2, leidas.getCount());
        GridView semana2 = leidas.getChildAt(1).findViewById(R.id.gv_semana);
        assertEquals("O", texto(semana2.getChildAt(1), R.id.grid_item_text_etiqueta));
        assertEquals(" ", texto(semana2.getChildAt(2), R.id.grid_item_text_etiqueta));
    }

    /** Tras bajar y subir la lista de semanas, pulsar una deja marcada solo esa. */
    @Test
    public void patronMarcaSoloLaSemanaPulsadaTrasDesplazarLaLista() {
        CreaPatron cp = abrir(DatosCompartidos.ACT_CREAPATRON, CreaPatron.class);
        ListView semanas = cp.findViewById(R.id.Lv_Semanas);
        // Bmas is pressed 23 times, giving the list enough rows to scroll three row heights down
        // and back, which makes it recycle the row views.
        for (int i = 0; i < 23; i++) cp.findViewById(R.id.Bmas).performClick();
        idle();
        int alto = semanas.getChildAt(0).getHeight();
        semanas.scrollListBy(3 * alto);
        semanas.scrollListBy(-3 * alto);
        // Child 10 is a view index, and after scrolling back to the top it matches list position
        // 10.
        semanas.getChildAt(10).findViewById(R.id.idradiobutton).performClick();
        // Only the rows currently laid out are checked, and each radio button must be checked
        // exactly when it belongs to row 10.
        for (int i = 0; i < semanas.getChildCount(); i++)
            assertEquals(i == 10, ((RadioButton) semanas.getChildAt(i).findViewById(R.id.idradiobutton)).isChecked());
    }

    @Test
    public void turnoGeneradoSeVeYPideConfirmacionAntesDeSobrescribir() throws Exception {
        // A single seven-day pattern, D E N O O O O, for shift 1.
        sqlExec("insert into ciclos(idturno,nsemana,turnos_semana) values (1,0,'D E N O O O O ')");
        GeneraTurno gt = abrir(DatosCompartidos.ACT_GENERATURNO, GeneraTurno.class);
        ((DatePicker) gt.findViewById(R.id.fechaini)).updateDate(anyo, mes - 1, 1);
        NumberPicker ciclos = gt.findViewById(R.id.nciclos);
        // After this click generation covers 14 days, as the row count below shows: the seven-day
        // week is laid down twice from day 1.
        ciclos.getChildAt(2).performClick();
        gt.findViewById(R.id.ButtonGenerar).performClick();
        // The message may arrive after some delay, so this polls for it instead of reading it
        // once.
        esperarMensaje(gt.getString(R.string.generaturno_turno_generado));
        gt.onBackPressed();
        // The back press is what sets the result, and its generado extra tells the calendar to
        // reload.
        assertTrue(shadowOf(gt).getResultIntent().getBooleanExtra("generado", false));
        volver(gt);
        assertEquals("14", sql("select count(*) from dias_turno_orig"));
        // Day 9 is position 1 of the second pass, so it takes the second label, E; day 14 is the
        // last O, and day 15 lies outside both passes and shows a blank.
        assertEquals("E", etiqueta(dia(9)));
        assertEquals("O", etiqueta(dia(14)));
        assertEquals(" ", etiqueta(dia(15)));

        // A manual change on day 3 must be discarded by the next generation.
        cambio(dia(3), "O", 0, 0);
        GeneraTurno otra = abrir(DatosCompartidos.ACT_GENERATURNO, GeneraTurno.class);
        ((DatePicker) otra.findViewById(R.id.fechaini)).updateDate(anyo, mes - 1, 1);
        otra.findViewById(R.id.ButtonGenerar).performClick();
        // When shifts already exist, generating first asks for confirmation, and nothing proceeds
        // until pulsarAceptar presses the positive button.
        assertEquals(otra.getString(R.string.generaturno_msg_borramos), mensaje());
        pulsarAceptar();
        esperarMensaje(otra.getString(R.string.generaturno_turno_generado));
        otra.onBackPressed();
        volver(otra);
        // The count is still 14, so the old rows were replaced rather than added to, and the
        // cambiosturno table is emptied as well, which brings day 3 back to N from the pattern.
        assertEquals("14", sql("select count(*) from dias_turno_orig"));
        assertEquals("0", sql("select count(*) from cambiosturno"));
        assertEquals("N", etiqueta(dia(3)));
    }

    @Test
    public void turnoQueNoSeGuardaNoSeDaPorGenerado() throws Exception {
        sqlExec("insert into ciclos(idturno,nsemana,turnos_semana) values (1,0,'D E N O O O O ')");
        GeneraTurno gt = abrir(DatosCompartidos.ACT_GENERATURNO, GeneraTurno.class);
        // With N missing from hm_incidencias, the pattern holds a label that the map cannot
        // resolve.
        DatosCompartidos.hm_incidencias.remove("N");   // una etiqueta del patron ya sin horas
        gt.findViewById(R.id.ButtonGenerar).performClick();
        // In that case generation reports failure and writes no rows at all, so it is not reported
        // as generated.
        esperarMensaje(gt.getString(R.string.generaturno_turnonogenerado));
        assertEquals("0", sql("select count(*) from dias_turno_orig"));
    }

    @Test
    public void rangoBorrado() {
        // Ten original rows, days 1 to 10, all labelled D with 7 hours.
        for (int d = 1; d <= 10; d++) turno(dia(d), "D", 7);
        BorraTurno bt = abrir(DatosCompartidos.ACT_DELETE_SHIFTWORK, BorraTurno.class);
        ((DatePicker) bt.findViewById(R.id.fechaini)).updateDate(anyo, mes - 1, 3);
        ((DatePicker) bt.findViewById(R.id.fechafin)).updateDate(anyo, mes - 1, 5);
        bt.findViewById(R.id.ButtonBorrar).performClick();
        pulsarAceptar();
        bt.onBackPressed();
        assertTrue(shadowOf(bt).getResultIntent().getBooleanExtra("borrado", false));
        volver(bt);
        // Deleting days 3 to 5 leaves 7 of the 10 rows, and the between query shows that both end
        // dates are removed.
        assertEquals("7", sql("select count(*) from dias_turno_orig"));
        assertNull(sql("select 1 from dias_turno_orig where fecha between '" + dia(3) + "' and '" + dia(5) + "'"));
        assertEquals(" ", etiqueta(dia(4)));
        assertEquals("D", etiqueta(dia(6)));
    }

    @Test
    public void festivoAnyadidoEnRojoYLuegoBorrado() {
        // Day 11 cannot be a Sunday when day 10 is one, so d always lands on another weekday.
        int d = FuncGeneBD.DiaSemana(FuncGeneBD.CreaFecha(10, mes, anyo)) == Calendar.SUNDAY ? 11 : 10;  // no domingo
        IntrFestivosAct fa = abrir(DatosCompartidos.ACT_INTRFEST, IntrFestivosAct.class);
        ((DatePicker) fa.findViewById(R.id.fechafestivo)).updateDate(anyo, mes - 1, d);
        fa.findViewById(R.id.ButtonAnyadeFestivo).performClick();
        idle();
        // The list of holidays shows the new date at once, before the screen returns.
        assertEquals(1, ((ListView) fa.findViewById(R.id.Lv_Festivos)).getChildCount());
        fa.onBackPressed();
        volver(fa);
        // The holiday is stored in the same yyyy-MM-dd form that dia produces, and its calendar
        // cell is painted Color.RED.
        assertEquals(dia(d), sql("select fecha from festivos"));
        assertEquals(Color.RED, fondo(dia(d)));

        IntrFestivosAct otra = abrir(DatosCompartidos.ACT_INTRFEST, IntrFestivosAct.class);
        ((ListView) otra.findViewById(R.id.Lv_Festivos)).getChildAt(0).findViewById(R.id.ButtonBorrarFest).performClick();
        otra.onBackPressed();
        assertTrue(shadowOf(otra).getResultIntent().getBooleanExtra("modificado", false));
        volver(otra);
        assertEquals("0", sql("select count(*) from festivos"));
        assertFalse(fondo(dia(d)) == Color.RED);
    }

    @Test
    public void etiquetaAnyadidaModificadaMovidaYNoBorrableSiSeUsa() {
        MantEtiquetasAct me = abrir(DatosCompartidos.ACT_MANTETIQ, MantEtiquetasAct.class);
        // n is the label count before the addition, so the new label X should receive order n and
        // be placed last.
        int n = DatosCompartidos.getIncidencias().size();
        me.findViewById(R.id.ButtonAnyadeEtiq).performClick();
        Dialog alta = ShadowDialog.getLatestDialog();
        ((EditText) alta.findViewById(R.id.et_Etiqxx)).setText("X");
        ((EditText) alta.findViewById(R.id.et_DescripEtiq)).setText("Extra");
        ((EditText) alta.findViewById(R.id.et_horas)).setText("6");
        alta.findViewById(R.id.ButtonAceptar).performClick();
        assertEquals(String.valueOf(n), sql("select norden from etiquetas where idetiqueta='X'"));

        ListView lista = me.findViewById(R.id.Lv_incidencias);
        // The row and id arguments both use n because X is the last row after the addition.
        lista.performItemClick(fila(lista, n), n, n);
        Dialog cambio = ShadowDialog.getLatestDialog();
        ((EditText) cambio.findViewById(R.id.et_horas)).setText("8");
        cambio.findViewById(R.id.ButtonColor).performClick();
        AlertDialog selector = ShadowAlertDialog.getLatestAlertDialog();
        // The picker has to be laid out first, otherwise satBri.getWidth() is 0 and the touch
        // lands at the left edge.
        idle();
        View satBri = selector.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        long t = SystemClock.uptimeMillis();
        // Touching at x equal to the width and y equal to 0 hits the top-right corner of the
        // saturation and brightness square, and the asserted result of that choice is Color.RED.
        satBri.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, satBri.getWidth(), 0, 0));
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        cambio.findViewById(R.id.ButtonAceptar).performClick();
        assertEquals("8", sql("select horas from etiquetas where idetiqueta='X'"));
        // Colours are stored as the string that FuncGeneBD.convertIntToRGB builds, not as an int.
        assertEquals(FuncGeneBD.convertIntToRGB(Color.RED), sql("select color from etiquetas where idetiqueta='X'"));

        // Moving X up changes both its stored norden, from n to n - 1, and its place in the
        // in-memory list from getIncidencias.
        fila(lista, n).findViewById(R.id.ButtonSubir).performClick();
        assertEquals(String.valueOf(n - 1), sql("select norden from etiquetas where idetiqueta='X'"));
        assertEquals("X", DatosCompartidos.getIncidencias().get(n - 1).getEtiqueta());

        // Once a day uses X, the row for X now sits at n - 1, and deleting it is refused with the
        // in-use message while the label stays in the table.
        turno(dia(2), "X", 8);
        fila(lista, n - 1).findViewById(R.id.ButtonBorrar).performClick();
        assertEquals(me.getString(R.string.mantetiq_msg_etiqusada), mensaje());
        assertEquals("X", sql("select idetiqueta from etiquetas where idetiqueta='X'"));
        me.onBackPressed();
        volver(me);
        assertEquals("X", etiqueta(dia(2)));
        // After the return, the calendar's label map carries the colour that was edited in the
        // dialog.
        assertEquals(FuncGeneBD.convertIntToRGB(Color.RED), DatosCompartidos.hm_incidencias.get("X").getColor());
    }

    /** Una etiqueta guardada con el color vacio se edita partiendo del blanco. */
    @Test
    public void etiquetaConColorVacioSeEditaEnBlanco() {
        // The colour of the first label is cleared to an empty string before the screen opens.
        sqlExec("update etiquetas set color='' where norden=0");
        MantEtiquetasAct me = abrir(DatosCompartidos.ACT_MANTETIQ, MantEtiquetasAct.class);
        ListView lista = me.findViewById(R.id.Lv_incidencias);
        lista.performItemClick(fila(lista, 0), 0, 0);
        // Accepting the edit dialog unchanged stores white's RGB string, so an empty colour is
        // read as white.
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonAceptar).performClick();
        assertEquals(FuncGeneBD.convertIntToRGB(Color.WHITE), sql("select color from etiquetas where norden=0"));
    }

    @Test
    public void irAFechaMueveElCalendario() {
        IrAFecha ir = abrir(DatosCompartidos.ACT_IRAFECHA, IrAFecha.class);
        NumberPicker meses = ir.findViewById(R.id.irmes);
        // Child 0 moves the month back by one and child 2 moves it forward; in January the test
        // goes forward instead, because one month back from 1 would be 0.
        meses.getChildAt(mes == 1 ? 2 : 0).performClick();
        ((NumberPicker) ir.findViewById(R.id.iranyo)).getChildAt(2).performClick();
        ir.findViewById(R.id.ButtonIrAFecha).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ir).getResultCode());
        volver(ir);
        // Example: with mes = 5 the test expects April of next year, and with mes = 1 it expects
        // February of next year.
        int destino = mes == 1 ? 2 : mes - 1;
        String[] nombres = main.getResources().getStringArray(R.array.meses);
        // The month names array is zero-based, hence destino - 1.
        assertEquals(nombres[destino - 1], ((TextView) main.findViewById(R.id.mesActual)).getText().toString());
        assertEquals(String.valueOf(anyo + 1), ((TextView) main.findViewById(R.id.anyoActual)).getText().toString());
        // Day 15 of the target month must have a cell on main's current page, which shows that the
        // page itself changed and not only the headers.
        assertTrue(casilla(FuncGeneBD.DatetoStr("yyyy-MM-dd", FuncGeneBD.CreaFecha(15, destino, anyo + 1))) != null);
    }

    @Test
    public void variosDiasConUnaEtiquetaYLuegoDeshechos() {
        // Day 10 has an original shift and day 12 has none, so the two days take different paths
        // when saved.
        turno(dia(10), "D", 7);
        AnyadeVariosAct av = abrir(DatosCompartidos.ACT_ANYADEVARIOS, AnyadeVariosAct.class);
        ((LinearLayout) av.findViewById(R.id.ll_Etiq)).getChildAt(3).performClick();   // N
        GridView rejilla = Arranque.paginaActual(av);
        for (int d : new int[] {10, 12}) pulsarDia(rejilla, dia(d));
        // The grid shows the chosen label as soon as a day is pressed, before the choice is
        // accepted.
        assertEquals("N", texto(celda(rejilla, dia(12)), R.id.grid_item_text_label));
        av.findViewById(R.id.Baceptar).performClick();
        volver(av);
        // A day that already had an original shift receives a row in the cambiosturno table, while
        // a day without one receives a new original row.
        assertEquals("N", sql("select etiqueta from cambiosturno where fecha='" + dia(10) + "'"));
        assertEquals("N", sql("select etiqueta from dias_turno_orig where fecha='" + dia(12) + "'"));
        assertEquals("N", etiqueta(dia(10)));
        assertEquals("N", etiqueta(dia(12)));

        BorraVariosAct bv = abrir(DatosCompartidos.ACT_BORRAVARIOS, BorraVariosAct.class);
        rejilla = Arranque.paginaActual(bv);
        // Pressing the same two days in BorraVariosAct shows what remains once the additions are
        // undone: day 10 falls back to its original D.
        for (int d : new int[] {10, 12}) pulsarDia(rejilla, dia(d));
        assertEquals("D", texto(celda(rejilla, dia(10)), R.id.grid_item_text_label));
        bv.findViewById(R.id.Baceptar).performClick();
        volver(bv);
        // Undoing removes the change on day 10 and deletes the original row that was created on
        // day 12.
        assertEquals("0", sql("select count(*) from cambiosturno"));
        assertNull(sql("select 1 from dias_turno_orig where fecha='" + dia(12) + "'"));
        assertEquals("D", etiqueta(dia(10)));
        assertEquals(" ", etiqueta(dia(12)));
    }

    @Test
    public void estadisticasSoloEnProYResultadoDelMesYDelAnyo() throws Exception {
        EstadisticasAct ea = abrir(DatosCompartidos.ACT_ESTADISTICAS, EstadisticasAct.class);
        // Without the pro version the screen only shows this message and finishes after it is
        // accepted, so the results are checked through the result activities that estadisticas
        // builds directly.
        assertEquals(ea.getString(R.string.main_msg_onlypro), mensaje());
        pulsarAceptar();
        volver(ea);

        // January, or February when the current month is January, so that the extra row is in the
        // same year but in a different month.
        int otroMes = mes == 1 ? 2 : 1;
        turno(dia(1), "D", 7);
        turno(dia(2), "N", 10);
        turno(dia(3), "D", 7);
        turno(FuncGeneBD.DatetoStr("yyyy-MM-dd", FuncGeneBD.CreaFecha(5, otroMes, anyo)), "N", 10);
        cambio(dia(2), "DS", 3, 1);   // suma 3 horas a las 10
        cambio(dia(3), "O", 0, 0);    // sustituye las 7 por 0
        sqlExec("insert into horas_teor_anuales(idturno,anyo,horas) values (1," + anyo + ",25)");

        // mesSelec is zero-based. Month totals come to 7 for day 1, plus 10 + 3 = 13 for day 2,
        // plus 0 for day 3, which is 20, and each day is counted under its final label: D, DS and
        // O.
        TableLayout tabla = estadisticas(mes - 1, "25");
        assertEquals("20.0", valor(tabla, main.getString(R.string.estad_totalhoras)));
        assertEquals("1.0", valor(tabla, "(DS) Double shift"));
        assertEquals("1.0", valor(tabla, "(O) Off"));
        assertEquals("1.0", valor(tabla, "(D) Day"));

        // 12 selects the whole year, adding the other month's 10 hours for a total of 30, and the
        // difference from the 25 theoretical hours is 5.
        tabla = estadisticas(12, "25");
        assertEquals("30.0", valor(tabla, main.getString(R.string.estad_totalhoras)));
        assertEquals("5.0", valor(tabla, main.getString(R.string.estad_diferencia)));

        // EstadisticasResultNew, sin arrancar, anyade la columna de horas de cada etiqueta
        tabla = estadisticas(EstadisticasResultNew.class, mes - 1, "25");
        // Column 2 holds hours per label: 13 for DS on day 2 and 7 for D on day 1.
        assertEquals("13.0", valor(tabla, "(DS) Double shift", 2));
        assertEquals("7.0", valor(tabla, "(D) Day", 2));
    }

    /** Con la rejilla desplazada, desmarcar un dia vuelve a mostrar su etiqueta y no la de otro. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void anyadeVariosConRejillaDesplazadaRepintaElDiaPulsado() {
        // All days from 1 to 28 are D except day 20, whose E has to reappear when day 20 is
        // deselected.
        for (int d = 1; d <= 28; d++) turno(dia(d), d == 20 ? "E" : "D", 7);
        AnyadeVariosAct av = abrir(DatosCompartidos.ACT_ANYADEVARIOS, AnyadeVariosAct.class);
        GridView rejilla = Arranque.paginaActual(av);
        // Position 41 is the last cell of a six-week grid, and on this small screen selecting it
        // scrolls the grid away from the top.
        rejilla.setSelection(41);
        idle();
        assertTrue(rejilla.getFirstVisiblePosition() > 0);
        // The first press selects day 20 and the second deselects it; celda subtracts the first
        // visible position, so the cell that is checked is the one for day 20 itself.
        pulsarDia(rejilla, dia(20));
        pulsarDia(rejilla, dia(20));
        assertEquals("E", texto(celda(rejilla, dia(20)), R.id.grid_item_text_label));
    }

    /** En pantalla pequenya, pulsar un dia que la pagina del mes anterior tiene sin dibujar (casilla 41). */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void anyadeVariosPulsaUnDiaQueElMesAnteriorNoDibuja() {
        Date anterior = FuncGeneBD.AddMonts(FuncGeneBD.CreaFecha(1, mes, anyo), -1);
        // Cell 41 of the previous month's six-week grid, counted from the week that holds its day
        // 1, is a date in the current month, which is the date this test presses.
        String fecha = FuncGeneBD.DatetoStr("yyyy-MM-dd", FuncGeneBD.DateAdd(FuncGeneBD.GetFirstDayOfWeek(anterior, DatosCompartidos.firstdayofweek), 41));
        AnyadeVariosAct av = abrir(DatosCompartidos.ACT_ANYADEVARIOS, AnyadeVariosAct.class);
        ((LinearLayout) av.findViewById(R.id.ll_Etiq)).getChildAt(3).performClick();   // N
        GridView rejilla = Arranque.paginaActual(av);
        pulsarDia(rejilla, fecha);
        assertEquals("N", texto(celda(rejilla, fecha), R.id.grid_item_text_label));
    }

    // --- ayudas ---

    <T extends Activity> T abrir(int codigo, Class<T> clase) {
        // The same constant is used as the menu item id and, as the assertion below checks, as the
        // request code of the started activity.
        Toolbar barra = main.findViewById(R.id.toolbar);
        main.onOptionsItemSelected(barra.getMenu().findItem(codigo));
        ShadowActivity.IntentForResult ir = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(clase.getName(), ir.intent.getComponent().getClassName());
        assertEquals(codigo, ir.requestCode);
        // Kept for volver, which must answer this exact request.
        pedido = ir.intent;
        // setup runs the screen's lifecycle up to resumed, so its views exist when the test clicks
        // them.
        return Robolectric.buildActivity(clase, ir.intent).setup().get();
    }

    /** La pantalla ya terminada devuelve su resultado al calendario. */
    void volver(Activity pantalla) {
        // The screen must already have finished itself, through a back press or a button, before
        // its result is delivered.
        assertTrue(pantalla.isFinishing());
        shadowOf(main).receiveResult(pedido, shadowOf(pantalla).getResultCode(), shadowOf(pantalla).getResultIntent());
        // main handles the result and redraws only when the main looper runs.
        idle();
    }

    TableLayout estadisticas(int mesSelec, String horasTeor) throws Exception {
        return estadisticas(EstadisticasResult.class, mesSelec, horasTeor);
    }

    TableLayout estadisticas(Class<? extends Activity> clase, int mesSelec, String horasTeor) throws Exception {
        // The month, year and theoretical hours are passed as extras, skipping EstadisticasAct and
        // its pro check.
        Intent sig = new Intent(main, clase).putExtra("mes", mesSelec).putExtra("anyo", anyo).putExtra("horas_teor", horasTeor);
        TableLayout tabla = Robolectric.buildActivity(clase, sig).setup().get().findViewById(R.id.tl_estadisticas);
        // The table fills in later, so this polls up to 200 times at 20 ms, about 4 seconds; if it
        // is still empty, valor fails with "sin fila".
        for (int i = 0; i < 200 && tabla.getChildCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        return tabla;
    }

    String valor(TableLayout tabla, String texto) {
        return valor(tabla, texto, 1);
    }

    /**
     * Returns the text in the given column of the first row whose column 0 matches the text
     * exactly.
     */
    String valor(TableLayout tabla, String texto, int columna) {
        for (int i = 0; i < tabla.getChildCount(); i++) {
            TableRow fila = (TableRow) tabla.getChildAt(i);
            if (((TextView) fila.getChildAt(0)).getText().toString().equals(texto)) return ((TextView) fila.getChildAt(columna)).getText().toString();
        }
        throw new AssertionError("sin fila " + texto);
    }

    void esperarMensaje(String texto) throws InterruptedException {
        // Waits about 4 seconds at most, running the looper between checks, and then asserts
        // whatever message is showing.
        for (int i = 0; i < 200 && !texto.equals(mensaje()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(texto, mensaje());
    }

    static String mensaje() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static void pulsarAceptar() {
        // Presses the positive button of the newest alert dialog and lets the resulting work run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static View fila(ListView lista, int pos) {
        // Scrolls so the position is laid out, then turns the adapter position into a child index
        // by subtracting the first visible position.
        lista.setSelection(pos);
        idle();
        return lista.getChildAt(pos - lista.getFirstVisiblePosition());
    }

    /** Posicion del dia en la rejilla de su mes, que empieza en la semana del dia 1. */
    static int posicion(String fecha) {
        // Days from the first day of the week that contains day 1 of the date's month; with weeks
        // starting on Monday and day 1 on a Wednesday, day 1 is at 2 and day 10 is at 11.
        Date f = FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha);
        return FuncGeneBD.restaFechas2(f, FuncGeneBD.GetFirstDayOfWeek(FuncGeneBD.CreaFecha(1, FuncGeneBD.GetMes(f), FuncGeneBD.GetYear(f)), DatosCompartidos.firstdayofweek));
    }

    static View celda(GridView rejilla, String fecha) {
        // Only valid while the cell is laid out; after scrolling, the child index is the position
        // minus the first visible position.
        return rejilla.getChildAt(posicion(fecha) - rejilla.getFirstVisiblePosition());
    }

    static void pulsarDia(GridView rejilla, String fecha) {
        // The item id is unused here and passed as 0, and the idle call lets the cell repaint.
        rejilla.performItemClick(celda(rejilla, fecha), posicion(fecha), 0);
        idle();
    }

    View casilla(String fecha) {
        // Reads main's current page, so the date must belong to the month main is showing.
        return celda(Arranque.paginaActual(main), fecha);
    }

    String etiqueta(String fecha) {
        return texto(casilla(fecha), R.id.grid_item_text_label);
    }

    int fondo(String fecha) {
        // The cell background is read as a ColorDrawable to compare against Color.RED.
        return ((ColorDrawable) casilla(fecha).findViewById(R.id.ll_celda).getBackground()).getColor();
    }

    String dia(int d) {
        // Uses the yyyy-MM-dd form that the tables store and that posicion parses back.
        return FuncGeneBD.DatetoStr("yyyy-MM-dd", FuncGeneBD.CreaFecha(d, mes, anyo));
    }

    static String sql(String consulta) {
        // Returns a single value, or null when the query finds no row, as the assertNull checks
        // rely on.
        return FuncGeneBD.runSelect(DatosCompartidos.db, consulta);
    }

    static void turno(String fecha, String etiq, int horas) {
        // Each original row belongs to shift 1 and keeps its own hours per day.
        sqlExec("insert into dias_turno_orig(idturno,fecha,etiqueta,horas_dia) values (1,'" + fecha + "','" + etiq + "'," + horas + ")");
    }

    static void cambio(String fecha, String etiq, int horas, int sumar) {
        // Every change gets the same fixed change timestamp; sumar set to 1 adds the hours to the
        // original and 0 replaces them.
        sqlExec("insert into cambiosturno(idturno,fechahoracambio,fecha,etiqueta,horas_cambio,sumar_anterior) values (1,'2020-01-01 10:00:00','" + fecha + "','" + etiq + "'," + horas + "," + sumar + ")");
    }

    static void sqlExec(String orden) {
        // Any statement that fails fails the test at once.
        assertTrue(FuncGeneBD.runUpDelIns(DatosCompartidos.db, orden));
    }

    static void idle() {
        // Posted work such as list layout, dialogs and result handling runs only when the main
        // looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
