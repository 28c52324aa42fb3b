package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Language_Description entity. */
public class YFS_Language_Description extends YFCEntity {

	public static YFS_Language_Description newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Language_Description.class, ctx);
	}
}
