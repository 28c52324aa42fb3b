// Stand-in for the platform's YCMItemStruct: the item handed to the beforeDeleteItem extension point.
package com.pelmevel.shared.ycm.struct;

import com.pelmevel.shared.dbi.YFS_Item;

/** The item about to be deleted, and whether inventory must be checked before the delete. */
public class YCMItemStruct {

	private YFS_Item item;
	private boolean checkInventoryBeforeDelete = true;

	public YFS_Item getItem() {
		return item;
	}

	public void setItem(YFS_Item item) {
		this.item = item;
	}

	public boolean isCheckInventoryBeforeDelete() {
		return checkInventoryBeforeDelete;
	}

	public void setCheckInventoryBeforeDelete(boolean checkInventoryBeforeDelete) {
		this.checkInventoryBeforeDelete = checkInventoryBeforeDelete;
	}
}
