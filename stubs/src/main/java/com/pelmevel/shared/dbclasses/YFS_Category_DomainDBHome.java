package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Category_Domain;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Category_Domain DB home. */
public class YFS_Category_DomainDBHome extends YFCEntityDBHome<YFS_Category_Domain> {

	private static final YFS_Category_DomainDBHome instance = new YFS_Category_DomainDBHome();

	private YFS_Category_DomainDBHome() {
		super("YFS_Category_Domain");
	}

	public static YFS_Category_DomainDBHome getInstance() {
		return instance;
	}
}
