/*
 * Posts a delayed local notification in two steps: pushNotificationAfterSeconds packs the text and
 * id into a broadcast intent for this receiver and hands it to AlarmManager, and onReceive reads
 * them back when the alarm fires and posts the notification. The id serves as PendingIntent
 * request code and notification id on both sides, which ties one pending alarm and one shown
 * notification to each id.
 */
package com.evsara.apphelper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Local notifications: pushNotificationAfterSeconds sets an alarm that delivers to this receiver,
 * which posts the text as a notification under its id (AppBaseActivity.cancelPush removes it).
 * A new alarm of an id replaces the pending one of that id.
 */
public class AlarmReceiver extends BroadcastReceiver {

	static final String EXTRA_TEXT = "text";
	static final String EXTRA_ID = "id";
	private static final String CHANNEL_ID = "game";

	public static void pushNotificationAfterSeconds(Context context, String text, int seconds, int id) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(EXTRA_TEXT, text);
		intent.putExtra(EXTRA_ID, id);
		// The same component and request code give the same PendingIntent, so FLAG_UPDATE_CURRENT
		// replaces its extras and the alarm set below overrides the earlier one of this id.
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The long literal keeps the product from overflowing int: 3,000,000 seconds is
		// 3,000,000,000 ms, past Integer.MAX_VALUE.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, pi);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String text = intent.getStringExtra(EXTRA_TEXT);
		int id = intent.getIntExtra(EXTRA_ID, 0);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// a tap opens the game through its launcher
		Intent open = new Intent(context, SplashActivity.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent content = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(text)
				.setContentIntent(content)
				.setAutoCancel(true);
		// Auto-cancel removes the notification once tapped, and notifying with an id already shown
		// replaces that notification.
		nm.notify(id, builder.build());
	}
}
