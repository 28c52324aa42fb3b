/*
 * getJobs turns the criteria into a single CatalogIndexBuild job, and executeJob hands that job to
 * buildIndex. buildIndex works in a fixed order: it resolves the trigger and category domain, has
 * writeIndex write and close every locale's index, saves the facet file, and only then activates
 * the new YFS_SEARCH_INDEX row. writeIndex loads the published items once and computes each item's
 * additional attribute values a single time. It feeds those values both to the facet map and to
 * buildDocument for every locale's builder. One data-type map lives for the whole run, so
 * getDataType queries YFS_ATTRIBUTE at most once per field name.
 */
package com.pelmevel.ycm.agent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.lucene.document.Document;

import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Category_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Search_IndexDBHome;
import com.pelmevel.shared.dbclasses.YFS_Search_Index_TriggerDBHome;
import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.shared.dbi.YFS_Category;
import com.pelmevel.shared.dbi.YFS_Category_Domain;
import com.pelmevel.shared.dbi.YFS_Category_Item;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Search_Index;
import com.pelmevel.shared.dbi.YFS_Search_Index_Trigger;
import com.pelmevel.shared.ycm.YCMConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.business.search.YCMCatalogIndexAssetBuilder;
import com.pelmevel.ycm.business.search.YCMCatalogIndexCategoryBuilder;
import com.pelmevel.ycm.business.search.YCMCatalogIndexPricingBuilder;
import com.pelmevel.ycm.business.search.YCMCatalogIndexSetBuilderUtility;
import com.pelmevel.ycm.business.search.YCMSearchIndexConfigManager;
import com.pelmevel.ycm.business.search.YCMSearchIndexTriggerManager;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.ycp.agent.server.YCPAbstractAgent;
import com.pelmevel.ycp.business.search.YCPIndexSetBuilder;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ysc.business.locale.YSCLocaleCodeUtil;

/**
 * Builds the catalog search index of an organization.
 * <p>
 * Criteria: &lt;… OrganizationCode="" [CategoryDomain=""] [SearchIndexTriggerKey=""]
 * [SearchIndexProcessKey=""]/&gt;. getJobs returns one job with these values; executeJob:
 * <ol>
 * <li>resolves the catalog organization, the search index trigger (the given one, else the newest
 * of the organization and domain, else a new one) and the category domain (the criteria's, the
 * trigger's, else the organization's first);</li>
 * <li>writes, for each locale (getLocales), one Lucene document per published item (STATUS 3000)
 * of the catalog organization under root + Index_Path + "/" + locale, Index_Path being
 * "&lt;catalog org&gt;/&lt;timestamp&gt;". A document holds the fields the configuration names
 * (YCMSearchIndexConfigManager): the item's attributes, the category relationship (through
 * YCMCatalogIndexCategoryBuilder) and the assets (through YCMCatalogIndexAssetBuilder), the stored
 * item key, and every additional attribute of the item in a field Domain.Group.AttributeID
 * (DECIMAL and INTEGER values padded by YCMCatalogIndexPricingBuilder.padNumber);</li>
 * <li>saves the facet map (category path -&gt; attribute field -&gt; values of the items in the
 * category or below it) beside the locale directories;</li>
 * <li>records the index in YFS_SEARCH_INDEX as the active one of the organization and domain;
 * the older active ones are set inactive.</li>
 * </ol>
 * Every locale gets the same item values (the base data). The agent outputs nothing.
 */
public class YCMCatalogIndexBuildAgent extends YCPAbstractAgent {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMCatalogIndexBuildAgent.class);

	/** Locales indexed besides the base locale, comma-separated. */
	public static final String LOCALES_PROPERTY = "yfs.searchIndex.locales";

	/** Root element of a job message. */
	public static final String JOB_ELEMENT = "CatalogIndexBuild";

	/**
	 * Returns a one-element list holding the job document, or null once a message has been
	 * created. OrganizationCode is required. The three optional attributes are copied only when
	 * non-void, so a blank criteria attribute reaches buildIndex as absent and triggers its
	 * fallbacks.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getJobs(YFSEnvironment oEnv, org.w3c.dom.Document criteria, org.w3c.dom.Document lastMessageCreated)
			throws Exception {
		cat.beginTimer("getJobs");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(criteria) + ":"
						+ YFCLogUtil.toString(lastMessageCreated));
			}
			// One job per run: the second call ends it.
			if (lastMessageCreated != null) {
				return null;
			}
			// A null criteria document gives a null element, hence a null code and YCM0002 below,
			// so the copy loop never reads from a null element.
			YFCElement eCriteria = criteria == null ? null : YFCDocument.getDocumentFor(criteria).getDocumentElement();
			String sOrgCode = eCriteria == null ? null : eCriteria.getAttribute("OrganizationCode");
			if (YFCCommon.isVoid(sOrgCode)) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("OrganizationCode", sOrgCode);
				throw ex;
			}
			YFCDocument jobDoc = YFCDocument.createDocument(JOB_ELEMENT);
			YFCElement eJob = jobDoc.getDocumentElement();
			eJob.setAttribute("OrganizationCode", sOrgCode);
			// Example: CategoryDomain="" in the criteria is not copied, so buildIndex later takes
			// the domain from the trigger or the organization instead.
			for (String sName : new String[] { "CategoryDomain", "SearchIndexTriggerKey", "SearchIndexProcessKey" }) {
				if (!YFCCommon.isVoid(eCriteria.getAttribute(sName))) {
					eJob.setAttribute(sName, eCriteria.getAttribute(sName));
				}
			}
			List jobs = new ArrayList();
			jobs.add(jobDoc.getDocument());
			return jobs;
		} finally {
			cat.endTimer("getJobs");
		}
	}

	/**
	 * The environment is cast to YFSContext in buildIndex's call, so any other YFSEnvironment
	 * implementation fails with a ClassCastException before any work is done.
	 */
	public void executeJob(YFSEnvironment oEnv, org.w3c.dom.Document job) throws Exception {
		cat.beginTimer("executeJob");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(job));
			}
			buildIndex((YFSContext) oEnv, YFCDocument.getDocumentFor(job).getDocumentElement());
		} finally {
			cat.endTimer("executeJob");
		}
	}

	/**
	 * The locales an organization's index is built for: the base locale, then those of the
	 * setting yfs.searchIndex.locales, comma-separated (the same for every organization).
	 */
	public static Iterable<String> getLocales(YFSContext ctx, String sOrgCode) {
		// A LinkedHashSet keeps the base locale first and drops repeats. For example, base en_US
		// with the setting "en_US, fr_FR" yields en_US, fr_FR, so no locale is indexed twice.
		Set<String> locales = new LinkedHashSet<String>();
		locales.add(YSCLocaleCodeUtil.getBaseLocaleCode(ctx));
		String sConfigured = YFSSystem.getProperty(LOCALES_PROPERTY);
		if (!YFCCommon.isVoid(sConfigured)) {
			// Entries are trimmed and empty ones skipped, so " fr_FR,,de_DE " gives fr_FR and
			// de_DE.
			for (String s : sConfigured.split(",")) {
				if (s.trim().length() > 0) {
					locales.add(s.trim());
				}
			}
		}
		return locales;
	}

	/** Builds and activates the index the job describes; returns the new YFS_SEARCH_INDEX row. */
	public YFS_Search_Index buildIndex(YFSContext ctx, YFCElement eJob) {
		cat.beginTimer("buildIndex");
		try {
			String sOrgCode = eJob.getAttribute("OrganizationCode");
			// Every later lookup, the index path and the activated row use the catalog
			// organization's code, not the code the job was given.
			String sCatalogOrgCode = YCMUtils.getValidCatalogOrganizationCode(ctx, sOrgCode);
			String sCategoryDomain = eJob.getAttribute("CategoryDomain");
			// The trigger is resolved before the domain is settled, so with no job domain the
			// trigger search is organization-wide. The trigger's own domain then fills the gap.
			YFS_Search_Index_Trigger oTrigger = getTrigger(ctx, eJob.getAttribute("SearchIndexTriggerKey"), sCatalogOrgCode,
					sCategoryDomain);
			if (YFCCommon.isVoid(sCategoryDomain)) {
				sCategoryDomain = oTrigger.getCategory_Domain().trim();
			}
			// Still void after the trigger means the organization's first domain is used. If the
			// organization has none, the index is recorded with no domain.
			if (YFCCommon.isVoid(sCategoryDomain)) {
				sCategoryDomain = getDefaultCategoryDomain(ctx, sCatalogOrgCode);
			}
			// Every character outside letters, digits, dot, underscore and hyphen becomes '_', so
			// "Org A/1" becomes "Org_A_1" and the code stays a single directory level. The
			// 17-digit millisecond timestamp gives each build its own directory unless two builds
			// start in the same millisecond.
			String sIndexPath = sCatalogOrgCode.replaceAll("[^A-Za-z0-9._-]", "_") + "/"
					+ new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
			cat.debug("Building index %s for %s, domain %s, trigger %s", sIndexPath, sCatalogOrgCode, sCategoryDomain,
					oTrigger.getPrimaryKey());

			// The process key may be void; the configuration it yields drives both the item fields
			// and the category and asset builders.
			YCMSearchIndexConfigManager config = YCMSearchIndexConfigManager.getInstance(ctx,
					eJob.getAttribute("SearchIndexProcessKey"));
			// The order matters: the index files are written and closed, then the facet file is
			// saved, and only then is the row activated. A failure in the first two steps
			// therefore leaves the previous active index in place.
			Map<String, Map<String, Collection<String>>> mapFacets = writeIndex(ctx, config, sCatalogOrgCode, sIndexPath);
			YCMCatalogIndexSetBuilderUtility.writeHashMapToFile(sIndexPath, mapFacets);
			return activateIndex(ctx, sCatalogOrgCode, sCategoryDomain, sIndexPath, oTrigger.getPrimaryKey());
		} finally {
			cat.endTimer("buildIndex");
		}
	}

	/** The given trigger, else the newest one of the organization (and domain), else a new one. */
	private YFS_Search_Index_Trigger getTrigger(YFSContext ctx, String sTriggerKey, String sCatalogOrgCode,
			String sCategoryDomain) {
		YFS_Search_Index_TriggerDBHome home = YFS_Search_Index_TriggerDBHome.getInstance();
		// An explicit key must name an existing trigger or YCP0045 is raised. It is not checked
		// against the organization or domain.
		if (!YFCCommon.isVoid(sTriggerKey)) {
			YFS_Search_Index_Trigger oTrigger = home.selectWithPK(ctx, sTriggerKey);
			if (oTrigger == null) {
				YFCException ex = new YFCException("YCP0045");
				ex.setAttribute("Entity", "SearchIndexTrigger");
				ex.setAttribute("SearchIndexTriggerKey", sTriggerKey);
				throw ex;
			}
			return oTrigger;
		}
		YFCDocument triggerDoc = YFCDocument.createDocument("SearchIndexTrigger");
		YFCElement eTrigger = triggerDoc.getDocumentElement();
		eTrigger.setAttribute("OrganizationCode", sCatalogOrgCode);
		if (!YFCCommon.isVoid(sCategoryDomain)) {
			eTrigger.setAttribute("CategoryDomain", sCategoryDomain);
		}
		// The where clause comes from the element's attributes: the organization, plus the domain
		// only when one is given. Ordering by MODIFYTS DESC is what makes the selected row the
		// latest modified trigger.
		PLTQueryBuilder query = new PLTQueryBuilder(true).appendQueryBuilder(home.getWhereClausePS(eTrigger));
		query.appendOrderBy("MODIFYTS DESC");
		YFS_Search_Index_Trigger oTrigger = home.selectWithWhere(ctx, query);
		if (oTrigger != null) {
			return oTrigger;
		}
		// No matching trigger exists, so one is created through the trigger manager and re-read by
		// the key its output returns. When that output carries no key or the row cannot be read,
		// YCP0045 names the organization.
		eTrigger.setAttribute("Operation", "Create");
		YFCDocument outDoc = YCMSearchIndexTriggerManager.manageSearchIndexTrigger(ctx, triggerDoc);
		String sNewKey = outDoc == null || outDoc.getDocumentElement() == null ? null
				: outDoc.getDocumentElement().getAttribute("SearchIndexTriggerKey");
		oTrigger = home.selectWithPK(ctx, sNewKey);
		if (oTrigger == null) {
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("Entity", "SearchIndexTrigger");
			ex.setAttribute("OrganizationCode", sCatalogOrgCode);
			throw ex;
		}
		cat.debug("Search index trigger created: %s", sNewKey);
		return oTrigger;
	}

	/** The first category domain of the catalog organization, or null when it has none. */
	private String getDefaultCategoryDomain(YFSContext ctx, String sCatalogOrgCode) {
		// Ordering by CATEGORY_DOMAIN_KEY makes the choice repeatable: the domain with the lowest
		// key is always the one picked.
		PLTQueryBuilder query = new PLTQueryBuilder(YFS_Category_DomainDBHome.getInstance(), true);
		query.appendString("ORGANIZATION_CODE", "=", sCatalogOrgCode);
		query.appendOrderBy("CATEGORY_DOMAIN_KEY");
		YFS_Category_Domain oDomain = YFS_Category_DomainDBHome.getInstance().selectWithWhere(ctx, query);
		if (oDomain == null) {
			return null;
		}
		return oDomain.getCategory_Domain().trim();
	}

	/** Writes one index per locale; returns the facet map of the items. */
	private Map<String, Map<String, Collection<String>>> writeIndex(YFSContext ctx, YCMSearchIndexConfigManager config,
			String sCatalogOrgCode, String sIndexPath) {
		cat.beginTimer("writeIndex");
		// The map is declared outside the try so the finally block closes every builder opened so
		// far, even when a later locale's builder or the item loop throws.
		Map<String, YCPIndexSetBuilder> builders = new LinkedHashMap<String, YCPIndexSetBuilder>();
		try {
			for (String sLocale : getLocales(ctx, sCatalogOrgCode)) {
				builders.put(sLocale, new YCPIndexSetBuilder(
						YCMCatalogIndexSetBuilderUtility.getIndexDirectory(sIndexPath, sLocale)));
			}
			YCMCatalogIndexCategoryBuilder categoryBuilder = new YCMCatalogIndexCategoryBuilder(config.getProcessKey());
			YCMCatalogIndexAssetBuilder assetBuilder = new YCMCatalogIndexAssetBuilder(config.getProcessKey());
			// This cache is shared by all items of the run. It also records misses as null values,
			// so each distinct field name costs at most one YFS_ATTRIBUTE query.
			Map<String, String> mapDataTypes = new HashMap<String, String>();
			Map<String, Map<String, Collection<String>>> mapFacets = new HashMap<String, Map<String, Collection<String>>>();

			PLTQueryBuilder query = new PLTQueryBuilder(YFS_ItemDBHome.getInstance(), true);
			query.appendString("ORGANIZATION_CODE", "=", sCatalogOrgCode);
			// Only items with STATUS 3000 are indexed; other statuses never reach a document or
			// the facet map.
			query.appendAND().appendString("STATUS", "=", "3000");
			query.appendOrderBy("ITEM_KEY");
			// All matching items are loaded in one call, in ITEM_KEY order, so documents are added
			// in the same key order in every locale.
			List<YFS_Item> listItems = YFS_ItemDBHome.getInstance().listWithWhere(ctx, query, Integer.MAX_VALUE);
			int iCount = 0;
			for (Iterator<YFS_Item> i = listItems.iterator(); i.hasNext();) {
				YFS_Item oItem = i.next();
				// The values are computed once per item and the same map feeds both the facets and
				// each locale's document, so all locales hold identical additional-attribute
				// fields.
				Map<String, String> attributeValues = getAdditionalAttributeValues(ctx, oItem, sCatalogOrgCode, mapDataTypes);
				addFacets(mapFacets, getActiveCategoryPaths(oItem), attributeValues);
				for (YCPIndexSetBuilder builder : builders.values()) {
					builder.addDocument(buildDocument(ctx, config, builder, categoryBuilder, assetBuilder, oItem,
							attributeValues));
				}
				iCount++;
				// Each indexed item is dropped from the loaded list, so the list does not keep
				// processed items referenced while the rest are indexed.
				i.remove();
			}
			cat.debug("Items indexed: %d", Integer.valueOf(iCount));
			return mapFacets;
		} finally {
			for (YCPIndexSetBuilder builder : builders.values()) {
				builder.close();
			}
			cat.endTimer("writeIndex");
		}
	}

	/** The Lucene document of one item. */
	private Document buildDocument(YFSContext ctx, YCMSearchIndexConfigManager config, YCPIndexSetBuilder builder,
			YCMCatalogIndexCategoryBuilder categoryBuilder, YCMCatalogIndexAssetBuilder assetBuilder, YFS_Item oItem,
			Map<String, String> attributeValues) {
		// Each child of the item entity configuration is dispatched by node name. Attribute,
		// Relationship and Asset are handled, and any other node name adds nothing. Attribute
		// values that format to void are skipped, and numeric types are padded before indexing.
		Document doc = new Document();
		YFCElement eItemConfig = config.getItemEntityNode();
		String sPrefix = config.getItemFieldNamePrefix();
		for (YFCElement eNode : eItemConfig.getChildren()) {
			String sNodeName = eNode.getNodeName();
			if (sNodeName.equals("Attribute")) {
				String sValue = format(oItem.getAttrForXMLName(eNode.getAttribute("XMLName")));
				if (YFCCommon.isVoid(sValue)) {
					continue;
				}
				String sType = eNode.getAttribute("Type");
				if (YFCCommon.equals(sType, YCMConstants.YCM_ATTRIBUTE_DATA_TYPE_DECIMAL)
						|| YFCCommon.equals(sType, YCMConstants.YCM_ATTRIBUTE_DATA_TYPE_INTEGER)) {
					sValue = YCMCatalogIndexPricingBuilder.padNumber(sValue);
				}
				// Store defaults to false, so a configured attribute is searchable but not
				// returned unless Store is set.
				doc.add(builder.createIndexField(config.getItemAttributeIndexFieldName(eNode), sValue,
						eNode.getBooleanAttribute("Store", false), eNode.getAttribute("Index")));
			} else if (sNodeName.equals("Relationship")) {
				categoryBuilder.addCategoryInfoToDoc(ctx, doc, eNode, builder, oItem, sPrefix);
			} else if (sNodeName.equals("Asset")) {
				assetBuilder.addAssetInfoToDoc(ctx, doc, eNode, builder, oItem, sPrefix);
			}
		}
		// The item key is added, stored and untokenized, only when the configuration has not
		// already produced a field of that name. Each document therefore carries the key exactly
		// once from this step.
		if (doc.getField(YCMSearchIndexConfigManager.ITEM_KEY_INDEX_FIELD) == null) {
			doc.add(builder.createIndexField(YCMSearchIndexConfigManager.ITEM_KEY_INDEX_FIELD, oItem.getItem_Key(), true,
					"UN_TOKENIZED"));
		}
		// Additional-attribute fields use the Domain.Group.Name keys, are untokenized and not
		// stored, and their values are already padded where numeric.
		for (Map.Entry<String, String> e : attributeValues.entrySet()) {
			doc.add(builder.createIndexField(e.getKey(), e.getValue(), false, "UN_TOKENIZED"));
		}
		return doc;
	}

	/**
	 * Doubles and floats go through BigDecimal to avoid exponent and trailing-zero forms: 12.50
	 * gives "12.5" and 100.0 gives "100". Timestamps keep seconds and dates keep the day, both in
	 * the JVM's default time zone. Anything else is its trimmed toString.
	 */
	private static String format(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof Double || o instanceof Float) {
			return BigDecimal.valueOf(((Number) o).doubleValue()).stripTrailingZeros().toPlainString();
		}
		if (o instanceof YTimestamp) {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(((YTimestamp) o).getTime()));
		}
		if (o instanceof YFCDate) {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(((YFCDate) o).getTime()));
		}
		return o.toString().trim();
	}

	/**
	 * The item's additional attribute values by index field (Domain.Group.Name), in indexed form:
	 * DECIMAL and INTEGER attributes (data type of the YFS_ATTRIBUTE of the catalog organization)
	 * padded, others as stored.
	 */
	@SuppressWarnings("rawtypes")
	private Map<String, String> getAdditionalAttributeValues(YFSContext ctx, YFS_Item oItem, String sCatalogOrgCode,
			Map<String, String> mapDataTypes) {
		// Insertion order follows the attribute list. A repeated field name overwrites the earlier
		// value but keeps the first position.
		Map<String, String> values = new LinkedHashMap<String, String>();
		List list = oItem.getAdditional_AttributeList();
		for (Object o : list) {
			YFS_Additional_Attribute oAttr = (YFS_Additional_Attribute) o;
			// An entry lacking any of domain, group or name cannot form a field name and is
			// skipped.
			if (YFCCommon.isVoid(oAttr.getAttrDomainID()) || YFCCommon.isVoid(oAttr.getAttrGroupID())
					|| YFCCommon.isVoid(oAttr.getName())) {
				continue;
			}
			// For example, domain "Dom ", group "Grp" and name "Color" give the field
			// "Dom.Grp.Color".
			String sField = oAttr.getAttrDomainID().trim() + "." + oAttr.getAttrGroupID().trim() + "." + oAttr.getName().trim();
			String sType = getDataType(ctx, oAttr, sCatalogOrgCode, sField, mapDataTypes);
			String sValue;
			if (YFCCommon.equals(sType, YCMConstants.YCM_ATTRIBUTE_DATA_TYPE_DECIMAL)) {
				// The typed double is preferred and formatted through format. Only when it is null
				// is the raw string value used, and the result is padded either way.
				sValue = oAttr.getDoubleValue() != null ? format(oAttr.getDoubleValue()) : oAttr.getValue();
				sValue = YCMCatalogIndexPricingBuilder.padNumber(sValue);
			} else if (YFCCommon.equals(sType, YCMConstants.YCM_ATTRIBUTE_DATA_TYPE_INTEGER)) {
				sValue = oAttr.getIntegerValue() != null ? oAttr.getIntegerValue().toString() : oAttr.getValue();
				sValue = YCMCatalogIndexPricingBuilder.padNumber(sValue);
			} else {
				sValue = oAttr.getValue();
			}
			// Padding happens before the void check and the trim, so a void raw value is dropped
			// only if padNumber leaves it void.
			if (!YFCCommon.isVoid(sValue)) {
				values.put(sField, sValue.trim());
			}
		}
		return values;
	}

	private String getDataType(YFSContext ctx, YFS_Additional_Attribute oAttr, String sCatalogOrgCode, String sField,
			Map<String, String> mapDataTypes) {
		// containsKey rather than a null check, so a cached null (no YFS_ATTRIBUTE row) also skips
		// the query.
		if (mapDataTypes.containsKey(sField)) {
			return mapDataTypes.get(sField);
		}
		PLTQueryBuilder query = new PLTQueryBuilder(YFS_AttributeDBHome.getInstance(), true);
		query.appendString("ATTRIBUTE_DOMAIN_ID", "=", oAttr.getAttrDomainID().trim());
		query.appendAND().appendString("ATTRIBUTE_GROUP_ID", "=", oAttr.getAttrGroupID().trim());
		query.appendAND().appendString("ATTRIBUTE_ID", "=", oAttr.getName().trim());
		query.appendAND().appendString("ORGANIZATION_CODE", "=", sCatalogOrgCode);
		YFS_Attribute oAttribute = YFS_AttributeDBHome.getInstance().selectWithWhere(ctx, query);
		// When there is no matching attribute definition, the type is null, and the caller then
		// uses the stored string value unpadded.
		String sType = oAttribute == null ? null : oAttribute.getData_Type().trim();
		mapDataTypes.put(sField, sType);
		return sType;
	}

	/** The paths of the item's active categories, with every ancestor path ("/A/B" gives "/A" too). */
	@SuppressWarnings("rawtypes")
	private Set<String> getActiveCategoryPaths(YFS_Item oItem) {
		// A TreeSet keeps paths sorted and merges ancestors shared by several categories of the
		// same item.
		Set<String> paths = new TreeSet<String>();
		List list = oItem.getCategory_ItemList();
		for (Object o : list) {
			YFS_Category oCategory = ((YFS_Category_Item) o).getCategory();
			// Categories that are missing or not in status 3000 contribute no path, so the item
			// adds no facets under them.
			if (oCategory == null || !YFCCommon.equals("3000", oCategory.getStatus())) {
				continue;
			}
			String sPath = oCategory.getCategory_Path();
			if (YFCCommon.isVoid(sPath)) {
				continue;
			}
			sPath = sPath.trim();
			// Trailing slashes are stripped, but a lone "/" is kept because of the length check.
			while (sPath.length() > 1 && sPath.endsWith("/")) {
				sPath = sPath.substring(0, sPath.length() - 1);
			}
			paths.add(sPath);
			// Worked example: "/A/B/C" adds "/A/B" at slash index 4, then "/A" at index 2. The
			// slash at index 0 ends the loop, so the root "/" is never added. "A/B" adds just "A".
			for (int iSlash = sPath.lastIndexOf('/'); iSlash > 0; iSlash = sPath.lastIndexOf('/', iSlash - 1)) {
				paths.add(sPath.substring(0, iSlash));
			}
		}
		return paths;
	}

	/**
	 * Merges one item's attribute values into every one of its category paths. Value sets are
	 * TreeSets, so values are sorted and each appears once per path and field.
	 */
	private static void addFacets(Map<String, Map<String, Collection<String>>> mapFacets, Set<String> categoryPaths,
			Map<String, String> attributeValues) {
		// An item with no additional attribute values adds nothing, not even an empty entry for
		// its categories.
		if (attributeValues.isEmpty()) {
			return;
		}
		for (String sPath : categoryPaths) {
			Map<String, Collection<String>> fields = mapFacets.get(sPath);
			if (fields == null) {
				fields = new HashMap<String, Collection<String>>();
				mapFacets.put(sPath, fields);
			}
			for (Map.Entry<String, String> e : attributeValues.entrySet()) {
				Collection<String> values = fields.get(e.getKey());
				if (values == null) {
					values = new TreeSet<String>();
					fields.put(e.getKey(), values);
				}
				values.add(e.getValue());
			}
		}
	}

	/**
	 * Records the index as the active one of the organization and domain: the other active rows
	 * of both are set inactive first, then the new row is inserted.
	 */
	private YFS_Search_Index activateIndex(YFSContext ctx, String sCatalogOrgCode, String sCategoryDomain,
			String sIndexPath, String sTriggerKey) {
		// The new row is inserted after the loop, so it is never among the rows set inactive. A
		// void domain matches rows whose domain is null or blank after trimming, and the new row
		// is then written without a domain.
		cat.beginTimer("activateIndex");
		try {
			PLTQueryBuilder query = new PLTQueryBuilder(YFS_Search_IndexDBHome.getInstance(), true);
			query.appendString("ORGANIZATION_CODE", "=", sCatalogOrgCode);
			query.appendAND().appendString("ACTIVE_FLAG", "=", "Y");
			if (YFCCommon.isVoid(sCategoryDomain)) {
				query.appendAND().append("(CATEGORY_DOMAIN IS NULL OR TRIM(CATEGORY_DOMAIN) = '')");
			} else {
				query.appendAND().appendString("CATEGORY_DOMAIN", "=", sCategoryDomain);
			}
			for (YFS_Search_Index oOld : YFS_Search_IndexDBHome.getInstance().listWithWhere(ctx, query, Integer.MAX_VALUE)) {
				cat.debug("Deactivating index %s", oOld.getPrimaryKey());
				oOld.setActive_Flag("N");
				oOld.update();
			}
			YFS_Search_Index oIndex = YFS_Search_Index.newInstance(ctx);
			oIndex.setOrganization_Code(sCatalogOrgCode);
			if (!YFCCommon.isVoid(sCategoryDomain)) {
				oIndex.setCategory_Domain(sCategoryDomain);
			}
			oIndex.setIndex_Path(sIndexPath);
			oIndex.setActive_Flag("Y");
			oIndex.setSearch_Index_Trigger_Key(sTriggerKey);
			oIndex.insert();
			cat.debug("Index %s active: %s", oIndex.getPrimaryKey(), sIndexPath);
			return oIndex;
		} finally {
			cat.endTimer("activateIndex");
		}
	}
}
