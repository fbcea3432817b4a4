package net.lanranor.appgrade.obsolete.checkin;

import java.util.Calendar;
import java.util.TimeZone;

public class Countdown {

	public static boolean eventStarted = false;

	/**
	 * Takes a timestamp in seconds and returns {days, hours, minutes} until it. It also sets
	 * eventStarted as a side effect.
	 */
	public static long[] getDaysToEvent(long serverTime) {

		Calendar calServer = Calendar.getInstance(TimeZone.getDefault());

		// set servertimestamp (in seconds) to a new calendar
		calServer.setTimeInMillis(serverTime * 1000);

		// get current timestamp
		Calendar calDevice = Calendar.getInstance(TimeZone.getDefault());

		// difference between servertimestamp and current timestamp in
		// milliseconds
		long diff = calServer.getTimeInMillis() - calDevice.getTimeInMillis();

		// DAYS
		long dayCount = diff / (((long) 24 * 60 * 60 * 1000));
		// Example: diff 90,061,000 ms gives 1 day, 1 hour, 1 minute. Division truncates toward
		// zero, so past times give zero or negative parts.
		diff -= dayCount * (((long) 24 * 60 * 60 * 1000)); // HOURS
		long hoursCount = diff / (((long) 60 * 60 * 1000));
		diff -= hoursCount * (((long) 60 * 60 * 1000)); // MINUTES
		long minCount = diff / (((long) 60 * 1000));

		long[] timeLeft = { dayCount, hoursCount, minCount };

		// Less than a minute to go already counts as started, because all three parts are 0.
		eventStarted = (dayCount <= 0) && (hoursCount <= 0) && (minCount <= 0);

		return timeLeft;

	}
}
