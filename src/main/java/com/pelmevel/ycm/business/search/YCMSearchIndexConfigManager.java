package com.pelmevel.ycm.business.search;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * The configuration of what the catalog index holds, read once per search index process and kept
 * until clearInstance.
 * <p>
 * The configuration is the resource searchIndexConfig.xml. Its shape:
 *
 * <pre>
 * &lt;SearchIndexConfig ProcessKey="CatalogSearch" FieldNamePrefix="CatalogSearch"&gt;
 *   &lt;Entity Name="Item"&gt;
 *     &lt;Attribute XMLName="ShortDescription" Store="Y" Index="TOKENIZED" [IndexFieldName=".."] [Type="DECIMAL"]/&gt;
 *     &lt;Relationship Name="CategoryList" ListMethod="getCategory_ItemList"&gt;
 *       &lt;Entity Name="Category" OneToOneMethod="getCategory"&gt;
 *         &lt;Attribute XMLName="CategoryPath" IndexFieldName="CatalogSearch.CategoryPath" Store="Y" Index="UN_TOKENIZED"/&gt;
 *       &lt;/Entity&gt;
 *     &lt;/Relationship&gt;
 *     &lt;Asset Name="Asset"&gt;&lt;Attribute Type="ITEM_DATA_SHEET" XMLName="DataSheet"/&gt;&lt;/Asset&gt;
 *   &lt;/Entity&gt;
 * &lt;/SearchIndexConfig&gt;
 * </pre>
 *
 * Field names follow the index builders: an item attribute is FieldNamePrefix.Item.XMLName, a
 * relationship attribute FieldNamePrefix.Item.RelationshipName.EntityName.XMLName (both unless
 * IndexFieldName is given), an asset FieldNamePrefix.Item.AssetName.(XMLName or Type).
 */
public class YCMSearchIndexConfigManager {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMSearchIndexConfigManager.class);

	/** The process key used when none is given. */
	public static final String DEFAULT_PROCESS_KEY = "CatalogSearch";

	/** The class path resource holding the default configuration. */
	public static final String DEFAULT_CONFIG_RESOURCE = "/searchIndexConfig.xml";

	/** The field holding every leading sub-path of the item's category paths. */
	public static final String CATEGORY_PATH_INDEX_FIELD = "CatalogSearch.CategoryPath";

	/** The stored field holding the item key; every indexed item has it. */
	public static final String ITEM_KEY_INDEX_FIELD = "CatalogSearch.ItemKey";

	/** The entity of the configuration that describes the indexed item. */
	public static final String ITEM_ENTITY_NAME = "Item";

	private static final Map<String, YCMSearchIndexConfigManager> instances =
			new ConcurrentHashMap<String, YCMSearchIndexConfigManager>();

	private final String processKey;
	private final YFCDocument configDoc;
	private final YFCDocument fieldListDoc;
	private final Set<String> tokenizedFields = new HashSet<String>();
	private final List<String> tokenizedFieldList = new ArrayList<String>();

	protected YCMSearchIndexConfigManager(String sProcessKey, YFCDocument oConfigDoc) {
		processKey = sProcessKey;
		configDoc = oConfigDoc;
		fieldListDoc = buildFieldList();
		for (YFCElement eField : fieldListDoc.getDocumentElement().getChildren("SearchIndexField")) {
			if (isTokenized(eField.getAttribute("Index"))) {
				String sName = eField.getAttribute("IndexFieldName");
				if (tokenizedFields.add(sName)) {
					tokenizedFieldList.add(sName);
				}
			}
		}
	}

	public static YCMSearchIndexConfigManager getInstance(YFSContext ctx) {
		return getInstance(ctx, DEFAULT_PROCESS_KEY);
	}

	/** The configuration of the process; a void key means the default process. */
	public static YCMSearchIndexConfigManager getInstance(YFSContext ctx, String sProcessKey) {
		String sKey = YFCCommon.isVoid(sProcessKey) ? DEFAULT_PROCESS_KEY : sProcessKey.trim();
		YCMSearchIndexConfigManager instance = instances.get(sKey);
		if (instance == null) {
			instance = new YCMSearchIndexConfigManager(sKey, loadConfig(sKey));
			YCMSearchIndexConfigManager previous = instances.putIfAbsent(sKey, instance);
			if (previous != null) {
				instance = previous;
			}
		}
		return instance;
	}

	/** Drops every loaded configuration; the next getInstance reads it again. */
	public static void clearInstance() {
		instances.clear();
	}

	private static YFCDocument loadConfig(String sProcessKey) {
		cat.beginTimer("loadConfig");
		try {
			cat.debug("Search index configuration of %s: %s", sProcessKey, DEFAULT_CONFIG_RESOURCE);
			InputStream in = null;
			try {
				in = YCMSearchIndexConfigManager.class.getResourceAsStream(DEFAULT_CONFIG_RESOURCE);
				if (in == null) {
					YFCException ex = new YFCException("YCM0092");
					ex.setAttribute("SearchIndexProcessKey", sProcessKey);
					ex.setAttribute("ConfigLocation", DEFAULT_CONFIG_RESOURCE);
					throw ex;
				}
				YFCDocument doc = YFCDocument.getDocumentFor(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				if (doc == null || doc.getDocumentElement() == null) {
					YFCException ex = new YFCException("YCM0092");
					ex.setAttribute("SearchIndexProcessKey", sProcessKey);
					ex.setAttribute("ConfigLocation", DEFAULT_CONFIG_RESOURCE);
					throw ex;
				}
				return doc;
			} catch (IOException e) {
				YFCException ex = new YFCException(e, "YCM0092");
				ex.setAttribute("SearchIndexProcessKey", sProcessKey);
				ex.setAttribute("ConfigLocation", DEFAULT_CONFIG_RESOURCE);
				throw ex;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						cat.debug("Closing the configuration failed: " + e.getMessage());
					}
				}
			}
		} finally {
			cat.endTimer("loadConfig");
		}
	}

	public String getProcessKey() {
		return processKey;
	}

	/** The root element of the configuration. */
	public YFCElement getConfig() {
		return configDoc.getDocumentElement();
	}

	/** The first part of every derived field name: root@FieldNamePrefix, else the process key. */
	public String getFieldNamePrefix() {
		return getConfig().getAttribute("FieldNamePrefix", processKey);
	}

	/** The top-level Entity node of that name, or null. */
	public YFCElement getEntityNode(String sEntityName) {
		for (YFCElement e : getConfig().getChildren("Entity")) {
			if (YFCCommon.equals(sEntityName, e.getAttribute("Name"))) {
				return e;
			}
		}
		return null;
	}

	/** The Item entity node; a configuration without one is rejected with YCM0092. */
	public YFCElement getItemEntityNode() {
		YFCElement e = getEntityNode(ITEM_ENTITY_NAME);
		if (e == null) {
			YFCException ex = new YFCException("YCM0092");
			ex.setAttribute("SearchIndexProcessKey", processKey);
			ex.setAttribute("Entity", ITEM_ENTITY_NAME);
			throw ex;
		}
		return e;
	}

	/** The Attribute children of a configuration node (Entity, Asset …); empty for null. */
	public YFCIterable<YFCElement> getAttributeList(YFCElement entityNode) {
		if (entityNode == null) {
			return new YFCIterable<YFCElement>(Collections.<YFCElement>emptyList());
		}
		return entityNode.getChildren("Attribute");
	}

	/** The prefix of the item's fields: FieldNamePrefix.Item. */
	public String getItemFieldNamePrefix() {
		return getFieldNamePrefix() + "." + ITEM_ENTITY_NAME;
	}

	/** True for an Index setting that makes the field analyzed (TOKENIZED, ANALYZED…). */
	public static boolean isTokenized(String sIndexSetting) {
		String s = sIndexSetting == null ? "" : sIndexSetting.trim().toUpperCase();
		return s.startsWith("TOKENIZED") || s.startsWith("ANALYZED");
	}

	/** True when the configuration indexes the field analyzed. */
	public boolean isTokenizedField(String sIndexFieldName) {
		return tokenizedFields.contains(sIndexFieldName);
	}

	/** The analyzed fields, in configuration order: the fields free text is searched in. */
	public List<String> getTokenizedFieldNames() {
		return Collections.unmodifiableList(tokenizedFieldList);
	}

	/**
	 * The indexed fields: &lt;SearchIndexFieldList&gt;&lt;SearchIndexField Name IndexFieldName
	 * EntityName Type Store Index/&gt;…&lt;/SearchIndexFieldList&gt;. An attribute of the input's
	 * root element named like one of these properties keeps only the fields with that value
	 * (ignoring case), for example &lt;SearchIndexField Index="TOKENIZED"/&gt;.
	 */
	public YFCDocument getSearchIndexFieldList(YFSContext ctx, YFCDocument inDoc) {
		cat.beginTimer("getSearchIndexFieldList");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(ctx) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCElement eInput = inDoc == null ? null : inDoc.getDocumentElement();
			YFCDocument outDoc = YFCDocument.createDocument("SearchIndexFieldList");
			YFCElement eOut = outDoc.getDocumentElement();
			String[] filterNames = { "Name", "IndexFieldName", "EntityName", "Type", "Store", "Index" };
			for (YFCElement eField : fieldListDoc.getDocumentElement().getChildren("SearchIndexField")) {
				boolean bKeep = true;
				if (eInput != null) {
					for (String sFilter : filterNames) {
						String sWanted = eInput.getAttribute(sFilter);
						if (!YFCCommon.isVoid(sWanted) && !sWanted.equalsIgnoreCase(eField.getAttribute(sFilter, ""))) {
							bKeep = false;
							break;
						}
					}
				}
				if (bKeep) {
					eOut.importNode(eField);
				}
			}
			return outDoc;
		} finally {
			cat.endTimer("getSearchIndexFieldList");
		}
	}

	/** The field list of the configuration, built once. */
	private YFCDocument buildFieldList() {
		YFCDocument doc = YFCDocument.createDocument("SearchIndexFieldList");
		YFCElement eList = doc.getDocumentElement();
		YFCElement eItem = getEntityNode(ITEM_ENTITY_NAME);
		boolean bItemKeyListed = false;
		if (eItem != null) {
			String sItemPrefix = getItemFieldNamePrefix();
			for (YFCElement eNode : eItem.getChildren()) {
				String sNodeName = eNode.getNodeName();
				if (sNodeName.equals("Attribute")) {
					String sField = getItemAttributeIndexFieldName(eNode);
					bItemKeyListed |= ITEM_KEY_INDEX_FIELD.equals(sField);
					addField(eList, eNode, ITEM_ENTITY_NAME, sField, eNode.getAttribute("Index"));
				} else if (sNodeName.equals("Relationship")) {
					YFCElement eChild = eNode.getChildElement("Entity");
					if (eChild == null) {
						continue;
					}
					String sRelPrefix = sItemPrefix + "." + eNode.getAttribute("Name") + "." + eChild.getAttribute("Name");
					for (YFCElement eAttr : eChild.getChildren("Attribute")) {
						String sField = eAttr.getAttribute("IndexFieldName", sRelPrefix + "." + eAttr.getAttribute("XMLName"));
						addField(eList, eAttr, eChild.getAttribute("Name"), sField, eAttr.getAttribute("Index"));
					}
				} else if (sNodeName.equals("Asset")) {
					for (YFCElement eAttr : eNode.getChildren("Attribute")) {
						String sField = sItemPrefix + "." + eNode.getAttribute("Name") + "."
								+ eAttr.getAttribute("XMLName", eAttr.getAttribute("Type"));
						// Asset text is always indexed tokenized and not stored.
						YFCElement eField = addField(eList, eAttr, eNode.getAttribute("Name"), sField, "TOKENIZED");
						eField.setAttribute("Store", "N");
					}
				}
			}
		}
		if (!bItemKeyListed) {
			YFCElement eField = eList.createChild("SearchIndexField");
			eField.setAttribute("Name", "ItemKey");
			eField.setAttribute("IndexFieldName", ITEM_KEY_INDEX_FIELD);
			eField.setAttribute("EntityName", ITEM_ENTITY_NAME);
			eField.setAttribute("Store", "Y");
			eField.setAttribute("Index", "UN_TOKENIZED");
		}
		return doc;
	}

	private static YFCElement addField(YFCElement eList, YFCElement eAttr, String sEntityName, String sField, String sIndex) {
		YFCElement eField = eList.createChild("SearchIndexField");
		eField.setAttribute("Name", eAttr.getAttribute("XMLName", eAttr.getAttribute("Type")));
		eField.setAttribute("IndexFieldName", sField);
		eField.setAttribute("EntityName", sEntityName);
		if (eAttr.getAttribute("Type") != null) {
			eField.setAttribute("Type", eAttr.getAttribute("Type"));
		}
		eField.setAttribute("Store", eAttr.getBooleanAttribute("Store", false) ? "Y" : "N");
		eField.setAttribute("Index", YFCCommon.isVoid(sIndex) ? "UN_TOKENIZED" : sIndex);
		return eField;
	}

	/** The field of an attribute of the Item entity: IndexFieldName, else FieldNamePrefix.Item.XMLName. */
	public String getItemAttributeIndexFieldName(YFCElement eAttr) {
		return eAttr.getAttribute("IndexFieldName", getItemFieldNamePrefix() + "." + eAttr.getAttribute("XMLName"));
	}
}
