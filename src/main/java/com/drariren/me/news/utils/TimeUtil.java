/*
 * Formats and compares dates as yyyy-MM-dd in the device's default time zone. Each call builds a
 * new SimpleDateFormat, since that class is not thread-safe.
 */
package com.drariren.me.news.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as "yyyy-MM-dd" text.
 */
public class TimeUtil {

	private static final String PATTERN = "yyyy-MM-dd";

	/**
	 * Today, e.g. "2016-08-05".
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat(PATTERN, Locale.US).format(new Date());
	}

	/**
	 * Whether the date text (starting with yyyy-MM-dd) is today; false if it is not a date.
	 */
	public static boolean isToday(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
			// Parsing and then reformatting normalizes the text: a single-digit month or day is
			// padded before the comparison, and any text after the date is ignored by parse.
			return format.format(format.parse(date)).equals(getCurrentDate());
		} catch (ParseException e) {
			return false;
		}
	}
}
