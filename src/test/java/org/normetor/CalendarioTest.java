/*
 * Robolectric tests of the month grid. Rows are inserted straight into the SQLite tables, a fresh
 * MainActivity reads them, and cells are found by their offset from the first of the month. One
 * test swipes starting on a day label and expects only a page change, with no day opened. Another
 * checks the signed day difference across a leap year.
 */
package org.normetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** El calendario del mes: cada dia en su casilla, festivos en rojo, otro mes en gris, paginas de meses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarioTest {

    @Test
    public void muestraTurnoCambiosFestivosYOtroMesEnSuCasilla() throws Exception {
        Arranque.arrancar();
        // Day 1 of the current month; the three following days and the first of next month are
        // derived from it.
        Date primero = FuncGeneBD.CreaFecha(1, FuncGeneBD.GetMes(new Date()), FuncGeneBD.GetYear(new Date()));
        String dia1 = FuncGeneBD.DatetoStr("yyyy-MM-dd", primero);
        String dia2 = FuncGeneBD.DatetoStr("yyyy-MM-dd", FuncGeneBD.DateAdd(primero, 1));
        String dia3 = FuncGeneBD.DatetoStr("yyyy-MM-dd", FuncGeneBD.DateAdd(primero, 2));
        String siguienteMes = FuncGeneBD.DatetoStr("yyyy-MM-dd", FuncGeneBD.AddMonts(primero, 1));
        for (String f : new String[] {dia1, dia2, dia3, siguienteMes}) {
            DatosCompartidos.db.execSQL("insert into dias_turno_orig(idturno,fecha,etiqueta,horas_dia) values (1,?,'D',7)", new Object[] {f});
        }
        // A change on day 2 must replace that day's original D with N in the cell.
        DatosCompartidos.db.execSQL("insert into cambiosturno(idturno,fechahoracambio,fecha,etiqueta,horas_cambio,sumar_anterior) values (1,'2000-01-01 10:00:00',?,'N',10,0)", new Object[] {dia2});
        DatosCompartidos.db.execSQL("insert into festivos(fecha) values (?)", new Object[] {dia3});
        // A note on day 1 must switch on that cell's notes indicator.
        DatosCompartidos.db.execSQL("insert into notas(fecha,idturno,norden,nota) values (?,1,1,'x')", new Object[] {dia1});

        // Built after the inserts so the grid is filled from the new rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = Arranque.paginaActual(main);
        // hueco is the count of leading cells from the previous month: the days from the start of
        // the week containing day 1 (per firstdayofweek) up to day 1. When the month starts on
        // that weekday it is 0 and cell 0 is day 1.
        int hueco = FuncGeneBD.restaFechas2(primero, FuncGeneBD.GetFirstDayOfWeek(primero, DatosCompartidos.firstdayofweek));

        View c1 = grid.getChildAt(hueco);
        assertEquals("1", Arranque.texto(c1, R.id.grid_item_text_diames));
        assertEquals("D", Arranque.texto(c1, R.id.grid_item_text_label));
        assertEquals(0xffffff00, ((TextView) c1.findViewById(R.id.grid_item_text_notas)).getCurrentTextColor());

        View c2 = grid.getChildAt(hueco + 1);
        assertEquals("N", Arranque.texto(c2, R.id.grid_item_text_label));
        assertEquals(0xfff54236, ((TextView) c2.findViewById(R.id.grid_item_text_label)).getCurrentTextColor());
        // Day 2 has no note, so its indicator must be fully transparent.
        assertEquals(0x00000000, ((TextView) c2.findViewById(R.id.grid_item_text_notas)).getCurrentTextColor());

        View c3 = grid.getChildAt(hueco + 2);
        assertEquals(Color.RED, fondo(c3));
        // Only checked when there are leading cells, since otherwise cell 0 is day 1 itself.
        if (hueco > 0) assertEquals(Color.DKGRAY, fondo(grid.getChildAt(0)));
        // hueco plus the month length lands one past the last day, on the first of next month.
        // With hueco 2 and 30 days that is cell 32, which must be grey and show the D row inserted
        // for next month.
        int ultimoDelMes = hueco + FuncGeneBD.UltimoDia(FuncGeneBD.GetMes(primero), FuncGeneBD.GetYear(primero));
        assertEquals(Color.DKGRAY, fondo(grid.getChildAt(ultimoDelMes)));
        assertEquals("D", Arranque.texto(grid.getChildAt(ultimoDelMes), R.id.grid_item_text_label));

        // pasar a la pagina siguiente muestra el mes siguiente
        ViewPager pager = main.findViewById(R.id.viewPager);
        // false skips the scroll animation so the month header changes at once.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        String[] meses = main.getResources().getStringArray(R.array.meses);
        assertEquals(meses[FuncGeneBD.GetMes(FuncGeneBD.AddMonts(primero, 1)) - 1], ((TextView) main.findViewById(R.id.mesActual)).getText().toString());
    }

    /** Un barrido que empieza sobre la etiqueta de un dia cambia de mes y no abre ese dia. */
    @Test
    public void barridoDesdeUnaEtiquetaPasaDeMes() throws Exception {
        MainActivity main = Arranque.arrancar();
        int[] xy = new int[2];
        // At most six leading cells means cell 10 is always a day of the visible month.
        View etiqueta = Arranque.paginaActual(main).getChildAt(10).findViewById(R.id.grid_item_text_label);
        etiqueta.getLocationInWindow(xy);
        // The touch starts at the centre of the label view in window coordinates.
        float x = xy[0] + etiqueta.getWidth() / 2f, y = xy[1] + etiqueta.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A 200-pixel leftward drag in ten 20-pixel steps over 220 ms, starting on the label.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - 20 * i, y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x - 200, y, 0));
        // Advances the main looper clock by a second so the page settling and any pending click
        // have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String[] meses = main.getResources().getStringArray(R.array.meses);
        assertEquals(meses[FuncGeneBD.GetMes(FuncGeneBD.AddMonts(new Date(), 1)) - 1], ((TextView) main.findViewById(R.id.mesActual)).getText().toString());
        // No started activity means the gesture was not taken as a tap on that day.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Entre fechas de anyos distintos cada anyo cuenta con sus dias, bisiestos incluidos. */
    @Test
    public void diferenciaDeDiasCuentaLosAnyosBisiestos() {
        Date a = FuncGeneBD.CreaFecha(1, 1, 2023), b = FuncGeneBD.CreaFecha(1, 1, 2025);
        // From the start of 2023 to the start of 2025 is 365 days of 2023 plus 366 of 2024, giving
        // 731. Swapping the arguments gives the negative.
        assertEquals(731, FuncGeneBD.restaFechas2(b, a));
        assertEquals(-731, FuncGeneBD.restaFechas2(a, b));
    }

    /**
     * Reads the background of the cell's ll_celda layout; the cast requires a plain ColorDrawable.
     */
    private static int fondo(View celda) {
        return ((ColorDrawable) celda.findViewById(R.id.ll_celda).getBackground()).getColor();
    }
}
