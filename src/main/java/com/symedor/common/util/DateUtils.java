package com.symedor.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates
 */
public class DateUtils {

	/**
	 * Now, as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * start minus end in seconds, both read with pattern; 0 when either can't be read. E.g.
	 * ("2015-03-02", "2015-03-01", "yyyy-MM-dd") gives 86400.
	 */
	public static long subTimeStamp2Second(String start, String end, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		try {
			return (format.parse(start).getTime() - format.parse(end).getTime()) / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

}
