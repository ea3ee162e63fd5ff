/*
 * Robolectric tests of the first launch. Each test goes through Arranque.arrancar or drives
 * LoaderAct directly, then checks the shared SQLite handle DatosCompartidos.db, the static expiry
 * and group flags, and the screens that open. The month test prints the visible grid as text and
 * renders the whole window into a PNG. The expiry test rewrites the stored install date and
 * rebuilds the loader to re-evaluate it. The flags it touches are restored afterwards, because
 * later tests in the same process read them.
 */
package org.normetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normetor.objetos.Incidencia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * La orden de arranque del README: primer arranque en una instalacion nueva hasta el calendario
 * del mes; imprime el mes, el anyo y las etiquetas de cada semana y guarda target/pantalla.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")   // pantalla de telefono: caben las 6 semanas del mes
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArranqueTest {

    @Test
    public void primerArranqueMuestraElMesActual() throws Exception {
        // Runs the full launch: permission granted, LoaderAct set up, then MainActivity built from
        // the intent the loader started.
        MainActivity main = Arranque.arrancar();

        // base de datos, etiquetas del idioma del dispositivo y fecha de instalacion encriptada
        assertEquals("D", FuncGeneBD.runSelect(DatosCompartidos.db, "select idetiqueta from etiquetas where descripcion='Day'"));
        // Constant 2 holds the install date in encrypted form.
        String valor = FuncGeneBD.runSelect(DatosCompartidos.db, "select valor from constantes where idcte=2");
        // The raw value has no hyphen, yet it decrypts to today's yyyy-MM-dd string.
        assertTrue(!valor.contains("-"));
        assertEquals(FuncGeneBD.DatetoStr("yyyy-MM-dd", new Date()), FuncGeneBD.desencriptar(valor));
        assertEquals(false, DatosCompartidos.expirado);

        TextView mes = main.findViewById(R.id.mesActual);
        TextView anyo = main.findViewById(R.id.anyoActual);
        String[] meses = main.getResources().getStringArray(R.array.meses);
        // The month names array is zero-based while GetMes is one-based, hence the minus one.
        assertEquals(meses[FuncGeneBD.GetMes(new Date()) - 1], mes.getText().toString());
        assertEquals(String.valueOf(FuncGeneBD.GetYear(new Date())), anyo.getText().toString());
        System.out.println(mes.getText() + " " + anyo.getText());

        // Only the grid of the page the ViewPager is scrolled to, so neighbouring months are not
        // printed.
        GridView grid = Arranque.paginaActual(main);
        StringBuilder semana = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View celda = grid.getChildAt(i);
            // Each cell takes five characters: the day number is right-aligned in three and the
            // label left-aligned in two. Day 7 with label D becomes "  7D ".
            semana.append(String.format("%3s%-2s", Arranque.texto(celda, R.id.grid_item_text_diames), Arranque.texto(celda, R.id.grid_item_text_label)));
            // Positions 6, 13, 20 and so on close a week, so each printed line holds seven cells.
            if (i % 7 == 6) {
                System.out.println(semana);
                semana.setLength(0);
            }
        }

        View pantalla = main.getWindow().getDecorView();
        // The bitmap has the decor view's laid-out size from the w360dp-h800dp qualifier. Native
        // graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(bitmap));
        // The path is relative to the test's working directory, and opening the stream fails if
        // the target directory does not exist there.
        try (FileOutputStream png = new FileOutputStream("target/pantalla.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    @Test
    public void unaInstalacionDeMasDeUnAnyoCaduca() throws Exception {
        Arranque.arrancar();
        // First side of the one-year limit: an install date 365 days back must still leave the app
        // active.
        String haceUnAnyo = FuncGeneBD.DatetoStr("yyyy-MM-dd", FuncGeneBD.DateAdd(new Date(), -365));
        DatosCompartidos.db.execSQL("update constantes set valor=? where idcte=2", new Object[] {FuncGeneBD.encriptar(haceUnAnyo)});
        try {
            // Rebuilding LoaderAct after updating the row is how the test makes the stored date be
            // read again.
            Robolectric.buildActivity(LoaderAct.class).setup();
            assertFalse(DatosCompartidos.expirado);
            // Other side of the limit: 367 days back must mark the app expired and switch groups
            // off.
            String hace366 = FuncGeneBD.DatetoStr("yyyy-MM-dd", FuncGeneBD.DateAdd(new Date(), -367));
            DatosCompartidos.db.execSQL("update constantes set valor=? where idcte=2", new Object[] {FuncGeneBD.encriptar(hace366)});
            Robolectric.buildActivity(LoaderAct.class).setup();
            assertTrue(DatosCompartidos.expirado);
            assertFalse(DatosCompartidos.activoGrupos);
        } finally {
            // The flags are static and would leak into the next test in the same process, so they
            // are reset even when an assertion fails.
            DatosCompartidos.expirado = false;
            DatosCompartidos.activoGrupos = true;
        }
    }

    /** En portugues se guardan todas las etiquetas por defecto y cada color cambia un solo canal del anterior. */
    @Test
    @Config(qualifiers = "pt-w360dp-h800dp")
    public void etiquetasPortuguesasConColoresDeUnCanalCadaVez() throws Exception {
        Arranque.arrancar();
        // With the Portuguese qualifier, the default tag "Greve" must be stored exactly once.
        assertEquals("1", FuncGeneBD.runSelect(DatosCompartidos.db, "select count(*) from etiquetas where descripcion='Greve'"));
        ArrayList<Incidencia> etiquetas = DatosCompartidos.getIncidencias();
        for (int i = 1; i < etiquetas.size(); i++) {
            // Stored colours are hex without "#", so one is prefixed before parsing.
            int a = Color.parseColor("#" + etiquetas.get(i - 1).getColor()), b = Color.parseColor("#" + etiquetas.get(i).getColor());
            // The sum counts how many of red, green and blue differ between neighbours, and it
            // must be exactly 1. Going from ff0000 to ff8000 changes only green.
            assertEquals(1, (Color.red(a) != Color.red(b) ? 1 : 0) + (Color.green(a) != Color.green(b) ? 1 : 0) + (Color.blue(a) != Color.blue(b) ? 1 : 0));
        }
    }

    /** Un primer arranque cerrado en la pregunta de avisos, o girado durante la carga, sigue hasta el calendario. */
    @Test
    public void primerArranqueInterrumpidoOGiradoSeCompleta() throws Exception {
        // No permission is granted yet, so this first loader stops at the notification question.
        Robolectric.buildActivity(LoaderAct.class).setup();   // la app se cierra en la pregunta del permiso
        Application app = RuntimeEnvironment.getApplication();
        // Forgets starts recorded by the interrupted run, so the lookup below only sees what the
        // second loader opens.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<LoaderAct> loader = Robolectric.buildActivity(LoaderAct.class).setup();
        LoaderAct girada = loader.get();
        // Captured before recreate so the window removed below is the loading dialog of the
        // destroyed instance.
        Dialog carga = ShadowDialog.getLatestDialog();
        loader.recreate();
        // Android quita las ventanas de la actividad destruida
        girada.getWindowManager().removeViewImmediate(carga.getWindow().getDecorView());
        // After the rotation, polling must still find MainActivity started, and the default tags
        // must have been written.
        assertEquals(MainActivity.class.getName(), Arranque.siguienteActividad().getComponent().getClassName());
        assertEquals("D", FuncGeneBD.runSelect(DatosCompartidos.db, "select idetiqueta from etiquetas where descripcion='Day'"));
    }
}
