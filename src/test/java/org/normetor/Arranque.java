package org.normetor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Arranca la app como el lanzador en una instalacion nueva y sigue hasta MainActivity. */
public class Arranque {

    public static MainActivity arrancar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before LoaderAct starts, so the first run does not stop at the
        // notification question.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(LoaderAct.class).setup();
        // LoaderAct opens the next screen from background work, so its intent is caught here and
        // handed to MainActivity.
        Intent siguiente = siguienteActividad();
        return Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
    }

    /** Espera a que la tarea de carga en segundo plano abra la siguiente pantalla. */
    public static Intent siguienteActividad() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Polls up to 200 times 50 ms, about 10 s. Each round idles the main looper so that work
        // posted from the background thread runs.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        throw new AssertionError("no se abrio ninguna pantalla");
    }

    /** La rejilla del mes que muestra el ViewPager de la pantalla. */
    public static GridView paginaActual(Activity pantalla) {
        ViewPager pager = pantalla.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View pagina = pager.getChildAt(i);
            // The visible page is the child whose left edge equals the pager's scroll offset. Its
            // first child is the month grid.
            if (pagina.getLeft() == pager.getScrollX()) return (GridView) ((LinearLayout) pagina).getChildAt(0);
        }
        throw new AssertionError("sin pagina visible");
    }

    public static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }
}
