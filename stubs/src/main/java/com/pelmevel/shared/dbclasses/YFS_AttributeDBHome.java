package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Attribute DB home. */
public class YFS_AttributeDBHome extends YFCEntityDBHome<YFS_Attribute> {

	private static final YFS_AttributeDBHome instance = new YFS_AttributeDBHome();

	private YFS_AttributeDBHome() {
		super("YFS_Attribute");
	}

	public static YFS_AttributeDBHome getInstance() {
		return instance;
	}
}
