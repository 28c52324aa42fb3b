package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item_Attr;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Item_Attr DB home. */
public class YFS_Item_AttrDBHome extends YFCEntityDBHome<YFS_Item_Attr> {

	private static final YFS_Item_AttrDBHome instance = new YFS_Item_AttrDBHome();

	private YFS_Item_AttrDBHome() {
		super("YFS_Item_Attr");
	}

	public static YFS_Item_AttrDBHome getInstance() {
		return instance;
	}
}
