// Stand-in for the platform's ItemCategoryStruct: a category of an item, by ID and path.
package com.pelmevel.shared.ypm.struct;

/** A category an item belongs to (directly or through a parent), by ID and path. */
public class ItemCategoryStruct {

	private final String categoryId;
	private final String categoryPath;

	public ItemCategoryStruct(String categoryId, String categoryPath) {
		this.categoryId = categoryId;
		this.categoryPath = categoryPath;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryPath() {
		return categoryPath;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ItemCategoryStruct)) {
			return false;
		}
		ItemCategoryStruct s = (ItemCategoryStruct) o;
		return java.util.Objects.equals(categoryId, s.categoryId)
				&& java.util.Objects.equals(categoryPath, s.categoryPath);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(categoryId, categoryPath);
	}

	@Override
	public String toString() {
		return categoryId + "@" + categoryPath;
	}
}
