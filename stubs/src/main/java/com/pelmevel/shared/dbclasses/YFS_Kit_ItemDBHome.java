package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Kit_Item;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Kit_Item DB home. */
public class YFS_Kit_ItemDBHome extends YFCEntityDBHome<YFS_Kit_Item> {

	private static final YFS_Kit_ItemDBHome instance = new YFS_Kit_ItemDBHome();

	private YFS_Kit_ItemDBHome() {
		super("YFS_Kit_Item");
	}

	public static YFS_Kit_ItemDBHome getInstance() {
		return instance;
	}
}
