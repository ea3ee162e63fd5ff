package org.normetor;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Redibuja todos los widgets MiWidget (FuncGeneBD.actualizarWidget y la alarma diaria de
 * MyServiceBoot lo llaman).
 */
public class MyReceiverUpdateWidget extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, MiWidget.class))) {
			MiWidget.updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}
}
