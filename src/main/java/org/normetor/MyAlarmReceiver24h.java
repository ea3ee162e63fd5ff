/*
 * Calls FuncGeneBD.actualizarWidget each time this broadcast arrives, after logging a line.
 */
package org.normetor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAlarmReceiver24h extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("Actualiza widget");
		FuncGeneBD.actualizarWidget(context);
		
	}

}
