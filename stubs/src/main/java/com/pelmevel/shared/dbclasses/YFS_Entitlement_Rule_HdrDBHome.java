package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Entitlement_Rule_Hdr;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Entitlement_Rule_Hdr DB home. */
public class YFS_Entitlement_Rule_HdrDBHome extends YFCEntityDBHome<YFS_Entitlement_Rule_Hdr> {

	private static final YFS_Entitlement_Rule_HdrDBHome instance = new YFS_Entitlement_Rule_HdrDBHome();

	private YFS_Entitlement_Rule_HdrDBHome() {
		super("YFS_Entitlement_Rule_Hdr");
	}

	public static YFS_Entitlement_Rule_HdrDBHome getInstance() {
		return instance;
	}
}
