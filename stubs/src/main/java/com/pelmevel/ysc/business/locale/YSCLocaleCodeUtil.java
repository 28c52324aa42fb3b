package com.pelmevel.ysc.business.locale;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfs.core.YFSSystem;

/**
 * Stand-in for the platform's YSCLocaleCodeUtil: the installation's base locale comes from the
 * setting yfs.locale.base, "en_US" when it is absent or blank.
 */
public class YSCLocaleCodeUtil {

	public static final String PROP_BASE_LOCALE = "yfs.locale.base";
	public static final String DEFAULT_BASE_LOCALE = "en_US";

	private YSCLocaleCodeUtil() {
	}

	/** The base locale code; the same for every context. */
	public static String getBaseLocaleCode(YFSContext ctx) {
		String value = YFSSystem.getProperty(PROP_BASE_LOCALE);
		if (value == null || value.trim().isEmpty()) {
			return DEFAULT_BASE_LOCALE;
		}
		return value.trim();
	}
}
