package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Entitlement_Rule_Dtl;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Entitlement_Rule_Dtl DB home. */
public class YFS_Entitlement_Rule_DtlDBHome extends YFCEntityDBHome<YFS_Entitlement_Rule_Dtl> {

	private static final YFS_Entitlement_Rule_DtlDBHome instance = new YFS_Entitlement_Rule_DtlDBHome();

	private YFS_Entitlement_Rule_DtlDBHome() {
		super("YFS_Entitlement_Rule_Dtl");
	}

	public static YFS_Entitlement_Rule_DtlDBHome getInstance() {
		return instance;
	}
}
