package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_WMS_Item_Attributes entity. */
public class YFS_WMS_Item_Attributes extends YFCEntity {

	public static YFS_WMS_Item_Attributes newInstance(YFCDBContext ctx) {
		return newInstance(YFS_WMS_Item_Attributes.class, ctx);
	}
}
