package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Organization DB home. */
public class YFS_OrganizationDBHome extends YFCEntityDBHome<YFS_Organization> {

	private static final YFS_OrganizationDBHome instance = new YFS_OrganizationDBHome();

	private YFS_OrganizationDBHome() {
		super("YFS_Organization");
	}

	public static YFS_OrganizationDBHome getInstance() {
		return instance;
	}
}
