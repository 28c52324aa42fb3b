package com.pelmevel.ycm.customdb;

import com.pelmevel.shared.dbi.YFS_Category_Item;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

/**
 * Touches the item when an item category association changes, so that the
 * updates to the item category entity are reflected on the search index.
 */
public class YFS_Category_ItemImpl extends YFS_Category_Item {

	/**
	 * The category is read through the YCM cache by Category_Key; a null result is rejected by
	 * validateCategory.
	 */
	protected void loadcategory() {
		this.setCategory(YCMFactory.getInstance().getCache((YFSContext) this.getDBContext())
				.getCategory((YFSContext) this.getDBContext(), this.getCategory_Key()));
	}

	protected void loaditem() {
		// The item is looked up by Item_Key alone; the other lookup arguments are passed empty.
		this.setItem(YCMFactory.getInstance().getCache((YFSContext) this.getDBContext()).readItem(
				(YFSContext) this.getDBContext(), "", this.getItem_Key(), "", "", "", ""));
	}

	/**
	 * Method update.
	 * 
	 * @see com.pelmevel.shared.dbi.YFS_Category_Item#update()
	 */
	public void update() {

		// The category is checked first so that an unknown category throws before the item is
		// touched.
		validateCategory();

		synchMaxModifyTSOnItem();

		super.update();
	}

	/**
	 * Method insertNoKeyGen.
	 * 
	 * @see com.pelmevel.shared.dbi.YFS_Category_Item#insertNoKeyGen() .
	 */
	public void insertNoKeyGen() {

		validateCategory();

		synchMaxModifyTSOnItem();

		super.insertNoKeyGen();

	}
	

	/**
	 * Method delete.
	 * 
	 * @see com.pelmevel.shared.dbi.YFS_Category_Item#delete()
	 */
	public void delete() {
		// Delete skips category validation, so a link can be removed even if its category no
		// longer resolves.
		synchMaxModifyTSOnItem();
		super.delete();
	}

	private void validateCategory() {
		// Raise error if the category is null
		loadcategory();
		if (this.getCategory() == null) {
			YFCException ex = new YFCException("YCM0034");
			ex.setAttribute("CategoryKey", this.getCategory_Key());
			throw ex;
		}
	}
	
	private void synchMaxModifyTSOnItem() {
		YFS_Item oItem = this.getItem();
		// If no item is found ignore
		String updateMaxModifyTS = YFSSystem.getProperty("yfs.searchIndex.UpdateMaxModifyTS");
		// Any value other than "N", including an unset property, keeps the item touch on.
		if (oItem != null && !YFCCommon.equals(updateMaxModifyTS, "N")) {
			// The database date is used as Max_ModifyTS, so the item appears changed to the search
			// index.
			oItem.setMax_ModifyTS(this.getDBContext().getDBDate());
			// Disable the data security on item while updating it
			boolean bDataSecurityExtensionDisabled = ((YFSContext) this.getDBContext()).isDataSecurityExtensionDisabled();
			((YFSContext) this.getDBContext()).setDataSecurityExtensionDisabled(true);
			oItem.update();
			// Reset the original setting
			((YFSContext) this.getDBContext()).setDataSecurityExtensionDisabled(bDataSecurityExtensionDisabled);
		}
	}

}
