package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Search_Index_Facet entity: the members the module calls. */
public class YFS_Search_Index_Facet extends YFCEntity {

	public String getAttribute_Domain_Id() {
		return getString("ATTRIBUTE_DOMAIN_ID");
	}

	public String getAttribute_Group_ID() {
		return getString("ATTRIBUTE_GROUP_ID");
	}

	public String getAttribute_Id() {
		return getString("ATTRIBUTE_ID");
	}
}
