package com.pelmevel.ycm.business;

import com.pelmevel.shared.dbclasses.YFS_Cost_Factor_PurposeDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Cost_Factor_Purpose;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycm.YCMTransactionCache;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.common.YCMAPILiterals;
import com.pelmevel.ycm.japi.ue.YCMGetItemListUE;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSUserExitException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class YCMItemManager extends YFCObject implements YCMAPILiterals {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMItemManager.class);
	/**
	 * Read once when the class loads, with a default of 100; a non-numeric setting makes class
	 * initialisation fail.
	 */
	private static int YCM_ITEM_ATTRIBUTES_VALUE_RECORD_MAX = Integer.parseInt(
			YFCConfigurator.getInstance().getProperty("yfs.item.attrs.max.records.forquery", "100"));

    public YCMItemManager() {
        if (cat.isVerboseEnabled()) {
            cat.verbose("YCMItemManager- No Parameters");
        }
    }
    
    public YFCDocument getItemDetails(YFSContext oEnv, YFCDocument inDoc, YFCDocument templateDoc) {
        cat.beginTimer("getItemDetails");
        if (cat.isVerboseEnabled()) {
            cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc) + ":" + YFCLogUtil.toString(templateDoc));
        }
        try{
            String sAPIName = "getItemDetails";
            if (templateDoc == null){
                templateDoc = YCMUtils.getTemplateXML(oEnv, sAPIName, inDoc);
            }
            if (templateDoc == null) {
                throw new YFCException("YCM0038", sAPIName);
            }
            YFS_Item oItem = YFS_Item.newInstance(oEnv);
            YFCElement rootElement = inDoc.getDocumentElement();
            if (rootElement == null) {
                throw new YFCException("YCM0039");
            }
            if (!equals(rootElement.getNodeName(), "Item")) {
                throw new YFCException("YCM0039");
            }
            // OrganizationCode is filled in only when it is empty, from UserOrganizationCode or
            // else CallingOrganizationCode, resolved to that organization's catalog organization.
            if (isVoid(rootElement.getAttribute("OrganizationCode"))) {
                getCatalogOrgFromUserOrg(oEnv, rootElement.getAttribute("OrganizationCode"), rootElement);
            }
            // Fetch the item
            oItem = readItem(oEnv, rootElement);
            // Prepare the output document
            YFCDocument outDoc = YFCDocument.createDocument();
            outDoc.setLocale(oEnv.getYFCLocale());
            // Generate output based on value & template
            if (oItem != null) {
                // Check if get unpublished Items
                if (inDoc.getDocumentElement().hasAttribute("GetUnpublishedItems")
                        && YFCCommon.equals(inDoc.getDocumentElement().getAttribute("GetUnpublishedItems"), "Y")) {
                    // The flag is set on the item object before getXML builds the output and reset
                    // to empty afterwards, so later uses of the same object within the transaction
                    // do not inherit it.
                    oItem.setAttribute("bGetUnpublishedItems", "Y");
                }
                // Generate the document from the item object
                YFCElement itemNode =
                    oItem.getXML(
                        outDoc,
                        templateDoc.getDocumentElement(),
                        "Item",
                        rootElement.getChildElement("ItemAttributeGroupTypeList"));
				
				YFCElement templateRoot = templateDoc.getDocumentElement();
				// A missing template root also counts as asking for the cost factor purpose;
				// appendCostPurpose repeats this check itself.
				if (templateRoot == null || templateRoot.getChildElement("WIPCostFactorPurpose") != null) {
					appendCostPurpose(oEnv, outDoc, oItem, itemNode, templateRoot);
				}

                // With no generated item node, the output document has no root element.
                if (itemNode != null) {
                    outDoc.appendChild(itemNode);
                }
                oItem.setAttribute("bGetUnpublishedItems", "");
            }
            return outDoc;
        } finally {
            cat.endTimer("getItemDetails");
        }
    }
	
	private void appendCostPurpose(YFSContext oEnv, YFCDocument oDoc, YFS_Item oItem, YFCElement oXML,
			YFCElement oOutputTemplate) {
		
		// Only items with kit code "PK" get a WIP cost factor purpose.
		if ((oOutputTemplate == null || oOutputTemplate.getChildElement("WIPCostFactorPurpose") != null)
				&& YFCCommon.equals(oItem.getKit_Code(), "PK")) {
			YFS_Organization oCatalogOrg = YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv,
					oItem.getOrganization_Code());
			PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
			// The lookup runs under the catalog organization's primary enterprise. Supplier and
			// posting classification narrow it only when the item has them.
			pltQryBuilder.appendWHERE().appendString("ENTERPRISE_CODE", "=", oCatalogOrg.getPrimary_Enterprise_Key());
			if (!YFCCommon.isVoid(oItem.getPrimary_Supplier())) {
				pltQryBuilder.appendAND().appendString("SUPPLIER_ORGANIZATION_CODE", "=",
						oItem.getPrimary_Supplier());
			}
			pltQryBuilder.appendAND().appendString("ITEM_ID", "=", oItem.getItem_Id());
			if (!YFCCommon.isVoid(oItem.getPosting_Classification())) {
				pltQryBuilder.appendAND().appendString("POSTING_CLASSIFICATION", "=", oItem.getPosting_Classification());
			}
			pltQryBuilder.appendAND().appendString("COST_FACTOR_PURPOSE", "=", "WIP");

			List lstPurpose = YFS_Cost_Factor_PurposeDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder,
					Integer.MAX_VALUE);
			if (lstPurpose != null && lstPurpose.size() > 0) {
				// Passing true creates the WIPCostFactorPurpose child when it does not exist yet.
				YFCElement ePurposeElement = oXML.getChildElement("WIPCostFactorPurpose", true);
				// When several purposes match, only the first row returned is used.
				YFS_Cost_Factor_Purpose oPurpose = (YFS_Cost_Factor_Purpose)lstPurpose.get(0);
				ePurposeElement.setAttribute("CostFactorGroupKey", oPurpose.getCost_Factor_Group_Key());
			}
		}
	}

    
    public YFS_Item getItemDetails(
        YFSContext oEnv,
        String sEnterpriseCode,
        String sItemId,
        String sProductClass,
        String sUOM,
        String sInheritedAttrs){
        // The product class is not used for the lookup. These overloads pass an empty item key
        // when none is given, and inheritance defaults to "Y".
        return readItem(oEnv, "", sEnterpriseCode, sItemId, sUOM, "", "",sInheritedAttrs);
    }
    
    public YFS_Item getItemDetails(
        YFSContext oEnv,
        String sEnterpriseCode,
        String sItemId,
        String sProductClass,
        String sUOM){
        return readItem(oEnv, "", sEnterpriseCode, sItemId, sUOM, "", "","Y");
    }
    
    public YFS_Item getItemDetails(
        YFSContext oEnv,
        String sEnterpriseCode,
        String sItemId,
        String sProductClass,
        String sUOM,
        String globalItemId,
        String alternateUom){
        return readItem(oEnv, "", sEnterpriseCode, sItemId, sUOM, globalItemId, alternateUom,"Y");
    }

    public YFS_Item getItemDetails(
        YFSContext oEnv,
        String sEnterpriseCode,
        String sItemKey,
        String sItemId,
        String sProductClass,
        String sUOM,
        String globalItemId,
        String alternateUom,
        String sInheriteAttrs){
        return readItem(oEnv, sItemKey, sEnterpriseCode, sItemId, sUOM, globalItemId, alternateUom,sInheriteAttrs);
    }

    public YFS_Item getItemDetails(
        YFSContext oEnv,
        String sEnterpriseCode,
        String sItemKey,
        String sItemId,
        String sProductClass,
        String sUOM,
        String globalItemId,
        String alternateUom){
        return readItem(oEnv, sItemKey, sEnterpriseCode, sItemId, sUOM, globalItemId, alternateUom,"Y");
    }

    private static YFS_Item readItem(
        YFSContext oEnv,
        String sItemKey,
        String sEnterpriseCode,
        String sItemId,
        String sUOM,
        String sGlobalItemId,
        String sAlternateUOM,
        String sInheriteAttrs) {
        if (cat.isVerboseEnabled()) {
            cat.verbose(
                "Parameters:"
                    + YFCLogUtil.toString(oEnv)
                    + ":"
                    + sItemKey
                    + ":"
                    + sEnterpriseCode
                    + ":"
                    + sItemId
                    + ":"
                    + sUOM
                    + ":"
                    + sGlobalItemId
                    + ":"
                    + sAlternateUOM);
        }
        // Get YCMTransactionCache
        YCMTransactionCache oYCMTransCache = (YCMTransactionCache) oEnv.getTransactionCache("YCM");
        // Get the Catalog Org code
        String sCatalogOrgCode = oYCMTransCache.getCatalogOrganizationCode(oEnv, sEnterpriseCode);
        // Call read item of cache
        return oYCMTransCache.getItemDetails(
            oEnv,
            sCatalogOrgCode,
            sItemKey,
            sItemId,
            "",
            sUOM,
            sGlobalItemId,
            sAlternateUOM,
            sInheriteAttrs);
    }

    // Sets the catalog organization from the user or calling organization when no organization code is given.
    public static void getCatalogOrgFromUserOrg(YFSContext oEnv, String sOrgCode, YFCElement rootNode) {
        if (cat.isVerboseEnabled()) {
            cat.verbose(
                "Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sOrgCode + ":" + YFCLogUtil.toString(rootNode));
        }
        // Nothing changes unless sOrgCode is empty. If neither the user nor the calling
        // organization is given, the node keeps no OrganizationCode.
        if (isVoid(sOrgCode)) {
            String sUserOrg = rootNode.getAttribute("UserOrganizationCode");
            if (isVoid(sUserOrg))
                sUserOrg = rootNode.getAttribute("CallingOrganizationCode");
            if (!isVoid(sUserOrg)) {
                String catOrgCode = YCMFactory.getInstance().getCache(oEnv).getCatalogOrganizationCode(oEnv, sUserOrg);
                rootNode.setAttribute("OrganizationCode", catOrgCode);
            }
        }
    }

    public List getItemListObjects(YFSContext oEnv, YFCElement inp, Map addtlData) {
        return getItemListObjects(oEnv, inp, addtlData, null);
    }

    public List getItemListObjects(
        YFSContext oEnv,
        YFCElement inp,
        Map addtlData,
        HashMap queryMap) {
        cat.beginTimer("getItemListObjects");
        List colItems = null;
        YFCDocument oPageDataDoc = YFCDocument.createDocument("Page");
        // The EnterpriseCode user exit parameter must be set before getUserExit, and an explicit
        // OrganizationCode takes precedence over the calling organization.
        if (inp.hasAttribute("OrganizationCode")) {
            oEnv.setUEParam("EnterpriseCode", inp.getAttribute("OrganizationCode"));
        } else if (inp.hasAttribute("CallingOrganizationCode")) {
            String catOrgCode = YCMFactory.getInstance().getCache(oEnv)
                    .getCatalogOrganizationCode(oEnv, inp.getAttribute("CallingOrganizationCode"));
            oEnv.setUEParam("EnterpriseCode", catOrgCode);
        }
        Object oUE = oEnv.getUserExit("ycm.ue.getItemList.class");
        // Get Maximum Records per page
        int iMaxRecords = inp.getIntAttribute("MaximumRecords");
        // A missing or non-positive MaximumRecords becomes 1000. Otherwise one extra record is
        // requested; for example, 50 becomes 51.
        if (iMaxRecords < 1) {
            iMaxRecords = 1000;
        } else {
            iMaxRecords++;
        }
        // The user exit is skipped when none is configured or the input sets DisableGetItemListUE
        // to "Y".
        if (oUE == null || YFCCommon.equals(inp.getAttribute("DisableGetItemListUE"), "Y")) {
            colItems = processItemList(oEnv, inp, iMaxRecords, oPageDataDoc, queryMap);
        } else {
            YCMGetItemListUE oGetItemListUE = (YCMGetItemListUE) oUE;
            YFCDocument ueInputDoc = YFCDocument.createDocument();
			// The exit receives a deep copy of inp in a document of its own.
			ueInputDoc.appendChild(ueInputDoc.importNode(inp, true));
			YFCDocument ueDoc = null;
            try {
                ueDoc = YFCDocument.getDocumentFor(oGetItemListUE.getItemList(oEnv.getEnvironment(), ueInputDoc.getDocument()));
            } catch (YFSUserExitException e) {
                YFCException ex = new YFCException(e, "YCM0027");
                ex.setAttribute("ErrorInfo", YFSSystem.getString(oEnv.getYFCLocale(), "YCM_API_GET_ITEM_LIST"));
                throw (ex);
            }
            // If the exit returns no document or an empty one, colItems stays null and null is
            // returned.
            if (ueDoc != null && ueDoc.getDocumentElement() != null) {
                YFCElement ueRoot = ueDoc.getDocumentElement();
                // With ContinueDefaultBehavior "Y", the exit's items are ignored and the standard
                // query runs.
                if (YFCCommon.equals(ueRoot.getAttribute("ContinueDefaultBehavior"), "Y")) {
					colItems = processItemList(oEnv, inp, iMaxRecords, oPageDataDoc, queryMap);
                } else {
                    colItems = getItemListForUE(oEnv, ueRoot, inp.getAttribute("InheritAttributesFromClassification", "Y"));
                    YFCElement ePageDataElem = ueRoot.getChildElement("PageData");
                    if (ePageDataElem != null) {
                        // Page data from the exit is copied only when the exit supplies it;
                        // otherwise PageData stays an empty Page element.
                        oPageDataDoc.getDocumentElement().importNode(ePageDataElem);
                    }
                }
            }
        }
        if (addtlData != null){
            // The total count is computed only when the caller pre-seeds the key in addtlData. It
            // is left unchanged if no where clause can be built.
            if (addtlData.containsKey("TotalNumberOfRecords")) {
				PLTQueryBuilder sCtWhereClause = getItemListWhereClause(oEnv, inp);
				if (!YFCCommon.isVoid(sCtWhereClause)) {
                	int iTotalRecords = YFS_ItemDBHome.getInstance().countWithWhere(oEnv, sCtWhereClause);
                	addtlData.put("TotalNumberOfRecords", new Integer(iTotalRecords));
				}
            }
            // PageData is likewise filled only when the caller has put the key in the map.
            if (addtlData.containsKey("PageData"))
                addtlData.put("PageData", oPageDataDoc);
        }
        cat.endTimer("getItemListObjects");
        return colItems;
    }


    public List getItemListObjects(
        YFSContext oEnv,
        YFCElement inp,
        Map addtlData,
        int maxRec) {
        cat.beginTimer("getItemListObjects");
        List colItems = null;
        YFCDocument oPageDataDoc = YFCDocument.createDocument("Page");
        if (inp.hasAttribute("OrganizationCode")) {
            oEnv.setUEParam("EnterpriseCode", inp.getAttribute("OrganizationCode"));
        } else if (inp.hasAttribute("CallingOrganizationCode")) {
            String catOrgCode = YCMFactory.getInstance().getCache(oEnv)
                    .getCatalogOrganizationCode(oEnv, inp.getAttribute("CallingOrganizationCode"));
            oEnv.setUEParam("EnterpriseCode", catOrgCode);
        }
        Object oUE = oEnv.getUserExit("ycm.ue.getItemList.class");
        // Get Maximum Records per page
        int iMaxRecords = inp.getIntAttribute("MaximumRecords");
        // Unlike the HashMap overload, no extra record is added here, and no query map is passed
        // on.
        if (iMaxRecords < 1) {
            iMaxRecords = 1000;
        }
        if (oUE == null || YFCCommon.equals(inp.getAttribute("DisableGetItemListUE"), "Y")) {
            colItems = processItemList(oEnv, inp, iMaxRecords, oPageDataDoc, null);
        } else {
            YCMGetItemListUE oGetItemListUE = (YCMGetItemListUE) oUE;
            YFCDocument ueInputDoc = YFCDocument.createDocument();
			ueInputDoc.appendChild(ueInputDoc.importNode(inp, true));
			YFCDocument ueDoc = null;
            try {
                ueDoc = YFCDocument.getDocumentFor(oGetItemListUE.getItemList(oEnv.getEnvironment(), ueInputDoc.getDocument()));
            } catch (YFSUserExitException e) {
                YFCException ex = new YFCException(e, "YCM0027");
                ex.setAttribute("ErrorInfo", YFSSystem.getString(oEnv.getYFCLocale(), "YCM_API_GET_ITEM_LIST"));
                throw (ex);
            }
            if (ueDoc != null && ueDoc.getDocumentElement() != null) {
                YFCElement ueRoot = ueDoc.getDocumentElement();
                if (YFCCommon.equals(ueRoot.getAttribute("ContinueDefaultBehavior"), "Y")) {
					colItems = processItemList(oEnv, inp, iMaxRecords, oPageDataDoc, null);
                } else {
                    colItems = getItemListForUE(oEnv, ueRoot, inp.getAttribute("InheritAttributesFromClassification", "Y"));
                    YFCElement ePageDataElem = ueRoot.getChildElement("PageData");
                    if (ePageDataElem != null) {
                        oPageDataDoc.getDocumentElement().importNode(ePageDataElem);
                    }
                }
            }
        }
        if (addtlData != null){
            if (addtlData.containsKey("TotalNumberOfRecords")) {
				PLTQueryBuilder sCtWhereClause = getItemListWhereClause(oEnv, inp);
				if (!YFCCommon.isVoid(sCtWhereClause)) {
                	int iTotalRecords = YFS_ItemDBHome.getInstance().countWithWhere(oEnv, sCtWhereClause);
                	addtlData.put("TotalNumberOfRecords", new Integer(iTotalRecords));
				}
            }
            if (addtlData.containsKey("PageData"))
                addtlData.put("PageData", oPageDataDoc);
        }
        cat.endTimer("getItemListObjects");
        return colItems;
    }

    public YFCDocument getItemList(YFSContext oEnv, YFCDocument inDoc) {
        cat.beginTimer("getItemList");
        if (cat.isVerboseEnabled()) {
            cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
        }
        try{
            YFCDocument outDoc = YFCDocument.createDocument();
            YFCElement root = inDoc.getDocumentElement();
            String sInheritAttrs = "Y";
            if (root != null) {
                if (root.hasAttribute("InheritAttributesFromClassification"))
                    sInheritAttrs = root.getAttribute("InheritAttributesFromClassification");
            }
            // This is overwritten below when only CallingOrganizationCode is given: the catalog
            // organization of the caller then replaces it.
            oEnv.setUEParam("EnterpriseCode", root.getAttribute("OrganizationCode"));
            // Get Template
            YCPTemplateManager oTemplMgr = YCPTemplateManager.getInstance();
            YFCDocument templDoc = oTemplMgr.getAPITemplate(oEnv, "getItemList", inDoc, null);
            if (templDoc == null) {
                throw new YFCException("YCM0038", "getItemList");
            }
            YFCElement templateRootNode = templDoc.getDocumentElement();
            // Set the EnterpriseCode UE param and get the User Exit object
            if (root.hasAttribute("OrganizationCode")) {
                oEnv.setUEParam("EnterpriseCode", root.getAttribute("OrganizationCode"));
            } else if (root.hasAttribute("CallingOrganizationCode")) {
                String catOrgCode = YCMFactory.getInstance().getCache(oEnv)
                        .getCatalogOrganizationCode(oEnv, root.getAttribute("CallingOrganizationCode"));
                oEnv.setUEParam("EnterpriseCode", catOrgCode);
            }
            Object oUE = oEnv.getUserExit("ycm.ue.getItemList.class");
            if (oUE == null || YFCCommon.equals(root.getAttribute("DisableGetItemListUE"), "Y")) {
				outDoc = processItemListXML(oEnv, inDoc, templateRootNode);
            } else {
                YFCDocument ueDoc = null;
                YCMGetItemListUE oGetItemListUE = (YCMGetItemListUE) oUE;
                try {
                    // Unlike getItemListObjects, the exit receives the input document itself
                    // rather than a copy.
                    Document out = oGetItemListUE.getItemList(oEnv.getEnvironment(), inDoc.getDocument());
                    if (out != null) {
                        ueDoc = YFCDocument.getDocumentFor(out);
                    }
                } catch (YFSUserExitException e) {
                    YFCException ex = new YFCException(e, "YCM0027");
                    ex.setAttribute("ErrorInfo", YFSSystem.getString(oEnv.getYFCLocale(), "YCM_API_GET_ITEM_LIST"));
                    throw (ex);
                }
                // A null or empty exit result returns an output document without a root element.
                if (ueDoc == null || ueDoc.getDocumentElement() == null) {
                    return outDoc;
                }
                YFCElement eUeRoot = ueDoc.getDocumentElement();
                if (YFCCommon.equals(eUeRoot.getAttribute("ContinueDefaultBehavior"), "Y")) {
					outDoc = processItemListXML(oEnv, inDoc, templateRootNode);
                } else {
                    // With inheritance off and no AppendItemDetails, the exit's document is
                    // returned unchanged and the template is not applied.
                    if (!"Y".equalsIgnoreCase(sInheritAttrs) && !YFCCommon.equals(eUeRoot.getAttribute("AppendItemDetails"), "Y")) {
                        return ueDoc;
                    } else {
                        List colItems = getItemListForUE(oEnv, eUeRoot, sInheritAttrs);
                        outDoc = YFCDocument.createDocument();
                        outDoc.setLocale(oEnv.getYFCLocale());
                        // Page size 1000 and the full list size are passed, so every item the exit
                        // produced is rendered.
                        getItemListXML(oEnv, colItems, outDoc, 1000, colItems.size(), templateRootNode, root, ueDoc);
                    }
                }
            }
            return outDoc;
        } finally {
            cat.endTimer("getItemList");
        }
    }

	/**
	 * Builds item objects from the Item children of the exit's output. With AppendItemDetails "Y",
	 * items loaded by getItemsToAppendDetails are matched first and updated in place.
	 */
	private List getItemListForUE(YFSContext env, YFCElement eUeRoot, String sInheritAttrs) {
		List colItems = new ArrayList();
		String sAppendItemDetails = eUeRoot.getAttribute("AppendItemDetails");
		if (YFCCommon.equals(sAppendItemDetails, "Y")) {
			colItems = getItemsToAppendDetails(env, eUeRoot);
		}
		Iterator itrItems = eUeRoot.getChildren();
		while (itrItems.hasNext()) {
			YFCElement eUeItem = (YFCElement) itrItems.next();
			// Other children, such as PageData, are skipped.
			if (!YFCCommon.equals(eUeItem.getNodeName(), "Item")) {
				continue;
			}
			YFS_Item oItem = null;
			boolean bFoundInList = true;
			if (YFCCommon.equals(sAppendItemDetails, "Y") && colItems.size() > 0) {
				oItem = getItemFromList(colItems, eUeItem);
			}
			if (oItem == null) {
				bFoundInList = false;
				oItem = YFS_Item.newInstance(env);
			}
			// The exit's attributes are overlaid on the matched or new item, so values from the
			// exit win over loaded ones.
			oItem.readXML(eUeItem);
			// The comparison here is case-sensitive, while getItemList compares "Y" ignoring case.
			// A value of "y" reaches this method but does not load classification data.
			if (YFCCommon.equals(sInheritAttrs, "Y")) {
				oItem.setInherit_Attrs_From_Classification(sInheritAttrs);
				oItem.loadDataFromClassification();
			}
			// Only unmatched items are added, after the preloaded ones. A matched item keeps its
			// place in the list and is not added twice.
			if (!bFoundInList) {
				colItems.add(oItem);
			}
		}

		return colItems;
	}
}
