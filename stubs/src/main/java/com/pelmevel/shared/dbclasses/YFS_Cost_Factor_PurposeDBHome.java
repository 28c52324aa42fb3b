package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Cost_Factor_Purpose;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Cost_Factor_Purpose DB home. */
public class YFS_Cost_Factor_PurposeDBHome extends YFCEntityDBHome<YFS_Cost_Factor_Purpose> {

	private static final YFS_Cost_Factor_PurposeDBHome instance = new YFS_Cost_Factor_PurposeDBHome();

	private YFS_Cost_Factor_PurposeDBHome() {
		super("YFS_Cost_Factor_Purpose");
	}

	public static YFS_Cost_Factor_PurposeDBHome getInstance() {
		return instance;
	}
}
