package com.pelmevel.ycm.business.extensions.impl.common;

import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.shared.dbi.YFS_Category_Item;
import com.pelmevel.shared.ycm.YCMItemPropertiesCache;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * Runs after an additional attribute or a category-item link is inserted, updated or deleted:
 * the changed item's cached properties are dropped from YCMItemPropertiesCache, so they are read
 * again. The item is the link's ITEM_KEY, or the attribute's PARENT_KEY when its PARENT_TABLE is
 * YFS_ITEM (attributes of other parents concern no item).
 */
public class YCM_ItemProperties_ChangeEP extends YCPExtension {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCM_ItemProperties_ChangeEP.class);

	private static final String ITEM_TABLE = "YFS_ITEM";

	public void contribute(YFSContext ctx, String sExtensionPointName, Object data) {
		cat.beginTimer("contribute");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + sExtensionPointName + ":" + data);
			}
			String sItemKey = null;
			if (data instanceof YFS_Category_Item) {
				sItemKey = ((YFS_Category_Item) data).getItem_Key();
			} else if (data instanceof YFS_Additional_Attribute) {
				YFS_Additional_Attribute oAttr = (YFS_Additional_Attribute) data;
				if (ITEM_TABLE.equalsIgnoreCase(oAttr.getParent_Table().trim())) {
					sItemKey = oAttr.getParent_Key();
				}
			}
			if (YFCCommon.isVoid(sItemKey)) {
				cat.debug("No item concerned at %s", sExtensionPointName);
				return;
			}
			YCMItemPropertiesCache.getInstance().remove(sItemKey.trim());
			cat.debug("Item properties dropped from the cache: %s", sItemKey);
		} finally {
			cat.endTimer("contribute");
		}
	}
}
