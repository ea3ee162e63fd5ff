/*
 * Posts a high-priority notification when an alarm broadcast arrives, using the intent's "TITLE"
 * extra as its text. Tapping the notification opens MainActivity through a back stack built from
 * its declared parent activities. On Android O and later, the channel named in the builder is
 * created first so the notification has a channel to post to.
 */
package org.normetor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class MyAlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("pasa");
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notificationIntent = new Intent(context, org.normetor.MainActivity.class);
        
        // The stack starts with MainActivity's parent activities, so Back from the opened screen
        // goes to them instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose contents are refreshed each time.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
	        // Configure the notification channel.

			String CHANNEL_ID = "my_channel_01";
		    NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
		            "my_channel",
		           NotificationManager.IMPORTANCE_HIGH);

		    channel.enableLights(true);
		    channel.setLightColor(Color.RED);
		    channel.enableVibration(true);
		    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
		    channel.setShowBadge(false);
		    mNM.createNotificationChannel(channel);
		}
	    
	    // This is null when the extra is missing, and it feeds both the collapsed text and the
	    // expanded big-text style.
	    String TITLE=intent.getStringExtra("TITLE");
	    
	    Notification n = new NotificationCompat.Builder(context,"my_channel_01")

	    .setSmallIcon(R.drawable.bell64)
	    .setContentTitle(context.getString(R.string.atencion))
	    .setContentText(TITLE)
	    .setStyle(new NotificationCompat.BigTextStyle().bigText(TITLE)) 
	    .setSound(sound)
	    .setContentIntent(resultPendingIntent)
	    .setPriority(NotificationCompat.PRIORITY_MAX)
	    .setAutoCancel(true).build();

	    n.flags|=Notification.FLAG_AUTO_CANCEL;
	    // Using the current time as the id gives each alarm its own notification instead of
	    // replacing the previous one; the cast keeps only the low 32 bits.
	    mNM.notify((int) System.currentTimeMillis(), n);
	    		
	
	}

}
