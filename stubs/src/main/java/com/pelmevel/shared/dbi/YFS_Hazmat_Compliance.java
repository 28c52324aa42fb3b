package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Hazmat_Compliance entity. */
public class YFS_Hazmat_Compliance extends YFCEntity {

	public static YFS_Hazmat_Compliance newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Hazmat_Compliance.class, ctx);
	}
}
