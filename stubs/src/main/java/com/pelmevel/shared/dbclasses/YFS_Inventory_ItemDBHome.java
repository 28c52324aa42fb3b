package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inventory_Item;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Inventory_Item DB home. */
public class YFS_Inventory_ItemDBHome extends YFCEntityDBHome<YFS_Inventory_Item> {

	private static final YFS_Inventory_ItemDBHome instance = new YFS_Inventory_ItemDBHome();

	private YFS_Inventory_ItemDBHome() {
		super("YFS_Inventory_Item");
	}

	public static YFS_Inventory_ItemDBHome getInstance() {
		return instance;
	}
}
