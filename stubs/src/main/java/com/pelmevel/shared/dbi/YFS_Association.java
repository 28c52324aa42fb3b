package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Association entity: the members the module calls. */
public class YFS_Association extends YFCEntity {

	public static YFS_Association newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Association.class, ctx);
	}

	public String getAssociated_Key() {
		return getString("ASSOCIATED_KEY");
	}

	public String getParent_Key() {
		return getString("PARENT_KEY");
	}

	public void setAssociated_Key(String value) {
		set("ASSOCIATED_KEY", value);
	}

	public void setItem_Id(String value) {
		set("ITEM_ID", value);
	}

	public void setOrganization_Code(String value) {
		set("ORGANIZATION_CODE", value);
	}

	public void setParent_Key(String value) {
		set("PARENT_KEY", value);
	}

	public void setParent_Table(String value) {
		set("PARENT_TABLE", value);
	}

	public void setUom(String value) {
		set("UOM", value);
	}
}
