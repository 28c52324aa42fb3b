package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Sku_Safety_Factor_Defn;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Sku_Safety_Factor_Defn DB home. */
public class YFS_Sku_Safety_Factor_DefnDBHome extends YFCEntityDBHome<YFS_Sku_Safety_Factor_Defn> {

	private static final YFS_Sku_Safety_Factor_DefnDBHome instance = new YFS_Sku_Safety_Factor_DefnDBHome();

	private YFS_Sku_Safety_Factor_DefnDBHome() {
		super("YFS_Sku_Safety_Factor_Defn");
	}

	public static YFS_Sku_Safety_Factor_DefnDBHome getInstance() {
		return instance;
	}
}
