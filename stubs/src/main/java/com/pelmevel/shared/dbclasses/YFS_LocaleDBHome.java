package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Locale;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Locale DB home. */
public class YFS_LocaleDBHome extends YFCEntityDBHome<YFS_Locale> {

	private static final YFS_LocaleDBHome instance = new YFS_LocaleDBHome();

	private YFS_LocaleDBHome() {
		super("YFS_Locale");
	}

	public static YFS_LocaleDBHome getInstance() {
		return instance;
	}
}
