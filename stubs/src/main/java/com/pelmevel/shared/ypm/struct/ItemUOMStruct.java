// Stand-in for the platform's ItemUOMStruct: an item ID and unit of measure.
package com.pelmevel.shared.ypm.struct;

/** An item ID and its unit of measure. */
public class ItemUOMStruct {

	private final String itemId;
	private final String uom;

	public ItemUOMStruct(String itemId, String uom) {
		this.itemId = itemId;
		this.uom = uom;
	}

	public String getItemId() {
		return itemId;
	}

	public String getUom() {
		return uom;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ItemUOMStruct)) {
			return false;
		}
		ItemUOMStruct s = (ItemUOMStruct) o;
		return java.util.Objects.equals(itemId, s.itemId) && java.util.Objects.equals(uom, s.uom);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(itemId, uom);
	}

	@Override
	public String toString() {
		return itemId + ":" + uom;
	}
}
