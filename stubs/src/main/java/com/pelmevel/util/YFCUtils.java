/** Stand-in for the platform's YFCUtils: null-safe string checks. */
package com.pelmevel.util;

import com.pelmevel.yfc.util.YFCCommon;

public class YFCUtils {

	/** True for null or a blank string. */
	public static boolean isVoid(String s) {
		return YFCCommon.isVoid(s);
	}

	/** Null-safe: two nulls are equal. */
	public static boolean equals(String a, String b) {
		return YFCCommon.equals(a, b);
	}
}
