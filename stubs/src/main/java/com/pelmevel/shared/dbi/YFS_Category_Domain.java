package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Category_Domain entity: the members the module calls. */
public class YFS_Category_Domain extends YFCEntity {

	public String getCategory_Domain() {
		return getString("CATEGORY_DOMAIN");
	}

	public String getCategory_Domain_Key() {
		return getString("CATEGORY_DOMAIN_KEY");
	}
}
