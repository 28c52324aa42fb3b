package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Search_Index entity: the members the module calls. */
public class YFS_Search_Index extends YFCEntity {

	public static YFS_Search_Index newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Search_Index.class, ctx);
	}

	public String getActive_Flag() {
		return getString("ACTIVE_FLAG");
	}

	public String getCategory_Domain() {
		return getString("CATEGORY_DOMAIN");
	}

	public String getIndex_Path() {
		return getString("INDEX_PATH");
	}

	public YTimestamp getModifyts() {
		return getTimestamp("MODIFYTS");
	}

	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	public String getSearch_Index_Key() {
		return getString("SEARCH_INDEX_KEY");
	}

	public YFS_Search_Index_Trigger getSearch_Index_Trigger() {
		return new YFCEntityDBHome<YFS_Search_Index_Trigger>("YFS_Search_Index_Trigger").selectWithPK(ctx, getString("SEARCH_INDEX_TRIGGER_KEY"));
	}
}
