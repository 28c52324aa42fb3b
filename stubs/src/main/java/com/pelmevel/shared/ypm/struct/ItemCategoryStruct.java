// Stand-in for the platform's ItemCategoryStruct: a category of an item, by ID and path.
package com.pelmevel.shared.ypm.struct;

/**
 * A category an item belongs to (directly or through a parent), by ID and path. Nothing here reads
 * it back, so it keeps nothing.
 */
public class ItemCategoryStruct {

	public ItemCategoryStruct(String categoryId, String categoryPath) {
	}
}
