package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Category_Item;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Category_Item DB home. */
public class YFS_Category_ItemDBHome extends YFCEntityDBHome<YFS_Category_Item> {

	private static final YFS_Category_ItemDBHome instance = new YFS_Category_ItemDBHome();

	private YFS_Category_ItemDBHome() {
		super("YFS_Category_Item");
	}

	public static YFS_Category_ItemDBHome getInstance() {
		return instance;
	}
}
