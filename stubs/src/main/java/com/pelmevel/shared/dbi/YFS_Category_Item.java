package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_CategoryDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Category_Item entity: the members the module calls. */
public class YFS_Category_Item extends YFCEntity {

	public static YFS_Category_Item newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Category_Item.class, ctx);
	}

	public String getItem_Key() {
		return getString("ITEM_KEY");
	}

	public YFS_Category getCategory() {
		if (!isRelationLoaded("Category")) {
			loadcategory();
		}
		return (YFS_Category) getRelation("Category");
	}

	protected void loadcategory() {
		setCategory(YFS_CategoryDBHome.getInstance().selectWithPK(ctx, getCategory_Key()));
	}

	public void setCategory(YFS_Category category) {
		setRelation("Category", category);
	}

	public YFS_Item getItem() {
		if (!isRelationLoaded("Item")) {
			loaditem();
		}
		return (YFS_Item) getRelation("Item");
	}

	protected void loaditem() {
		setItem(YFS_ItemDBHome.getInstance().selectWithPK(ctx, getItem_Key()));
	}

	public void setItem(YFS_Item item) {
		setRelation("Item", item);
	}

	public String getCategory_Key() {
		return getString("CATEGORY_KEY");
	}

	public void setCategory_Key(String value) {
		set("CATEGORY_KEY", value);
	}

	public void setItem_Key(String value) {
		set("ITEM_KEY", value);
	}
}
