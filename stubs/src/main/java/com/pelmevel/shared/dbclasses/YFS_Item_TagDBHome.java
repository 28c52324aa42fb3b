package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item_Tag;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Item_Tag DB home. */
public class YFS_Item_TagDBHome extends YFCEntityDBHome<YFS_Item_Tag> {

	private static final YFS_Item_TagDBHome instance = new YFS_Item_TagDBHome();

	private YFS_Item_TagDBHome() {
		super("YFS_Item_Tag");
	}

	public static YFS_Item_TagDBHome getInstance() {
		return instance;
	}
}
