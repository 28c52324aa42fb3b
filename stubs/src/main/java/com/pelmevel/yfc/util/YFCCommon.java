/** Stand-in for the platform's YFCCommon: static null-safe checks on strings and objects. */
package com.pelmevel.yfc.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

public class YFCCommon {

	/** True for null or a string that is blank after trim. */
	public static boolean isVoid(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * True for null, a blank string, an empty collection, map or array, or an object whose
	 * toString() is blank (an empty query builder). Elements, documents, numbers and dates are
	 * never void.
	 */
	public static boolean isVoid(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return isVoid(o.toString());
		}
		if (o instanceof YFCElement || o instanceof YFCDocument || o instanceof org.w3c.dom.Node
				|| o instanceof Number || o instanceof Boolean || o instanceof Date
				|| o instanceof Character) {
			return false;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return isVoid(o.toString());
	}

	public static boolean isStringVoid(String s) {
		return isVoid(s);
	}

	/** Null-safe: two nulls are equal. */
	public static boolean equals(String a, String b) {
		return equals((Object) a, (Object) b);
	}

	/** Null-safe, for values such as an entity's old value. */
	public static boolean equals(Object a, Object b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}
}
