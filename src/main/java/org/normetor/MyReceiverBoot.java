package org.normetor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Al arrancar el movil lanza MyServiceBoot (alarma diaria del widget y avisos de las notas).
 */
public class MyReceiverBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, MyServiceBoot.class));
	}
}
