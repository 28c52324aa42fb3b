package com.pelmevel.ycp.core;

import com.pelmevel.yfs.core.YFSSystem;

/**
 * Stand-in for the platform's YCPAppSingleTon: says whether the code runs inside the application
 * server, from the setting yfs.appserver ("true" or "Y"; false when absent).
 */
public class YCPAppSingleTon {

	public static final String PROP_APPSERVER = "yfs.appserver";

	private YCPAppSingleTon() {
	}

	public static boolean isInAppServer() {
		String value = YFSSystem.getProperty(PROP_APPSERVER);
		if (value == null) {
			return false;
		}
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("Y");
	}
}
