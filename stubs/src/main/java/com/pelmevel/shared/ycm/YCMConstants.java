// Stand-in for the platform's YCMConstants: the catalog constants the module uses.
package com.pelmevel.shared.ycm;

/** Constants of the catalog module. */
public final class YCMConstants {

	/** YFS_ATTRIBUTE.DATA_TYPE of decimal attributes. */
	public static final String YCM_ATTRIBUTE_DATA_TYPE_DECIMAL = "DECIMAL";

	/** YFS_ATTRIBUTE.DATA_TYPE of integer attributes. */
	public static final String YCM_ATTRIBUTE_DATA_TYPE_INTEGER = "INTEGER";

	private YCMConstants() {
	}
}
