package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Additional_Attribute DB home. */
public class YFS_Additional_AttributeDBHome extends YFCEntityDBHome<YFS_Additional_Attribute> {

	private static final YFS_Additional_AttributeDBHome instance = new YFS_Additional_AttributeDBHome();

	private YFS_Additional_AttributeDBHome() {
		super("YFS_Additional_Attribute");
	}

	public static YFS_Additional_AttributeDBHome getInstance() {
		return instance;
	}
}
