package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_WMS_Item_Attributes;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_WMS_Item_Attributes DB home. */
public class YFS_WMS_Item_AttributesDBHome extends YFCEntityDBHome<YFS_WMS_Item_Attributes> {

	private static final YFS_WMS_Item_AttributesDBHome instance = new YFS_WMS_Item_AttributesDBHome();

	private YFS_WMS_Item_AttributesDBHome() {
		super("YFS_WMS_Item_Attributes");
	}

	public static YFS_WMS_Item_AttributesDBHome getInstance() {
		return instance;
	}
}
