/** Stand-in for the platform's Utils: reading flag values. */
package com.ibm.sterling;

public class Utils {

	/** "Y", "true" or "yes" (any case, trimmed) is true; null and anything else false. */
	public static boolean isTrue(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim();
		return "Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v);
	}
}
