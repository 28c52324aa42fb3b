package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Item_Exclusion entity. */
public class YFS_Item_Exclusion extends YFCEntity {

	public static YFS_Item_Exclusion newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Item_Exclusion.class, ctx);
	}
}
