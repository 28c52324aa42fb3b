package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Item_Attr entity: the members the module calls. */
public class YFS_Item_Attr extends YFCEntity {

	public static YFS_Item_Attr newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Item_Attr.class, ctx);
	}

	public String getAttribute_Domain_ID() {
		return getString("ATTRIBUTE_DOMAIN_ID");
	}

	public String getAttribute_Group_ID() {
		return getString("ATTRIBUTE_GROUP_ID");
	}

	public String getItem_Attr_Name() {
		return getString("ITEM_ATTR_NAME");
	}
}
