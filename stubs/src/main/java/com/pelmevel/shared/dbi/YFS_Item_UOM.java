package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Item_UOM entity: the members the module calls. */
public class YFS_Item_UOM extends YFCEntity {

	public static YFS_Item_UOM newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Item_UOM.class, ctx);
	}

	public String getUom() {
		return getString("UOM");
	}
}
