/** Stand-in for the platform's YFCDateUtils: null-safe date comparisons and arithmetic. */
package com.pelmevel.yfc.util;

public class YFCDateUtils {

	private static final long MILLIS_PER_MINUTE = 60L * 1000L;

	/**
	 * a &gt; b. A null date counts as the oldest possible date. With bConsiderTime false only the
	 * date parts are compared.
	 */
	public static boolean GT(YFCDate a, YFCDate b, boolean bConsiderTime) {
		return compare(a, b, bConsiderTime) > 0;
	}

	/** a &gt;= b, with null as the oldest date (so GTE(x, null) is true). */
	public static boolean GTE(YFCDate a, YFCDate b, boolean bConsiderTime) {
		return compare(a, b, bConsiderTime) >= 0;
	}

	private static int compare(YFCDate a, YFCDate b, boolean bConsiderTime) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		if (b == null) {
			return 1;
		}
		long ta = bConsiderTime ? a.getTime() : a.getYDate().getTime();
		long tb = bConsiderTime ? b.getTime() : b.getYDate().getTime();
		return Long.compare(ta, tb);
	}

	/** Moves the given date by the minutes, in place. */
	public static void addMinutes(YFCDate date, int minutes) {
		date.setTime(date.getTime() + minutes * MILLIS_PER_MINUTE);
	}

	/** Whole minutes from a to b (b − a), truncated toward zero. */
	public static long diffInMinutes(YFCDate a, YFCDate b) {
		return (b.getTime() - a.getTime()) / MILLIS_PER_MINUTE;
	}
}
