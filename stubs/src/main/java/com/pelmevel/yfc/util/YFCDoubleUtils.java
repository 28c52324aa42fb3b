/** Stand-in for the platform's YFCDoubleUtils: double comparisons with a small tolerance. */
package com.pelmevel.yfc.util;

public class YFCDoubleUtils {

	public static final double EPSILON = 0.0000001;

	public static boolean greaterThan(double a, double b) {
		return a - b > EPSILON;
	}

	public static boolean lessThan(double a, double b) {
		return b - a > EPSILON;
	}

	public static boolean equal(double a, double b) {
		return Math.abs(a - b) <= EPSILON;
	}
}
