package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Search_Index_Trigger entity: the members the module calls. */
public class YFS_Search_Index_Trigger extends YFCEntity {

	public String getCategory_Domain() {
		return getString("CATEGORY_DOMAIN");
	}

	public String getSearch_Index_Trigger_Key() {
		return getString("SEARCH_INDEX_TRIGGER_KEY");
	}
}
