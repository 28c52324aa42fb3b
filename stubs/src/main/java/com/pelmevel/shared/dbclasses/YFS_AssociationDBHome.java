package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Association;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Association DB home. */
public class YFS_AssociationDBHome extends YFCEntityDBHome<YFS_Association> {

	private static final YFS_AssociationDBHome instance = new YFS_AssociationDBHome();

	private YFS_AssociationDBHome() {
		super("YFS_Association");
	}

	public static YFS_AssociationDBHome getInstance() {
		return instance;
	}
}
