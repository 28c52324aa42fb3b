/** Stand-in for the platform's YFCDate: a mutable date and time held as epoch milliseconds. */
package com.pelmevel.yfc.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.pelmevel.yfc.date.YDate;

public class YFCDate {

	/** The text form of a date and time. */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	/** The text form of a date alone. */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	/** Accepted when parsing text, tried in this order. */
	private static final String[] PARSE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss", "yyyyMMdd'T'HHmmss",
			"yyyy-MM-dd", "yyyyMMdd" };

	private long time;

	/** Now. */
	public YFCDate() {
		this(System.currentTimeMillis());
	}

	public YFCDate(long time) {
		this.time = time;
	}

	public YFCDate(Date date) {
		this(date.getTime());
	}

	/** Parses text in one of the usual forms (ISO date, ISO date and time, yyyyMMddHHmmss). */
	public YFCDate(String text) {
		this(parseMillis(text));
	}

	protected static long parseMillis(String text) {
		if (text == null) {
			throw new YFCException("YFC_INVALID_DATE", "null");
		}
		String s = text.trim();
		// A trailing zone (Z or +hh:mm) is dropped: times are local.
		s = s.replaceFirst("(Z|[+-]\\d\\d:?\\d\\d)$", "");
		for (String f : PARSE_FORMATS) {
			SimpleDateFormat fmt = new SimpleDateFormat(f);
			fmt.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = fmt.parse(s, pos);
			if (d != null && pos.getIndex() == s.length()) {
				return d.getTime();
			}
		}
		throw new YFCException("YFC_INVALID_DATE", text);
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** The date part (midnight, local time). */
	public YDate getYDate() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return new YDate(c.getTimeInMillis());
	}

	public String getString() {
		return getString(DATE_TIME_FORMAT);
	}

	public String getString(String format) {
		return new SimpleDateFormat(format).format(new Date(time));
	}

	public boolean gt(YFCDate other) {
		return time > other.time;
	}

	public boolean lt(YFCDate other) {
		return time < other.time;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof YFCDate) && ((YFCDate) o).time == time;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(time);
	}

	@Override
	public String toString() {
		return getString();
	}
}
