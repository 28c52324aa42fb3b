package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Common_Code DB home. */
public class YFS_Common_CodeDBHome extends YFCEntityDBHome<YFS_Common_Code> {

	private static final YFS_Common_CodeDBHome instance = new YFS_Common_CodeDBHome();

	private YFS_Common_CodeDBHome() {
		super("YFS_Common_Code");
	}

	public static YFS_Common_CodeDBHome getInstance() {
		return instance;
	}
}
