// Stand-in for the platform's ItemDefinitionStruct: an item with its categories and attribute values.
package com.pelmevel.shared.ypm.struct;

import java.util.List;

/**
 * An item (ID and UOM) with the categories and the additional-attribute values it has. Nothing
 * here reads the item back, so only the two lists are kept.
 */
public class ItemDefinitionStruct {

	private List<ItemCategoryStruct> itemCategoryStructList;
	private List<ItemAttributeStruct> itemAttributeStructList;

	public ItemDefinitionStruct(ItemUOMStruct itemUOM) {
	}

	public List<ItemCategoryStruct> getItemCategoryStructList() {
		return itemCategoryStructList;
	}

	public void setItemCategoryStructList(List<ItemCategoryStruct> list) {
		this.itemCategoryStructList = list;
	}

	public List<ItemAttributeStruct> getItemAttributeStructList() {
		return itemAttributeStructList;
	}

	public void setItemAttributeStructList(List<ItemAttributeStruct> list) {
		this.itemAttributeStructList = list;
	}
}
