/*
 * Answers any broadcast it receives by calling FuncGeneBD.exportFile with the receiving context;
 * it does not read the intent.
 */
package org.normetor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExportarReceiver extends BroadcastReceiver {
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		FuncGeneBD.exportFile(context);		
	}

}
