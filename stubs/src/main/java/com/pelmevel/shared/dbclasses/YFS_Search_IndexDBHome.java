package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Search_Index;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Search_Index DB home. */
public class YFS_Search_IndexDBHome extends YFCEntityDBHome<YFS_Search_Index> {

	private static final YFS_Search_IndexDBHome instance = new YFS_Search_IndexDBHome();

	private YFS_Search_IndexDBHome() {
		super("YFS_Search_Index");
	}

	public static YFS_Search_IndexDBHome getInstance() {
		return instance;
	}
}
