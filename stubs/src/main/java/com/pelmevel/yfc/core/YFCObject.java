/** Stand-in for the platform's YFCObject: the common base class with null-safe static helpers. */
package com.pelmevel.yfc.core;

import com.pelmevel.yfc.util.YFCCommon;

public class YFCObject {

	public YFCObject() {
	}

	public static boolean isVoid(String s) {
		return YFCCommon.isVoid(s);
	}

	public static boolean isVoid(Object o) {
		return YFCCommon.isVoid(o);
	}

	public static boolean isNull(Object o) {
		return o == null;
	}

	public static boolean equals(String a, String b) {
		return YFCCommon.equals(a, b);
	}
}
