package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Search_Index_TriggerDBHome;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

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

	public void setActive_Flag(String value) {
		set("ACTIVE_FLAG", value);
	}

	public void setCategory_Domain(String value) {
		set("CATEGORY_DOMAIN", value);
	}

	public void setIndex_Path(String value) {
		set("INDEX_PATH", value);
	}

	public void setOrganization_Code(String value) {
		set("ORGANIZATION_CODE", value);
	}

	public void setSearch_Index_Trigger_Key(String value) {
		set("SEARCH_INDEX_TRIGGER_KEY", value);
	}

	public YFS_Search_Index_Trigger getSearch_Index_Trigger() {
		return YFS_Search_Index_TriggerDBHome.getInstance().selectWithPK(ctx, getString("SEARCH_INDEX_TRIGGER_KEY"));
	}
}
