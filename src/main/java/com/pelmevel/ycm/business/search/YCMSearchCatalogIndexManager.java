package com.pelmevel.ycm.business.search;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryWrapperFilter;
import org.apache.lucene.util.OpenBitSet;

import com.pelmevel.shared.dbclasses.YFS_Search_IndexDBHome;
import com.pelmevel.shared.dbi.YFS_Search_Index;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.business.YCMItemManager;
import com.pelmevel.ycm.business.search.structs.YCMOpenBitSet;
import com.pelmevel.ycm.business.search.structs.YCMSearchCategoryStruct;
import com.pelmevel.ycm.business.search.structs.YCMSearchItemAttributeStruct;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.ycp.business.search.YCPSearchIndexFilterManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.business.locale.YSCLocaleCodeUtil;

/**
 * searchCatalogIndex: searches the active catalog index of an organization.
 * <p>
 * Input:
 *
 * <pre>
 * &lt;SearchCatalogIndex OrganizationCode="" | CallingOrganizationCode="" [CategoryDomain=""]
 *         [CategoryPath="/A/B"] [MaximumRecords="100"]&gt;
 *   &lt;Terms&gt;
 *     &lt;Term Value="shirt" [Field="CatalogSearch.Item.ShortDescription"] [Condition="SHOULD|MUST|MUST_NOT"]/&gt;
 *   &lt;/Terms&gt;
 *   &lt;Item [CategoryPath="/A/B"]/&gt;
 *   &lt;ItemAttributeFilterList&gt;
 *     &lt;ItemAttributeFilter (IndexFieldName="Dom.Grp.Color" | AttributeDomainID AttributeGroupID Name) Value="Red"/&gt;
 *   &lt;/ItemAttributeFilterList&gt;
 * &lt;/SearchCatalogIndex&gt;
 * </pre>
 *
 * Terms are combined as YCMCatalogIndexQueryManager.getTermsQuery describes (no terms: every
 * item). The category path (root or Item) limits the result to the category and its descendants;
 * each attribute filter must match exactly. The index is the active one of the organization (or
 * of its catalog organization) and category domain; its base locale is searched.
 * <p>
 * Output:
 *
 * <pre>
 * &lt;CatalogSearch OrganizationCode SearchIndexKey CategoryPath TotalHits&gt;
 *   &lt;ItemList&gt;…getItemList output for the best MaximumRecords hits, best first…&lt;/ItemList&gt;
 *   &lt;CategoryList&gt;&lt;Category CategoryKey CategoryPath CategoryID Description ShortDescription Count/&gt;&lt;/CategoryList&gt;
 *   &lt;ItemAttributeList&gt;
 *     &lt;ItemAttribute Name IndexFieldName AttributeDomainID AttributeGroupID&gt;
 *       &lt;ItemAttributeValueList&gt;&lt;ItemAttributeValue Value Count/&gt;&lt;/ItemAttributeValueList&gt;
 *     &lt;/ItemAttribute&gt;
 *   &lt;/ItemAttributeList&gt;
 * &lt;/CatalogSearch&gt;
 * </pre>
 *
 * CategoryList holds the child categories of the searched category (the top categories when no
 * path is given) that hold hits, with the number of hits in each; ItemAttributeList holds the
 * facets of the searched category with the number of hits per value. Values without hits are
 * left out. With no active index the call fails with YCM0091.
 */
public class YCMSearchCatalogIndexManager {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMSearchCatalogIndexManager.class);

	/** The name under which the item list is read, so that getItemList skips entitlements. */
	public static final String API_NAME = "searchCatalogIndex";

	/** The number of items returned when MaximumRecords is not given. */
	public static final int DEFAULT_MAXIMUM_RECORDS = 100;

	private YCMSearchCatalogIndexManager() {
	}

	public static YFCDocument searchCatalogIndex(YFSContext ctx, YFCDocument inDoc) {
		cat.beginTimer("searchCatalogIndex");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(ctx) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCElement eRoot = inDoc == null ? null : inDoc.getDocumentElement();
			if (eRoot == null) {
				throw new YFCException("YCM0002");
			}
			String sOrgCode = eRoot.getAttribute("OrganizationCode");
			if (YFCCommon.isVoid(sOrgCode)) {
				sOrgCode = eRoot.getAttribute("CallingOrganizationCode");
			}
			if (YFCCommon.isVoid(sOrgCode)) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("OrganizationCode", sOrgCode);
				throw ex;
			}
			String sCategoryDomain = eRoot.getAttribute("CategoryDomain");
			String sCategoryPath = eRoot.getAttribute("CategoryPath");
			YFCElement eItem = eRoot.getChildElement("Item");
			if (YFCCommon.isVoid(sCategoryPath) && eItem != null) {
				sCategoryPath = eItem.getAttribute("CategoryPath");
			}
			sCategoryPath = YFCCommon.isVoid(sCategoryPath) ? "" : sCategoryPath.trim();
			int iMaxRecords = getMaximumRecords(eRoot);

			// Find the active index
			YCMSearchIndexCacheManager cacheMgr = YCMSearchIndexCacheManager.getInstance();
			if (cacheMgr.isCacheLoadingRequired()) {
				cacheMgr.loadAllSearchIndexCache(ctx);
			}
			String sCatalogOrgCode = YCMUtils.getCatalogOrganizationCodeOrSelf(ctx, sOrgCode);
			String sIndexKey = cacheMgr.getActiveLoadedIndex(ctx, sOrgCode, sCategoryDomain);
			if (sIndexKey == null && !YFCCommon.equals(sOrgCode, sCatalogOrgCode)) {
				sIndexKey = cacheMgr.getActiveLoadedIndex(ctx, sCatalogOrgCode, sCategoryDomain);
			}
			YFS_Search_Index oIndex = sIndexKey == null ? null
					: YFS_Search_IndexDBHome.getInstance().selectWithPK(ctx, sIndexKey);
			if (oIndex == null) {
				YFCException ex = new YFCException("YCM0091");
				ex.setAttribute("OrganizationCode", sOrgCode);
				ex.setAttribute("CategoryDomain", sCategoryDomain);
				throw ex;
			}
			cat.debug("Searching index %s (%s) for %s", oIndex.getPrimaryKey(), oIndex.getIndex_Path(), sOrgCode);

			// Category data from the cache; read before the searcher is taken, since loading may
			// replace the cached searcher of the index.
			List<YCMSearchCategoryStruct> listChildren = new ArrayList<YCMSearchCategoryStruct>();
			YCMSearchCategoryStruct structCategory = getCategoryData(cacheMgr, oIndex, sCategoryPath, listChildren);

			String sLocale = YSCLocaleCodeUtil.getBaseLocaleCode(ctx);
			String sSearchPath = YCMCatalogIndexSetBuilderUtility.getIndexDirectory(oIndex.getIndex_Path(), sLocale);

			YFCDocument outDoc = YFCDocument.createDocument("CatalogSearch");
			YFCElement eOut = outDoc.getDocumentElement();
			eOut.setAttribute("OrganizationCode", sOrgCode);
			eOut.setAttribute("SearchIndexKey", oIndex.getPrimaryKey());
			eOut.setAttribute("CategoryPath", sCategoryPath);

			// Category and facet counts are built aside and put after the item list.
			YFCDocument countsDoc = YFCDocument.createDocument("Counts");
			List<String> listItemKeys;
			IndexSearcher searcher = cacheMgr.getSearcher(sSearchPath);
			IndexReader reader = searcher.getIndexReader();
			try {
				YCMCatalogIndexQueryManager mgrQuery = new YCMCatalogIndexQueryManager(ctx, sLocale);
				Query query = buildQuery(mgrQuery, eRoot);
				Filter categoryFilter = YFCCommon.isVoid(sCategoryPath) ? null
						: YCMCatalogIndexFilterBuilder.buildCategoryFilter(ctx, sLocale, sCategoryPath);

				YCPSearchIndexFilterManager mgrFilter = new YCPSearchIndexFilterManager();
				OpenBitSet hits = mgrFilter.getOpenBitSet(new QueryWrapperFilter(query), reader);
				if (categoryFilter != null) {
					hits.and(mgrFilter.getOpenBitSet(categoryFilter, reader));
				}
				eOut.setAttribute("TotalHits", String.valueOf(hits.cardinality()));

				listItemKeys = mgrQuery.getFieldValues(searcher, query, categoryFilter, iMaxRecords,
						YCMSearchIndexConfigManager.ITEM_KEY_INDEX_FIELD);
				cat.debug("Hits: %d, items returned: %d", Long.valueOf(hits.cardinality()), Integer.valueOf(listItemKeys.size()));

				appendCategories(cacheMgr, countsDoc.getDocumentElement(), listChildren, hits);
				appendItemAttributes(cacheMgr, countsDoc.getDocumentElement(), structCategory, hits);
			} catch (IOException e) {
				YFCException ex = new YFCException(e);
				ex.setAttribute("OrganizationCode", sOrgCode);
				ex.setAttribute("IndexPath", sSearchPath);
				throw ex;
			} finally {
				// getSearcher took a reference to the reader for this call
				cacheMgr.releaseSearcher(searcher);
			}

			eOut.importNode(getItemList(ctx, sCatalogOrgCode, listItemKeys));
			for (YFCElement eCounts : countsDoc.getDocumentElement().getChildren()) {
				eOut.importNode(eCounts);
			}
			return outDoc;
		} finally {
			cat.endTimer("searchCatalogIndex");
		}
	}

	private static int getMaximumRecords(YFCElement eRoot) {
		String sMax = eRoot.getAttribute("MaximumRecords");
		if (YFCCommon.isVoid(sMax)) {
			return DEFAULT_MAXIMUM_RECORDS;
		}
		try {
			int i = Integer.parseInt(sMax.trim());
			return i > 0 ? i : DEFAULT_MAXIMUM_RECORDS;
		} catch (NumberFormatException e) {
			YFCException ex = new YFCException("YCM0002");
			ex.setAttribute("MaximumRecords", sMax);
			throw ex;
		}
	}


	/** The terms query, with every attribute filter as a required exact match. */
	private static Query buildQuery(YCMCatalogIndexQueryManager mgrQuery, YFCElement eRoot) {
		Query termsQuery = mgrQuery.getTermsQuery(eRoot.getChildElement("Terms"));
		YFCElement eFilters = eRoot.getChildElement("ItemAttributeFilterList");
		if (eFilters == null) {
			return termsQuery;
		}
		BooleanQuery query = new BooleanQuery();
		query.add(termsQuery, BooleanClause.Occur.MUST);
		for (YFCElement eFilter : eFilters.getChildren("ItemAttributeFilter")) {
			String sField = eFilter.getAttribute("IndexFieldName");
			if (YFCCommon.isVoid(sField)) {
				String sDomain = eFilter.getAttribute("AttributeDomainID");
				String sGroup = eFilter.getAttribute("AttributeGroupID");
				String sName = eFilter.getAttribute("Name", eFilter.getAttribute("AttributeID"));
				if (YFCCommon.isVoid(sDomain) || YFCCommon.isVoid(sGroup) || YFCCommon.isVoid(sName)) {
					YFCException ex = new YFCException("YCM0002");
					ex.setAttribute("AttributeDomainID", sDomain);
					ex.setAttribute("AttributeGroupID", sGroup);
					ex.setAttribute("Name", sName);
					throw ex;
				}
				sField = sDomain + "." + sGroup + "." + sName;
			}
			String sValue = eFilter.getAttribute("Value");
			if (sValue == null) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("IndexFieldName", sField);
				ex.setAttribute("Value", sValue);
				throw ex;
			}
			query.add(mgrQuery.getExactValueQuery(sField, sValue), BooleanClause.Occur.MUST);
		}
		return query;
	}

	/**
	 * Fills listChildren with the categories to list (the children of the path, or the top
	 * categories when no path is given) and returns the struct of the path itself (null when no
	 * path is given or the path is not in the index).
	 */
	@SuppressWarnings("rawtypes")
	private static YCMSearchCategoryStruct getCategoryData(YCMSearchIndexCacheManager cacheMgr, YFS_Search_Index oIndex,
			String sCategoryPath, List<YCMSearchCategoryStruct> listChildren) {
		List listStructs = cacheMgr.getSearchResultForCategoryPath(oIndex, sCategoryPath);
		if (listStructs == null) {
			cat.debug("No category data cached for index %s", oIndex.getPrimaryKey());
			return null;
		}
		if (!YFCCommon.isVoid(sCategoryPath)) {
			YCMSearchCategoryStruct struct = listStructs.isEmpty() ? null : (YCMSearchCategoryStruct) listStructs.get(0);
			if (struct != null) {
				listChildren.addAll(struct.getChildCategoryStructs());
			}
			return struct;
		}
		// Top categories: those whose parent path is not a category of the index.
		Set<String> paths = new HashSet<String>();
		for (Object o : listStructs) {
			if (o != null) {
				paths.add(((YCMSearchCategoryStruct) o).getCategoryPath());
			}
		}
		for (Object o : listStructs) {
			if (o == null) {
				continue;
			}
			YCMSearchCategoryStruct struct = (YCMSearchCategoryStruct) o;
			String sPath = struct.getCategoryPath();
			int iSlash = sPath == null ? -1 : sPath.lastIndexOf('/');
			String sParent = iSlash > 0 ? sPath.substring(0, iSlash) : null;
			if (sParent == null || !paths.contains(sParent)) {
				listChildren.add(struct);
			}
		}
		Collections.sort(listChildren);
		return null;
	}

	private static OpenBitSet getCachedBitSet(YCMSearchIndexCacheManager cacheMgr, String sCacheKey) {
		Serializable o = cacheMgr.restoreFromCache(sCacheKey);
		return o instanceof YCMOpenBitSet ? ((YCMOpenBitSet) o).getOpenBitSet() : null;
	}

	private static void appendCategories(YCMSearchIndexCacheManager cacheMgr, YFCElement eOut,
			List<YCMSearchCategoryStruct> listChildren, OpenBitSet hits) {
		YFCElement eList = eOut.createChild("CategoryList");
		for (YCMSearchCategoryStruct struct : listChildren) {
			OpenBitSet bits = getCachedBitSet(cacheMgr, struct.getCacheKey());
			long lCount = bits == null ? 0L : OpenBitSet.intersectionCount(bits, hits);
			if (lCount <= 0L) {
				continue;
			}
			YFCElement eCategory = eList.createChild("Category");
			eCategory.setAttribute("CategoryKey", struct.getCategoryKey());
			eCategory.setAttribute("CategoryPath", struct.getCategoryPath());
			eCategory.setAttribute("CategoryID", struct.getCategoryId());
			if (!YFCCommon.isVoid(struct.getDescription())) {
				eCategory.setAttribute("Description", struct.getDescription());
			}
			if (!YFCCommon.isVoid(struct.getShortDescription())) {
				eCategory.setAttribute("ShortDescription", struct.getShortDescription());
			}
			eCategory.setAttribute("Count", String.valueOf(lCount));
		}
	}

	private static void appendItemAttributes(YCMSearchIndexCacheManager cacheMgr, YFCElement eOut,
			YCMSearchCategoryStruct structCategory, OpenBitSet hits) {
		YFCElement eList = eOut.createChild("ItemAttributeList");
		if (structCategory == null) {
			return;
		}
		for (YCMSearchItemAttributeStruct attr : structCategory.getItemAttributeStructs()) {
			YFCElement eAttr = null;
			YFCElement eValues = null;
			for (Map.Entry<String, String> value : attr.getValueToCacheKey().entrySet()) {
				OpenBitSet bits = getCachedBitSet(cacheMgr, value.getValue());
				long lCount = bits == null ? 0L : OpenBitSet.intersectionCount(bits, hits);
				if (lCount <= 0L) {
					continue;
				}
				if (eAttr == null) {
					eAttr = eList.createChild("ItemAttribute");
					eAttr.setAttribute("Name", attr.getItemAttrName());
					eAttr.setAttribute("IndexFieldName", attr.getIndexFieldName());
					eAttr.setAttribute("AttributeDomainID", attr.getAttributeDomainId());
					eAttr.setAttribute("AttributeGroupID", attr.getAttributeGroupId());
					eValues = eAttr.createChild("ItemAttributeValueList");
				}
				YFCElement eValue = eValues.createChild("ItemAttributeValue");
				eValue.setAttribute("Value", value.getKey());
				eValue.setAttribute("Count", String.valueOf(lCount));
			}
		}
	}

	/**
	 * The items of the hits through getItemList (run as searchCatalogIndex, so that entitlement,
	 * status and sold-separately rules are not applied again), in hit order.
	 */
	private static YFCElement getItemList(YFSContext ctx, String sCatalogOrgCode,
			List<String> listItemKeys) {
		cat.beginTimer("getItemList");
		try {
			Set<String> keys = new LinkedHashSet<String>(listItemKeys);
			if (keys.isEmpty()) {
				YFCDocument emptyDoc = YFCDocument.createDocument("ItemList");
				emptyDoc.getDocumentElement().setAttribute("TotalItemList", "0");
				return emptyDoc.getDocumentElement();
			}
			YFCDocument itemInput = YFCDocument.createDocument("Item");
			YFCElement eItem = itemInput.getDocumentElement();
			eItem.setAttribute("OrganizationCode", sCatalogOrgCode);
			eItem.setAttribute("MaximumRecords", String.valueOf(keys.size()));
			YFCElement eOr = eItem.createChild("ComplexQuery").createChild("Or");
			for (String sKey : keys) {
				YFCElement eExp = eOr.createChild("Exp");
				eExp.setAttribute("Name", "ItemKey");
				eExp.setAttribute("Value", sKey);
				eExp.setAttribute("QryType", "EQ");
			}
			String sPreviousApi = YFCLogRegistry.getCurrentApi();
			YFCDocument itemOutput;
			try {
				YFCLogRegistry.setCurrentApi(API_NAME);
				itemOutput = new YCMItemManager().getItemList(ctx, itemInput);
			} finally {
				YFCLogRegistry.setCurrentApi(sPreviousApi);
			}
			YFCElement eItemList = itemOutput == null ? null : itemOutput.getDocumentElement();
			if (eItemList == null) {
				return YFCDocument.createDocument("ItemList").getDocumentElement();
			}
			sortByHitOrder(eItemList, new ArrayList<String>(keys));
			return eItemList;
		} finally {
			cat.endTimer("getItemList");
		}
	}

	/** Puts the Item children in the order of their keys in the hit list (items without a key last). */
	private static void sortByHitOrder(YFCElement eItemList, List<String> listKeys) {
		Map<String, Integer> rank = new HashMap<String, Integer>();
		for (int i = 0; i < listKeys.size(); i++) {
			rank.put(listKeys.get(i), Integer.valueOf(i));
		}
		List<YFCElement> items = new ArrayList<YFCElement>();
		for (YFCElement e : eItemList.getChildren("Item")) {
			items.add(e);
		}
		if (items.size() < 2) {
			return;
		}
		Collections.sort(items, (a, b) -> Integer.compare(rankOf(rank, a), rankOf(rank, b)));
		for (YFCElement e : items) {
			eItemList.removeChild(e);
			eItemList.appendChild(e);
		}
	}

	private static int rankOf(Map<String, Integer> rank, YFCElement eItem) {
		Integer i = rank.get(eItem.getAttribute("ItemKey"));
		return i == null ? Integer.MAX_VALUE : i.intValue();
	}
}
