package com.pelmevel.ycm.business;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.pelmevel.shared.dbclasses.YFS_Item_AttrDBHome;
import com.pelmevel.shared.dbi.YFS_Category;
import com.pelmevel.shared.dbi.YFS_Item_Attr;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * The item attributes of a category, grouped by their purpose (the item attribute group type, such
 * as FOR_FILTER for the attributes the catalog search offers as filters). They are the rows of
 * YFS_ITEM_ATTR: CATEGORY_KEY, ITEM_ATTR_GROUP_TYPE, ITEM_ATTR_NAME (the attribute id),
 * ATTRIBUTE_DOMAIN_ID, ATTRIBUTE_GROUP_ID and SEQUENCE_NO.
 * <p>
 * The XML is &lt;Category CategoryKey|CategoryPath OrganizationCode|CallingOrganizationCode&gt;
 * &lt;ItemAttributeGroupTypeList&gt;&lt;ItemAttributeGroupType ItemAttributeGroupType="FOR_FILTER"&gt;
 * &lt;ItemAttributeList&gt;&lt;ItemAttribute ItemAttributeKey ItemAttributeName AttributeDomainID
 * AttributeGroupID SequenceNo/&gt;…
 */
public class YCMItemAttrGroupManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMItemAttrGroupManager.class);

	private YCMItemAttrGroupManager() {
	}

	/**
	 * The category's item attributes, grouped by type (ordered by type, then sequence and name).
	 * An ItemAttributeGroupTypeList in the input limits the output to the types it names. An
	 * unknown category gives YCM0034. Never null.
	 */
	public static YFCDocument getItemAttributeGroupsForCategory(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("getItemAttributeGroupsForCategory");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			YFCElement eCategory = YCMUtils.copyInput(inDoc, "Category").getDocumentElement();
			YFS_Category oCategory = readCategory(oEnv, eCategory);
			Set<String> types = new LinkedHashSet<String>();
			YFCElement eTypeList = eCategory.getChildElement("ItemAttributeGroupTypeList");
			if (eTypeList != null) {
				for (YFCElement eType : eTypeList.getChildren("ItemAttributeGroupType")) {
					if (!YFCCommon.isVoid(eType.getAttribute("ItemAttributeGroupType"))) {
						types.add(eType.getAttribute("ItemAttributeGroupType"));
					}
				}
			}
			return buildOutput(oEnv, oCategory, types);
		} finally {
			cat.endTimer("getItemAttributeGroupsForCategory");
		}
	}

	/**
	 * Applies each ItemAttribute of each ItemAttributeGroupType of the input to the category:
	 * Operation="Create" adds the attribute to the group type (or updates its sequence when it is
	 * there), "Modify" updates it, "Delete" removes it, and no Operation does whichever of create
	 * and modify applies. An attribute is found by ItemAttributeKey, else by its name, domain and
	 * group within the group type. A missing group type, name, domain or group gives YCM0002,
	 * Modify or Delete of a missing attribute YCM0021, another Operation YFS10423, an unknown
	 * category YCM0034. Returns the category's attributes of the group types touched, in the
	 * getItemAttributeGroupsForCategory form.
	 */
	public static YFCDocument manageItemAttributeGroupsForCategory(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("manageItemAttributeGroupsForCategory");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			YFCElement eCategory = YCMUtils.copyInput(inDoc, "Category").getDocumentElement();
			YFS_Category oCategory = readCategory(oEnv, eCategory);
			Set<String> types = new LinkedHashSet<String>();
			YFCElement eTypeList = eCategory.getChildElement("ItemAttributeGroupTypeList");
			if (eTypeList != null) {
				for (YFCElement eType : eTypeList.getChildren("ItemAttributeGroupType")) {
					String sType = eType.getAttribute("ItemAttributeGroupType");
					if (YFCCommon.isVoid(sType)) {
						YFCException ex = new YFCException("YCM0002");
						ex.setAttribute("ItemAttributeGroupType", sType);
						ex.setAttribute("CategoryKey", oCategory.getCategory_Key());
						throw ex;
					}
					types.add(sType);
					YFCElement eAttrList = eType.getChildElement("ItemAttributeList");
					if (eAttrList == null) {
						continue;
					}
					for (YFCElement eAttr : eAttrList.getChildren("ItemAttribute")) {
						processItemAttribute(oEnv, oCategory, sType, eAttr);
					}
				}
			}
			return buildOutput(oEnv, oCategory, types);
		} finally {
			cat.endTimer("manageItemAttributeGroupsForCategory");
		}
	}

	private static void processItemAttribute(YFSContext oEnv, YFS_Category oCategory, String sType, YFCElement eAttr) {
		String sOperation = eAttr.getAttribute("Operation");
		boolean isCreate = "Create".equalsIgnoreCase(sOperation);
		boolean isModify = "Modify".equalsIgnoreCase(sOperation);
		boolean isDelete = "Delete".equalsIgnoreCase(sOperation);
		if (!YFCCommon.isVoid(sOperation) && !isCreate && !isModify && !isDelete) {
			YFCException ex = new YFCException("YFS10423");
			ex.setAttribute("Operation", sOperation);
			throw ex;
		}
		String sKey = eAttr.getAttribute("ItemAttributeKey");
		String sName = eAttr.getAttribute("ItemAttributeName");
		String sDomain = eAttr.getAttribute("AttributeDomainID");
		String sGroup = eAttr.getAttribute("AttributeGroupID");

		YFS_Item_Attr oAttr = null;
		if (!YFCCommon.isVoid(sKey)) {
			oAttr = YFS_Item_AttrDBHome.getInstance().selectWithPK(oEnv, sKey);
			if (oAttr != null && (!YFCCommon.equals(oAttr.getCategory_Key(), oCategory.getCategory_Key())
					|| !YFCCommon.equals(oAttr.getItem_Attr_Group_Type(), sType))) {
				// the key names an attribute of another category or group type
				oAttr = null;
			}
		} else {
			if (YFCCommon.isVoid(sName) || YFCCommon.isVoid(sDomain) || YFCCommon.isVoid(sGroup)) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("ItemAttributeName", sName);
				ex.setAttribute("AttributeDomainID", sDomain);
				ex.setAttribute("AttributeGroupID", sGroup);
				ex.setAttribute("ItemAttributeGroupType", sType);
				throw ex;
			}
			PLTQueryBuilder oWhere = new PLTQueryBuilder(true);
			oWhere.appendString("CATEGORY_KEY", "=", oCategory.getCategory_Key());
			oWhere.appendAND().appendString("ITEM_ATTR_GROUP_TYPE", "=", sType);
			oWhere.appendAND().appendString("ITEM_ATTR_NAME", "=", sName);
			oWhere.appendAND().appendString("ATTRIBUTE_DOMAIN_ID", "=", sDomain);
			oWhere.appendAND().appendString("ATTRIBUTE_GROUP_ID", "=", sGroup);
			oAttr = YFS_Item_AttrDBHome.getInstance().selectWithWhere(oEnv, oWhere);
		}
		if (oAttr == null && (isModify || isDelete || !YFCCommon.isVoid(sKey))) {
			YFCException ex = new YFCException("YCM0021");
			ex.setAttribute("ItemAttributeKey", sKey);
			ex.setAttribute("ItemAttributeName", sName);
			ex.setAttribute("AttributeDomainID", sDomain);
			ex.setAttribute("AttributeGroupID", sGroup);
			ex.setAttribute("ItemAttributeGroupType", sType);
			ex.setAttribute("CategoryKey", oCategory.getCategory_Key());
			throw ex;
		}
		if (isDelete) {
			oAttr.delete();
			return;
		}
		if (oAttr == null) {
			oAttr = YFS_Item_Attr.newInstance(oEnv);
			oAttr.setCategory_Key(oCategory.getCategory_Key());
			oAttr.setItem_Attr_Group_Type(sType);
		}
		if (!YFCCommon.isVoid(sName)) {
			oAttr.setItem_Attr_Name(sName);
		}
		if (!YFCCommon.isVoid(sDomain)) {
			oAttr.setAttribute_Domain_ID(sDomain);
		}
		if (!YFCCommon.isVoid(sGroup)) {
			oAttr.setAttribute_Group_ID(sGroup);
		}
		String sSequence = eAttr.getAttribute("SequenceNo");
		if (!YFCCommon.isVoid(sSequence)) {
			try {
				oAttr.setSequence_No(Long.valueOf(sSequence.trim()));
			} catch (NumberFormatException e) {
				YFCException ex = new YFCException(e, "YCM0002");
				ex.setAttribute("SequenceNo", sSequence);
				ex.setAttribute("ItemAttributeName", sName);
				throw ex;
			}
		}
		oAttr.updateRecursive();
	}

	private static YFCDocument buildOutput(YFSContext oEnv, YFS_Category oCategory, Set<String> types) {
		YFCDocument outDoc = YFCDocument.createDocument("Category");
		YFCElement eOut = outDoc.getDocumentElement();
		eOut.setAttribute("CategoryKey", oCategory.getCategory_Key());
		eOut.setAttribute("CategoryPath", oCategory.getCategory_Path());
		if (!YFCCommon.isVoid(oCategory.getCategory_Id())) {
			eOut.setAttribute("CategoryID", oCategory.getCategory_Id());
		}
		eOut.setAttribute("OrganizationCode", oCategory.getOrganization_Code());
		YFCElement eTypeList = eOut.createChild("ItemAttributeGroupTypeList");

		PLTQueryBuilder oWhere = new PLTQueryBuilder(true);
		oWhere.appendString("CATEGORY_KEY", "=", oCategory.getCategory_Key());
		if (!types.isEmpty()) {
			oWhere.appendAND().appendStringForIN("ITEM_ATTR_GROUP_TYPE", types.toArray(new String[types.size()]));
		}
		oWhere.appendOrderBy("ITEM_ATTR_GROUP_TYPE, SEQUENCE_NO, ITEM_ATTR_NAME");
		List<YFS_Item_Attr> rows = YFS_Item_AttrDBHome.getInstance().listWithWhere(oEnv, oWhere, Integer.MAX_VALUE);

		Map<String, List<YFS_Item_Attr>> byType = new LinkedHashMap<String, List<YFS_Item_Attr>>();
		for (String sType : types) {
			byType.put(sType, new ArrayList<YFS_Item_Attr>());
		}
		for (YFS_Item_Attr oAttr : rows) {
			String sType = oAttr.getItem_Attr_Group_Type();
			List<YFS_Item_Attr> list = byType.get(sType);
			if (list == null) {
				list = new ArrayList<YFS_Item_Attr>();
				byType.put(sType, list);
			}
			list.add(oAttr);
		}
		for (Map.Entry<String, List<YFS_Item_Attr>> e : byType.entrySet()) {
			YFCElement eType = eTypeList.createChild("ItemAttributeGroupType");
			eType.setAttribute("ItemAttributeGroupType", e.getKey());
			YFCElement eAttrList = eType.createChild("ItemAttributeList");
			for (YFS_Item_Attr oAttr : e.getValue()) {
				YFCElement eAttr = eAttrList.createChild("ItemAttribute");
				eAttr.setAttribute("ItemAttributeKey", oAttr.getPrimaryKey());
				eAttr.setAttribute("ItemAttributeName", oAttr.getItem_Attr_Name());
				eAttr.setAttribute("AttributeDomainID", oAttr.getAttribute_Domain_ID());
				eAttr.setAttribute("AttributeGroupID", oAttr.getAttribute_Group_ID());
				if (oAttr.getSequence_No() != null) {
					eAttr.setAttribute("SequenceNo", oAttr.getSequence_No().toString());
				}
			}
		}
		return outDoc;
	}

	/**
	 * The category by CategoryKey, else by CategoryPath in the catalog organization of
	 * OrganizationCode (or CallingOrganizationCode); YCM0002 when neither is given, YCM0034 when
	 * it is unknown.
	 */
	private static YFS_Category readCategory(YFSContext oEnv, YFCElement eCategory) {
		YFCDocument docKey = YFCDocument.createDocument("Category");
		YFCElement eKey = docKey.getDocumentElement();
		eKey.setAttribute("CategoryKey", eCategory.getAttribute("CategoryKey"));
		eKey.setAttribute("CategoryPath", eCategory.getAttribute("CategoryPath"));
		String sOrg = eCategory.getAttribute("OrganizationCode");
		eKey.setAttribute("OrganizationCode", YFCCommon.isVoid(sOrg) ? eCategory.getAttribute("CallingOrganizationCode") : sOrg);
		return new YCMCategoryManager().readCategoryFromDB(oEnv, eKey, true);
	}
}
