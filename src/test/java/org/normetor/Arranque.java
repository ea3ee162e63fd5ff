package org.normetor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Arranca la app como el lanzador en una instalacion nueva y sigue hasta MainActivity. */
public class Arranque {

    public static MainActivity arrancar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(LoaderAct.class).setup();
        Intent siguiente = siguienteActividad();
        return Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
    }

    /** Espera a que la tarea de carga en segundo plano abra la siguiente pantalla. */
    public static Intent siguienteActividad() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        throw new AssertionError("no se abrio ninguna pantalla");
    }
}
