package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item_UOM_Master;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Item_UOM_Master DB home. */
public class YFS_Item_UOM_MasterDBHome extends YFCEntityDBHome<YFS_Item_UOM_Master> {

	private static final YFS_Item_UOM_MasterDBHome instance = new YFS_Item_UOM_MasterDBHome();

	private YFS_Item_UOM_MasterDBHome() {
		super("YFS_Item_UOM_Master");
	}

	public static YFS_Item_UOM_MasterDBHome getInstance() {
		return instance;
	}
}
