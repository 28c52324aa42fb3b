package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item_UOM;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Item_UOM DB home. */
public class YFS_Item_UOMDBHome extends YFCEntityDBHome<YFS_Item_UOM> {

	private static final YFS_Item_UOMDBHome instance = new YFS_Item_UOMDBHome();

	private YFS_Item_UOMDBHome() {
		super("YFS_Item_UOM");
	}

	public static YFS_Item_UOMDBHome getInstance() {
		return instance;
	}
}
