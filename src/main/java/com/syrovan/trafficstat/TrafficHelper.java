/*
 * Each method starts from today's midnight in the default time zone and then, for the week or the
 * month, moves only the day.
 */
package com.syrovan.trafficstat;

import java.util.Calendar;

/**
 * Start times in ms (local time, 00:00:00.000) of today, this week (from Monday) and this month.
 */
public class TrafficHelper {

	private static Calendar zeroHour() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	public static long getZeroHourOfDay() {
		return zeroHour().getTimeInMillis();
	}

	/**
	 * Wednesday (DAY_OF_WEEK 4) gives (4 + 5) % 7 = 2, so two days are subtracted; Calendar.add
	 * carries over month and year ends.
	 */
	public static long getFirstDayOfWeek() {
		Calendar c = zeroHour();
		// Days since Monday: Monday (2) gives 0, Sunday (1) gives 6.
		c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return c.getTimeInMillis();
	}

	public static long getFirstDayOfMonth() {
		Calendar c = zeroHour();
		// Setting the day after zeroHour keeps the time fields it already cleared.
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}
}
