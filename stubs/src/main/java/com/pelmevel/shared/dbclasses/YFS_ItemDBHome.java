package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Item DB home. */
public class YFS_ItemDBHome extends YFCEntityDBHome<YFS_Item> {

	private static final YFS_ItemDBHome instance = new YFS_ItemDBHome();

	private YFS_ItemDBHome() {
		super("YFS_Item");
	}

	public static YFS_ItemDBHome getInstance() {
		return instance;
	}
}
