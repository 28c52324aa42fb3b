package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item_Exclusion;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Item_Exclusion DB home. */
public class YFS_Item_ExclusionDBHome extends YFCEntityDBHome<YFS_Item_Exclusion> {

	private static final YFS_Item_ExclusionDBHome instance = new YFS_Item_ExclusionDBHome();

	private YFS_Item_ExclusionDBHome() {
		super("YFS_Item_Exclusion");
	}

	public static YFS_Item_ExclusionDBHome getInstance() {
		return instance;
	}
}
