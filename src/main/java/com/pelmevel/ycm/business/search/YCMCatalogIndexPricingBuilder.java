package com.pelmevel.ycm.business.search;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Sub-component for numeric (price, DECIMAL and INTEGER attribute) values. Lucene compares terms
 * as strings, so numbers are indexed and looked up in a padded form whose string order is their
 * numeric order: 15 integer digits and 4 decimals, with negative values written as "-" followed by
 * their complement to 10^15 (so a larger magnitude sorts first). Examples: "12.5" gives
 * "000000000000012.5000", "7" and "7.00" both give "000000000000007.0000", "-5" gives
 * "-999999999999995.0000".
 */
public class YCMCatalogIndexPricingBuilder {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMCatalogIndexPricingBuilder.class);

	/** Digits before the decimal point. */
	public static final int INTEGER_DIGITS = 15;

	/** Digits after the decimal point (values are rounded half up to this scale). */
	public static final int FRACTION_DIGITS = 4;

	private static final BigDecimal LIMIT = BigDecimal.TEN.pow(INTEGER_DIGITS);

	private YCMCatalogIndexPricingBuilder() {
	}

	/**
	 * The padded form of a number; the build and the lookups both use it. Null gives null; a blank
	 * or non-numeric value, or one of 10^15 or more in magnitude, is returned trimmed and unchanged.
	 */
	public static String padNumber(String sNumber) {
		if (sNumber == null) {
			return null;
		}
		String sTrimmed = sNumber.trim();
		if (sTrimmed.length() == 0) {
			return sTrimmed;
		}
		BigDecimal value;
		try {
			value = new BigDecimal(sTrimmed).setScale(FRACTION_DIGITS, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			cat.debug("Not a number, not padded: %s", sTrimmed);
			return sTrimmed;
		}
		boolean bNegative = value.signum() < 0;
		BigDecimal magnitude = value.abs();
		if (magnitude.compareTo(LIMIT) >= 0) {
			cat.debug("Number too large to pad: %s", sTrimmed);
			return sTrimmed;
		}
		if (bNegative) {
			magnitude = LIMIT.subtract(magnitude);
		}
		String sPlain = magnitude.setScale(FRACTION_DIGITS, RoundingMode.HALF_UP).toPlainString();
		int iDot = sPlain.indexOf('.');
		String sInteger = sPlain.substring(0, iDot);
		StringBuilder sb = new StringBuilder(INTEGER_DIGITS + FRACTION_DIGITS + 2);
		if (bNegative) {
			sb.append('-');
		}
		for (int i = sInteger.length(); i < INTEGER_DIGITS; i++) {
			sb.append('0');
		}
		sb.append(sInteger).append(sPlain.substring(iDot));
		return sb.toString();
	}
}
