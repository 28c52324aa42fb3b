package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Category;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Category DB home. */
public class YFS_CategoryDBHome extends YFCEntityDBHome<YFS_Category> {

	private static final YFS_CategoryDBHome instance = new YFS_CategoryDBHome();

	private YFS_CategoryDBHome() {
		super("YFS_Category");
	}

	public static YFS_CategoryDBHome getInstance() {
		return instance;
	}
}
