package org.normetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        MainActivity main = Arranque.arrancar();

        // base de datos, etiquetas del idioma del dispositivo y fecha de instalacion encriptada
        assertEquals("D", FuncGeneBD.runSelect(DatosCompartidos.db, "select idetiqueta from etiquetas where descripcion='Day'"));
        String valor = FuncGeneBD.runSelect(DatosCompartidos.db, "select valor from constantes where idcte=2");
        assertTrue(!valor.contains("-"));
        assertEquals(FuncGeneBD.DatetoStr("yyyy-MM-dd", new Date()), FuncGeneBD.desencriptar(valor));
        assertEquals(false, DatosCompartidos.expirado);

        TextView mes = main.findViewById(R.id.mesActual);
        TextView anyo = main.findViewById(R.id.anyoActual);
        String[] meses = main.getResources().getStringArray(R.array.meses);
        assertEquals(meses[FuncGeneBD.GetMes(new Date()) - 1], mes.getText().toString());
        assertEquals(String.valueOf(FuncGeneBD.GetYear(new Date())), anyo.getText().toString());
        System.out.println(mes.getText() + " " + anyo.getText());

        GridView grid = Arranque.paginaActual(main);
        StringBuilder semana = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View celda = grid.getChildAt(i);
            semana.append(String.format("%3s%-2s", Arranque.texto(celda, R.id.grid_item_text_diames), Arranque.texto(celda, R.id.grid_item_text_label)));
            if (i % 7 == 6) {
                System.out.println(semana);
                semana.setLength(0);
            }
        }

        View pantalla = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/pantalla.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    @Test
    public void unaInstalacionDeMasDeUnAnyoCaduca() throws Exception {
        Arranque.arrancar();
        String haceUnAnyo = FuncGeneBD.DatetoStr("yyyy-MM-dd", FuncGeneBD.DateAdd(new Date(), -365));
        DatosCompartidos.db.execSQL("update constantes set valor=? where idcte=2", new Object[] {FuncGeneBD.encriptar(haceUnAnyo)});
        try {
            Robolectric.buildActivity(LoaderAct.class).setup();
            assertFalse(DatosCompartidos.expirado);
            String hace366 = FuncGeneBD.DatetoStr("yyyy-MM-dd", FuncGeneBD.DateAdd(new Date(), -367));
            DatosCompartidos.db.execSQL("update constantes set valor=? where idcte=2", new Object[] {FuncGeneBD.encriptar(hace366)});
            Robolectric.buildActivity(LoaderAct.class).setup();
            assertTrue(DatosCompartidos.expirado);
            assertFalse(DatosCompartidos.activoGrupos);
        } finally {
            DatosCompartidos.expirado = false;
            DatosCompartidos.activoGrupos = true;
        }
    }

}
