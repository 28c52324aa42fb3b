package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Inventory_Item entity. */
public class YFS_Inventory_Item extends YFCEntity {

	public static YFS_Inventory_Item newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Inventory_Item.class, ctx);
	}
}
