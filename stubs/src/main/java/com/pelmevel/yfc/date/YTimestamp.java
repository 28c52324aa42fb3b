/** Stand-in for the platform's YTimestamp: a date and time to the millisecond. */
package com.pelmevel.yfc.date;

import java.util.Date;

public class YTimestamp extends YDate {

	/** The lowest timestamp used: 1900-01-01T00:00:00 local time. */
	private static final String LOW_TIMESTAMP = "1900-01-01T00:00:00";

	/** Now. */
	public YTimestamp() {
		super();
	}

	public YTimestamp(long time) {
		super(time);
	}

	/** Also takes a java.sql.Timestamp (a java.util.Date). */
	public YTimestamp(Date date) {
		super(date);
	}

	public YTimestamp(String text) {
		super(text);
	}

	public static YTimestamp newTimestamp() {
		return new YTimestamp(System.currentTimeMillis());
	}

	/** A new timestamp offsetSeconds SECONDS after base (before it when negative); base is unchanged. */
	public static YTimestamp newTimestamp(YTimestamp base, int offsetSeconds) {
		return new YTimestamp(base.getTime() + offsetSeconds * 1000L);
	}

	public static YTimestamp getLowTimestamp() {
		return new YTimestamp(LOW_TIMESTAMP);
	}

	/** yyyy-MM-dd'T'HH:mm:ss. */
	@Override
	public String getString() {
		return getString(DATE_TIME_FORMAT);
	}
}
