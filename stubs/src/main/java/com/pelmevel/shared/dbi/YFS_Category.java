package com.pelmevel.shared.dbi;

import java.util.ArrayList;
import java.util.List;
import com.pelmevel.shared.dbclasses.YFS_CategoryDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Category entity: the members the module calls. */
public class YFS_Category extends YFCEntity {

	public String getCategory_Id() {
		return getString("CATEGORY_ID");
	}

	public String getCategory_Key() {
		return getString("CATEGORY_KEY");
	}

	public String getCategory_Path() {
		return getString("CATEGORY_PATH");
	}

	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	public String getStatus() {
		return getString("STATUS");
	}

	public String getSub_Cat_Org_Code() {
		return getString("SUB_CAT_ORG_CODE");
	}

	public static String getTableCode() {
		return "YFS_CATEGORY";
	}

	public YFS_Category getParentCategory() {
		return YFS_CategoryDBHome.getInstance().selectWithPK(ctx, getString("PARENT_CATEGORY_KEY"));
	}

	/** The category's ancestors, nearest first. */
	public List<YFS_Category> getParentCategories() {
		List<YFS_Category> parents = new ArrayList<YFS_Category>();
		for (YFS_Category p = getParentCategory(); p != null; p = p.getParentCategory()) {
			parents.add(p);
		}
		return parents;
	}
}
