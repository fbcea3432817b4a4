package net.lanranor.notification;

import android.util.Log;

/**
 * Tells the push service which person is logged in to which event. No push service is linked, so
 * the changes are only logged.
 */
public class NotificationManager {

	private static final String TAG = "NotificationManager";

	public static void login(String eventSlug, long personId) {
		Log.i(TAG, "login " + eventSlug + " " + personId);
	}

	public static void logout(String eventSlug, long participantId) {
		Log.i(TAG, "logout " + eventSlug + " " + participantId);
	}
}
