/*
 * WorkManager task that redraws every placed MiWidget instance and then schedules its own next run
 * for the following day through WidgetScheduler. Any exception is printed and reported as retry,
 * so WorkManager runs the task again later.
 */
package org.normetor;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class DailyWidgetWorker extends Worker {

    public DailyWidgetWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // Actualizar todos los widgets
            updateAllWidgets();
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            // Retry hands the rescheduling back to WorkManager, because the failed attempt may not
            // have reached the daily reschedule.
            return Result.retry();
        }
    }

    private void updateAllWidgets() {
        Context context = getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, MiWidget.class);
        
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        
        for (int appWidgetId : appWidgetIds) {
            MiWidget.updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        
        // Reprogramar para el día siguiente
        WidgetScheduler.scheduleDailyUpdate(context);
    }
}
