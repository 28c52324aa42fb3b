package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Hazmat_Compliance;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Hazmat_Compliance DB home. */
public class YFS_Hazmat_ComplianceDBHome extends YFCEntityDBHome<YFS_Hazmat_Compliance> {

	private static final YFS_Hazmat_ComplianceDBHome instance = new YFS_Hazmat_ComplianceDBHome();

	private YFS_Hazmat_ComplianceDBHome() {
		super("YFS_Hazmat_Compliance");
	}

	public static YFS_Hazmat_ComplianceDBHome getInstance() {
		return instance;
	}
}
