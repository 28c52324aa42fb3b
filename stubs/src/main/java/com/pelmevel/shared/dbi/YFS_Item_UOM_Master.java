package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Item_UOM_Master entity: the members the module calls. */
public class YFS_Item_UOM_Master extends YFCEntity {

	public static YFS_Item_UOM_Master newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Item_UOM_Master.class, ctx);
	}

	public String getDescription() {
		return getString("DESCRIPTION");
	}

	public String getItem_UOM_Master_Key() {
		return getString("ITEM_UOM_MASTER_KEY");
	}

	public String getUom() {
		return getString("UOM");
	}

	public static String getTableCode() {
		return "YFS_ITEM_UOM_MASTER";
	}
}
