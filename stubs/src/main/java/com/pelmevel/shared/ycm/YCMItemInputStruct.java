// Stand-in for the platform's YCMItemInputStruct: an item given by ID, UOM and organization.
package com.pelmevel.shared.ycm;

/** An item by ID, unit of measure and (catalog) organization. */
public class YCMItemInputStruct {

	public String sItemID;
	public String sUom;
	public String sOrgCode;

	public YCMItemInputStruct() {
	}

	public YCMItemInputStruct(String itemId, String uom, String orgCode) {
		this.sItemID = itemId;
		this.sUom = uom;
		this.sOrgCode = orgCode;
	}

	@Override
	public String toString() {
		return sOrgCode + ":" + sItemID + ":" + sUom;
	}
}
