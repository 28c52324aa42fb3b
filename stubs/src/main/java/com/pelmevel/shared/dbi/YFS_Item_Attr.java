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

	public String getCategory_Key() {
		return getString("CATEGORY_KEY");
	}

	public String getItem_Attr_Group_Type() {
		return getString("ITEM_ATTR_GROUP_TYPE");
	}

	public String getItem_Attr_Name() {
		return getString("ITEM_ATTR_NAME");
	}

	public Long getSequence_No() {
		return getLongObj("SEQUENCE_NO");
	}

	public void setAttribute_Domain_ID(String value) {
		set("ATTRIBUTE_DOMAIN_ID", value);
	}

	public void setAttribute_Group_ID(String value) {
		set("ATTRIBUTE_GROUP_ID", value);
	}

	public void setCategory_Key(String value) {
		set("CATEGORY_KEY", value);
	}

	public void setItem_Attr_Group_Type(String value) {
		set("ITEM_ATTR_GROUP_TYPE", value);
	}

	public void setItem_Attr_Name(String value) {
		set("ITEM_ATTR_NAME", value);
	}

	public void setSequence_No(Long value) {
		set("SEQUENCE_NO", value);
	}
}
