// Stand-in for the platform's YCMItemCacheStruct: one item asked of the transaction cache, and the answer.
package com.pelmevel.shared.ycm.struct;

import com.pelmevel.shared.dbi.YFS_Item;

/** An item to look up by ID and UOM; the cache fills oItem (null when not found). */
public class YCMItemCacheStruct {

	public String sItemID;
	public String sUOM;
	public boolean bInheritFromClassification = true;
	public YFS_Item oItem;

	public YCMItemCacheStruct() {
	}

	public YCMItemCacheStruct(String itemId, String uom) {
		this.sItemID = itemId;
		this.sUOM = uom;
	}

	public YCMItemCacheStruct(String itemId, String uom, boolean inheritFromClassification) {
		this(itemId, uom);
		this.bInheritFromClassification = inheritFromClassification;
	}

	@Override
	public String toString() {
		return sItemID + ":" + sUOM + (oItem == null ? "" : "=" + oItem.getItem_Key());
	}
}
