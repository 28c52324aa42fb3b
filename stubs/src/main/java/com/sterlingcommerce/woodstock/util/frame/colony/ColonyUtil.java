package com.sterlingcommerce.woodstock.util.frame.colony;

/**
 * Stand-in for the platform's ColonyUtil: the stand-in runs on a single database schema, so
 * multi-colony (sharded) mode is never on.
 */
public class ColonyUtil {

	private ColonyUtil() {
	}

	/** False: there is one colony, holding all data. */
	public static boolean isEnabled() {
		return false;
	}
}
