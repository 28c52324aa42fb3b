/** Stand-in for the platform's YFCConfigurator: settings read through YFSSystem. */
package com.pelmevel.yfc.util;

import com.pelmevel.yfs.core.YFSSystem;

public class YFCConfigurator {

	private static final YFCConfigurator INSTANCE = new YFCConfigurator();

	private YFCConfigurator() {
	}

	public static YFCConfigurator getInstance() {
		return INSTANCE;
	}

	/** The setting's value, or the default when it is not set. */
	public String getProperty(String name, String defaultValue) {
		String value = YFSSystem.getProperty(name);
		return value == null ? defaultValue : value;
	}
}
