package com.pelmevel.yfs.core;

/** Stand-in for the platform's entity home constants. */
public class YFSEntityDBHome {

	/** The hint the platform puts after SELECT; this database needs none. */
	public static final String YANTRA_IDENTIFIER = "";
}
