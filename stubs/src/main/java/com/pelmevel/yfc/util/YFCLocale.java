/** Stand-in for the platform's YFCLocale: a locale code such as en_US. */
package com.pelmevel.yfc.util;

import java.util.Locale;

public class YFCLocale {

	public static final String DEFAULT_LOCALE_CODE = "en_US";

	private final String localeCode;

	public YFCLocale() {
		this(DEFAULT_LOCALE_CODE);
	}

	public YFCLocale(String localeCode) {
		this.localeCode = YFCCommon.isVoid(localeCode) ? DEFAULT_LOCALE_CODE : localeCode.trim();
	}

	public String getLocaleCode() {
		return localeCode;
	}

	/** The java.util.Locale for the code (language_COUNTRY_variant). */
	public Locale getJavaLocale() {
		String[] parts = localeCode.split("[_-]", 3);
		if (parts.length == 1) {
			return new Locale(parts[0]);
		}
		if (parts.length == 2) {
			return new Locale(parts[0], parts[1]);
		}
		return new Locale(parts[0], parts[1], parts[2]);
	}

	@Override
	public String toString() {
		return localeCode;
	}
}
