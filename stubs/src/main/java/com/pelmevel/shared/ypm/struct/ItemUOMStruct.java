// Stand-in for the platform's ItemUOMStruct: an item ID and unit of measure.
package com.pelmevel.shared.ypm.struct;

/** An item ID and its unit of measure. Nothing here reads them back, so it keeps nothing. */
public class ItemUOMStruct {

	public ItemUOMStruct(String itemId, String uom) {
	}
}
