package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Asset;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Asset DB home. */
public class YFS_AssetDBHome extends YFCEntityDBHome<YFS_Asset> {

	private static final YFS_AssetDBHome instance = new YFS_AssetDBHome();

	private YFS_AssetDBHome() {
		super("YFS_Asset");
	}

	public static YFS_AssetDBHome getInstance() {
		return instance;
	}
}
