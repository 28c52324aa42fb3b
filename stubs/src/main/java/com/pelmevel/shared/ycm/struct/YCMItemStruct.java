// Stand-in for the platform's YCMItemStruct: the item handed to the beforeDeleteItem extension point.
package com.pelmevel.shared.ycm.struct;

import com.pelmevel.shared.dbi.YFS_Item;

/**
 * The item about to be deleted, and whether inventory must be checked before the delete. No
 * extension here reads it back, so it keeps nothing.
 */
public class YCMItemStruct {

	public void setItem(YFS_Item item) {
	}

	public void setCheckInventoryBeforeDelete(boolean checkInventoryBeforeDelete) {
	}
}
