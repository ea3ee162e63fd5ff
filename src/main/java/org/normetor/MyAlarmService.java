/*
 * Posts one notification per start request, with the text from the "TITLE" extra under a fixed
 * heading, the default notification sound, and a tap action that opens MainActivity. The service
 * offers no binding. Its only field is the notification manager, which it fetches again on each
 * start. When the app's task is removed, it cancels all of the app's notifications.
 */
package org.normetor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;

public class MyAlarmService extends Service {

	/**
	 * This is assigned in each onStartCommand call, so it is null until the first start.
	 */
	private NotificationManager mManager;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// Tapping the notification opens the calendar, MainActivity. Request code 0 with
		// FLAG_UPDATE_CURRENT means every start reuses one pending intent.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		mManager = (NotificationManager) MyAlarmService.this
				.getApplicationContext().getSystemService(
						Context.NOTIFICATION_SERVICE);

		// The same text is used for the collapsed line and the expanded big-text style. A start
		// intent without this extra yields null, so only the heading shows.
		String texto = intent.getStringExtra("TITLE");

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				MyAlarmService.this.getApplicationContext())
				.setSmallIcon(R.drawable.bell64)
				.setContentTitle(
						getApplicationContext().getString(R.string.atencion))
				.setContentText(texto)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(texto))
				.setSound(defaultSoundUri)
				.setContentIntent(resultPendingIntent).setPriority(NotificationCompat.PRIORITY_MAX)
				.setAutoCancel(true);

		Notification notification = mBuilder.build();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Casting the millisecond clock to int keeps its low 32 bits, so each start normally posts
		// a separate notification. Two starts in the same millisecond share an id, and the second
		// replaces the first.
		int id = (int) System.currentTimeMillis();
		mManager.notify(id, mBuilder.build());

		// The system will not restart this service by itself after killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// When the user swipes the task away, any alarm notices still showing are cleared too.
			mNotificationManager.cancelAll();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
