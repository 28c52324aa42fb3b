package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Search_Index_Trigger entity: the members the module calls. */
public class YFS_Search_Index_Trigger extends YFCEntity {

	public static YFS_Search_Index_Trigger newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Search_Index_Trigger.class, ctx);
	}


	public String getSearch_Index_Trigger_Key() {
		return getString("SEARCH_INDEX_TRIGGER_KEY");
	}
}
