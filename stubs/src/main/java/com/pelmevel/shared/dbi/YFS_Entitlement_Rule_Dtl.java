package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_CategoryDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Entitlement_Rule_Dtl entity: the members the module calls. */
public class YFS_Entitlement_Rule_Dtl extends YFCEntity {

	public String getCategory_Key() {
		return getString("CATEGORY_KEY");
	}

	public YFS_Category getCategory() {
		return YFS_CategoryDBHome.getInstance().selectWithPK(ctx, getString("CATEGORY_KEY"));
	}
}
