package com.garrovo.uuaid;

import java.util.Calendar;
import java.util.Locale;

/**
 * Formats the day and times that the route screen shows and sends to the server.
 */
public class MyDate {

	/** "yyyy-MM-dd" in the calendar's own time zone. */
	public static String getDate(Calendar calendar) {
		return String.format(Locale.US, "%1$tY-%1$tm-%1$td", calendar);
	}

	/** "HH:mm" in the calendar's own time zone. */
	public static String getTime(Calendar calendar) {
		return String.format(Locale.US, "%1$tH:%1$tM", calendar);
	}

	/** Turns "H:m", e.g. "7:5", into "HH:mm", e.g. "07:05". */
	public static String getTimeFromStr(String time) {
		String[] parts = time.split(":");
		return String.format(Locale.US, "%02d:%02d", Integer.parseInt(parts[0]),
				Integer.parseInt(parts[1]));
	}
}
