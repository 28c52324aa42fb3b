package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item_Alias;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Item_Alias DB home. */
public class YFS_Item_AliasDBHome extends YFCEntityDBHome<YFS_Item_Alias> {

	private static final YFS_Item_AliasDBHome instance = new YFS_Item_AliasDBHome();

	private YFS_Item_AliasDBHome() {
		super("YFS_Item_Alias");
	}

	public static YFS_Item_AliasDBHome getInstance() {
		return instance;
	}
}
