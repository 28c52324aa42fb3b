package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Query;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Query DB home. */
public class YFS_QueryDBHome extends YFCEntityDBHome<YFS_Query> {

	private static final YFS_QueryDBHome instance = new YFS_QueryDBHome();

	private YFS_QueryDBHome() {
		super("YFS_Query");
	}

	public static YFS_QueryDBHome getInstance() {
		return instance;
	}
}
