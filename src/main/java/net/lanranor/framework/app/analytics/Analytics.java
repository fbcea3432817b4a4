/*
 * Logs screen views and user events at info level under one tag instead of sending them anywhere.
 * Every typed helper funnels into sendEvent, fixing the action word and passing screen, category
 * and label through unchanged.
 */
package net.lanranor.framework.app.analytics;

import android.util.Log;

/**
 * Records screens and user events. No analytics service is linked, so each event is written to
 * the log under the tag "Analytics".
 */
public class Analytics {

	private static final String TAG = "Analytics";

	public static void sendScreen(String screenName) {
		Log.i(TAG, "screen: " + screenName);
	}

	public static void sendEvent(String screenName, String category, String action, String label) {
		// Null arguments appear as "null" through string concatenation.
		Log.i(TAG, "event: " + screenName + " | " + category + " | " + action + " | " + label);
	}

	public static void sendClickEvent(String screenName, String category, String label) {
		sendEvent(screenName, category, "Click", label);
	}

	public static void sendOpenDataEvent(String screenName, String category, String label) {
		sendEvent(screenName, category, "Open", label);
	}

	public static void sendFilterEvent(String screenName, String category, String label) {
		sendEvent(screenName, category, "Filter", label);
	}

	public static void sendShareEvent(String screenName, String category, String label) {
		sendEvent(screenName, category, "Share", label);
	}

	public static void sendFavoriteEvent(String screenName, String category, boolean isFavorite) {
		// The action word carries the state, and the screen name is reused as the label.
		sendEvent(screenName, category, isFavorite ? "Favorite" : "Unfavorite", screenName);
	}

	public static void sendVisitEvent(String screenName, String category, boolean isVisited) {
		sendEvent(screenName, category, isVisited ? "Visited" : "Not visited", screenName);
	}

	public static void sendLikeEvent(String name, String type, boolean isLiked) {
		// The name fills both the screen and label slots, and type becomes the category.
		sendEvent(name, type, isLiked ? "Like" : "Unlike", name);
	}
}
