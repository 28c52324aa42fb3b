package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item_Service_Assoc;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Item_Service_Assoc DB home. */
public class YFS_Item_Service_AssocDBHome extends YFCEntityDBHome<YFS_Item_Service_Assoc> {

	private static final YFS_Item_Service_AssocDBHome instance = new YFS_Item_Service_AssocDBHome();

	private YFS_Item_Service_AssocDBHome() {
		super("YFS_Item_Service_Assoc");
	}

	public static YFS_Item_Service_AssocDBHome getInstance() {
		return instance;
	}
}
