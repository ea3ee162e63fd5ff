/*
 * Schedules one DailyWidgetWorker run for the next local midnight. It enqueues the run as unique
 * work under a fixed name, replacing any pending run. cancelUpdate removes that same unique work.
 */
package org.normetor;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Programa DailyWidgetWorker para la proxima medianoche; el propio worker programa el dia
 * siguiente mientras se ejecuta.
 */
public class WidgetScheduler {

    private static final String NOMBRE_TRABAJO = "actualiza_widget_diario";

    public static void scheduleDailyUpdate(Context context) {
        Calendar medianoche = Calendar.getInstance();
        medianoche.add(Calendar.DATE, 1);
        medianoche.set(Calendar.HOUR_OF_DAY, 0);
        medianoche.set(Calendar.MINUTE, 0);
        medianoche.set(Calendar.SECOND, 0);
        medianoche.set(Calendar.MILLISECOND, 0);
        // The target is tomorrow's date at 00:00:00.000, so the delay is positive. At 23:59:30 it
        // is about 30 000 ms, and just after midnight it is nearly a full day.
        long espera = medianoche.getTimeInMillis() - System.currentTimeMillis();

        OneTimeWorkRequest trabajo = new OneTimeWorkRequest.Builder(DailyWidgetWorker.class)
                .setInitialDelay(espera, TimeUnit.MILLISECONDS)
                .build();
        // REPLACE means a later call, for example from the worker itself, drops the queued request
        // instead of adding a second one.
        WorkManager.getInstance(context).enqueueUniqueWork(NOMBRE_TRABAJO, ExistingWorkPolicy.REPLACE, trabajo);
    }

    public static void cancelUpdate(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(NOMBRE_TRABAJO);
    }
}
