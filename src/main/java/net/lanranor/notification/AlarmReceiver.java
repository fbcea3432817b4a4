/*
 * Turns an alarm broadcast into a notification. The notification's tap opens MainActivity with the
 * entity and id taken from the "alarm_message" array. The id is cut to an int and used as both the
 * PendingIntent request code and the notification id, so each item has its own tap target and its
 * own notification slot. On Android O and later the "alarm" channel is created before posting.
 */
package net.lanranor.notification;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.util.ResourceManager;

/**
 * Fires a session alarm set by AlarmOnClickListener: a notification that opens the session.
 * "alarm_message" holds name, subtitle, id, entity and type, in that order.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Used both when creating the channel and when building the notification, so the two must
	 * match.
	 */
	private static final String CHANNEL_ID = "alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		String[] texts = intent.getStringArrayExtra("alarm_message");
		// A missing extra or fewer than five entries posts nothing. The fifth entry, the type, is
		// not read here.
		if (texts == null || texts.length < 5) {
			return;
		}
		// A non-numeric id string throws NumberFormatException here, before any notification is
		// built.
		long id = Long.parseLong(texts[2]);

		Intent openIntent = new Intent(context, MainActivity.class);
		openIntent.putExtra(MainActivity.EXTRA_ENTITY, texts[3]);
		openIntent.putExtra(MainActivity.EXTRA_ID, id);
		// NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP with
		// SINGLE_TOP reuses an existing MainActivity rather than stacking a new one.
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// UPDATE_CURRENT replaces the extras of a matching pending intent. FLAG_IMMUTABLE exists
		// only from Android M, hence the version check.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// The cast keeps only the low 32 bits of the id. For example, 4294967297 becomes 1, so two
		// ids that differ only above 32 bits share a request code and notification id.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) id, openIntent, flags);

		android.app.NotificationManager notificationManager =
				(android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O. Creating one with an id that already exists does not
		// reset the user's settings, so repeating it on every alarm is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					ResourceManager.getString(R.string.shell_alarm_channel), android.app.NotificationManager.IMPORTANCE_HIGH));
		}

		// DEFAULT_ALL asks for the default sound, vibration and lights. Auto-cancel removes the
		// notification when it is tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon_alarm)
				.setContentTitle(texts[0])
				.setContentText(texts[1])
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_ALL);

		// Posting with an id already in use replaces the earlier notification for that item.
		notificationManager.notify((int) id, builder.build());
	}
}
