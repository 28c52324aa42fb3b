package com.pelmevel.ycm.business.search.structs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.pelmevel.shared.dbi.YFS_Category;

/**
 * The cached search data of one active category of a search index (per locale): the category's
 * own values, the cache key under which the documents of the category (and of its descendants)
 * are kept, its child categories and the item attributes that can be used as facets in it.
 * Structs are ordered by category path.
 */
public class YCMSearchCategoryStruct implements Comparable<YCMSearchCategoryStruct> {

	private final String cacheKey;
	private final String categoryKey;
	private final String categoryPath;
	private final String categoryId;
	private final String description;
	private final String shortDescription;
	private final List<YCMSearchCategoryStruct> childCategoryStructs = new ArrayList<YCMSearchCategoryStruct>();
	private final List<YCMSearchItemAttributeStruct> itemAttributeStructs = new ArrayList<YCMSearchItemAttributeStruct>();

	/**
	 * Copies the values of the category; the entity itself (and its context) is not kept.
	 */
	public YCMSearchCategoryStruct(YFS_Category oCategory, String sCacheKey) {
		cacheKey = sCacheKey;
		categoryKey = oCategory.getCategory_Key();
		categoryPath = oCategory.getCategory_Path();
		categoryId = oCategory.getCategory_Id();
		description = text(oCategory.getAttrForXMLName("Description"));
		shortDescription = text(oCategory.getAttrForXMLName("ShortDescription"));
	}

	private static String text(Object o) {
		return o == null ? "" : o.toString().trim();
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public String getCategoryKey() {
		return categoryKey;
	}

	public String getCategoryPath() {
		return categoryPath;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getDescription() {
		return description;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	/** Adds a child category; null (a child not loaded for the index) is skipped. */
	public void addChildCategoryStruct(YCMSearchCategoryStruct child) {
		if (child != null) {
			childCategoryStructs.add(child);
		}
	}

	/** The child categories: the live list, which the cache manager sorts in place. */
	public List<YCMSearchCategoryStruct> getChildCategoryStructs() {
		return childCategoryStructs;
	}

	public void addItemAttributeStruct(YCMSearchItemAttributeStruct itemAttributeStruct) {
		if (itemAttributeStruct != null) {
			itemAttributeStructs.add(itemAttributeStruct);
		}
	}

	/** The facet attributes of the category, in the order added; never null. */
	public Collection<YCMSearchItemAttributeStruct> getItemAttributeStructs() {
		return itemAttributeStructs;
	}

	/** By category path, then by key; a null path sorts first. */
	public int compareTo(YCMSearchCategoryStruct other) {
		int c = compare(categoryPath, other.categoryPath);
		return c != 0 ? c : compare(categoryKey, other.categoryKey);
	}

	private static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	public String toString() {
		return "YCMSearchCategoryStruct[" + categoryPath + ", " + cacheKey + ", children="
				+ childCategoryStructs.size() + ", attributes=" + itemAttributeStructs.size() + "]";
	}
}
