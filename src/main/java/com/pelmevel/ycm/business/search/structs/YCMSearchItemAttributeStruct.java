package com.pelmevel.ycm.business.search.structs;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.pelmevel.shared.dbi.YFS_Item_Attr;
import com.pelmevel.shared.ysc.struct.YSCComputedAttributeAllowedValueStruct;
import com.pelmevel.ycm.business.search.YCMCatalogIndexPricingBuilder;
import com.pelmevel.ycm.business.search.YCMSearchIndexCacheManager;

/**
 * A facet of one category: an item attribute (YFS_ITEM_ATTR of group type FOR_FILTER) with the
 * allowed values that the items of the category actually have. Each value carries the cache key
 * of the documents holding it in the whole index.
 * <p>
 * The facets map is the one the index build saved (category path -&gt; attribute index field name
 * -&gt; values present, numbers in their padded form); only the allowed values it lists for the
 * parent category's path and this attribute are kept.
 */
public class YCMSearchItemAttributeStruct {

	private final String itemAttrName;
	private final String attributeDomainId;
	private final String attributeGroupId;
	private final String indexFieldName;
	private final String categoryPath;
	private final Map<String, String> valueToCacheKey = new LinkedHashMap<String, String>();

	public YCMSearchItemAttributeStruct(YFS_Item_Attr oItemAttr,
			Map<YSCComputedAttributeAllowedValueStruct, String> mapValueToCacheKey,
			YCMSearchCategoryStruct parent, Map<String, Map<String, Collection<String>>> mapFacets) {
		itemAttrName = oItemAttr.getItem_Attr_Name();
		attributeDomainId = oItemAttr.getAttribute_Domain_ID();
		attributeGroupId = oItemAttr.getAttribute_Group_ID();
		indexFieldName = YCMSearchIndexCacheManager.getAttributeIndexFieldName(oItemAttr);
		categoryPath = parent == null ? null : parent.getCategoryPath();

		Collection<String> present = null;
		if (mapFacets != null && categoryPath != null) {
			Map<String, Collection<String>> fields = mapFacets.get(categoryPath);
			if (fields != null) {
				present = fields.get(indexFieldName);
			}
		}
		if (present == null || present.isEmpty() || mapValueToCacheKey == null) {
			return;
		}
		// Iteration follows the map's order (allowed value sequence).
		for (Map.Entry<YSCComputedAttributeAllowedValueStruct, String> e : mapValueToCacheKey.entrySet()) {
			String sValue = e.getKey().sValue;
			if (sValue == null) {
				continue;
			}
			if (present.contains(sValue) || present.contains(YCMCatalogIndexPricingBuilder.padNumber(sValue))) {
				valueToCacheKey.put(sValue, e.getValue());
			}
		}
	}

	/** The cache keys of the kept values (shared with other categories using the same value). */
	public Iterable<String> getCacheKeys() {
		return Collections.unmodifiableCollection(valueToCacheKey.values());
	}

	/** Kept value -&gt; cache key of its documents, in allowed value order. */
	public Map<String, String> getValueToCacheKey() {
		return Collections.unmodifiableMap(valueToCacheKey);
	}

	public String getItemAttrName() {
		return itemAttrName;
	}

	public String getAttributeDomainId() {
		return attributeDomainId;
	}

	public String getAttributeGroupId() {
		return attributeGroupId;
	}

	/** Domain.Group.Name, the field the values are indexed in. */
	public String getIndexFieldName() {
		return indexFieldName;
	}

	public String getCategoryPath() {
		return categoryPath;
	}

	public String toString() {
		return "YCMSearchItemAttributeStruct[" + indexFieldName + " in " + categoryPath + ": "
				+ valueToCacheKey.keySet() + "]";
	}
}
