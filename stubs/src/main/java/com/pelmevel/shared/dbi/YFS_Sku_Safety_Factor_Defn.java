package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Sku_Safety_Factor_Defn entity. */
public class YFS_Sku_Safety_Factor_Defn extends YFCEntity {

	public static YFS_Sku_Safety_Factor_Defn newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Sku_Safety_Factor_Defn.class, ctx);
	}
}
