package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Language_Description;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Language_Description DB home. */
public class YFS_Language_DescriptionDBHome extends YFCEntityDBHome<YFS_Language_Description> {

	private static final YFS_Language_DescriptionDBHome instance = new YFS_Language_DescriptionDBHome();

	private YFS_Language_DescriptionDBHome() {
		super("YFS_Language_Description");
	}

	public static YFS_Language_DescriptionDBHome getInstance() {
		return instance;
	}
}
