package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Cost_Factor_Purpose entity: the members the module calls. */
public class YFS_Cost_Factor_Purpose extends YFCEntity {

	public static YFS_Cost_Factor_Purpose newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Cost_Factor_Purpose.class, ctx);
	}

	public String getCost_Factor_Group_Key() {
		return getString("COST_FACTOR_GROUP_KEY");
	}

	public void setCost_Factor_Group_Key(String value) {
		set("COST_FACTOR_GROUP_KEY", value);
	}

	public void setCost_Factor_Purpose(String value) {
		set("COST_FACTOR_PURPOSE", value);
	}

	public void setEnterprise_Code(String value) {
		set("ENTERPRISE_CODE", value);
	}

	public void setItem_Id(String value) {
		set("ITEM_ID", value);
	}

	public void setPosting_Classification(String value) {
		set("POSTING_CLASSIFICATION", value);
	}

	public void setSupplier_Organization_Code(String value) {
		set("SUPPLIER_ORGANIZATION_CODE", value);
	}
}
