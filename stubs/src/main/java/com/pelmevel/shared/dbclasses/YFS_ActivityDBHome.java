package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Activity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Activity DB home. */
public class YFS_ActivityDBHome extends YFCEntityDBHome<YFS_Activity> {

	private static final YFS_ActivityDBHome instance = new YFS_ActivityDBHome();

	private YFS_ActivityDBHome() {
		super("YFS_Activity");
	}

	public static YFS_ActivityDBHome getInstance() {
		return instance;
	}
}
