package net.lanranor.util;

/**
 * Final touch on a formatted time before it is shown.
 */
public class DateFormatter {

	/**
	 * Drops surrounding spaces; null gives "".
	 */
	public static String correctTime(String formattedTime) {
		return formattedTime == null ? "" : formattedTime.trim();
	}
}
