package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item_Locale;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Item_Locale DB home. */
public class YFS_Item_LocaleDBHome extends YFCEntityDBHome<YFS_Item_Locale> {

	private static final YFS_Item_LocaleDBHome instance = new YFS_Item_LocaleDBHome();

	private YFS_Item_LocaleDBHome() {
		super("YFS_Item_Locale");
	}

	public static YFS_Item_LocaleDBHome getInstance() {
		return instance;
	}
}
