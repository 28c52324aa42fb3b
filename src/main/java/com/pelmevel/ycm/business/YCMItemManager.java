/*
 * Reads, lists, creates, modifies and deletes catalog items, and gathers item data in bulk for
 * other callers. Single reads map the input organization to its catalog organization and go
 * through the YCM transaction cache. List calls either run a YFS_ITEM query whose WHERE clause
 * getItemListWhereClause builds from the input Item element, or hand the input to the getItemList
 * user exit and merge what it returns. Writes enter through manageItem, which passes each Item of
 * an ItemList to processManageOneItem; that method validates, defaults and stores the item, raises
 * the item definition events and writes an audit header, and modify and delete clear the YCM
 * transaction cache after storing.
 */
package com.pelmevel.ycm.business;

import com.pelmevel.shared.dbclasses.YFS_Cost_Factor_PurposeDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Cost_Factor_Purpose;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Item_Node_Defn;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycm.YCMItemFactory;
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
import com.pelmevel.ycp.util.YCPComplexQuery;
import com.pelmevel.yfc.dblayer.page.YFCDBPageManager;
import com.pelmevel.yfc.dblayer.page.YFCPageData;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.dbclasses.YFS_CategoryDBHome;
import com.pelmevel.shared.dbclasses.YFS_Category_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_Service_AssocDBHome;
import com.pelmevel.shared.dbi.YFS_Category_Domain;
import com.pelmevel.ycm.business.entitlement.YFSEntitlementManager;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.shared.dbclasses.YFS_Additional_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_AliasDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_ExclusionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_LocaleDBHome;
import com.pelmevel.shared.dbclasses.YFS_Kit_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Language_DescriptionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Sku_Safety_Factor_DefnDBHome;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.shared.dbclasses.YFS_ActivityDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_Instruction_CodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_LocaleDBHome;
import com.pelmevel.shared.dbi.YFS_Activity;
import com.pelmevel.shared.dbi.YFS_Item_Instruction_Code;
import com.pelmevel.shared.dbi.YFS_Kit_Item;
import com.pelmevel.shared.dbi.YFS_Locale;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.inv.INVFactory;
import com.pelmevel.shared.omp.OMPFactory;
import com.pelmevel.ycp.business.cache.YSCRuleCacheManager;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDate;
import java.util.Collection;
import com.pelmevel.shared.dbclasses.YFS_Item_UOM_MasterDBHome;
import com.pelmevel.shared.dbi.YFS_Item_UOM_Master;
import com.pelmevel.shared.dbclasses.YFS_Service_SkillDBHome;
import com.pelmevel.shared.dbi.YFS_Item_Service_Assoc;
import com.pelmevel.shared.dbi.YFS_Item_Service_Assoc_Skill;
import com.pelmevel.shared.dbi.YFS_Item_Service_Skill;
import com.pelmevel.shared.dbi.YFS_Item_UOM;
import com.pelmevel.shared.dbi.YFS_Service_Skill;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.shared.dbclasses.YFS_Category_ItemDBHome;
import com.pelmevel.shared.dbi.YFS_Category;
import com.pelmevel.shared.dbi.YFS_Category_Item;
import com.pelmevel.shared.ycp.util.YCPUtils;
import com.pelmevel.ycm.business.sim.YCMSIMItemSyncManager;
import com.pelmevel.ycm.japi.ue.YCMValidateItemCreationUE;
import com.pelmevel.ycp.common.YCPAuditHeaderHandler;
import com.pelmevel.shared.dbclasses.YFS_WMS_Item_AttributesDBHome;
import com.pelmevel.shared.dbi.YFS_Item_Alias;
import com.pelmevel.shared.dbi.YFS_Item_Exclusion;
import com.pelmevel.shared.dbi.YFS_Item_Tag;
import com.pelmevel.shared.dbi.YFS_Uom;
import com.pelmevel.shared.ycm.struct.YCMItemStruct;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfs.common.YFSRuleManager;
import com.pelmevel.shared.dbclasses.YFS_Inventory_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_TagDBHome;
import com.pelmevel.ycm.japi.ue.YCMValidateItemModificationUE;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfs.core.YFSEventManager;
import java.util.Hashtable;
import java.util.Set;
import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.shared.dbi.YFS_Inventory_Org_Relationship;
import com.pelmevel.shared.ycm.YCMAttributeValueInputStruct;
import com.pelmevel.shared.ycm.YCMItemInputStruct;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ypm.struct.ItemAttributeStruct;
import com.pelmevel.shared.ypm.struct.ItemCategoryStruct;
import com.pelmevel.shared.ypm.struct.ItemDefinitionStruct;
import com.pelmevel.shared.ypm.struct.ItemUOMStruct;
import com.pelmevel.shared.ysc.YSCInventoryOrgRelationshipStruct;
import com.pelmevel.shared.dbclasses.YFS_AssetDBHome;
import com.pelmevel.shared.dbi.YFS_Asset;
import com.pelmevel.shared.dbi.YFS_Association;
import com.pelmevel.shared.ycm.YCMCategoryInputStruct;
import java.util.HashSet;

/**
 * The class keeps no instance state: its only fields are the static logger and the attribute value
 * threshold, and everything else travels in the call arguments and the YFSContext. One instance
 * can therefore serve any number of calls, and several methods simply create new manager objects
 * for the work they hand off.
 */
public class YCMItemManager extends YFCObject implements YCMAPILiterals, YCMItemFactory {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMItemManager.class);
	/**
	 * Threshold for additional attribute value filters, read once when the class loads from
	 * yfs.item.attrs.max.records.forquery with a default of 100. Up to this many input values are
	 * turned into SQL conditions by getAdditionalAttributeWhereClause; above it
	 * getAdditionalAttributeObjects filters the fetched rows in memory instead. A non-numeric
	 * property value makes Integer.parseInt throw during class initialization.
	 */
	private static int YCM_ITEM_ATTRIBUTES_VALUE_RECORD_MAX = Integer.parseInt(
			YFCConfigurator.getInstance().getProperty("yfs.item.attrs.max.records.forquery", "100"));

    /**
     * Nothing is set up here; the constructor only logs when verbose logging is on.
     */
    public YCMItemManager() {
        if (cat.isVerboseEnabled()) {
            cat.verbose("YCMItemManager- No Parameters");
        }
    }
    
    /**
     * The item's details at one node: the getItemDetails output for the input item, with the
     * item's definition at the input's Node added as an ItemNodeDefn child. The output has no root
     * when the item is not found.
     */
    public YFCDocument getNodeItemDetails(YFSContext oEnv, YFCDocument inDoc) {
        cat.beginTimer("getNodeItemDetails");
        if (cat.isVerboseEnabled()) {
            cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
        }
        try {
            // Works on a copy parsed from the input's text, so removing Node below leaves the
            // caller's document untouched.
            YFCDocument itemInDoc = YFCDocument.getDocumentFor(inDoc.getString());
            String sNode = itemInDoc.getDocumentElement().getAttribute("Node");
            itemInDoc.getDocumentElement().removeAttribute("Node");
            // A null template makes getItemDetails look up the configured getItemDetails API
            // template for this copy.
            YFCDocument outDoc = getItemDetails(oEnv, itemInDoc, null);
            YFCElement eItem = outDoc.getDocumentElement();
            // An empty output, meaning no item matched, or a void Node returns the getItemDetails
            // output unchanged, without a node definition.
            if (eItem != null && !isVoid(sNode)) {
                eItem.setAttribute("Node", sNode);
                // The lookup keys are read back from the output element, so organization, item ID
                // and unit of measure are only as complete as the template lets them be. A missing
                // node definition adds no child and is not an error.
                YFS_Item_Node_Defn oNodeDefn = ((YCMTransactionCache) oEnv.getTransactionCache("YCM")).getItemNodeDefn(
                        oEnv, eItem.getAttribute("OrganizationCode"), sNode, eItem.getAttribute("ItemID"),
                        eItem.getAttribute("UnitOfMeasure"));
                if (oNodeDefn != null) {
                    eItem.appendChild(oNodeDefn.getXML(outDoc, null, "ItemNodeDefn"));
                }
            }
            return outDoc;
        } finally {
            cat.endTimer("getNodeItemDetails");
        }
    }

    /**
     * Returns a document whose root is the Item element that the item's getXML builds from the
     * template, or an empty document when no item matches. Throws YCM0038 when no template can be
     * found and YCM0039 when the input has no root or the root is not named Item.
     */
    public YFCDocument getItemDetails(YFSContext oEnv, YFCDocument inDoc, YFCDocument templateDoc) {
        cat.beginTimer("getItemDetails");
        if (cat.isVerboseEnabled()) {
            cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc) + ":" + YFCLogUtil.toString(templateDoc));
        }
        try{
            String sAPIName = "getItemDetails";
            // A template supplied by the caller wins; otherwise the configured API template for
            // getItemDetails is looked up with the input document.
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
            // With no OrganizationCode, the catalog organization is derived from
            // UserOrganizationCode or CallingOrganizationCode and written onto the input root,
            // which readItem reads next. When both are void the lookup runs with an empty
            // organization.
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
                    // The flag lives on the item object only for the getXML call below and is
                    // reset to an empty string afterwards, because the object comes from the
                    // transaction cache and may be handed out again to later reads in the same
                    // transaction.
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
				// The WIP cost purpose is added only when the template root is missing or asks for
				// a WIPCostFactorPurpose child; appendCostPurpose repeats that template test and
				// also requires kit code PK.
				if (itemNode != null && (templateRoot == null || templateRoot.getChildElement("WIPCostFactorPurpose") != null)) {
					appendCostPurpose(oEnv, outDoc, oItem, itemNode, templateRoot);
				}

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
	
	/**
	 * Adds a WIPCostFactorPurpose child carrying CostFactorGroupKey to the item element when a WIP
	 * cost factor purpose row exists for the item. The row is matched on enterprise and item ID,
	 * plus primary supplier and posting classification when those are set, so a void supplier or
	 * classification leaves that column unfiltered. With several matches the first row returned is
	 * used; with none the element is left as it is.
	 */
	private void appendCostPurpose(YFSContext oEnv, YFCDocument oDoc, YFS_Item oItem, YFCElement oXML,
			YFCElement oOutputTemplate) {
		
		if ((oOutputTemplate == null || oOutputTemplate.getChildElement("WIPCostFactorPurpose") != null)
				&& YFCCommon.equals(oItem.getKit_Code(), "PK")) {
			// The enterprise of cost factor rows is the primary enterprise key of the item's
			// catalog organization, the same organization lookup processWIPCostFactorPurpose
			// starts from when it writes these rows.
			YFS_Organization oCatalogOrg = YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv,
					oItem.getOrganization_Code());
			PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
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
				YFCElement ePurposeElement = oXML.getChildElement("WIPCostFactorPurpose", true);
				YFS_Cost_Factor_Purpose oPurpose = (YFS_Cost_Factor_Purpose)lstPurpose.get(0);
				ePurposeElement.setAttribute("CostFactorGroupKey", oPurpose.getCost_Factor_Group_Key());
			}
		}
	}

    
    /**
     * sProductClass is accepted but never passed on: the lookup keys are the enterprise, item ID
     * and unit of measure, and sInheritedAttrs is handed to the cache as its inheritance flag.
     * This and the other overloads differ only in which readItem arguments they leave empty.
     */
    public YFS_Item getItemDetails(
        YFSContext oEnv,
        String sEnterpriseCode,
        String sItemId,
        String sProductClass,
        String sUOM,
        String sInheritedAttrs){
        return readItem(oEnv, "", sEnterpriseCode, sItemId, sUOM, "", "",sInheritedAttrs);
    }
    
    /**
     * Same lookup with the inheritance flag fixed to Y; the product class is ignored.
     */
    public YFS_Item getItemDetails(
        YFSContext oEnv,
        String sEnterpriseCode,
        String sItemId,
        String sProductClass,
        String sUOM){
        return readItem(oEnv, "", sEnterpriseCode, sItemId, sUOM, "", "","Y");
    }
    
    /**
     * Also passes a global item ID and an alternate unit of measure straight to the cache lookup;
     * inheritance is Y and the product class is ignored.
     */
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

    /**
     * Fullest form, which can also look up by item key; every getItemDetails overload reduces to
     * readItem with some of these values empty.
     */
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

    /**
     * As the previous overload with the inheritance flag fixed to Y.
     */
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

    /**
     * Maps the given enterprise to its catalog organization through the transaction cache, then
     * asks the cache for the item; the product class argument of the cache call is always an empty
     * string. Every getItemDetails overload and the element-based readItem end here, so all item
     * reads of one transaction share the same cache.
     */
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
        // Acts only when the given code is void. UserOrganizationCode wins over
        // CallingOrganizationCode, and when both are void the element is left without an
        // OrganizationCode for the caller to deal with.
        if (isVoid(sOrgCode)) {
            String sUserOrg = rootNode.getAttribute("UserOrganizationCode");
            if (isVoid(sUserOrg))
                sUserOrg = rootNode.getAttribute("CallingOrganizationCode");
            if (!isVoid(sUserOrg)) {
                // The result is written back into the element, and callers read it from
                // OrganizationCode afterwards, as fillInventoryCatalogOrganizationMap does for
                // each inventory organization.
                String catOrgCode = YCMFactory.getInstance().getCache(oEnv).getCatalogOrganizationCode(oEnv, sUserOrg);
                rootNode.setAttribute("OrganizationCode", catOrgCode);
            }
        }
    }

    /**
     * Convenience form with no shared query map; processItemList then creates a fresh map for this
     * call alone.
     */
    public List getItemListObjects(YFSContext oEnv, YFCElement inp, Map addtlData) {
        return getItemListObjects(oEnv, inp, addtlData, null);
    }

    /**
     * Returns YFS_Item objects for an Item element input, either from processItemList or from the
     * getItemList user exit. addtlData works as an out-parameter: only the keys the caller already
     * put in it, TotalNumberOfRecords and PageData, are filled. queryMap, when given, is stored on
     * every returned item under MapQueryKey whenever attributes are inherited, so several calls
     * can share one map.
     */
    public List getItemListObjects(
        YFSContext oEnv,
        YFCElement inp,
        Map addtlData,
        HashMap queryMap) {
        cat.beginTimer("getItemListObjects");
        List colItems = null;
        YFCDocument oPageDataDoc = YFCDocument.createDocument("Page");
        // The EnterpriseCode UE parameter is taken from OrganizationCode or, failing that, from
        // the catalog organization of CallingOrganizationCode, and it is in place before
        // getUserExit is called. With neither attribute present it keeps whatever value the
        // context already held.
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
        // A missing or non-positive MaximumRecords means a limit of 1000; otherwise one extra row
        // is allowed. For example MaximumRecords 20 lets processItemList return up to 21 items,
        // and this list is not trimmed here, so the caller sees the extra item.
        if (iMaxRecords < 1) {
            iMaxRecords = 1000;
        } else {
            iMaxRecords++;
        }
        // DisableGetItemListUE Y bypasses the exit even when one is configured;
        // getItemsToAppendDetails relies on this when it calls back into this method from inside
        // the exit handling.
        if (oUE == null || YFCCommon.equals(inp.getAttribute("DisableGetItemListUE"), "Y")) {
            colItems = processItemList(oEnv, inp, iMaxRecords, oPageDataDoc, queryMap);
        } else {
            YCMGetItemListUE oGetItemListUE = (YCMGetItemListUE) oUE;
            YFCDocument ueInputDoc = YFCDocument.createDocument();
			// The exit receives its own document holding a deep copy of the input element, so
			// changes it makes do not reach the caller's input.
			ueInputDoc.appendChild(ueInputDoc.importNode(inp, true));
			YFCDocument ueDoc = null;
            try {
                ueDoc = YFCDocument.getDocumentFor(oGetItemListUE.getItemList(oEnv.getEnvironment(), ueInputDoc.getDocument()));
            } catch (YFSUserExitException e) {
                YFCException ex = new YFCException(e, "YCM0027");
                ex.setAttribute("ErrorInfo", YFSSystem.getString(oEnv.getYFCLocale(), "YCM_API_GET_ITEM_LIST"));
                throw (ex);
            }
            // A null or rootless exit result leaves colItems null, so this method can return null
            // rather than an empty list.
            if (ueDoc != null && ueDoc.getDocumentElement() != null) {
                YFCElement ueRoot = ueDoc.getDocumentElement();
                // ContinueDefaultBehavior Y means the exit's answer is discarded and the normal
                // database query runs as if no exit were configured.
                if (YFCCommon.equals(ueRoot.getAttribute("ContinueDefaultBehavior"), "Y")) {
					colItems = processItemList(oEnv, inp, iMaxRecords, oPageDataDoc, queryMap);
                } else {
                    // Otherwise the exit's Item elements become the result, and any PageData
                    // element the exit returned is copied into the page document for the caller.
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
				// The count builds the same WHERE clause again from the same element and counts
				// every matching row, without the record limit. It is skipped when the clause is
				// void, as when no buying entitlement rule applies.
				PLTQueryBuilder sCtWhereClause = getItemListWhereClause(oEnv, inp);
				if (!YFCCommon.isVoid(sCtWhereClause)) {
                	int iTotalRecords = YFS_ItemDBHome.getInstance().countWithWhere(oEnv, sCtWhereClause);
                	addtlData.put("TotalNumberOfRecords", new Integer(iTotalRecords));
				}
            }
            // The page document is handed back even when no page was requested; it then holds only
            // an empty Page root.
            if (addtlData.containsKey("PageData"))
                addtlData.put("PageData", oPageDataDoc);
        }
        cat.endTimer("getItemListObjects");
        return colItems;
    }


    /**
     * Same flow as the queryMap variant, but a positive maxRec takes the place of MaximumRecords
     * and the limit is used as given, without the extra row; no query map is passed on, so each
     * call uses its own.
     */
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
        // Get Maximum Records per page: maxRec when it is given, else the input's MaximumRecords
        int iMaxRecords = maxRec > 0 ? maxRec : inp.getIntAttribute("MaximumRecords");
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

    /**
     * Returns the getItemList API output: an ItemList element shaped by the API template, built
     * from the database query, from the user exit's items, or the exit's own document returned as
     * is. Throws YCM0039 when the input has no root and YCM0038 when no template is found.
     */
    public YFCDocument getItemList(YFSContext oEnv, YFCDocument inDoc) {
        cat.beginTimer("getItemList");
        if (cat.isVerboseEnabled()) {
            cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
        }
        try{
            YFCDocument outDoc = YFCDocument.createDocument();
            YFCElement root = inDoc.getDocumentElement();
            // Inheritance of classification attributes defaults to Y and only changes when the
            // input states InheritAttributesFromClassification.
            String sInheritAttrs = "Y";
            if (root != null) {
                if (root.hasAttribute("InheritAttributesFromClassification"))
                    sInheritAttrs = root.getAttribute("InheritAttributesFromClassification");
            } else {
                throw new YFCException("YCM0039");
            }
            // This first value is the raw OrganizationCode, possibly empty, and is in place while
            // the template is looked up; it is replaced below when only the calling organization
            // is given.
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
                    Document out = oGetItemListUE.getItemList(oEnv.getEnvironment(), inDoc.getDocument());
                    if (out != null) {
                        ueDoc = YFCDocument.getDocumentFor(out);
                    }
                } catch (YFSUserExitException e) {
                    YFCException ex = new YFCException(e, "YCM0027");
                    ex.setAttribute("ErrorInfo", YFSSystem.getString(oEnv.getYFCLocale(), "YCM_API_GET_ITEM_LIST"));
                    throw (ex);
                }
                // An exit that returns nothing yields an empty output document without a root.
                if (ueDoc == null || ueDoc.getDocumentElement() == null) {
                    return outDoc;
                }
                YFCElement eUeRoot = ueDoc.getDocumentElement();
                if (YFCCommon.equals(eUeRoot.getAttribute("ContinueDefaultBehavior"), "Y")) {
					outDoc = processItemListXML(oEnv, inDoc, templateRootNode);
                } else {
                    // When neither inheritance nor AppendItemDetails is asked for, the exit's
                    // document is returned unchanged and the API template is not applied to it.
                    if (!YFCCommon.equals(sInheritAttrs, "Y") && !YFCCommon.equals(eUeRoot.getAttribute("AppendItemDetails"), "Y")) {
                        return ueDoc;
                    } else {
                        List colItems = getItemListForUE(oEnv, eUeRoot, sInheritAttrs);
                        outDoc = YFCDocument.createDocument();
                        outDoc.setLocale(oEnv.getYFCLocale());
                        // The exit's list is rendered with the template; 1000 is passed as the
                        // look-ahead limit and the list's own size as TotalNumberOfRecords, since
                        // no count query runs on this path.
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
	 * Turns the Item children of the exit's output into YFS_Item objects. With AppendItemDetails Y
	 * the matching items are first read from the database and each exit element is laid over its
	 * match with readXML; database items that match no exit element stay in the list too. Exit
	 * elements without a match are built from their own attributes on a new, empty item object.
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
			// Only Item children count; other elements such as PageData are skipped here and
			// handled by the caller.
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
			// readXML overlays the exit element's attributes on either the database item or the
			// new empty object.
			oItem.readXML(eUeItem);
			// The comparison is case-sensitive, as in getItemList and processItemList.
			if (YFCCommon.equals(sInheritAttrs, "Y")) {
				oItem.setInherit_Attrs_From_Classification(sInheritAttrs);
				// loadDataFromClassification runs after readXML, so it works from the values the
				// exit supplied.
				oItem.loadDataFromClassification();
			}
			if (!bFoundInList) {
				colItems.add(oItem);
			}
		}

		return colItems;
	}

	/**
	 * Builds one list input whose complex query ORs, for each exit Item element, an AND of
	 * OrganizationCode, ItemID and UnitOfMeasure, and runs it through getItemListObjects. For two
	 * exit items the query reads (org1 AND id1 AND uom1) OR (org2 AND id2 AND uom2).
	 */
	private List getItemsToAppendDetails( YFSContext env, YFCElement eUeRoot){
		YFCDocument oNewDoc = YFCDocument.createDocument("Item");
		YFCElement eNewRoot = oNewDoc.getDocumentElement();

		YFCElement complexQryElem = YCPComplexQuery.createComplexQuery(eNewRoot);
		YFCElement expParentElem = YCPComplexQuery.createORElement(complexQryElem);
		Iterator itrItems = eUeRoot.getChildren();
		while(itrItems.hasNext()) {
			YFCElement eUeItem =(YFCElement) itrItems.next();
			if( (YFCCommon.equals(eUeItem.getNodeName(), "Item"))) {
				//create AND element as a parent
				YFCElement andElem = YCPComplexQuery.createAndElement(expParentElem);
				//orgcode
				YCPComplexQuery.createExpElement(andElem, "OrganizationCode", 
						eUeItem.getAttribute("OrganizationCode"));
				//itemid
				YCPComplexQuery.createExpElement(andElem, "ItemID", 
						eUeItem.getAttribute("ItemID"));

				YCPComplexQuery.createExpElement(andElem, "UnitOfMeasure", 
						eUeItem.getAttribute("UnitOfMeasure"));
			}
		}
		// DisableGetItemListUE is set so the nested getItemListObjects call goes straight to
		// processItemList rather than back into the user exit. When the exit root has no child
		// nodes at all, nothing is queried and an empty list is returned.
		if( eUeRoot.getChildNodes() != null && eUeRoot.getChildNodes().getLength() > 0) {
			eNewRoot.setAttribute("DisableGetItemListUE", "Y");
			return getItemListObjects(env, eNewRoot, null);
		}
		return new ArrayList();

	}

	/**
	 * Linear search in list order; matching is whatever YFS_Item.equals accepts for an element, so
	 * the first accepted item wins and null means no match.
	 */
	private YFS_Item getItemFromList( List colItems, YFCElement eUeItemElem) {
		Iterator i = colItems.iterator();
		while( i.hasNext()) {
			YFS_Item oItem = (YFS_Item)i.next();
			if( oItem.equals(eUeItemElem)) {
				return oItem;
			}
		}
		return null;
	}

	/**
	 * Runs the database query for getItemList and renders the result with the template.
	 * MaximumRecords is read as text here: void or non-numeric gives 1000, a number n gives n + 1,
	 * so getItemListXML can tell from the extra row that more records exist.
	 */
	private YFCDocument processItemListXML(YFSContext oEnv, YFCDocument inDoc, YFCElement templateRootNode) {
		YFCDocument outDoc = YFCDocument.createDocument();
		YFCElement root = inDoc.getDocumentElement();		
		YFCDocument oPageDataDoc = YFCDocument.createDocument("Page");
		int iMaxRecords = 1000;
		String sMaxRecords = root.getAttribute("MaximumRecords");
		try {
			if (sMaxRecords == null || (isVoid(sMaxRecords))) {
				iMaxRecords = 1000;
			} else {
				// Example: MaximumRecords 50 sets the limit to 51; a result of 51 items is later
				// cut to 50 and marked LastRecordSet N.
				iMaxRecords = Integer.valueOf(sMaxRecords).intValue() + 1;
			}
		} catch (NumberFormatException nfex) {
			iMaxRecords = 1000;
		}
		outDoc = YFCDocument.createDocument();
		outDoc.setLocale(oEnv.getYFCLocale());
		List colItems = processItemList(oEnv, inDoc.getDocumentElement(), iMaxRecords, oPageDataDoc,null);
		int iTotalRecords = 0;
		if(colItems.size() > 0) {
			// The total is counted only when the template asks for TotalNumberOfRecords; it counts
			// every row matching the clause, not just the rows of this page.
			if (templateRootNode.hasAttribute("TotalNumberOfRecords")) {
				PLTQueryBuilder sCtWhereClause = getItemListWhereClause(oEnv, inDoc.getDocumentElement());
				iTotalRecords = YFS_ItemDBHome.getInstance().countWithWhere(oEnv, sCtWhereClause);
			}
			getItemListXML(oEnv, colItems, outDoc, iMaxRecords, iTotalRecords, templateRootNode, root, oPageDataDoc);
		}else {
			YFCElement itemsElement = outDoc.createElement("ItemList");
			if (templateRootNode.hasAttribute("TotalItemList")) {
				itemsElement.setAttribute("TotalItemList", iTotalRecords);
			}
			if (templateRootNode.hasAttribute("TotalNumberOfRecords")) {
				itemsElement.setAttribute("TotalNumberOfRecords", iTotalRecords);
			}
			if (oPageDataDoc != null && oPageDataDoc.getDocumentElement() != null) {
				YFCElement ePageData = oPageDataDoc.getDocumentElement().getChildElement("PageData");
				if (ePageData != null) {
					itemsElement.importNode(ePageData);
				}
			}
			outDoc.appendChild(itemsElement);
		}
		return outDoc;
	}

	/**
	 * Queries YFS_ITEM with the clause from getItemListWhereClause and returns the loaded items,
	 * each prepared for classification inheritance. With a Paginate child the page manager fills
	 * the list and writes page data into oPageDataDoc, and iMaxRecords is not used; otherwise at
	 * most iMaxRecords rows are read. Throws YCM0039 when the root is not Item.
	 */
	private List processItemList(YFSContext oEnv, YFCElement rootNode, int iMaxRecords, YFCDocument oPageDataDoc,HashMap queryMap) { 
		cat.beginTimer("processItemList");
		if(cat.isVerboseEnabled()){
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(rootNode));
		}
		List colItemList = new ArrayList();
		// This parameter if set to "N", will avoid fetching item attributes from classification.
		String sInheritAttributes = rootNode.getAttribute("InheritAttributesFromClassification");
		// A void InheritAttributesFromClassification counts as Y; any other value than Y, compared
		// case-sensitively below, turns inheritance off.
		if(isVoid(sInheritAttributes)) {
			sInheritAttributes = "Y";
		}
		if (rootNode != null) {
			if (!equals(rootNode.getNodeName(), "Item")) {
				throw new YFCException("YCM0039");
			}

			
			if( isVoid(rootNode.getAttribute("OrganizationCode"))) {
				// Fills OrganizationCode on the input root from the user or calling organization,
				// so the WHERE clause below and any later count built from the same element see
				// it.
				getCatalogOrgFromUserOrg(oEnv, rootNode.getAttribute("OrganizationCode"), rootNode);
			}
			PLTQueryBuilder sWhereClause = getItemListWhereClause(oEnv, rootNode);
			YFCElement eOrderBy = null;
			//Ignore Ordering set from calling order level
			if ( !YFCCommon.equals("Y",rootNode.getAttribute("IgnoreOrdering")) ){
				eOrderBy = rootNode.getChildElement("OrderBy");
				if (eOrderBy == null) {
					eOrderBy = getDefaultItemListOrderBy();
				}
			}	
			YFCElement ePageInfoElem = rootNode.getChildElement("Paginate");		
			// A void clause, such as the null returned when no buying entitlement rule applies,
			// skips the query and leaves the list empty.
			if (!YFCCommon.isVoid(sWhereClause)) {
				if (ePageInfoElem != null) {
					cat.debug("Calling getPage with Page information: " + ePageInfoElem.getString());
					YFCPageData oPageData = YFCDBPageManager.getPage(oEnv, YFS_ItemDBHome.getInstance(), colItemList, sWhereClause, ePageInfoElem, eOrderBy, null);
					if (oPageData != null) {						
						YFCElement ePageDataRoot = oPageDataDoc.getDocumentElement(); 
						// set the page data attributes into the page data doc
						YFCDBPageManager.formPageOutput(oEnv, oPageData, oPageDataDoc, ePageDataRoot);
					}
				} else {
					if (eOrderBy == null) {
						YFS_ItemDBHome.getInstance().listWithWhere(oEnv, sWhereClause, colItemList, iMaxRecords);
					} else {
						YFS_ItemDBHome.getInstance().listWithWhere(oEnv, sWhereClause, YFS_ItemDBHome.getInstance().getOrderByClause(eOrderBy), colItemList, iMaxRecords);
					}
				}
			}
			if( queryMap == null) {
				// Without a caller map each call gets its own, and that single map object is set
				// on every item of this result.
				queryMap = new HashMap();
			}
			YCMTransactionCache oYCMTransCache = (YCMTransactionCache)oEnv.getTransactionCache("YCM");
			boolean bInheritAttributes = YFCCommon.equals(sInheritAttributes, "Y");
			for (int index = 0; index < colItemList.size(); index++) {
				YFS_Item oItem = (YFS_Item) colItemList.get(index);
				oItem.setInherit_Attrs_From_Classification(bInheritAttributes?"Y":"N");
				if(bInheritAttributes) {
					oItem.setAttribute("MapQueryKey", queryMap);
				}
				// Load details from the transaction cache
				if(oYCMTransCache.addItemToMaps(oItem)) {
					if(bInheritAttributes) {
						oItem.loadDataFromClassification();
					}
				}
				else if(bInheritAttributes) {
					colItemList.set(index, oYCMTransCache.getItemDetails(oEnv, oItem.getOrganization_Code(), oItem.getItem_Key(), oItem.getItem_Id(), oItem.getUom(), oItem.getGlobal_Item_Id(), null));
				}
			}
			cat.endTimer("processItemList");
			return colItemList;
		}
		throw new YFCException("YCM0039");
	}

	/**
	 *  Default ordering: organization code, item ID and unit of measure.
	 */
	private YFCElement getDefaultItemListOrderBy() {
		// Builds a new standalone document on every call, so the caller gets an element no other
		// caller shares.
		YFCDocument oDoc = YFCDocument.createDocument("OrderBy");
		YFCElement eRoot = oDoc.getDocumentElement();
		YFCElement eAttr = eRoot.createChild("Attribute");
		eAttr.setAttribute("Name", "OrganizationCode");
		YFCElement eAttr2 = eRoot.createChild("Attribute");
		eAttr2.setAttribute("Name", "ItemID");
		YFCElement eAttr3 = eRoot.createChild("Attribute");
		eAttr3.setAttribute("Name", "UnitOfMeasure");
		return eRoot;
	}

	/**
	 * Renders items into an ItemList element appended to outDoc. The caller must pass the record
	 * limit that was used for the query: a list of exactly that size is taken to hold one
	 * look-ahead row, which is removed before rendering. Summary attributes are written only when
	 * the template root carries them.
	 */
	private void getItemListXML(YFSContext oEnv, List aItem, YFCDocument outDoc, int iMaxRcdsPlusOne, int iTotalRecords, YFCElement templateRootNode, YFCElement eRoot, YFCDocument oPageDataDoc) {
		cat.beginTimer("getItemListXML");
		if(cat.isVerboseEnabled()){
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(aItem) + ":" + YFCLogUtil.toString(outDoc) + ":" + iMaxRcdsPlusOne + ":" + iTotalRecords + ":" + YFCLogUtil.toString(templateRootNode));
		}
		YFCElement itemsElement = outDoc.createElement("ItemList");

		if (oPageDataDoc != null && oPageDataDoc.getDocumentElement() != null) {
			YFCElement ePageData = oPageDataDoc.getDocumentElement().getChildElement("PageData");
			if (ePageData != null) {
				itemsElement.importNode(ePageData);
			}
		}
		// Example: a limit of 11 with 11 items renders 10 items and LastRecordSet N; 7 items
		// render 7 and LastRecordSet Y. The removal changes the caller's list as well.
		if (iMaxRcdsPlusOne == aItem.size()) {
			if (templateRootNode.hasAttribute("LastRecordSet")) {
				itemsElement.setAttribute("LastRecordSet", "N");
			}
			aItem.remove(aItem.size() - 1);
		} else {
			if (templateRootNode.hasAttribute("LastRecordSet")) {
				itemsElement.setAttribute("LastRecordSet", "Y");
			}
		}
		if (templateRootNode.hasAttribute("TotalItemList")) {
			itemsElement.setAttribute("TotalItemList", aItem.size());
		}
		if (templateRootNode.hasAttribute("TotalNumberOfRecords")) {
			itemsElement.setAttribute("TotalNumberOfRecords", iTotalRecords);
		}
		YFCElement templateItemNode = templateRootNode.getChildElement("Item");
		for (int i = 0; i < aItem.size(); i++) {
			YFS_Item oItem = (YFS_Item) aItem.get(i);
			// The unpublished flag is set per item just for getXML and cleared afterwards, because
			// the objects may be cached and reused by later calls.
			if( eRoot.hasAttribute("GetUnpublishedItems") && YFCCommon.equals(eRoot.getAttribute("GetUnpublishedItems"), "Y"))
				oItem.setAttribute("bGetUnpublishedItems", "Y");
			else
				oItem.setAttribute("bGetUnpublishedItems", "N");
			if (templateItemNode != null) {
				// Without an Item child in the template no item elements are rendered, though the
				// summary attributes still are.
				YFCElement itemNode = oItem.getXML(outDoc, templateItemNode, "Item",eRoot.getChildElement("ItemAttributeGroupTypeList"));
				if (itemNode != null) {
					itemsElement.appendChild(itemNode);
				}
			}
			oItem.setAttribute("bGetUnpublishedItems", "");
			// LastItemKey is the key of the last rendered item, after the look-ahead row is gone;
			// getItemListWhereClause reads an item key of this same form from StartItemKey.
			if (i == aItem.size() - 1) {
				if (templateRootNode.hasAttribute("LastItemKey")) {
					itemsElement.setAttribute("LastItemKey", oItem.getItem_Key());
				}
			}
		}
		cat.endTimer("getItemListXML");
		outDoc.appendChild(itemsElement);
	}

	/**
	 * Builds the WHERE clause for the item list from the input Item element. It returns null only
	 * when the buying entitlement lookup returns null; otherwise it returns a builder that may be
	 * empty. The Model attribute of the caller's ClassificationCodes element is taken off while the
	 * clause is built and then put back.
	 */
	private PLTQueryBuilder getItemListWhereClause(YFSContext oEnv, YFCElement rootItem)
	{
		cat.beginTimer("getItemListWhereClause");
		try
		{
			if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(rootItem));

			// Inside any API whose name starts with searchCatalogIndex, the entitlements, the
			// status filter, the IS_SOLD_SEPARATELY filter and every child-element filter after
			// the item attributes are all skipped.
			boolean bConsiderAdditionalWhereClauses = !YFCLogRegistry.getCurrentApi().startsWith("searchCatalogIndex");

			// oWhere grows part by part; each later part is joined with WHERE when nothing has
			// been added yet and with AND otherwise, which keeps the leading keyword right
			// whichever parts are present.
			PLTQueryBuilder oWhere = new PLTQueryBuilder(false);

			// Starts as an empty builder, so it is null only when the buying entitlement lookup
			// below returns null; that is the one case in which this method returns null.
			PLTQueryBuilder sBuyingEntitlementWhere = new PLTQueryBuilder(false);
			PLTQueryBuilder sSellingEntitlementWhere = new PLTQueryBuilder(false);

			if(rootItem.getChildElement("CategoryFilter")!=null)
			{
				// The category clause begins with its own WHERE keyword, so it goes into the
				// still-empty builder as is, and the later parts see a non-empty builder and use
				// AND.
				PLTQueryBuilder sCategoryClause = getCategoryFilterClause(oEnv,rootItem.getChildElement("CategoryFilter"));
				if (!equals(sCategoryClause.getReadableWhereClause(),"")) {
					oWhere.appendQueryBuilder(sCategoryClause);
				}				
			}

			YFS_Organization oCallingOrg = this.getCallingOrganization(oEnv,rootItem);

			if (bConsiderAdditionalWhereClauses && null != oCallingOrg)
			{
				// Selling entitlements apply only when the calling organization is not its own
				// catalog organization. An item then qualifies when a category item row matches
				// the entitlement clause or when its SUB_CAT_ORG_CODE is the calling organization.
				if (!YFCCommon.equals(oCallingOrg.getOrganization_Code(),oCallingOrg.getCatalog_Organization_Code()))
				{
					if(cat.isVerboseEnabled()) cat.verbose("Applying Selling Entitlements");
					PLTQueryBuilder oSellingEntlWhere = new PLTQueryBuilder(false);

					oSellingEntlWhere = YFSEntitlementManager.getEntitlementWhereClause(oEnv,null,oCallingOrg.getOrganization_Code(), "SELLING",null, false,rootItem.getYTimestampAttribute("EntitlementDate"));

					if (oSellingEntlWhere != null)
					{
						if(cat.isVerboseEnabled()) cat.verbose("sSellingEntitlementWhere: " + oSellingEntlWhere.getReadableWhereClause());
						sSellingEntitlementWhere
							.append(" ((YFS_ITEM.ITEM_KEY IN " +
								"(SELECT ITEM_KEY FROM YFS_CATEGORY_ITEM WHERE ")
							.appendQueryBuilder(oSellingEntlWhere);
						sSellingEntitlementWhere
							.append(")) OR YFS_ITEM.ITEM_KEY IN " +
								"(SELECT ITEM_KEY FROM YFS_ITEM WHERE ");
						sSellingEntitlementWhere
							.appendString("SUB_CAT_ORG_CODE", "=", oCallingOrg.getOrganization_Code())
							.append("))");
						if(!equals(oWhere.getReadableWhereClause(),""))
							oWhere
								.appendAND()
								.appendQueryBuilder(sSellingEntitlementWhere);
						else
							oWhere.appendWHERE().appendQueryBuilder(sSellingEntitlementWhere);
					}
					else
					{
						cat.verbose("sSellingEntitlementWhere: null");
					}
				}

				// Buying entitlements need an ItemID, in the attribute or inside the complex
				// query, and IsForOrdering Y; list requests without both never get this filter.
				if ((!YFCCommon.isVoid(rootItem.getAttribute("ItemID")) || YCMUtils.existsItemIDInComplexQuery(rootItem)) && YFCCommon.equals(rootItem.getAttribute("IsForOrdering"),"Y") )
				{
					if(cat.isVerboseEnabled()) cat.verbose("Applying Buying Entitlements");
					String sEntitlementStrategy = YFSEntitlementManager.getBuyingEntitlementStrategy(oEnv,oCallingOrg);
					if(cat.isVerboseEnabled()) cat.verbose("Entitlement Strategy is: " + sEntitlementStrategy);
					// Only strategies 01 and 03 add a clause; any other strategy leaves the buying
					// builder empty and non-null, so the query runs without it.
					if (sEntitlementStrategy.equals("01") || sEntitlementStrategy.equals("03"))
					{
						sBuyingEntitlementWhere = YFSEntitlementManager.getEntitlementWhereClause(oEnv, rootItem, oCallingOrg.getOrganization_Code(), "BUYING",null, false, rootItem.getYTimestampAttribute("EntitlementDate"));
						if (sBuyingEntitlementWhere != null)
						{
							cat.verbose("sBuyingEntitlementWhere: " + sBuyingEntitlementWhere.getReadableWhereClause());
							if(!equals(oWhere.getReadableWhereClause(),""))
								oWhere
									.appendAND()
									.appendQueryBuilder(sBuyingEntitlementWhere);
							else
								oWhere
									.appendWHERE()
									.appendQueryBuilder(sBuyingEntitlementWhere);
						}
						else
						{
							cat.verbose("sBuyingEntitlementWhere: null");
						}
					}
				}
			}

			// Null here comes only from getEntitlementWhereClause above; processItemList then runs
			// no query, and getItemListObjects skips the record count.
			if (null == sBuyingEntitlementWhere)
			{
				if(cat.isVerboseEnabled()) cat.verbose("No entitlement rules found... returning null");
				return null;
			}

			if (bConsiderAdditionalWhereClauses)
			{
				// The status filter adds STATUS = 3000 only when no PrimaryInformation Status and
				// no GetUnpublishedItems Y are given; an empty filter is not appended.
				PLTQueryBuilder sStatusWhere = getStatusWhereClause(oEnv, rootItem);
				if(!equals(oWhere.getReadableWhereClause(),""))
				{
					if(!equals(sStatusWhere.getReadableWhereClause(), ""))
						oWhere.appendAND().appendQueryBuilder(sStatusWhere);
				}
				else
				{
					if(!equals(sStatusWhere.getReadableWhereClause(), ""))
						oWhere.appendWHERE().appendQueryBuilder(sStatusWhere);
				}
			}

			// The model is taken out of ClassificationCodes and queried separately
			YFCElement eClassificationCodes= rootItem.getChildElement("ClassificationCodes");
			String sModel="";
			// A present but empty Model attribute is still removed and restored, but adds no MODEL
			// filter below because sModel is void.
			boolean bModelGiven = eClassificationCodes!=null && eClassificationCodes.getAttribute("Model")!=null;
			if(bModelGiven){
			   sModel = eClassificationCodes.getAttribute("Model");
			   eClassificationCodes.removeAttribute("Model");
			}
			
			// The item's own attribute criteria come from the input element through the YFS_ITEM
			// DB home, while the Model attribute is off the element.
			PLTQueryBuilder sItemWhere = YFS_ItemDBHome.getInstance().getWhereClausePS(rootItem);
			// Model goes back on the caller's element, so a later call (the record count) sees it too
			if(bModelGiven){
			   eClassificationCodes.setAttribute("Model", sModel);
			}
			
			if(!YFCCommon.isVoid(sModel)){
				if(!sItemWhere.getReadableWhereClause().equals(""))
					sItemWhere.appendAND();
				sItemWhere.appendOpenParenthesis().appendString("MODEL", "=", sModel).appendCloseParenthesis();
			}

			YFCElement eServiceType = rootItem.getChildElement("ServiceType");
			if(eServiceType!=null){
				// Only a true IsInStoreService adds the filter: an EXISTS on YFS_SERVICE_TYPE
				// joined on SERVICE_TYPE_ID with a matching IS_IN_STORE_SERVICE value. A false
				// value adds nothing rather than excluding in-store services.
				boolean bIsInStoreService = eServiceType.getBooleanAttribute("IsInStoreService");
					if(bIsInStoreService){
						PLTQueryBuilder pltServiceType = new PLTQueryBuilder();
						pltServiceType.append("YFS_SERVICE_TYPE.SERVICE_TYPE_ID=YFS_ITEM.SERVICE_TYPE_ID");
						pltServiceType.appendAND();
						pltServiceType.appendString("YFS_SERVICE_TYPE.IS_IN_STORE_SERVICE", "=", eServiceType.getAttribute("IsInStoreService"));
						if(!sItemWhere.getReadableWhereClause().equals(""))
							sItemWhere.appendAND();
						sItemWhere.append(" EXISTS(SELECT 1" +
															" FROM YFS_SERVICE_TYPE YFS_SERVICE_TYPE ");
						sItemWhere.append(pltServiceType.getReadableWhereClause(true));
						sItemWhere.appendCloseParenthesis();
					}
			}
			if (bConsiderAdditionalWhereClauses)
			{
				// Unless IgnoreIsSoldSeparately is Y, only items whose IS_SOLD_SEPARATELY is Y or
				// null are returned.
				if (!YFCCommon.equals(rootItem.getAttribute("IgnoreIsSoldSeparately"),"Y"))
				{
					if(!sItemWhere.getReadableWhereClause().equals(""))
						sItemWhere.appendAND();
					sItemWhere.appendOpenParenthesis();
					sItemWhere.appendString("IS_SOLD_SEPARATELY", "=", "Y");
					sItemWhere.appendOR().append("IS_SOLD_SEPARATELY is null").appendCloseParenthesis();
				}

			}
			// sItemWhere was built apart so it could turn out empty; it is joined only when it has
			// content.
			if(!equals(oWhere.getReadableWhereClause(),"")) {
				if(!equals(sItemWhere.getReadableWhereClause(), "" )){
					oWhere.appendAND().appendQueryBuilder(sItemWhere);
				}
			} else {
				if(!equals(sItemWhere.getReadableWhereClause(), "" )){
					oWhere.appendWHERE().appendQueryBuilder(sItemWhere);
				}
			}

			// For searchCatalogIndex APIs the clause ends here, with category and item attribute
			// criteria only.
			if (!bConsiderAdditionalWhereClauses) return oWhere;

			// ItemAliasList
			if(rootItem.getChildElement("ItemAliasList")!=null)
			{
				PLTQueryBuilder sAliasListWhere = getAliasListWhereClause(oEnv,rootItem.getChildElement("ItemAliasList"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sAliasListWhere.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sAliasListWhere);
				} else {
					if(!equals(sAliasListWhere.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sAliasListWhere);
				}
			}

			// SafetyFactorDefinitions
			if(rootItem.getChildElement("SafetyFactorDefinitions")!=null)
			{
				PLTQueryBuilder sSafetyFactorDefnListWhere = getSafetyFactorDefinitionsWhereClause(oEnv,rootItem.getChildElement("SafetyFactorDefinitions"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sSafetyFactorDefnListWhere.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sSafetyFactorDefnListWhere);
				} else {
					if(!equals(sSafetyFactorDefnListWhere.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sSafetyFactorDefnListWhere);
				}
			}

			// AdditionalAttributeList
			if(rootItem.getChildElement("AdditionalAttributeList")!=null)
			{
				PLTQueryBuilder sAddAttributeListWhere = getAddAttributeListWhereClause(oEnv,rootItem.getChildElement("AdditionalAttributeList"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sAddAttributeListWhere.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sAddAttributeListWhere);
				} else {
					if(!equals(sAddAttributeListWhere.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sAddAttributeListWhere);
				}
			}

			// ItemExclusionList
			if(rootItem.getChildElement("ItemExclusionList")!=null)
			{
				PLTQueryBuilder sExclusionListWhere = getExclusionListWhereClause(oEnv,rootItem.getChildElement("ItemExclusionList"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sExclusionListWhere.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sExclusionListWhere);
				} else {
					if(!equals(sExclusionListWhere.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sExclusionListWhere);
				}
			}



			// LanguageDescriptionList
			if(rootItem.getChildElement("LanguageDescriptionList")!=null)
			{
				PLTQueryBuilder sLanguageClause = getLanguageDescriptionListWhereClause(oEnv,rootItem.getChildElement("LanguageDescriptionList"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sLanguageClause.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sLanguageClause);
				} else {
					if(!equals(sLanguageClause.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sLanguageClause);
				}
			}

			// ItemLocaleList
			if(rootItem.getChildElement("ItemLocaleList")!=null)
			{
				PLTQueryBuilder sItemLocaleClause = getLocaleListWhereClause(oEnv,rootItem.getChildElement("ItemLocaleList"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sItemLocaleClause.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sItemLocaleClause);
				} else {
					if(!equals(sItemLocaleClause.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sItemLocaleClause);
				}
			}

			// Components
			if(rootItem.getChildElement("Components")!=null)
			{
			
				PLTQueryBuilder sComponentClause = getComponentsWhereClause(oEnv,rootItem.getChildElement("Components"),rootItem.getAttribute("OrganizationCode"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sComponentClause.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sComponentClause);
				} else {
					if(!equals(sComponentClause.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sComponentClause);
				}
			}
			
			if(rootItem.getChildElement("InventoryTagAttributes")!=null)
			{
				PLTQueryBuilder sInventoryTagAttrsClause = getInventoryTagAttributesWhereClause(oEnv,rootItem.getChildElement("InventoryTagAttributes"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sInventoryTagAttrsClause.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sInventoryTagAttrsClause);
				} else {
					if(!equals(sInventoryTagAttrsClause.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sInventoryTagAttrsClause);
				}
			}
			//StartItemKey handling
			String sItemStartKey = rootItem.getAttribute("StartItemKey");

			// StartItemKey is resolved to that item's ITEM_ID and UOM, which
			// YCMUtils.getNextWhereClause turns into the continuation condition; a key that finds
			// no item adds nothing.
			if(sItemStartKey!=null){
				PLTQueryBuilder sNextItemWhere = getNextItemWhereClause(oEnv,sItemStartKey);
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sNextItemWhere.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sNextItemWhere);
				} else {
					if(!equals(sNextItemWhere.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sNextItemWhere);
				}
			}
			// ExcludeChildItemsOfModelItems Y keeps only items with no MODEL value.
			if(YFCCommon.equals( rootItem.getAttribute("ExcludeChildItemsOfModelItems"),"Y")){
				String sExcludeChildItemWhere=" MODEL IS NULL ";
				if(oWhere.getReadableWhereClause().length() > 0){
					oWhere.appendAND().append(sExcludeChildItemWhere);
				}else{
					oWhere.appendWHERE().append(sExcludeChildItemWhere);
				}
			}
			// IgnoreInvalidItems Y keeps only items whose effective date window contains the
			// current database date; without the attribute the default is N and no date filter is
			// added.
			if(rootItem.getAttribute("IgnoreInvalidItems", "N").equals("Y")){
				if(oWhere.getReadableWhereClause().length() > 0){
				
				oWhere.appendAND();
				oWhere.appendQueryBuilder(getEffectiveDateWhereClause(oEnv, rootItem));
			}else{
				oWhere.appendWHERE();
				oWhere.appendQueryBuilder(getEffectiveDateWhereClause(oEnv, rootItem));
			}

			}
			// An ItemServiceAssoc child adds an EXISTS on YFS_ITEM_SERVICE_ASSOC correlated on
			// ITEM_KEY, but only when its attributes produce criteria.
			if(!YFCCommon.isVoid(rootItem.getChildElement("ItemServiceAssoc"))){
				YFCElement elemItemSrvcAssoc = rootItem.getChildElement("ItemServiceAssoc");
				PLTQueryBuilder sWhere = YFS_Item_Service_AssocDBHome.getInstance().getWhereClausePS(elemItemSrvcAssoc);
				if(sWhere.hasQueryAdded()){
					if(!equals(oWhere.getReadableWhereClause(),""))
						oWhere.appendAND();
					else
						oWhere.appendWHERE();
					oWhere.append(" EXISTS ( SELECT 1 FROM YFS_ITEM_SERVICE_ASSOC ");
					oWhere.appendWHERE().appendQueryBuilder(sWhere);
					oWhere.append(" AND YFS_ITEM_SERVICE_ASSOC.ITEM_KEY = YFS_ITEM.ITEM_KEY )");
				}
			}
			
			// Needs a calling organization, since the price list rows are matched on that
			// organization's pricing organization code.
			if(rootItem.hasAttribute("ExcludeItemsInPriceList")&&oCallingOrg != null){
				excludeItemsFromPricelist(oWhere,rootItem,oCallingOrg);
			}
			return oWhere;
		}
		finally
		{
			cat.endTimer("getItemListWhereClause");
		}
	}
	
	/**
	 * Builds a WHERE YFS_ITEM.ITEM_KEY IN (category item keys) clause for a CategoryFilter child,
	 * limited to categories of the filter's organization and, when given, a CategoryPath compared
	 * by CategoryPathQryType. Returns an empty builder when both OrganizationCode and CategoryPath
	 * are absent.
	 */
	private PLTQueryBuilder getCategoryFilterClause(YFSContext oEnv, YFCElement categoryFilterNode) {
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(categoryFilterNode));
		PLTQueryBuilder oWhere = null;
		
		String sOrganizationCode = "";
		String sCategoryPath = "";
		String sCategoryPathQueryType = "";		

		oWhere = new PLTQueryBuilder(false);
		sOrganizationCode = categoryFilterNode.getAttribute("OrganizationCode");
		sCategoryPath = categoryFilterNode.getAttribute("CategoryPath");
		sCategoryPathQueryType = categoryFilterNode.getAttribute("CategoryPathQryType");
		
		// build where clause for cat filter
		if (sOrganizationCode != null || sCategoryPath != null) {
			
			// The inner subquery is correlated on YFS_ITEM.ITEM_KEY, and the category subquery
			// nested in it is joined to the category item row on CATEGORY_KEY.
			oWhere.append(" WHERE YFS_ITEM.ITEM_KEY IN" + " ( " + "SELECT "
					+ " YFS_CATEGORY_ITEM.ITEM_KEY" + " FROM"
					+ " YFS_CATEGORY_ITEM" + " WHERE"
					+ " YFS_ITEM.ITEM_KEY = YFS_CATEGORY_ITEM.ITEM_KEY ");
			
			oWhere.append(" AND YFS_CATEGORY_ITEM.CATEGORY_KEY IN" + 
					" ( SELECT YFS_CATEGORY.CATEGORY_KEY" + 
					" FROM YFS_CATEGORY ");
			
			// When ColonyUtil is enabled the category domain table is not joined; the domain keys
			// are read in a separate query and written into an IN list instead.
			if(!ColonyUtil.isEnabled()){
				oWhere.append(", YFS_CATEGORY_DOMAIN " ); 
			}
			
			oWhere.append(" WHERE"
					+ " YFS_CATEGORY_ITEM.CATEGORY_KEY = YFS_CATEGORY.CATEGORY_KEY" + "  ");

			oWhere.appendAND();
			String[] categoryKeys = null;
			if(ColonyUtil.isEnabled()){
				categoryKeys = getEligibleCategoryDomainKeys(oEnv, sOrganizationCode);
				// No eligible domain gives the always-false condition 1 = 2, so the filter matches
				// no item instead of being dropped.
				if(categoryKeys.length == 0){
					oWhere.append(" 1 = 2 ");
				} else if(categoryKeys.length > 0){
					PLTQueryBuilder whereClauseForIn = new PLTQueryBuilder(false);
					whereClauseForIn.appendStringForIN(YFS_CategoryDBHome.getInstance(), "CATEGORY_DOMAIN_KEY", categoryKeys);
					// appendStringForIN writes the bare column name; its first occurrence is
					// qualified with YFS_CATEGORY so it binds to the category table inside the
					// subquery.
					String sWhereClauseForIn = whereClauseForIn.getReadableWhereClause().replaceFirst("CATEGORY_DOMAIN_KEY", "YFS_CATEGORY.CATEGORY_DOMAIN_KEY");
					oWhere.append( sWhereClauseForIn);
				}
			}else{
				oWhere.append(" YFS_CATEGORY.CATEGORY_DOMAIN_KEY = YFS_CATEGORY_DOMAIN.CATEGORY_DOMAIN_KEY ");
				// Without an organization the domain join stays but no organization filter is
				// applied, so categories of every domain qualify.
				if (sOrganizationCode != null)
					oWhere.appendAND().append("YFS_CATEGORY_DOMAIN.").appendString("ORGANIZATION_CODE", "=", sOrganizationCode);
			}

			// The path condition is built by YCMUtils.buildQryString from the query type and then
			// prefixed with YFS_CATEGORY.
			if (sCategoryPath != null) {
				PLTQueryBuilder sClause = YCMUtils.buildQryString(
						sCategoryPathQueryType, "CATEGORY_PATH",
						sCategoryPath);
				oWhere.appendAND().append("YFS_CATEGORY.").appendQueryBuilder(sClause);
			}			
			
			// Closes both nested subqueries opened above.
			oWhere.append(" ) ) ");
		}
		return oWhere;
	}
	
	/**
	 * Returns the keys of every category domain of the organization, or of every domain at all
	 * when the code is void; an empty array tells the caller to write 1 = 2.
	 */
	private String[] getEligibleCategoryDomainKeys(YFSContext oEnv,String sOrganizationCode){
		PLTQueryBuilder catDomWC = new PLTQueryBuilder(false);
		
		if(!YFCObject.isVoid(sOrganizationCode)){
			catDomWC.appendWHERE().appendString("ORGANIZATION_CODE", "=", sOrganizationCode);
		}
		
		List<String> catDomKeys = new ArrayList<String>();
		List<YFS_Category_Domain> catDomainList = YFS_Category_DomainDBHome.getInstance().listWithWhere(oEnv, catDomWC, Integer.MAX_VALUE);
		for(YFS_Category_Domain catDomain : catDomainList){
			catDomKeys.add(catDomain.getCategory_Domain_Key());
		}
		
		return catDomKeys.toArray(new String[catDomKeys.size()]);
	}	
	
	/**
	 * Looks up the start item by primary key and hands its ITEM_ID and UOM, with those two columns
	 * as the unique key, to YCMUtils.getNextWhereClause. When the key finds no item the returned
	 * builder is empty and adds no restriction.
	 */
	private PLTQueryBuilder getNextItemWhereClause(YFSContext oEnv,String sItemStartKey) {
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sItemStartKey);

		PLTQueryBuilder oWhere = new PLTQueryBuilder(false);
		YFS_Item oItem = null ;
		oItem= YFS_Item.newInstance(oEnv);
		
		String [] sUniqueKeyList = {"ITEM_ID","UOM"};
		oItem = YFS_ItemDBHome.getInstance().selectWithPK(oEnv, sItemStartKey);
		
		if (oItem != null){
			Map map = new HashMap();
			map.put("ITEM_ID",oItem.getItem_Id());
			map.put("UOM",oItem.getUom());
			oWhere.append(YCMUtils.getNextWhereClause(oEnv, map,  sUniqueKeyList));
		}
		return oWhere;
	}


  /*
   * Where clause for ItemStatus - restricts to published items unless a status is given
   * or GetUnpublishedItems is "Y"
   *
   * getStatusWhereClause - YFS_Item on status
   *
   * @param oEnv
   *          : YFSContext object
   * @param rootItemNode
   *          : The Input XML i.e. Item Element
   * @return
   */
  private PLTQueryBuilder getStatusWhereClause(YFSContext oEnv, YFCElement rootItemNode) {
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv)
          + ":" + YFCLogUtil.toString(rootItemNode));
    }
    PLTQueryBuilder oWhere = new PLTQueryBuilder(false);

    String sGetUnPublished = "";
    String sStatus = "";

    YFCElement primaryInfoNode = null;
    sGetUnPublished = rootItemNode.getAttribute("GetUnpublishedItems");

    // getElementsByTagName searches the whole subtree, so the first PrimaryInformation element at
    // any depth supplies the status.
    YFCNodeList primaryInfoNodeList =
        rootItemNode.getElementsByTagName("PrimaryInformation");
    if (primaryInfoNodeList.getLength() > 0) {
      primaryInfoNode = primaryInfoNodeList.item(0);
      sStatus = primaryInfoNode.getAttribute("Status");
    }

    // Example: no Status and no GetUnpublishedItems gives STATUS = 3000; a Status, or
    // GetUnpublishedItems Y, gives an empty builder, which the caller does not append.
    if (isVoid(sStatus) && !equals(sGetUnPublished, "Y")) {
      oWhere.appendString("YFS_ITEM.STATUS", "=", "3000");
    }

    return oWhere;
  } // end getStatusWhereClause()

  /*
   * Where clause for ItemAlias List element
   *
   * getAliasListWhereClause - YFS_Item_Alias
   *
   * ' EXISTS (SELECT ITEM_KEY FROM YFS_ITEM_ALIAS WHERE (...) AND YFS_ITEM_ALIAS.ITEM_KEY = YFS_ITEM.ITEM_KEY ) '
   *
   * @param oEnv
   *          : YFSContext Object
   * @param aliasListNode
   *          : The Input XML i.e. Item Element
   * @return
   */
  private PLTQueryBuilder getAliasListWhereClause(YFSContext oEnv, YFCElement aliasListNode) {
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv)
          + ":" + YFCLogUtil.toString(aliasListNode));
    }
    PLTQueryBuilder oWhere = new PLTQueryBuilder(false);
    PLTQueryBuilder sWhere = new PLTQueryBuilder(false);

    YFCElement aliasNode = null;
    YFCNodeList aliasNodeList = aliasListNode.getElementsByTagName("ItemAlias");
    // Each ItemAlias becomes its own correlated EXISTS and they are joined with AND, so an item
    // must match every alias given; two aliases give EXISTS(...) AND EXISTS(...).
    if (aliasNodeList != null) {
      for (int i = 0; i < aliasNodeList.getLength(); i++) {
        aliasNode = aliasNodeList.item(i);
        sWhere = YFS_Item_AliasDBHome.getInstance().getWhereClausePS(aliasNode);

        // An alias with no criteria adds nothing; AND goes before each alias after the first one
        // that adds a clause.
        if (!equals(sWhere.getReadableWhereClause(), "")) {
          if (!equals(oWhere.getReadableWhereClause(), "")) {
            oWhere.append(" AND ");
          }
          oWhere.append(" EXISTS ");
          oWhere.append(" (SELECT ITEM_KEY FROM YFS_ITEM_ALIAS WHERE ");
          oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
          oWhere.append(" AND YFS_ITEM_ALIAS.ITEM_KEY = YFS_ITEM.ITEM_KEY ) ");
        }
      }
    }
    return oWhere;
  } // end getAliasListWhereClause()

  /*
   * Where clause for Safety Factor Definition List element
   *
   * getSafetyFactorDefinitionsWhereClause - YFS_Sku_Safety_Factor_Defn
   *
   * ' EXISTS (SELECT PARENT_KEY FROM YFS_SKU_SAFETY_FACTOR_DEFN WHERE (...) AND YFS_SKU_SAFETY_FACTOR_DEFN.PARENT_KEY = YFS_ITEM.ITEM_KEY ) '
   *
   * @param oEnv
   *          : YFSContext Object
   * @param sfListNode
   *          : The Input XML i.e. Item Element
   * @return
   */
  private PLTQueryBuilder getSafetyFactorDefinitionsWhereClause(YFSContext oEnv, YFCElement sfListNode) {
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv)
          + ":" + YFCLogUtil.toString(sfListNode));
    }
    PLTQueryBuilder oWhere = new PLTQueryBuilder(false);
    PLTQueryBuilder sWhere = new PLTQueryBuilder(false);

    YFCElement sfNode = null;
    YFCNodeList sfList =
        sfListNode.getElementsByTagName("SafetyFactorDefinition");
    if (sfList != null) {
      for (int i = 0; i < sfList.getLength(); i++) {
        sfNode = sfList.item(i);

        // the delivery method is stored as an attribute name/value pair
        sfNode.setAttribute("AttributeName", "DeliveryMethod");
        // Every definition, even one without DeliveryMethod, gets AttributeName DeliveryMethod,
        // and a missing method becomes an empty AttributeValue. These attributes stay on the
        // caller's element, so the count query built later from the same element gets the same
        // criteria.
        sfNode.setAttribute("AttributeValue",
            sfNode.getAttribute("DeliveryMethod") == null ? "" : sfNode
                .getAttribute("DeliveryMethod"));
        sWhere =
            YFS_Sku_Safety_Factor_DefnDBHome.getInstance().getWhereClausePS(sfNode);

        if (!equals(sWhere.getReadableWhereClause(), "")) {

          if (!equals(oWhere.getReadableWhereClause(), "")) {
            oWhere.append(" AND ");
          }
          oWhere.append(" EXISTS ");
          oWhere.append(" (SELECT PARENT_KEY FROM YFS_SKU_SAFETY_FACTOR_DEFN WHERE ");
          oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
          oWhere.append(" AND YFS_SKU_SAFETY_FACTOR_DEFN.PARENT_KEY = YFS_ITEM.ITEM_KEY ) ");
        }
      }
    }
    return oWhere;
  } // end getSafetyFactorDefinitionsWhereClause()

  /*
   * Where clause for Additional Attribute List element
   *
   * getAddAttributeListWhereClause - YFS_Additional_Attribute
   *
   * ' EXISTS (SELECT PARENT_KEY FROM YFS_ADDITIONAL_ATTRIBUTE WHERE (...) AND PARENT_TABLE = 'YFS_ITEM' AND PARENT_KEY = YFS_ITEM.ITEM_KEY ) '
   *
   * @param oEnv
   *          : YFSContext Object
   * @param addAttributeListNode
   *          : The Input XML i.e. Item Element
   * @return
   */
  private PLTQueryBuilder getAddAttributeListWhereClause(YFSContext oEnv,
      YFCElement addAttributeListNode) {
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv)
          + ":" + YFCLogUtil.toString(addAttributeListNode));
    }
    PLTQueryBuilder oWhere = new PLTQueryBuilder(false);
    PLTQueryBuilder sWhere = new PLTQueryBuilder(false);

    YFCElement addAttributeNode = null;
    YFCNodeList addAttributeNodeList =
        addAttributeListNode.getElementsByTagName("AdditionalAttribute");
    // Each AdditionalAttribute adds an EXISTS limited to rows whose PARENT_TABLE is YFS_ITEM and
    // PARENT_KEY is the item key; several are joined with AND, so all must be present.
    if (addAttributeNodeList != null) {
      for (int i = 0; i < addAttributeNodeList.getLength(); i++) {
        addAttributeNode = addAttributeNodeList.item(i);
        sWhere =
            YFS_Additional_AttributeDBHome.getInstance().getWhereClausePS(addAttributeNode);

        if (!equals(sWhere.getReadableWhereClause(), "")) {

          if (!equals(oWhere.getReadableWhereClause(), "")) {
            oWhere.append(" AND ");
          }
          oWhere.append(" EXISTS ");
          oWhere.append(" (SELECT PARENT_KEY FROM YFS_ADDITIONAL_ATTRIBUTE WHERE ");
          oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
          oWhere.append(" AND YFS_ADDITIONAL_ATTRIBUTE.PARENT_TABLE = 'YFS_ITEM' ");
          oWhere.append(" AND YFS_ADDITIONAL_ATTRIBUTE.PARENT_KEY = YFS_ITEM.ITEM_KEY ) ");
        }
      }
    }
    return oWhere;
  } // end getAddAttributeListWhereClause()

  /*
   * Where clause for Exclusion List element
   *
   * getExclusionListWhereClause - YFS_Item_Exclusion
   *
   * ' [NOT] EXISTS (SELECT ITEM_KEY FROM YFS_ITEM_EXCLUSION WHERE (...) AND YFS_ITEM_EXCLUSION.ITEM_KEY = YFS_ITEM.ITEM_KEY ) '
   *
   * @param oEnv
   *          : YFSContext Object
   * @param exclusionRootNode
   *          : The Input XML i.e. Item Element
   * @return
   */
  private PLTQueryBuilder getExclusionListWhereClause(YFSContext oEnv, YFCElement exclusionRootNode) {
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv)
          + ":" + YFCLogUtil.toString(exclusionRootNode));
    }
    PLTQueryBuilder oWhere = new PLTQueryBuilder(false);

    String sExclusionCodeQryType = "";

    PLTQueryBuilder sWhere = new PLTQueryBuilder(false);

    YFCElement exclusionNode = null;
    YFCNodeList exclusionNodeList =
        exclusionRootNode.getElementsByTagName("ItemExclusion");
    if (exclusionNodeList != null) {
      // Only ItemExclusion elements with a non-void ExclusionCodeQryType take part; elements
      // without one add nothing even when they carry a code.
      for (int i = 0; i < exclusionNodeList.getLength(); i++) {
        exclusionNode = exclusionNodeList.item(i);
        sExclusionCodeQryType =
            exclusionNode.getAttribute("ExclusionCodeQryType");
        if (!isVoid(sExclusionCodeQryType)) {
          // NEQ is expressed as NOT EXISTS around an EQ subquery: the element reads as EQ while
          // the subquery is built, then gets NEQ back for later readers (the record count).
          if (equals(sExclusionCodeQryType, "NEQ")) {
            exclusionNode.setAttribute("ExclusionCodeQryType", "EQ");
          }
          sWhere =
              YFS_Item_ExclusionDBHome.getInstance().getWhereClausePS(exclusionNode);
          exclusionNode.setAttribute("ExclusionCodeQryType", sExclusionCodeQryType);
          if (!isVoid(sWhere.getReadableWhereClause())) {

            if (!isVoid(oWhere.getReadableWhereClause())) {
              oWhere.appendAND();
            }

            // Example: ExclusionCode X with NEQ gives NOT EXISTS over rows whose code equals X,
            // that is items with no such exclusion row; EQ gives EXISTS over the same rows.
            if (equals(sExclusionCodeQryType, "NEQ")) {
              oWhere.append(" NOT EXISTS ");
            } else {
              oWhere.append(" EXISTS ");
            }

            oWhere.append(" (SELECT ITEM_KEY FROM YFS_ITEM_EXCLUSION WHERE ");
            oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
            oWhere.append(" AND YFS_ITEM_EXCLUSION.ITEM_KEY = YFS_ITEM.ITEM_KEY ) ");
          }
        }
      }
    }
    return oWhere;
  } // end getExclusionListWhereClause()

  /*
   * Where clause for Language Description List element
   *
   * getLanguageDescriptionListWhereClause - YFS_Language_Description
   *
   * ' EXISTS (SELECT TABLE_KEY FROM YFS_LANGUAGE_DESCRIPTION WHERE (...) AND TABLE_NAME = 'YFS_ITEM' AND TABLE_KEY = YFS_ITEM.ITEM_KEY ) '
   *
   * @param oEnv
   *          : YFSContext Object
   * @param languageRootNode
   *          : The Input XML i.e. Item Element
   * @return
   */
  private PLTQueryBuilder getLanguageDescriptionListWhereClause(YFSContext oEnv,
      YFCElement languageRootNode) {
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv)
          + ":" + YFCLogUtil.toString(languageRootNode));
    }
    PLTQueryBuilder oWhere = new PLTQueryBuilder(false);
    PLTQueryBuilder sWhere = new PLTQueryBuilder(false);

    YFCElement languageNode = null;
    YFCNodeList languageNodeList =
        languageRootNode.getElementsByTagName("LanguageDescription");
    // Each LanguageDescription adds an EXISTS over YFS_LANGUAGE_DESCRIPTION rows of table YFS_ITEM
    // keyed by the item; several are joined with AND.
    if (languageNodeList != null) {
      for (int i = 0; i < languageNodeList.getLength(); i++) {
        languageNode = languageNodeList.item(i);
        sWhere =
            YFS_Language_DescriptionDBHome.getInstance().getWhereClausePS(languageNode);
        if (!equals(sWhere.getReadableWhereClause(), "")) {
          if (!equals(oWhere.getReadableWhereClause(), "")) {
            oWhere.appendAND();
          }
          oWhere.append(" EXISTS ");
          oWhere.append(" (SELECT TABLE_KEY FROM YFS_LANGUAGE_DESCRIPTION WHERE ");
          oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
          oWhere.append(" AND YFS_LANGUAGE_DESCRIPTION.TABLE_NAME = 'YFS_ITEM' ");
          oWhere.append(" AND YFS_LANGUAGE_DESCRIPTION.TABLE_KEY = YFS_ITEM.ITEM_KEY ) ");
        }
      }
    }
    return oWhere;
  } // end getLanguageDescriptionListWhereClause()

  /*
   * Where clause for Locale List element
   *
   * getLocaleListWhereClause - YFS_Item_Locale
   *
   * ' EXISTS (SELECT ITEM_KEY FROM YFS_ITEM_LOCALE WHERE (...) AND YFS_ITEM_LOCALE.ITEM_KEY=YFS_ITEM.ITEM_KEY ) '
   *
   * @param oEnv
   *          : YFSContext Object
   * @param localeList
   *          : The Input XML i.e. Item Element
   * @return
   */
  private PLTQueryBuilder getLocaleListWhereClause(YFSContext oEnv, YFCElement localeList) {
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv)
          + ":" + YFCLogUtil.toString(localeList));
    }
    PLTQueryBuilder oWhere = new PLTQueryBuilder(false);
    PLTQueryBuilder sWhere = new PLTQueryBuilder(false);

    YFCElement localeNode = null;
    YFCNodeList localeNodeList = localeList.getElementsByTagName("ItemLocale");
    // Each ItemLocale adds a correlated EXISTS on YFS_ITEM_LOCALE; several are joined with AND, so
    // an item must have every locale given.
    if (localeNodeList != null) {
      for (int i = 0; i < localeNodeList.getLength(); i++) {
        localeNode = localeNodeList.item(i);
        sWhere = YFS_Item_LocaleDBHome.getInstance().getWhereClausePS(localeNode);
        if (!equals(sWhere.getReadableWhereClause(), "")) {
          if (!equals(oWhere.getReadableWhereClause(), "")) {
            oWhere.appendAND();
          }
          oWhere.append(" EXISTS ");
          oWhere.append(" (SELECT ITEM_KEY FROM YFS_ITEM_LOCALE WHERE ");
          oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
          oWhere.append(" AND YFS_ITEM_LOCALE.ITEM_KEY=YFS_ITEM.ITEM_KEY ) ");
        }
      }
    }
    return oWhere;
  } // end getLocaleListWhereClause()

  /*
   * Where clause for Component Root element
   *
   * getComponentsWhereClause - YFS_Kit_Item
   *
   * ' EXISTS (SELECT ITEM_KEY FROM YFS_KIT_ITEM WHERE (...) AND YFS_KIT_ITEM.ITEM_KEY = YFS_ITEM.ITEM_KEY ) '
   * When the component element yields no kit item criteria, the component item is looked up
   * by item id, organization and unit of measure and matched on COMPONENT_ITEM_KEY.
   *
   * @param oEnv
   *          : YFSContext Object
   * @param componentRootNode
   *          : The Input XML i.e. Item Element
   * @param sOrganizationCode
   *          : Organization used when the component has no organization code
   * @return
   */
  private PLTQueryBuilder getComponentsWhereClause(YFSContext oEnv,
      YFCElement componentRootNode, String sOrganizationCode) {
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv)
          + ":" + YFCLogUtil.toString(componentRootNode));
    }
    PLTQueryBuilder oWhere = new PLTQueryBuilder(false);
    PLTQueryBuilder sWhere = new PLTQueryBuilder(false);

    YFCElement componentNode = null;
    YFCNodeList componentNodeList = componentRootNode.getElementsByTagName("Component");
    if (componentNodeList != null) {
      for (int i = 0; i < componentNodeList.getLength(); i++) {
        componentNode = componentNodeList.item(i);
        // A Component whose attributes map to kit item columns is matched with EXISTS on
        // YFS_KIT_ITEM directly.
        sWhere = YFS_Kit_ItemDBHome.getInstance().getWhereClausePS(componentNode);
        if (!equals(sWhere.getReadableWhereClause(), "")) {
          if (!equals(oWhere.getReadableWhereClause(), "")) {
            oWhere.append(" AND ");
          }
          oWhere.append(" EXISTS ");
          oWhere.append(" (SELECT ITEM_KEY FROM YFS_KIT_ITEM WHERE ");
          oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
          oWhere.append(" AND YFS_KIT_ITEM.ITEM_KEY = YFS_ITEM.ITEM_KEY ) ");
        } else {

          PLTQueryBuilder sWhereClause = new PLTQueryBuilder(false);
          // Otherwise the component item is looked up from ComponentItemID,
          // ComponentOrganizationCode or the list's organization, and ComponentUnitOfMeasure or a
          // single blank. Without ComponentItemID the builder stays empty and the component adds
          // nothing.
          if (!YFCUtils.isVoid(componentNode.getAttribute("ComponentItemID"))) {
            sWhereClause.appendWHERE().appendString("ITEM_ID", "=",
                componentNode.getAttribute("ComponentItemID")).appendAND();
            if (!YFCUtils.isVoid(componentNode.getAttribute("ComponentOrganizationCode"))) {
              sWhereClause.appendString("ORGANIZATION_CODE", "=",
                  componentNode.getAttribute("ComponentOrganizationCode"));
            }else{
              sWhereClause.appendString("ORGANIZATION_CODE", "=",
                  YFCEntityDBHome.fixDBString(sOrganizationCode));
            }
            sWhereClause.appendAND();
            if (!YFCUtils.isVoid(componentNode.getAttribute("ComponentUnitOfMeasure"))) {
              sWhereClause.appendString(
                  "UOM", "=", componentNode.getAttribute("ComponentUnitOfMeasure"));
            } else {
              sWhereClause.appendString("UOM", "=", " ");
            }
          }

          sWhere = sWhereClause;
          if (!YFCUtils.isVoid(sWhere.getReadableWhereClause())) {
            if (!equals(oWhere.getReadableWhereClause(), "")) {
              oWhere.append(" AND ");
            }
            oWhere.append(" EXISTS ");
            oWhere.append(" (SELECT ITEM_KEY FROM YFS_KIT_ITEM WHERE YFS_KIT_ITEM.COMPONENT_ITEM_KEY='");
            // A database read happens while the clause is built: the component item's key is
            // written literally into the subquery, and when no such item exists a single blank is
            // written in its place.
            YFS_Item oItem = YFS_ItemDBHome.getInstance().selectWithWhere(oEnv, sWhere);
            if(oItem!=null){
              oWhere.append(oItem.getItem_Key());
            }else{
              oWhere.append(" ");
            }
            oWhere.append("' AND YFS_KIT_ITEM.ITEM_KEY = YFS_ITEM.ITEM_KEY ) ");
          }
        }
      }
    }
    return oWhere;
  } // end getComponentsWhereClause()

  /*
   * Where clause for effective dates for Item search
   *
   * getEffectiveDateWhereClause - YFS_Item
   *
   * ' (EFFECTIVE_START_DATE <= now OR EFFECTIVE_START_DATE is null) AND (EFFECTIVE_END_DATE >= now OR EFFECTIVE_END_DATE is null) '
   *
   * @param oEnv
   *          : YFSContext Object
   * @param rootItemNode
   *          : The Input XML i.e. Item Element
   * @return
   */
  private PLTQueryBuilder getEffectiveDateWhereClause(YFSContext oEnv, YFCElement rootItemNode) {
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv)
          + ":" + YFCLogUtil.toString(rootItemNode));
    }
    PLTQueryBuilder oWhere = new PLTQueryBuilder(false);

    // Both bounds are inclusive and a null bound is open, each compared with the database date: an
    // item whose start date is today and that has no end date qualifies.
    oWhere.appendOpenParenthesis().appendYDate(
        "EFFECTIVE_START_DATE",
        "<=", oEnv.getDBDate().getYDate());
    oWhere.append(" OR EFFECTIVE_START_DATE is null");
    oWhere.appendCloseParenthesis();

    oWhere.appendAND().appendOpenParenthesis().appendYDate(
        "EFFECTIVE_END_DATE",
        ">=", (oEnv.getDBDate().getYDate()));
    oWhere.append(" OR EFFECTIVE_END_DATE is null");
    oWhere.appendCloseParenthesis();

    return oWhere;
  } // end getEffectiveDateWhereClause()

  /*
   * createItem
   *
   * Creates an item by handing the input to manageItem with the Create action.
   *
   * @param oEnv
   *          : YFSContext object
   * @param inXMLDoc
   *          : Input document
   * @return
   */
  public void createItem(YFSContext oEnv, YFCDocument inXMLDoc) {
    cat.beginTimer("createItem");
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv)
          + ":" + YFCLogUtil.toString(inXMLDoc));
    }
    try {
      // Each Item element may still carry its own Action, which overrides Create in manageItem.
      manageItem(oEnv, inXMLDoc, "Create");
    } finally {
      cat.endTimer("createItem");
    }
  }// end createItem()

  /*
   * processWIPCostFactorPurpose
   *
   * Process WIP Cost Factor Purpose
   *
   * @oEnv : Yantra Context Object
   * @param oItem
   *          : Current Item
   * @param itemNode
   *          : Input to API
   * @return
   */
  private void processWIPCostFactorPurpose(YFSContext oEnv, YFS_Item oItem, YFCElement itemNode) {
    // Delete the Cost Factor Purpose
    boolean bShouldDelete = false;
    String sPostingClassification = " ";
    // Changed values are replaced by their old ones so the delete below finds the row stored under
    // the previous key: a posting classification changed from A to B deletes the row keyed by A.
    if (oItem.hasAttributeChanged("", "PostingClassification")){
      bShouldDelete = true;
      sPostingClassification = (String) oItem.getOldValue("PostingClassification");
    } else {
      sPostingClassification = oItem.getPosting_Classification();
    }

    String sPrimarySupplier = " ";
    if (oItem.hasAttributeChanged("", "PrimarySupplier")) {
      bShouldDelete = true;
      sPrimarySupplier = (String) oItem.getOldValue("PrimarySupplier");
    } else {
      sPrimarySupplier = oItem.getPrimary_Supplier();
    }

    String sKitCode = " ";
    // A kit code change triggers the delete only when the old kit code was PK, because this method
    // only writes such rows for PK items.
    if (oItem.hasAttributeChanged("", "KitCode")) {
      sKitCode = (String) oItem.getOldValue("KitCode");
      if (YFCCommon.equals(sKitCode, "PK")) {
        bShouldDelete = true;
      }
    } else {
      sKitCode = oItem.getKit_Code();
    }

    YFS_Organization oCatalogOrg =
        YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv, oItem.getOrganization_Code());
    // Delete the Cost Fator Purpose if Posting Clssification, Primary Supplier
    // or Kit Code has Changed.
    if (bShouldDelete) {
      deleteCostFactorPurpose(oEnv, oItem, sPostingClassification, sPrimarySupplier,
          oCatalogOrg.getPrimary_Enterprise_Key());
    }

    // The current row is written only for PK items whose input has a WIPCostFactorPurpose child;
    // an item that moved away from PK loses its row and gets no new one.
    if (YFCCommon.equals(oItem.getKit_Code(), "PK")
        && itemNode.getChildElement("WIPCostFactorPurpose") != null) {
      updateCostFactorPurpose(oEnv, oItem, itemNode, oCatalogOrg.getPrimary_Enterprise_Key());
    }

  }// end processWIPCostFactorPurpose()

  /*
   * DeleteCostFactorPurpose
   *
   * @oEnv : YanConext Object
   * @param oItem
   *          : Current Item
   * @param sPostingClassification
   *          : Current Posting Classification
   * @param sPrimarySupplier
   *          : Current primary Supplier
   * @param sEnterpriseCode
   *          : Enterprise code
   * @return void
   */
  private void deleteCostFactorPurpose(YFSContext oEnv, YFS_Item oItem,
      String sPostingClassification, String sPrimarySupplier, String sEnterpriseCode) {
    YFS_Cost_Factor_Purpose oPurpose = null;
    PLTQueryBuilder pltQryBuilder = null;

    // sEnterpriseCode holds a primary enterprise key. That organization is loaded and its own primary
    // enterprise key becomes ENTERPRISE_CODE.
    YFS_Organization oEnterpriseOrg =
        YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv, sEnterpriseCode);

    // Now check the database. If a matching record is present then delete it.
    pltQryBuilder = new PLTQueryBuilder();
    pltQryBuilder.appendWHERE().appendString("ENTERPRISE_CODE",
        "=", oEnterpriseOrg.getPrimary_Enterprise_Key());
    if (!YFCCommon.isVoid(sPrimarySupplier)) {
      pltQryBuilder.appendAND().appendString("SUPPLIER_ORGANIZATION_CODE",
          "=", sPrimarySupplier);
    }

    // item associated with Cost Factor Purpose
    pltQryBuilder.appendAND().appendString("ITEM_ID",
        "=", oItem.getItem_Id());

    if (!YFCCommon.isVoid(sPostingClassification)) {
      pltQryBuilder.appendAND().appendString("POSTING_CLASSIFICATION",
          "=", sPostingClassification);
    }

    // WIP cost Factor Purpose
    pltQryBuilder.appendAND().appendString("COST_FACTOR_PURPOSE",
        "=", "WIP");

    // Only the first matching row is deleted; a void supplier or posting classification leaves
    // that column out of the match.
    oPurpose = YFS_Cost_Factor_PurposeDBHome.getInstance().selectWithWhere(oEnv, pltQryBuilder);
    if (oPurpose != null) {
      oPurpose.delete();
    }

  }// end deleteCostFactorPurpose()


    /**
     *
     * Updates Cost Factor Purpose of this item, if needed.
     *
     */

    private void updateCostFactorPurpose(YFSContext oEnv, YFS_Item oItem, YFCElement itemNode, String sEnterpriseCode) {
        // Check if CostFactorPurpose exists. If yes, update or delete it;
        // otherwise insert it when a group key is given.

        YFCElement e = itemNode.getChildElement("WIPCostFactorPurpose");
        if (e != null) {
            // As in deleteCostFactorPurpose, the given key is itself loaded as an organization and
            // that organization's primary enterprise key becomes ENTERPRISE_CODE.
            YFS_Organization oEnterpriseOrg = YFS_OrganizationDBHome.getInstance()
                    .selectWithPK(oEnv, sEnterpriseCode);

            PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
            pltQryBuilder.appendWHERE().appendString("ENTERPRISE_CODE", "=",
                    oEnterpriseOrg.getPrimary_Enterprise_Key());

            if (!YFCCommon.isVoid(oItem.getPrimary_Supplier())) {
                pltQryBuilder.appendAND().appendString(
                        "SUPPLIER_ORGANIZATION_CODE", "=",
                        oItem.getPrimary_Supplier());
            }

            pltQryBuilder.appendAND().appendString("ITEM_ID", "=",
                    oItem.getItem_Id());

            if (!YFCCommon.isVoid(oItem.getPosting_Classification())) {
                pltQryBuilder.appendAND().appendString(
                        "POSTING_CLASSIFICATION", "=",
                        oItem.getPosting_Classification());
            }

            pltQryBuilder.appendAND().appendString("COST_FACTOR_PURPOSE", "=",
                    "WIP");

            YFS_Cost_Factor_Purpose oPurpose = YFS_Cost_Factor_PurposeDBHome
                    .getInstance().selectWithWhere(oEnv, pltQryBuilder);

            // Outcome by case: no row and a group key inserts one; a row and a group key updates
            // its key; a row and an empty key deletes it; no row and no key does nothing.
            String sCFGKey = e.getAttribute("CostFactorGroupKey");

            if (oPurpose == null) {
                if (!YFCCommon.isVoid(sCFGKey)) {
                    oPurpose = YFS_Cost_Factor_Purpose.newInstance(oEnv);
                    oPurpose.setEnterprise_Code(oEnterpriseOrg
                            .getPrimary_Enterprise_Key());
                    oPurpose.setSupplier_Organization_Code(oItem
                            .getPrimary_Supplier());
                    oPurpose.setItem_Id(oItem.getItem_Id());

                    oPurpose.setPosting_Classification(oItem
                            .getPosting_Classification());
                    oPurpose.setCost_Factor_Purpose("WIP");
                    oPurpose.setCost_Factor_Group_Key(sCFGKey);
                    oPurpose.insert();

                }
            } else {
                if (!YFCCommon.isVoid(sCFGKey)) {
                    oPurpose.setCost_Factor_Group_Key(sCFGKey);
                    oPurpose.update();
                } else {
                    oPurpose.delete();
                }
            }
        }

    }

    /**
     *
     * Calculates the unit cost for a regular item i.e., not a physical kit item.
     *
     * Finds the unit price from the supplier.
     *
     * Adds this to the landed cost factors.
     *
     * Adds this to the standard cost factors.
     *
     */

    private double getRegularItemUnitCost(YFSContext oEnv, YFS_Item oItem) {
        // Returns 0 when the primary supplier is not an organization; no price or cost factors are
        // applied then.
        double dComputedUnitCost = 0.0d;
        PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
        pltQryBuilder.appendWHERE().appendString("ORGANIZATION_CODE", "=",
                oItem.getPrimary_Supplier());

        YFS_Organization oSupplier = YFS_OrganizationDBHome.getInstance()
                .selectWithWhere(oEnv, pltQryBuilder);
        if (oSupplier != null) {

            double dUnitPrice = 0.0d;
            String sEnterpriseCode = oSupplier.getPrimary_Enterprise_Key();
            YFCDataBuf oBuf = new YFCDataBuf();
            // The pricing engine rule is read for enterprise DEFAULT, not for the supplier's
            // enterprise.
            oBuf.append("EnterpriseCode", "DEFAULT");

            String sPricingRule = YSCRuleCacheManager.getInstance()
                    .getRuleValue(oEnv, oBuf, "",
                            "USE_DEPRECATED_PRICING_ENGINE");
            // A price is determined only when the rule is N or the supplier has a default price
            // program; otherwise the unit price stays 0 and the cost factors below are applied to
            // 0.
            if ((YFCCommon.equals(sPricingRule, "N"))
                    || (!YFCCommon.isVoid(oSupplier
                    .getDefault_Price_Program_Key()))) {
                String sPriceProgramKey = oSupplier.getDefault_Price_Program_Key();

                // Get the currency for this supplier from locale table
                pltQryBuilder = new PLTQueryBuilder();
                pltQryBuilder.appendWHERE().appendString("LOCALECODE", "=",
                        oSupplier.getLocale_Code());
                YFS_Locale oLocale = YFS_LocaleDBHome.getInstance()
                        .selectWithWhere(oEnv, pltQryBuilder);
                String sCurrency = oLocale.getCurrency();

                // The price is determined for quantity 1 at the current database date, in the
                // currency of the supplier's locale, with no person info.
                YFCDate dtToday = oEnv.getDBDate().getYDate();
                YFS_Person_Info oPersonInfo = null;

                dUnitPrice = OMPFactory.getInstance()
                        .getPricingManager(oEnv, sPricingRule)
                        .determinePriceForItem(oEnv,
                                sEnterpriseCode, sPriceProgramKey,
                                sCurrency, dtToday,
                                oItem.getItem_Group_Code(),
                                oItem.getItem_Id(), oItem.getUom(),
                                oItem.getDefault_Product_Class(),
                                1.0d,
                                oPersonInfo,
                                null);
            }

            cat.debug("UnitPrice [" + dUnitPrice + "]");

            String sSupplier = oItem.getPrimary_Supplier();
            // Landed factors are applied to the bare price and standard factors to price plus
            // landed cost. Example: price 10.0, landed factors returning 2.0 and standard factors
            // on 12.0 returning 1.5 give a unit cost of 13.5.
            double dComputedLandedCost = INVFactory.getInstance().getCostManager().
                    applyCostFactorsOnPrice(oEnv, oItem,
                            sEnterpriseCode, dUnitPrice, "LANDED",
                            sSupplier, 1.0);

            cat.debug("Landed CFG [" + dComputedLandedCost);

            // Add landed cost to unit price
            dComputedUnitCost = dUnitPrice + dComputedLandedCost;
            cat.debug("ComputedUnitCost after adding Landed CFG["
                    + dComputedUnitCost);
            // Calculate standard cost
            double dComputedStandardCost =
                    INVFactory.getInstance()
                    .getCostManager()
                    .applyCostFactorsOnPrice(oEnv, oItem,
                            sEnterpriseCode,
                            dComputedUnitCost, "STANDARD", sSupplier,
                            1.0);

            cat.debug("Standard CFG [" + dComputedStandardCost);
            // Add it to unit cost
            dComputedUnitCost += dComputedStandardCost;
            cat.debug("Computed UnitCost after adding Standard CFG["
                    + dComputedUnitCost);
        }

        return dComputedUnitCost;
    }

    /**
     *
     * Calculates the unit cost for a physical kit item.
     *
     */

    private double getPhysicalKitItemUnitCost(YFSContext oEnv, YFS_Item oItem) {
        // Gather the computed unit cost from the components.
        double dComputedUnitCost = 0.0d;
        // Component items are read in the enterprise given by the catalog organization's primary
        // enterprise key.
        YFS_Organization oCatalogOrg = YFS_OrganizationDBHome.getInstance()
                .selectWithPK(oEnv, oItem.getOrganization_Code());
        String sEnterpriseCode = oCatalogOrg.getPrimary_Enterprise_Key();

        // The component cost is read from the component item itself

        Collection col = oItem.getKit_ItemList();
        Iterator i = col.iterator();
        while (i.hasNext()) {
            YFS_Kit_Item oKitItem = (YFS_Kit_Item) i.next();
            YFS_Item oComponentItem =
                    YCMFactory.getInstance().getItemFactory().getItemDetails(
                            oEnv, sEnterpriseCode, oKitItem.getItemID(), null,
                            oKitItem.getUom());
            if (oComponentItem != null) {
                cat.debug("Component Computed Unit Cost ["
                        + oComponentItem.getComputed_Unit_Cost());
                cat.debug("Kit Quantity [" + oKitItem.getKit_Quantity());
                cat.debug("Component Computed Unit Cost to be added["
                        + (oComponentItem.getComputed_Unit_Cost()
                        * oKitItem.getKit_Quantity()));
                // Example: components costing 4.0 with kit quantity 2 and 1.5 with quantity 3 sum
                // to 12.5. A component that cannot be read is skipped, and each component's stored
                // computed unit cost is used rather than recomputed.
                dComputedUnitCost += oComponentItem.getComputed_Unit_Cost()
                        * oKitItem.getKit_Quantity();
            }
        }

        cat.debug("Final Parent Computed Unit Cost [" + dComputedUnitCost);

        // Gather the WIP cost factor and add it to unit cost
        PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
        pltQryBuilder.appendWHERE().appendString("ORGANIZATION_CODE", "=",
                oItem.getPrimary_Supplier());

        YFS_Organization oSupplier = YFS_OrganizationDBHome.getInstance()
                .selectWithWhere(oEnv, pltQryBuilder);
        if (oSupplier != null) {

            double dUnitPrice = 0.0d;

            String sSupplier = oItem.getPrimary_Supplier();
            cat.debug("Applying Cost Factors ");

            // WIP cost factors are applied once to the summed component cost and added on top,
            // only when the primary supplier is an organization.
            double dComputedCost = INVFactory.getInstance().getCostManager()
                    .applyCostFactorsOnPrice(oEnv, oItem, sEnterpriseCode,
                            dComputedUnitCost, "WIP",
                            sSupplier, 1.0);

            cat.debug("Computed Cost Factors [" + dComputedCost);

            // Add WIP cost to unit cost
            dComputedUnitCost += dComputedCost;

            cat.debug("Computed Unit Cost After Applying Cost Factors["
                    + dComputedUnitCost);
        }

        cat.debug("Returning Parent Computed Unit Cost [" + dComputedUnitCost);

        return dComputedUnitCost;
    }

    /**
     *
     * Computes unit cost for item.
     *
     */

    private void computeUnitCost(YFSContext oEnv, YFS_Item oItem) {

        double dComputedUnitCost = 0.0d;

        // Kit code PK selects the component sum; every other kit code, void included, uses the
        // supplier price path. The result only goes onto the object and is stored when the caller
        // saves the item.
        if (YFCCommon.equals(oItem.getKit_Code(), "PK")) {
            // This is physical kit item. Get the unit costs of
            // the components and multiply them with their respective
            // quantities. Then add them up.

            cat.debug("Calculating Unit Cost of Physical Kit Item");

            dComputedUnitCost = getPhysicalKitItemUnitCost(oEnv, oItem);
        } else {
            // This is regular item. Needs unit price, Landed Factors and
            // Standard Factors.

            cat.debug("Calculating Unit Cost of Regular Item");

            dComputedUnitCost = getRegularItemUnitCost(oEnv, oItem);
        }

        // Set computed unit cost into the item
        oItem.setComputed_Unit_Cost(dComputedUnitCost);

    }

    /**
     * Checks the child lists of an Item element before a new item is read from it, throwing
     * YCM0002 for missing required values. Only the first ItemAliasList, ItemExclusionList and
     * ItemServiceSkillList found anywhere under the item are checked here; the other child checks
     * are delegated at the end.
     */
    private void validateChildNodes(YFSContext oEnv, YFCElement itemNode) {
        if (cat.isVerboseEnabled()) {
            cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" +
                    YFCLogUtil.toString(itemNode));
        }

        YFCNodeList ItemAliasListNodeList = itemNode.getElementsByTagName("ItemAliasList");
        if (ItemAliasListNodeList.getLength() > 0) {
            YFCElement itemAliasListNode = ItemAliasListNodeList.item(0);
            YFCNodeList itemAliasNodeList = itemAliasListNode.getElementsByTagName("ItemAlias");
            for (int i = 0; i < itemAliasNodeList.getLength(); i++) {
                YFCElement itemAliasNode = itemAliasNodeList.item(i);
                // Alias rules: name and value both empty fails with both names listed, only the
                // name empty fails, and only the value empty drops the alias from the input so it
                // is never stored.
                if (isVoid(itemAliasNode.getAttribute("AliasName"))
                        && isVoid(itemAliasNode.getAttribute("AliasValue"))) {
                    // Error No text for both fields
                    YFCException ex = new YFCException("YCM0002");
                    String sMissingParams = YFSSystem.getString(oEnv.getYFCLocale(),
                            "YCM_ALIAS_NAME")
                            + ", "
                            + YFSSystem.getString(oEnv.getYFCLocale(),
                            "YCM_ALIAS_VALUE");
                    ex.setAttribute("ErrorInfo", sMissingParams);
                    throw ex;
                } else if (isVoid(itemAliasNode.getAttribute("AliasName"))
                        && !isVoid(itemAliasNode.getAttribute("AliasValue"))) {
                    // Error No Alias Name
                    YFCException ex = new YFCException("YCM0002");
                    String sMissingParams = YFSSystem.getString(oEnv.getYFCLocale(),
                            "YCM_ALIAS_NAME");
                    ex.setAttribute("ErrorInfo", sMissingParams);
                    throw ex;
                } else if (!isVoid(itemAliasNode.getAttribute("AliasName"))
                        && isVoid(itemAliasNode.getAttribute("AliasValue"))) {
                    // No alias value: remove the row
                    itemAliasListNode.removeChild(itemAliasNode);
                }// end if
            }// end for
        }// end if

        YFCNodeList itemExclListNodeList =
                itemNode.getElementsByTagName("ItemExclusionList");
        // Every ItemExclusion needs an ExclusionCode; the code is not looked up, only required.
        if (itemExclListNodeList.getLength() > 0) {
            YFCElement itemExclListNode =
                    itemExclListNodeList.item(0);
            YFCNodeList itemExclNodeList =
                    itemExclListNode.getElementsByTagName("ItemExclusion");
            for (int i = 0; i < itemExclNodeList.getLength(); i++) {
                YFCElement itemExclNode =
                        itemExclNodeList.item(i);
                if (isVoid(itemExclNode.getAttribute("ExclusionCode"))) {
                    // Error No exclusion code
                    YFCException ex = new YFCException("YCM0002");
                    String sMissingParams =
                            YFSSystem.getString(oEnv.getYFCLocale(),
                                    "YCM_EXCLUSION_CODE");
                    ex.setAttribute("ErrorInfo", sMissingParams);
                    throw ex;
                }// end if
            }// end for
        }// end if

        YFCNodeList itemSkillListNodeList =
                itemNode.getElementsByTagName("ItemServiceSkillList");
        // Every ItemServiceSkill needs a ServiceSkillId here; whether the skill exists is checked
        // later in validateItemSkills.
        if (itemSkillListNodeList.getLength() > 0) {
            YFCElement itemSkillListNode =
                    itemSkillListNodeList.item(0);
            YFCNodeList itemSkillNodeList =
                    itemSkillListNode.getElementsByTagName("ItemServiceSkill");
            for (int i = 0; i < itemSkillNodeList.getLength(); i++) {
                YFCElement itemSkillNode =
                        itemSkillNodeList.item(i);
                if (isVoid(itemSkillNode.getAttribute("ServiceSkillId"))) {
                    // Error No itemSkill code
                    YFCException ex = new YFCException("YCM0002");
                    ex.setAttribute("ErrorInfo", "ServiceSkillId");
                    throw ex;
                }// end if
            }// end for
        }// end if

        // Instruction checks run with isNewRecord true, so type, sequence and item organization
        // are required.
        validateAlternateUOM(oEnv, itemNode);
        validateItemInstructionList(oEnv, itemNode, null, true);
        validateItemOption(oEnv, itemNode);
        validateItemServiceAssoc(oEnv, itemNode);
        validateTagControlFlag(oEnv, itemNode);
        validateServiceActivityList(oEnv, itemNode);
    } // ~end validate child nodes


    /**
     * Validates each ItemInstruction under the item's ItemInstructionList. New items must give
     * InstructionType, SeqNo, an item OrganizationCode, and an InstructionCode or InstructionText;
     * existing items skip those checks and use the stored organization. Any InstructionCode given
     * must exist for that organization, else YCM81_001.
     */
    private void validateItemInstructionList(YFSContext oEnv,
                                                YFCElement itemNode,
                                                YFS_Item oItem,
                                                boolean isNewRecord) {
        String sOrgCode = null;
        YFCElement instItemList =
                itemNode.getChildElement("ItemInstructionList");
        if (instItemList != null) {
            YFCNodeList instList =
                    instItemList.getElementsByTagName("ItemInstruction");
            for (int i = 0; i < instList.getLength(); i++) {
                YFCElement inst = instList.item(i);
                if (isNewRecord) {
                    sOrgCode = itemNode.getAttribute("OrganizationCode");
                    if ((isVoid(inst.getAttribute("InstructionType"))) ||
                            (isVoid(inst.getAttribute("SeqNo"))) ||
                            (isVoid(sOrgCode))
                            ) {
                        /* Value null for either (1) InstructionType
                               or (2)SeqNo or (3) OrganizationCode */
                        YFCException ex = new YFCException("YCM0002");
                        ex.setAttribute("InstructionType",
                                        inst.getAttribute("InstructionType"));
                        ex.setAttribute("SeqNo",
                                        inst.getAttribute("SeqNo"));
                        ex.setAttribute("ItemID",
                                        itemNode.getAttribute("ItemID"));
                        ex.setAttribute("OrganizationCode",
                                        itemNode.getAttribute("OrganizationCode"));
                        ex.setAttribute("UnitOfMeasure",
                                        itemNode.getAttribute("UnitOfMeasure"));
                        throw ex;
                    }
                    if (isVoid(inst.getAttribute("InstructionCode")) &&
                            isVoid(inst.getAttribute("InstructionText"))) {
                        /* Value is null for both InstructionCode
                              and InstructionText */
                        YFCException ex = new YFCException("YCM0002");
                        ex.setAttribute("InstructionCode",
                                        inst.getAttribute("InstructionCode"));
                        ex.setAttribute("InstructionText",
                                        inst.getAttribute("InstructionText"));
                        ex.setAttribute("ItemID",
                                        itemNode.getAttribute("ItemID"));
                        ex.setAttribute("OrganizationCode",
                                        itemNode.getAttribute("OrganizationCode"));
                        ex.setAttribute("UnitOfMeasure",
                                        itemNode.getAttribute("UnitOfMeasure"));
                        throw ex;
                    }
                } else {
                    sOrgCode = oItem.getOrganization_Code();
                }
                if (!isVoid(inst.getAttribute("InstructionCode"))) {
                    String sInstructionCode = inst.getAttribute("InstructionCode");
                    PLTQueryBuilder qry = new PLTQueryBuilder();
                    qry.appendString("INSTRUCTION_CODE", "=",
                                     sInstructionCode);
                    qry.appendAND().appendString("ORGANIZATION_CODE", "=",
                                                 sOrgCode);
                    YFS_Item_Instruction_Code oCode =
                            YFS_Item_Instruction_CodeDBHome.getInstance().selectWithWhere(oEnv,
                                                                                          qry);
                    if (YFCCommon.isVoid(oCode)) {
                        //Item Instruction Code does not exist for Organization
                        YFCException ex = new YFCException("YCM81_001");
                        ex.setAttribute("InstructionCode",
                                        inst.getAttribute("InstructionCode"));
                        ex.setAttribute("InstructionText",
                                        inst.getAttribute("InstructionText"));
                        ex.setAttribute("ItemID",
                                        itemNode.getAttribute("ItemID"));
                        ex.setAttribute("OrganizationCode",
                                        itemNode.getAttribute("OrganizationCode"));
                        ex.setAttribute("UnitOfMeasure",
                                        itemNode.getAttribute("UnitOfMeasure"));
                        throw ex;
                    }
                }
            }
        }
    }

    /**
     * Each ServiceActivity needs ActivityCode and ActivitySeqNo, and its code must exist in
     * YFS_ACTIVITY, else YCM0064; the lookup is by code alone, with no organization filter.
     * Instructions under the activity are checked next.
     */
    private void validateServiceActivityList(YFSContext oEnv,
                                                YFCElement itemNode) {
        YFCElement eServiceActivities =
            itemNode.getChildElement("ServiceActivities");
        if (eServiceActivities != null) {
            YFCNodeList activityList =
                eServiceActivities.getElementsByTagName("ServiceActivity");
            for (int i = 0; i < activityList.getLength(); i++) {
                YFCElement eServiceActivity =
                    activityList.item(i);

                if ((isVoid(eServiceActivity.getAttribute("ActivityCode"))) ||
                    (isVoid(eServiceActivity.getAttribute("ActivitySeqNo")))) {
                    /* Value null for either (1) ActivityCode
                        or (2) ActivitySeqNo */
                    YFCException ex = new YFCException("YCM0002");
                    ex.setAttribute("ActivityCode",
                                    eServiceActivity.getAttribute("ActivityCode"));
                    ex.setAttribute("SeqNo",
                                    eServiceActivity.getAttribute("ActivitySeqNo"));
                    ex.setAttribute("ItemID",
                                    itemNode.getAttribute("ItemID"));
                    ex.setAttribute("OrganizationCode",
                                    itemNode.getAttribute("OrganizationCode"));
                    ex.setAttribute("UnitOfMeasure",
                                    itemNode.getAttribute("UnitOfMeasure"));
                    throw ex;
                }

                PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
                pltQryBuilder.appendWHERE().appendString("ACTIVITY_CODE",
                                                         "=",
                                                         eServiceActivity.getAttribute("ActivityCode"));

                YFS_Activity oActivity =
                    YFS_ActivityDBHome.getInstance().selectWithWhere(oEnv,
                                                                     pltQryBuilder);
                if (oActivity == null) {
                    YFCException ex = new YFCException("YCM0064");
                    ex.setAttribute("ActivityCode",
                                    eServiceActivity.getAttribute("ActivityCode"));
                    ex.setAttribute("ItemID",
                                    itemNode.getAttribute("ItemID"));
                    ex.setAttribute("OrganizationCode",
                                    itemNode.getAttribute("OrganizationCode"));
                    ex.setAttribute("UnitOfMeasure",
                                    itemNode.getAttribute("UnitOfMeasure"));
                    throw ex;
                }
                YFCElement eServiceInstructionsElement =
                    eServiceActivity.getChildElement("ServiceActivityInstructions");
                if (eServiceInstructionsElement != null) {
                    validateServiceActivityInstructions(oEnv,
                                                        eServiceInstructionsElement,
                                                        eServiceActivity);
                }
            }
        }
    }

    /**
     * Every ServiceActivityInstruction needs a SequenceNo and either an InstructionURL or an
     * InstructionText, else YCM0002.
     */
    private void
            validateServiceActivityInstructions(YFSContext oEnv,
                                                YFCElement eServiceInstructionsElement,
                                                YFCElement eServiceActivity) {
        YFCNodeList instrList =
            eServiceInstructionsElement.getElementsByTagName("ServiceActivityInstruction");
        for (int i = 0; i < instrList.getLength(); i++) {
            YFCElement inst = instrList.item(i);

            if (YFCCommon.isVoid(inst.getAttribute("SequenceNo"))) {
                YFCException ex = new YFCException("YCM0002");
                ex.setAttribute("SequenceNo",
                                inst.getAttribute("SequenceNo"));
                ex.setAttribute("InstructionText",
                                eServiceActivity.getAttribute("InstructionText"));
                ex.setAttribute("InstructionURL",
                                eServiceActivity.getAttribute("InstructionURL"));
                throw ex;
            }
            if (isVoid(inst.getAttribute("InstructionURL")) &&
                isVoid(inst.getAttribute("InstructionText"))) {
                /* Value is null for both InstructionURL
                          and InstructionText */
                YFCException ex = new YFCException("YCM0002");
                ex.setAttribute("InstructionText",
                                inst.getAttribute("InstructionText"));
                ex.setAttribute("InstructionURL",
                                eServiceActivity.getAttribute("InstructionURL"));
                throw ex;
            }
        }
    }


	/**
	 * Each ItemOption needs OptionItemId and OptionUOM, and that item must already exist in the
	 * organization of the item being created, else YCM0033.
	 */
	private void validateItemOption(YFSContext ctx, YFCElement itemNode) {
		YFCElement itemOptionList = itemNode.getChildElement("ItemOptionList");
		if (itemOptionList != null) {
			YFCNodeList optList = itemOptionList.getElementsByTagName("ItemOption");
			for (int i = 0; i < optList.getLength(); i++) {
				YFCElement optElem = optList.item(i);
				String optItemId = optElem.getAttribute("OptionItemId");
				String optUOM = optElem.getAttribute("OptionUOM");
				if (isVoid(optItemId) || isVoid(optUOM)) {
					YFCException ex = new YFCException("YCM0002");
					ex.setAttribute("OptionItemId", optItemId);
					ex.setAttribute("OptionUOM", optUOM);
					ex.setAttribute("ItemID", itemNode.getAttribute("ItemID"));
					ex.setAttribute("OrganizationCode", itemNode.getAttribute("OrganizationCode"));
					ex.setAttribute("UnitOfMeasure", itemNode.getAttribute("UnitOfMeasure"));
					throw ex;
				}
				String orgCode = itemNode.getAttribute("OrganizationCode");
				PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
				pltQryBuilder.appendWHERE().appendString("ITEM_ID", "=", optItemId);
				pltQryBuilder.appendAND().appendString("UOM", "=", optUOM);
				pltQryBuilder.appendAND().appendString("ORGANIZATION_CODE", "=", orgCode);
				YFS_Item oItem = YFS_ItemDBHome.getInstance().selectWithWhere(ctx, pltQryBuilder);
				if (oItem == null) {
					YFCException ex = new YFCException("YCM0033");
					ex.setAttribute("ItemID", optItemId);
					ex.setAttribute("UnitOfMeasure", optUOM);
					ex.setAttribute("OrganizationCode", itemNode.getAttribute("OrganizationCode"));
					throw ex;
				}
			}
		}
	}

	/**
	 * Each association needs ServiceItemId and ServiceItemGroupCode; ServiceUOM may be empty and
	 * goes through YFCEntityDBHome.fixDBString before the lookup. The service item must exist in
	 * the item's organization, else YCM0033.
	 */
	private void validateItemServiceAssoc(YFSContext ctx, YFCElement itemNode) {
		YFCElement itemServiceList = itemNode.getChildElement("ItemServiceAssocList");
		if (itemServiceList != null) {
			YFCNodeList svcList = itemServiceList.getElementsByTagName("ItemServiceAssoc");
			for (int i = 0; i < svcList.getLength(); i++) {
				YFCElement svcElem = svcList.item(i);
				String svcItemId = svcElem.getAttribute("ServiceItemId");
				String svcUOM = svcElem.getAttribute("ServiceUOM");
				String svcItemGroupCode = svcElem.getAttribute("ServiceItemGroupCode");
				if (isVoid(svcItemId) || isVoid(svcItemGroupCode)) {
					YFCException ex = new YFCException("YCM0002");
					ex.setAttribute("ServiceItemId", svcItemId);
					ex.setAttribute("ServiceUOM", svcUOM);
					ex.setAttribute("ItemID", itemNode.getAttribute("ItemID"));
					ex.setAttribute("OrganizationCode", itemNode.getAttribute("OrganizationCode"));
					ex.setAttribute("UnitOfMeasure", itemNode.getAttribute("UnitOfMeasure"));
					ex.setAttribute("ServiceItemGroupCode", svcItemGroupCode);
					throw ex;
				}
				String orgCode = itemNode.getAttribute("OrganizationCode");
				PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
				pltQryBuilder.appendWHERE().appendString("ITEM_ID", "=", svcItemId);
				pltQryBuilder.appendAND().appendString("UOM", "=", YFCEntityDBHome.fixDBString(svcUOM));
				pltQryBuilder.appendAND().appendString("ORGANIZATION_CODE", "=", orgCode);

				YFS_Item oItem = YFS_ItemDBHome.getInstance().selectWithWhere(ctx, pltQryBuilder);
				if (oItem == null) {
					YFCException ex = new YFCException("YCM0033");
					ex.setAttribute("ItemID", svcItemId);
					ex.setAttribute("UnitOfMeasure", svcUOM);
					ex.setAttribute("OrganizationCode", itemNode.getAttribute("OrganizationCode"));
					throw ex;
				}
				// The first ItemServiceAssocSkillList of the current association is checked, and
				// any skill without a ServiceSkillId fails with YCM0002.
				YFCNodeList itemServiceAssocSkillListNodeList = svcElem
						.getElementsByTagName("ItemServiceAssocSkillList");

				if (itemServiceAssocSkillListNodeList.getLength() > 0) {
					YFCElement itemServiceAssocSkillListNode = itemServiceAssocSkillListNodeList.item(0);

					YFCNodeList itemServiceAssocSkillNodeList = itemServiceAssocSkillListNode
							.getElementsByTagName("ItemServiceAssocSkill");
					for (int i1 = 0; i1 < itemServiceAssocSkillNodeList.getLength(); i1++) {
						YFCElement itemServiceAssocSkillNode = itemServiceAssocSkillNodeList.item(i1);
						if (isVoid(itemServiceAssocSkillNode.getAttribute("ServiceSkillId"))) {
							YFCException ex = new YFCException("YCM0002");
							ex.setAttribute("ErrorInfo", "ServiceSkillId");

							throw ex;

						}
					}
				}
			}
		}
	}

	/**
	 * Every AlternateUOM needs both UnitOfMeasure and Quantity; the Quantity value itself is not
	 * checked here.
	 */
	private void validateAlternateUOM(YFSContext oEnv, YFCElement itemNode) {
		YFCElement altUOMListNode = itemNode.getChildElement("AlternateUOMList");

		if (altUOMListNode != null) {
			YFCNodeList altUOMList = altUOMListNode.getElementsByTagName("AlternateUOM");
			for (int i = 0; i < altUOMList.getLength(); i++) {
				YFCElement altUOM = altUOMList.item(i);
				if (isVoid(altUOM.getAttribute("UnitOfMeasure")) || isVoid(altUOM.getAttribute("Quantity"))) {
					YFCException ex = new YFCException("YCM0002");
					ex.setAttribute("Quantity", altUOM.getAttribute("Quantity"));
					ex.setAttribute("ItemID", itemNode.getAttribute("ItemID"));
					ex.setAttribute("OrganizationCode", itemNode.getAttribute("OrganizationCode"));
					ex.setAttribute("UnitOfMeasure", itemNode.getAttribute("UnitOfMeasure"));
					throw ex;
				}
			}
		}
	}

	/**
	 * Fills defaults on a validated new item, stores it with its child records through
	 * updateRecursive, and propagates to model item children. Any exception, a YFCException
	 * included, is rethrown as YCM0003 carrying item ID, UOM and organization.
	 */
	private void processCreateItem(YFSContext oEnv, YFS_Item oItem) {
		cat.beginTimer("processCreateItem");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(oItem));
		}
		try {

			if (YFCCommon.isVoid(oItem.getItem_Group_Code())) {
				// Group PROD is defaulted first, so the DS and PROD checks below see it.
				oItem.setItem_Group_Code("PROD");
			}

			// Setting default values if not specified.
			if (isVoid(oItem.getStatus())) {
				oItem.setStatus("2000");
			}

			if (isVoid(oItem.getTag_Control_Flag())) {
				oItem.setTag_Control_Flag("N");
			}
			if (isVoid(oItem.getTime_Sensitive())) {
				oItem.setTime_Sensitive("N");
			}

			if (isVoid(oItem.getTaxable_Flag())) {
				oItem.setTaxable_Flag("N");
			}

			if (isVoid(oItem.getCredit_WO_Receipt())) {
				oItem.setCredit_WO_Receipt("N");
			}

			// set default for Requires Product Association flag based on the
			// Item Group Code.
			if (YFCCommon.equals(oItem.getItem_Group_Code(), "DS")) {
				oItem.setRequires_Prod_Association("Y");
			}

			// Set default for the flag based on the pricing
			// UOM Strategy
			if (YFCCommon.equals(oItem.getItem_Group_Code(), "PROD")) {
				// InvoiceBasedOnActuals is always overwritten here: Y only for PROD with pricing
				// UOM strategy ALT, N in every other case, whatever the input said.
				if (YFCCommon.equals(oItem.getPricing_UOM_Strategy(), "ALT")) {
					oItem.setInvoice_Based_On_Actuals("Y");
				} else {
					oItem.setInvoice_Based_On_Actuals("N");
				}
			} else {
				oItem.setInvoice_Based_On_Actuals("N");
			}

			// Propagate classif purp codes to model item/config model item children
			propagateClassifPurpToModelItemChildren(oEnv, oItem);

			// Classification values are pushed to children before this item is stored, while
			// category propagation runs after the store.
			oItem.updateRecursive();

			// Propagate the category to the model item children.
			propagateCategoryToModelItemChildren(oEnv, oItem, "Create");

		} catch (Exception e) {
			YFCException ex = new YFCException(e, "YCM0003"); // explicitly
			// generate
			// correct
			// exception.
			ex.setAttribute("ItemID", oItem.getItem_Id());
			ex.setAttribute("UnitOfMeasure", oItem.getUom());
			ex.setAttribute("OrganizationCode", oItem.getOrganization_Code());
			throw ex;
		} finally {
			cat.endTimer("processCreateItem");
		}

	}

	/**
	 * Runs the create checks in a fixed order and throws on the first failure: mandatory ID and
	 * organization, organization, master catalog and supplier checks, service item rules, BOM
	 * processing, then the item-level validators.
	 */
	private void validateCreateItem(YFSContext oEnv, YFS_Item oItem) {

		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(oItem));
		}

		if (isVoid(oItem.getItem_Id())) {
			YFCException ex = new YFCException("YCM0002");
			ex.setAttribute("ErrorInfo", YFSSystem.getString(oEnv.getYFCLocale(), "YCM_ITEM_ID_MANDATORY"));
			throw ex;
		}

		if (!isVoid(oItem.getOrganization_Code())) {
		} else {
			YFCException ex = new YFCException("YCM0002");
			ex.setAttribute("ErrorInfo", YFSSystem.getString(oEnv.getYFCLocale(), "YCM_ORGANIZATION_CODE_MANDATORY"));
			throw ex;
		}

		// The organization must pass YCMUtils.checkOrganizationCode before any lookup keyed on it.
		YCMUtils.checkOrganizationCode(oEnv, oItem.getOrganization_Code());
		if (!isVoid(oItem.getMaster_Catalog_Id())) {
			validateMasterCatalogID(oEnv, oItem);
		}

		if (!isVoid(oItem.getPrimary_Supplier()))
				YCMUtils.checkSupplierOrganizationCode(oEnv, oItem.getPrimary_Supplier());

		// DS and PS items need a service type ID or a capacity UOM, and no other item may share
		// their organization, item ID and group code (YCM0054), whatever its UOM.
		if (YFCCommon.equals(oItem.getItem_Group_Code(), "DS") || YFCCommon.equals(oItem.getItem_Group_Code(), "PS")) {
			if(isVoid(oItem.getService_Type_Id()) && isVoid(oItem.getCapacity_UOM()))
			{
				YFCException ex = new YFCException("YCM0068");
				ex.setAttribute("ItemID", oItem.getItem_Id());
				ex.setAttribute("OrganizationCode", oItem.getOrganization_Code());
				ex.setAttribute("ItemGroupCode", oItem.getItem_Group_Code());
				ex.setAttribute("ServiceTypeID", oItem.getService_Type_Id());
				throw ex;
				
			}
			PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
			pltQryBuilder.appendWHERE().appendString("ORGANIZATION_CODE", "=", oItem.getOrganization_Code());
			pltQryBuilder.appendAND().appendString("ITEM_ID", "=", oItem.getItem_Id());
			pltQryBuilder.appendAND().appendString("ITEM_GROUP_CODE", "=", oItem.getItem_Group_Code());
			List colTempItemList = YFS_ItemDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
			if (colTempItemList != null && colTempItemList.size() > 0) {
				YFCException ex = new YFCException("YCM0054");
				setExceptionAttributesForItem(oItem, ex);
				throw ex;
			}
		}

		// BOM changes are processed here, during validation, so they happen before the item itself
		// is stored in processCreateItem.
		if (oItem.getInputBomXML() != null) {
			// Parse the input bomXML and call manage BOM services
			// as needed
			YCMItemBOMManager.getInstance().processBomXmlChanges(oEnv, oItem);
		}

		// Check validity of child objects

		validateUniqueItemUOMForItemID(oEnv, oItem);

		validateForMasterUOM(oEnv, oItem);

		validateGlobalItemId(oEnv, oItem);

		validateDimensionUOMs(oEnv, oItem);

		validateItemSkills(oEnv, oItem);

		validateSafetyFactors(oEnv, oItem);

		validateItemWithComponents(oEnv, oItem);

		validateModelItem(oEnv, oItem);

		validateConfigurableItem(oEnv, oItem);

		return;
	}

	/**
	 * A model item, IsModelItem Y, may not itself reference a model item or model, and may not
	 * have kit code LK, BUNDLE or DPK.
	 */
	private void validateModelItem(YFSContext oEnv, YFS_Item oItem) {

		if(YFCCommon.equals(oItem.getIs_Model_Item(), "Y")){

			if(oItem.getModelItem()!=null || !YFCCommon.isVoid(oItem.getModel())){
				YFCException yfc = new YFCException("YCM80_011");
				setExceptionAttributesForItem(oItem, yfc);
				yfc.setAttribute("Model", oItem.getModel());
				throw yfc;
			}

			if(YFCUtils.equals("LK", oItem.getKit_Code()) || YFCUtils.equals("BUNDLE", oItem.getKit_Code()) || YFCUtils.equals("DPK", oItem.getKit_Code())){
				YFCException yfc = new YFCException("YCM80_012");
				setExceptionAttributesForItem(oItem, yfc);
				yfc.setAttribute("KitCode", oItem.getKit_Code());
				throw yfc;
			}

		}

	}

	/**
	 * Components require a kit code, else YCM85_027. For BUNDLE items in status 3000 every
	 * component must also be in status 3000, and each of delivery, shipping and pickup allowed on
	 * the bundle needs at least one component allowing it. Example: a bundle with
	 * IsShippingAllowed Y whose components all have N fails with YCM90_001.
	 */
	private void validateItemWithComponents(YFSContext oEnv, YFS_Item oItem) {

		if(YFCCommon.isVoid(oItem.getKit_Code()) && oItem.getKit_ItemList().size() > 0){
			YFCException yfc = new YFCException("YCM85_027");
			setExceptionAttributesForItem(oItem, yfc);
			yfc.setAttribute("KitCode", oItem.getKit_Code());
			throw yfc;
		}

		if(YFCCommon.equals(oItem.getKit_Code(),"BUNDLE")){
			Collection col = oItem.getKit_ItemList();
			boolean compDeliveryAllowed = false;
			boolean compShippingAllowed = false;
			boolean compPickupAllowed = false;
			boolean bBundleCompValidationReq = YFCUtils.equals(oItem.getStatus(), "3000");

			if (col.size() > 0) {
				Iterator i = col.iterator();
				while (i.hasNext()) {

					YFS_Kit_Item oKitItem = (YFS_Kit_Item) i.next();
					YFS_Item oComponentItem = oKitItem.getItem();
					if( bBundleCompValidationReq && !YFCUtils.equals(oComponentItem.getStatus(), "3000")){

						YFCException yfc = new YFCException("YCM91_002");
						yfc.setAttribute("ItemID", oComponentItem.getItem_Id());
						yfc.setAttribute("Status", oComponentItem.getStatus());
						yfc.setAttribute("UnitOfMeasure", oComponentItem.getUom());
						throw yfc;
					}

					if(YFCCommon.equals(oComponentItem.getIs_Delivery_Allowed(), "Y"))
						compDeliveryAllowed = true;
					if(YFCCommon.equals(oComponentItem.getIs_Shipping_Allowed(), "Y"))
						compShippingAllowed = true;
					if(YFCCommon.equals(oComponentItem.getIs_Pickup_Allowed(), "Y"))
						compPickupAllowed = true;
				}

				if((YFCCommon.equals(oItem.getIs_Delivery_Allowed(), "Y") && !compDeliveryAllowed) ||
						(YFCCommon.equals(oItem.getIs_Shipping_Allowed(), "Y") && !compShippingAllowed) ||
						(YFCCommon.equals(oItem.getIs_Pickup_Allowed(), "Y") && !compPickupAllowed)){
					YFCException yfc = new YFCException("YCM90_001");
					setExceptionAttributesForItem(oItem, yfc);
					yfc.setAttribute("KitCode", oItem.getKit_Code());
					yfc.setAttribute("IsDeliveryAllowed", oItem.getIs_Delivery_Allowed());
					yfc.setAttribute("IsShippingAllowed", oItem.getIs_Shipping_Allowed());
					yfc.setAttribute("IsPickupAllowed", oItem.getIs_Pickup_Allowed());
					yfc.setAttribute("ComponentsIsDeliveryAllowed", String.valueOf(compDeliveryAllowed));
					yfc.setAttribute("ComponentsIsShippingAllowed", String.valueOf(compShippingAllowed));
					yfc.setAttribute("ComponentsIsPickupAllowed", String.valueOf(compPickupAllowed));
					throw yfc;
				}
			}
		}

	}

	/**
	 * When the enterprise's VALIDATE_UOM_ON_MANAGE_ITEM rule is Y, the item's UOM must exist in
	 * the UOM master for its organization and group, else YCM0031. The group defaults to PROD,
	 * DSOPT is read as DS and PSOPT as PS; a void organization or UOM skips the check.
	 */
	private void validateForMasterUOM(YFSContext oEnv, YFS_Item oItem) {

		YFCDataBuf oDataBuf = new YFCDataBuf();
		oDataBuf.append("EnterpriseCode", oItem.getOrganization_Code());

		String sValidateUOM = YSCRuleCacheManager.getInstance().getRuleValue(oEnv, oDataBuf, null,
				"VALIDATE_UOM_ON_MANAGE_ITEM");

		// Validate the item's UOM against the UOM master when the rule is enabled.
		if (YFCCommon.equals(sValidateUOM, "Y")) {
			if (!YFCObject.isVoid(oItem.getOrganization_Code()) && !YFCObject.isVoid(oItem.getUom())) {
				String sItemGroupCode = "PROD";
				if (!YFCObject.isVoid(oItem.getItem_Group_Code())) {
					sItemGroupCode = oItem.getItem_Group_Code();
				}

				// convert "DSOPT" to "DS" and "PSOPT" to "PS" to use the UOM Master
				if (YFCCommon.equals(sItemGroupCode, "DSOPT")) {
					sItemGroupCode = "DS";
				} else if (YFCCommon.equals(sItemGroupCode, "PSOPT")) {
					sItemGroupCode = "PS";
				}

				PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
				pltQryBuilder.appendWHERE().appendString("ORGANIZATION_CODE", "=",
						oItem.getOrganization_Code());
				pltQryBuilder.appendAND().appendString("UOM", "=", oItem.getUom());
				pltQryBuilder.appendAND().appendString("ITEM_GROUP_CODE", "=", sItemGroupCode);

				YFS_Item_UOM_Master oItemUomMaster = YFS_Item_UOM_MasterDBHome.getInstance()
						.selectWithWhere(oEnv, pltQryBuilder);

				if (oItemUomMaster == null) {
					YFCException ex = new YFCException("YCM0031");
					ex.setAttribute("ItemID", oItem.getItem_Id());
					ex.setAttribute("OrganizationCode", oItem.getOrganization_Code());
					ex.setAttribute("UnitOfMeasure", oItem.getUom());

					throw ex;
				}
			}
		}

	}

	/**
	 * Configurable items must be BUNDLE or PK, name a configured model key or model name, and a PK
	 * one must be pre-configured. A non-configurable item may not be pre-configured, and a
	 * configuration model name on it also needs BOM XML. Finally only pre-configured items may
	 * carry BOM XML or a configuration key, so a non-configurable item with a model name fails in
	 * every case.
	 */
	private void validateConfigurableItem(YFSContext oEnv, YFS_Item oItem) {

		if(YFCCommon.equals(oItem.getIs_Configurable(), "Y")){
			if(!YFCCommon.equals("BUNDLE", oItem.getKit_Code()) && !YFCCommon.equals("PK", oItem.getKit_Code())){
				YFCException yfc = new YFCException("YCM80_014");
				setExceptionAttributesForItem(oItem, yfc);
				yfc.setAttribute("IsConfigurable", oItem.getIs_Configurable());
				yfc.setAttribute("KitCode", oItem.getKit_Code());
				throw yfc;
			}

			if(YFCCommon.isVoid(oItem.getConfigured_Model_Key()) && YFCCommon.isVoid(oItem.getConfig_Model_Name())){
				YFCException yfc = new YFCException("YCM80_015");
				setExceptionAttributesForItem(oItem, yfc);
				yfc.setAttribute("IsConfigurable", oItem.getIs_Configurable());
				yfc.setAttribute("ConfiguredModelKey", oItem.getConfigured_Model_Key());
				yfc.setAttribute("ConfigurationModelName", oItem.getConfig_Model_Name());
				throw yfc;
			}

			if(YFCCommon.equals("PK", oItem.getKit_Code()) && !YFCCommon.equals(oItem.getIs_Pre_Configured(), "Y")){
				YFCException yfc = new YFCException("YCM83_012");
				setExceptionAttributesForItem(oItem, yfc);
				yfc.setAttribute("IsConfigurable", oItem.getIs_Configurable());
				yfc.setAttribute("KitCode", oItem.getKit_Code());
				yfc.setAttribute("IsPreConfigured", oItem.getIs_Pre_Configured());
				throw yfc;
			}

		}else{
			if(YFCCommon.equals(oItem.getIs_Pre_Configured(), "Y")){
				YFCException yfc = new YFCException("YCM80_016");
				setExceptionAttributesForItem(oItem, yfc);
				yfc.setAttribute("IsConfigurable", oItem.getIs_Configurable());
				yfc.setAttribute("IsPreConfigured", oItem.getIs_Pre_Configured());
				throw yfc;
			}

			if(!YFCCommon.isVoid(oItem.getConfig_Model_Name()) && YFCCommon.isVoid(oItem.getInputBomXML())){
				YFCException yfc = new YFCException("YCM85_040");
				setExceptionAttributesForItem(oItem, yfc);
				yfc.setAttribute("IsConfigurable", oItem.getIs_Configurable());
				yfc.setAttribute("ConfigurationModelName", oItem.getConfig_Model_Name());
				throw yfc;
			}

		}

		// This last check applies to configurable items too, so a configurable BUNDLE that is not
		// pre-configured may not carry BOM XML or a configuration key.
		if(!YFCCommon.equals(oItem.getIs_Pre_Configured(), "Y") ){

			if(!YFCCommon.isVoid(oItem.getInputBomXML()) || !YFCCommon.isVoid(oItem.getConfiguration_Key())){
				YFCException yfc = new YFCException("YCM85_023");
				setExceptionAttributesForItem(oItem, yfc);
				yfc.setAttribute("IsPreConfigured", oItem.getIs_Pre_Configured());
				throw yfc;
			}

		}


	}

	/**
	 * Adds the four identifying item attributes used by most validation errors; public and static,
	 * so it needs no instance.
	 */
	public static void setExceptionAttributesForItem(YFS_Item oItem, YFCException ex) {
		ex.setAttribute("ItemID", oItem.getItem_Id());
		ex.setAttribute("OrganizationCode", oItem.getOrganization_Code());
		ex.setAttribute("ItemGroupCode", oItem.getItem_Group_Code());
		ex.setAttribute("UnitOfMeasure", oItem.getUom());
	}

	/**
	 * This method validates the onhand and future safety factors of the
	 * item. An exception is thrown if both onhand safety factor quantity
	 * and percentage are given, if a percentage lies outside 0 to 100,
	 * or if the onhand safety factor quantity is negative.
	 *
	 * @param oEnv
	 * @param oItem
	 */
	private void validateSafetyFactors(YFSContext oEnv, YFS_Item oItem)
			{
		// The checks form one else-if chain, so only the first problem is reported: both on-hand
		// values, then the on-hand percentage range, the future percentage range, then a negative
		// on-hand quantity. Percentages of exactly 0 and 100 pass.
		if (oItem.getOnhand_Safety_Factor_Qty() != null &&
				oItem.getOnhand_Safety_Factor_Pct()!= null) {
			YFCException ex = new YFCException("YCM75_0001");
			setExceptionAttributesForItem(oItem, ex);
			ex.setAttribute("OnhandSafetyFactorQuantity",
						oItem.getOnhand_Safety_Factor_Qty().toString());
			ex.setAttribute("OnhandSafetyFactorPercentage",
						oItem.getOnhand_Safety_Factor_Pct().toString());
			throw ex;
		} else if (oItem.getOnhand_Safety_Factor_Pct() != null
				&& (YFCDoubleUtils.greaterThan(oItem.getOnhand_Safety_Factor_Pct(), 100D)
						|| YFCDoubleUtils.lessThan(oItem.getOnhand_Safety_Factor_Pct(), 0D))) {
			YFCException ex = new YFCException("YCM75_0002");
			setExceptionAttributesForItem(oItem, ex);
			ex.setAttribute("OnhandSafetyFactorPercentage",
						oItem.getOnhand_Safety_Factor_Pct().toString());
			throw ex;
		} else if (oItem.getFuture_Safety_Factor_Pct() != null
				&& (YFCDoubleUtils.greaterThan(oItem.getFuture_Safety_Factor_Pct(), 100D)
						|| YFCDoubleUtils.lessThan(oItem.getFuture_Safety_Factor_Pct(), 0D))) {
			YFCException ex = new YFCException("YCM75_0002");
			setExceptionAttributesForItem(oItem, ex);
			ex.setAttribute("FutureSafetyFactorPercentage",
						oItem.getFuture_Safety_Factor_Pct().toString());
			throw ex;
		} else if (!YFCCommon.isVoid(oItem.getOnhand_Safety_Factor_Qty()) && YFCDoubleUtils.lessThan(oItem.getOnhand_Safety_Factor_Qty(), 0D)) {
			YFCException ex = new YFCException("YCM93_012");
			ex.setAttribute("OnhandSafetyFactorQuantity", oItem.getOnhand_Safety_Factor_Qty().toString());
			throw ex;
		}
	}
	/**
	 * This method checks whether the service skill id exists or not.
	 * The validation fails if skill id is blank or if skill id does
	 * not match an existing record.
	 *
	 * @param oEnv
	 * @param oItem
	 */
	private void validateItemSkills(YFSContext oEnv, YFS_Item oItem) {
		// Item skills are allowed only for group codes DS, PS and SS, else YCM0063_55SP2; each
		// needs a ServiceSkillId that exists for the skill's organization, else YCM0062_55SP2.
		// Skills of the service associations are checked last.
		List lstSkills = oItem.getItem_Service_SkillList();
		if(lstSkills.size() > 0 && (!YFCCommon.equals(oItem.getItem_Group_Code(),"DS")&& (!YFCCommon.equals(oItem.getItem_Group_Code(),"PS")&& (!YFCCommon.equals(oItem.getItem_Group_Code(),"SS")))))
			{
				YFCException ex = new YFCException("YCM0063_55SP2");
				setExceptionAttributesForItem(oItem,ex);
				throw ex;
			}

		Iterator i = lstSkills.iterator();
		while (i.hasNext()) {
			YFS_Item_Service_Skill oSkill = (YFS_Item_Service_Skill) i.next();
			if(YFCCommon.isVoid(oSkill.getService_Skill_Id())) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("ErrorInfo", "ServiceSkillId");
				throw ex;
			}
			YFS_Service_Skill oServiceSkill = getServiceSkill(oEnv, oSkill.getService_Skill_Id(), oSkill.getOrganization_Code());
			if(oServiceSkill==null) {
				YFCException ex = new YFCException("YCM0062_55SP2");
				ex.setAttribute("ServiceSkillId", oSkill.getService_Skill_Id());
				ex.setAttribute("OrganizationCode", oSkill.getOrganization_Code());
				throw ex;
			}
		}
		validateItemServiceAssocSkills(oEnv, oItem);
	}
	
	/**
	 * This method checks whether the service skill id in ItemServiceAssocSkill node is valid or not.
	 * The validation fails if skill id is blank or if skill id does
	 * not match an existing record.
	 *
	 * @param oEnv
	 * @param oItem
	 */
	private void validateItemServiceAssocSkills(YFSContext oEnv, YFS_Item oItem) {
		// Same two checks as for item skills, applied to every skill of every service association
		// the item object holds.
		Iterator i = oItem.getItem_Service_AssocList().iterator();
		while(i.hasNext()) {
			YFS_Item_Service_Assoc oAssoc = (YFS_Item_Service_Assoc)i.next();
			Iterator skillIter = oAssoc.getItem_Service_Assoc_SkillList().iterator();
			while(skillIter.hasNext()) {
				YFS_Item_Service_Assoc_Skill oSkill = (YFS_Item_Service_Assoc_Skill) skillIter.next();
				if(YFCCommon.isVoid(oSkill.getService_Skill_Id())) {
					YFCException ex = new YFCException("YCM0002");
					ex.setAttribute("ErrorInfo", "ServiceSkillId");
					throw ex;
				}
				YFS_Service_Skill oServiceSkill = getServiceSkill(oEnv, oSkill.getService_Skill_Id(), oSkill.getOrganization_Code());
				if(oServiceSkill==null) {
					YFCException ex = new YFCException("YCM0062_55SP2");
					ex.setAttribute("ServiceSkillId", oSkill.getService_Skill_Id());
					ex.setAttribute("OrganizationCode", oSkill.getOrganization_Code());
					throw ex;
				}
			}
		}		
	}
	/**
	 * Method to get Service Skill Object
	 * @param oEnv
	 * @param sSkillId
	 * @param sOrgCode
	 * @return the matching service skill, or null if none exists
	 */
	private YFS_Service_Skill getServiceSkill(YFSContext oEnv, String sSkillId, String sOrgCode){
    	PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
    	pltQryBuilder.appendWHERE().appendString("SERVICE_SKILL_ID", "=", sSkillId);
    	pltQryBuilder.appendAND().appendString("ORGANIZATION_CODE", "=", sOrgCode);
        return YFS_Service_SkillDBHome.getInstance().selectWithWhere(oEnv,pltQryBuilder);
    }

	/**
	 * This method invokes <code>YCMUtils.checkMasterCatalogId</code> to
	 * check whether the specified master catalog id is valid. This
	 * method will throw exception if specified master catalog id is
	 * not valid.
	 *
	 * @param oEnv
	 * @param oItem
	 */
	private static void validateMasterCatalogID(YFSContext oEnv, YFS_Item oItem) {
		// Master catalog id is not accepted for items of group code PS or DS
		if (YFCCommon.equals(oItem.getItem_Group_Code(), "PS") ||
            YFCCommon.equals(oItem.getItem_Group_Code(), "DS") ) {
			YFCException ex = new YFCException("YCM0066");
			ex.setAttribute("MasterCatalogID", oItem.getMaster_Catalog_Id());
			setExceptionAttributesForItem(oItem, ex);
			throw ex;
		}
		else YCMUtils.checkMasterCatalogId(oEnv, oItem.getMaster_Catalog_Id(), oItem.getOrganization_Code());
	}

	/**
	 * This method checks whether a UOM of the item is already defined for
	 * another item with the same item id.
	 * If a UOM is already defined, exception is thrown.
	 *
	 * @param oEnv
	 * @param oItem
	 */
	private void validateUniqueItemUOMForItemID(YFSContext oEnv, YFS_Item oItem) {
		// Select items for this organization and item id
		PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
		// All items with the same organization and item ID are read; for each one with a different
		// item key, every UOM in its UOM list is compared with every UOM in this item's list.
		// Example: an existing item holding a CS row and a new item with the same ID and a CS row
		// fails with YCM0055 naming CS.
		pltQryBuilder.appendWHERE().appendString("ORGANIZATION_CODE", "=", oItem.getOrganization_Code());
		pltQryBuilder.appendAND().appendString("ITEM_ID", "=", oItem.getItem_Id());
		List colTempItemList = YFS_ItemDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
		Iterator i;
		if (oItem.getItem_UOMList() != null) {
			i = colTempItemList.iterator();
			while (i.hasNext()) {
				YFS_Item oTempItem = (YFS_Item) i.next();
				if (oTempItem.getItem_UOMList() != null) {
					// If modify operation for same item skip uom validation
					if (!YFCCommon.equals(oTempItem.getItem_Key(), oItem.getItem_Key())) {
						Iterator tempUomIter = oTempItem.getItem_UOMList().iterator();
						while (tempUomIter.hasNext()) {
							YFS_Item_UOM oTempItemUOM = (YFS_Item_UOM) tempUomIter.next();
							Iterator newUomIter = oItem.getItem_UOMList().iterator();
							while (newUomIter.hasNext()) {
								YFS_Item_UOM oNewItemUOM = (YFS_Item_UOM) newUomIter.next();
								if (YFCCommon.equals(oTempItemUOM.getUom(), oNewItemUOM.getUom())) {
									YFCException ex = new YFCException("YCM0055");
									ex.setAttribute("ItemID", oItem.getItem_Id());
									ex.setAttribute("UnitOfMeasure", oTempItemUOM.getUom());
									throw ex;
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * This method operates like manageItem(), however by default,
	 * the action performed by this API is an item modification
	 *
	 */
	public void modifyItem(YFSContext oEnv, YFCDocument inXMLDoc) {
		cat.beginTimer("modifyItem");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		}
		try {
			if (inXMLDoc == null) {
				throw new YFCException("YCM0039");
			} else {
				YFCElement itemNode = null;
				YFCElement root = inXMLDoc.getDocumentElement();
				if (root != null) {
					if (!equals("ItemList", root.getNodeName())) {
						throw new YFCException("YCM0039", inXMLDoc.getString());
					}
					else {
						Iterator i = root.getChildren();
						while (i.hasNext()) {
							itemNode = (YFCElement)i.next();
							if (equals(itemNode.getNodeName(), "Item")) {
								YFCElement rootAttributeList = itemNode.getChildElement("AdditionalAttributeList");
								if (!YFCObject.isVoid(rootAttributeList)) {
									YFCElement attributeNode = null;
									Iterator attrIter = rootAttributeList.getChildren();
									while (attrIter.hasNext()) {
										attributeNode = (YFCElement)attrIter.next();
										// The modifyItem marker and the default domain and group
										// IDs are applied here whatever
										// yfs.manageItem.EnableUpdateOfAdditionalAttribute says,
										// so manageItem's missing-ID error cannot fire for this
										// input.
										attributeNode.setAttribute("modifyItem", "Y");
										if (YFCCommon.isVoid(attributeNode.getAttribute("AttributeDomainID"))) {
											attributeNode.setAttribute("AttributeDomainID", "ItemAttribute");
										}
										if (YFCCommon.isVoid(attributeNode.getAttribute("AttributeGroupID"))) {
											attributeNode.setAttribute("AttributeGroupID", "ItemReferenceGroup");
										}
									}
								}

							}

						}
					}
				}
				// An input without a root element skips the marking and reaches manageItem, which
				// then processes nothing.
				manageItem(oEnv, inXMLDoc, "Modify");
			}

		} finally {
			cat.endTimer("modifyItem");
		}
	}

	/**
	 * Processes each <code>Item</code> element of the <code>ItemList</code>
	 * input with the action given in its <code>Action</code> attribute, or
	 * with the default action when none is given.
	 * <p>
	 * Additional attributes of an item are defaulted when the property
	 * yfs.manageItem.EnableUpdateOfAdditionalAttribute is Y; otherwise each
	 * of them must carry both an attribute domain id and an attribute group id.
	 *
	 */
	public void manageItem(YFSContext oEnv, YFCDocument inXMLDoc, String sDefaultAction) {
		YFCElement itemNode = null;
		// Read once per call; only Y, in any case, turns on defaulting of the additional attribute
		// IDs.
		String manageItemBCMode = YFSSystem.getProperty("yfs.manageItem.EnableUpdateOfAdditionalAttribute");
		if (inXMLDoc == null) {
			throw new YFCException("YCM0039");
		}
		YFCElement root = inXMLDoc.getDocumentElement();
		// An input without a root element is accepted and nothing is processed.
		if (root != null) {
			if (!equals("ItemList", root.getNodeName())) {
				throw new YFCException("YCM0039", inXMLDoc.getString());
			}
			Iterator i = root.getChildren();
			while (i.hasNext()) {
				itemNode = (YFCElement)i.next();
				// Non-Item children are ignored. Items are handled one after another, so an error
				// on one item stops the loop after the earlier items were already processed.
				if (equals(itemNode.getNodeName(), "Item")) {
					String sAction = sDefaultAction;
					if(!isVoid(itemNode.getAttribute("Action"))) {
						sAction = itemNode.getAttribute("Action");
					}

					/**
					 * Checks the AdditionalAttributeList: attributes get default domain and
					 * group ids when the property is set, else missing ids result in an error
					 */
					YFCElement rootAttributeList = itemNode.getChildElement("AdditionalAttributeList");
					if (!YFCObject.isVoid(rootAttributeList)) {
						YFCElement attributeNode = null;
						Iterator attrIter = rootAttributeList.getChildren();
						while (attrIter.hasNext()) {
							attributeNode = (YFCElement)attrIter.next();
							if (!YFCCommon.isVoid(manageItemBCMode) && manageItemBCMode.equalsIgnoreCase("Y")) {
								attributeNode.setAttribute("modifyItem", "Y");
								if (YFCCommon.isVoid(attributeNode.getAttribute("AttributeDomainID"))) {
									attributeNode.setAttribute("AttributeDomainID", "ItemAttribute");
								}
								if (YFCCommon.isVoid(attributeNode.getAttribute("AttributeGroupID"))) {
									attributeNode.setAttribute("AttributeGroupID", "ItemReferenceGroup");
								}
							}
							else if (YFCCommon.isVoid(attributeNode.getAttribute("AttributeDomainID")) ||
									 	YFCCommon.isVoid(attributeNode.getAttribute("AttributeGroupID"))) {
								YFCException ex = new YFCException("YCM0002");
								ex.setAttribute("AttributeDomainID", attributeNode.getAttribute("AttributeDomainID"));
								ex.setAttribute("AttributeGroupID", attributeNode.getAttribute("AttributeGroupID"));
								throw ex;
							}
						}
					}
					processManageOneItem(oEnv, itemNode, sAction);
				}
			}
		}
	}
	/**
	 * This method populates the organization code, when not specified
	 * in an item skill or item service assoc skill, with the item's
	 * organization code.
	 *
	 * @param oEnv
	 * @param oCurrentItem
	 * @param itemNode
	 */	
	private void resetItemServiceSkill(YFSContext oEnv, YFS_Item oCurrentItem, YFCElement itemNode) {		
		// Runs before processModifyItem so readXML there sees the filled organization codes.
		// ItemServiceSkill elements are taken from anywhere under the item, while association
		// skills come only from the first ItemServiceAssocSkillList of each ItemServiceAssoc.
		YFCNodeList skillListNodeList = itemNode.getElementsByTagName("ItemServiceSkillList");		
		// ItemServiceSkill
		if(skillListNodeList != null) {		
			YFCNodeList skillNodeList = itemNode.getElementsByTagName("ItemServiceSkill");
			YFCElement skillNode=null;
			for(int i=0; i<skillNodeList.getLength();i++) {						
				skillNode = skillNodeList.item(i);
				if(YFCCommon.isVoid(skillNode.getAttribute("OrganizationCode"))) {					
					skillNode.setAttribute("OrganizationCode", oCurrentItem.getOrganization_Code());
				}
			}		
		}
		// ItemServiceAssocSkill		
		YFCElement itemServiceList = itemNode.getChildElement("ItemServiceAssocList");
		if(itemServiceList != null) {
			YFCNodeList svcList = itemServiceList.getElementsByTagName("ItemServiceAssoc");			
			// Loop thru the list of ItemServiceAssoc elements
			for(int i=0; i<svcList.getLength();i++) {
				YFCElement svcElem = svcList.item(i);
				YFCNodeList itemServiceAssocSkillListNodeList	= svcElem.getElementsByTagName("ItemServiceAssocSkillList");
				// Check if there is an ItemServiceAssocSkillList element
				if(itemServiceAssocSkillListNodeList.getLength()>0) {
					// Get the ItemServiceAssocSkillList element
					YFCElement itemServiceAssocSkillListNode = itemServiceAssocSkillListNodeList.item(0);
					// Get list of ItemServiceAssocSkill elements within ItemServiceAssocSkillList					
					YFCNodeList itemServiceAssocSkillNodeList = itemServiceAssocSkillListNode.getElementsByTagName("ItemServiceAssocSkill");
					for(int skillIndex=0; skillIndex<itemServiceAssocSkillNodeList.getLength();skillIndex++) {							
						YFCElement itemServiceAssocSkillNode = itemServiceAssocSkillNodeList.item(skillIndex);
						if(YFCCommon.isVoid(itemServiceAssocSkillNode.getAttribute("OrganizationCode"))) {							
							itemServiceAssocSkillNode.setAttribute("OrganizationCode", oCurrentItem.getOrganization_Code());
						}	
					}											
				}
			}
		}		
	}

/**
* The following class is the server-side implementation for the CM 
* business objects that wrap the DB-Object for Item.
*/

  /**
   * This method manages item for Specific action
   * 
   * @param oEnv
   * @param itemNode
   * @param sAction
   *  
   */
  public void processManageOneItem(YFSContext oEnv, YFCElement itemNode, String sAction)
  {
    cat.beginTimer("processManageOneItem");
    if (cat.isVerboseEnabled())
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(itemNode));
    
    // Action names match case-insensitively; Manage becomes modify or create depending on whether
    // the item already exists.
    boolean isModify = "Modify".equalsIgnoreCase(sAction);
    boolean isCreate = "Create".equalsIgnoreCase(sAction);
    boolean isDelete = "Delete".equalsIgnoreCase(sAction);
    boolean isManage = "Manage".equalsIgnoreCase(sAction);
        
    try
    {
      // The existing item is read through readItemFromDB by key or by ID, UOM and organization
      // before the action is chosen.
      YFS_Item oCurrentItem = null;
      //Error if the current item does not exist and we are in a Modify or Delete Operation
      oCurrentItem = readItemFromDB(oEnv, itemNode);
      YFCElement eCategoryAssociations = itemNode.getChildElement("CategoryAssociations");
      // Modify and Delete of an unknown item fail with YCM0033; Create of an existing item is not
      // stopped here.
      if(oCurrentItem==null && (isModify || isDelete))
      {
        YFCException ex = new YFCException("YCM0033");
        ex.setAttribute("ItemKey",itemNode.getAttribute("ItemKey"));
        ex.setAttribute("ItemID",itemNode.getAttribute("ItemID"));
        ex.setAttribute("UnitOfMeasure",itemNode.getAttribute("UnitOfMeasure"));
        ex.setAttribute("OrganizationCode",itemNode.getAttribute("OrganizationCode"));
        throw ex;
      }
      // If we are here and isDelete = true then the item exists  
      if(isDelete)
      {
        if (oCurrentItem != null)
        {
          // Delete order: inventory supply check, modification user exit, the delete itself, then
          // the after-delete event and SIM processing.
          throwErrorIfInventorySupplyExists(oEnv, itemNode);
          callValidateItemModificationUE(oEnv, itemNode, oCurrentItem.getOrganization_Code());
          processDeleteItem(oEnv, oCurrentItem, itemNode);
          //Raise event here after processing delete
          cat.beginTimer("itemDefinition:raiseAfterDeleteItemEvent");
          raiseAfterDeleteItemEvent(oEnv, itemNode, oCurrentItem);
          cat.endTimer("itemDefinition:raiseAfterDeleteItemEvent");
          YCMSIMItemSyncManager.processForSIM(oEnv, itemNode, "AFTER_DELETE_ITEM", oCurrentItem);
        }
      }
      else if(isModify || (isManage && oCurrentItem!=null))
      {  // We are in Modify, or in Manage and the item exists
        // The CPID checkpoint marks the stored state; processModifyItem compares against it to
        // decide whether dimensions or weight changed.
        oCurrentItem.createCheckPoint("CPID"); 
              
        // Both flags come from the parent ItemList element and travel on the item object as
        // attributes.
        oCurrentItem.setAttribute("ValidateAdditionalAttributeValues", getAddtnlAttrValuesValidationFlag(itemNode));
        oCurrentItem.setAttribute("InsertMissingAttributeAllowedValues", getMissingAllowedAttrValueInsertFlag(itemNode));
        validateTagControlFlag(oEnv,itemNode);
        validateSpecialServiceItem(oEnv, itemNode, oCurrentItem);
        // check if item can have instructions in instruction list element
        validateItemInstructionList(oEnv, itemNode, oCurrentItem, false);
        // reset item service skill
        resetItemServiceSkill(oEnv, oCurrentItem, itemNode);
        //Keep orginal SIMValue of the items for SIMsync process 
        Map<String, String> oldMap = YCMSIMItemSyncManager.checkForSIMBeforeModifyItem(oEnv,oCurrentItem);
        // The SIM values captured just before the modify are passed to processForSIM after the
        // event.
        processModifyItem(oEnv, oCurrentItem, itemNode);
        processWMSModifyItemAttributes(oEnv, oCurrentItem, itemNode);
        
        if(!YFCCommon.isVoid(eCategoryAssociations) && eCategoryAssociations.hasChildNodes()) 
        {
          handleCategoryAssociation(oEnv,eCategoryAssociations,oCurrentItem,false);
        }
        
        // The event gets a copy of the input element, not the stored item; stampIsSyncRequired and
        // massageSafetyFactorXML change that copy only.
        raiseAfterModifyItemEvent(oEnv, (YCPUtils.getNewDocumentFor(itemNode)), oCurrentItem);
        YCMSIMItemSyncManager.processForSIM(oEnv, itemNode, "AFTER_MODIFY_ITEM", oCurrentItem,oldMap);
      }
      else if(isCreate || (isManage && oCurrentItem==null))
      {  // We are in create, or in Manage and the item does not already exist
        // The user exit receives a copy parsed from the element's text before validateChildNodes
        // can drop alias rows from the element.
        YFCDocument inDoc = YFCDocument.getDocumentFor((itemNode.getString()));
        validateSpecialServiceItem(oEnv, itemNode, null);
        validateChildNodes(oEnv,itemNode);        
        oCurrentItem = YFS_Item.newInstance(oEnv);
        oCurrentItem.setAttribute("ValidateAdditionalAttributeValues",getAddtnlAttrValuesValidationFlag(itemNode));
        oCurrentItem.setAttribute("InsertMissingAttributeAllowedValues",getMissingAllowedAttrValueInsertFlag(itemNode));
        oCurrentItem.readXML(itemNode);
        // Checkpoint with an empty name, the same name processWIPCostFactorPurpose passes to
        // hasAttributeChanged.
        oCurrentItem.createCheckPoint("");
        oEnv.setUEParam("EnterpriseCode", oCurrentItem.getOrganization_Code());
        Object oUE = oEnv.getUserExit("ycm.ue.validateItemCreation.class");
        
        if (oUE != null)
        {
          YCMValidateItemCreationUE oValidateItemCreationUE = (YCMValidateItemCreationUE)oUE;
          
          try
          {
            oValidateItemCreationUE.validateItemCreation(oEnv.getEnvironment(), inDoc.getDocument());
          }
          catch(YFSUserExitException e)
          {
            YFCException ex = new YFCException(e, "YCM0028");
            ex.setAttribute("ErrorInfo", YFSSystem.getString(oEnv.getYFCLocale(), "YCM_API_CREATE_ITEM"));
            throw ex;
          }
        }
        
        // Validation runs after the user exit and before processCreateItem fills defaults, so
        // defaulted values are not validated here.
        validateCreateItem(oEnv, oCurrentItem);
        
        if (YFCCommon.equals(oCurrentItem.getIs_Serial_Tracked(),"Y"))
          oCurrentItem.setSerialized_Flag("Y");
        
        // Unit cost is computed when the parent ItemList has ComputeUnitCost true or the Item
        // itself has ComputeUnitCost Y.
        if((itemNode.getParentElement() != null 
          && itemNode.getParentElement().getBooleanAttribute("ComputeUnitCost")) 
          || (!YFCCommon.isVoid(itemNode.getAttribute("ComputeUnitCost")) 
          && YFCCommon.equals(itemNode.getAttribute("ComputeUnitCost"), "Y")))
        {
          computeUnitCost(oEnv, oCurrentItem);
        }
        
        processCreateItem(oEnv, oCurrentItem);
        
        // Runs after processCreateItem has filled defaults and stored the item.
        processWIPCostFactorPurpose(oEnv, oCurrentItem, itemNode);
        
        if(!YFCCommon.isVoid(eCategoryAssociations) &&  eCategoryAssociations.hasChildNodes()) 
        {
          handleCategoryAssociation(oEnv,eCategoryAssociations,oCurrentItem,true);
        }
        // AssociateItemToCategories Y adds the item to every category named in a CategoryList, or
        // else to every category of the organization's non-classification domains.
        if(!YFCCommon.isStringVoid(itemNode.getAttribute("AssociateItemToCategories"))
            &&  itemNode.getAttribute("AssociateItemToCategories").equalsIgnoreCase("Y"))
        {
          associateItemToCategories(oEnv,itemNode,oCurrentItem);
        }
        
        //Raise event here after processing item
        cat.beginTimer("itemDefinition:raiseAfterCreateItemEvent");
        raiseAfterCreateItemEvent(oEnv, YCPUtils.getNewDocumentFor(itemNode), oCurrentItem);
        cat.endTimer("itemDefinition:raiseAfterCreateItemEvent");
        YCMSIMItemSyncManager.processForSIM(oEnv, itemNode, "AFTER_CREATE_ITEM",  oCurrentItem);
      }
      else
      {
        // Any other action, a void one included, fails with YFS10423.
        YFCException ex = new YFCException("YFS10423");
        ex.setAttribute("Action", sAction);
        throw ex;
      }
      
      // Every successful action ends with an audit header for the affected item.
      YCPAuditHeaderHandler.createAuditHeaderRecord(oEnv, oCurrentItem);
    }
    catch(Exception ex)
    {
      // Every failure, a YFCException included, is wrapped in a new YFCException.
      throw new YFCException(ex);
    }
    finally
    {
      cat.endTimer("processManageOneItem");
    }
  }
  
  /**
   * Handles the category associations of the item.
   * @param oEnv
   * @param eCategoryAssociations
   * @param oCurrentItem
   * @param bIsCreateItem
   * 
   */
  private void handleCategoryAssociation(YFSContext oEnv,
      YFCElement eCategoryAssociations, YFS_Item oCurrentItem, Boolean bIsCreateItem)
  {
    cat.beginTimer("handleCategoryAssociation");
    try
    {
      // With IgnoreCategoryAssociationException, an existing item skips associations already in
      // the requested state; a new item never skips.
      boolean bIgnoreCategoryAssociationExceptions = 
        eCategoryAssociations.getBooleanAttribute("IgnoreCategoryAssociationException");
      
      // All associations go into one ModifyCategoryItems document, sent in a single
      // modifyCategoryItem call at the end when anything was added.
      YFCDocument docModifyCategoryItem = YFCDocument.createDocument("ModifyCategoryItems");
      YCMCategoryManager categoryManager = new YCMCategoryManager();
      
      for (Iterator iterator = eCategoryAssociations.getChildren().iterator(); iterator.hasNext();) {
        YFS_Category oCategory = null;
        YFS_Category_Item oCategoryItem = null;
        
        YFCElement eCategoryElement = (YFCElement) iterator.next();
        String categoryKey = eCategoryElement.getAttribute("CategoryKey");
        String categoryPath = eCategoryElement.getAttribute("CategoryPath");
        
        // The item's organization is written onto each input association element, replacing any
        // organization given.
        eCategoryElement.setAttribute("OrganizationCode", oCurrentItem.getOrganization_Code());
        
        if(YFCCommon.isVoid(categoryKey) && YFCCommon.isVoid(categoryPath))
        {
          // throw exception;
          YFCException ex = new YFCException("YCM0002");
          ex.setAttribute("CategoryKey", categoryKey);
          ex.setAttribute("CategoryPath", categoryPath);
          ex.setAttribute("ItemID", oCurrentItem.getItem_Id());
          throw ex;
        }
        
        // When the IgnoreCategoryAssociationException flag is set, an existing item's association is skipped if
        // 1. it is to be created and already exists
        // 2. it is to be deleted and does not exist
        
        Boolean bIsCategoryAssociationActionDelete = "Delete".equals(eCategoryElement.getAttribute("Action"));
        
        if(bIsCreateItem)
        {
          if(bIsCategoryAssociationActionDelete)
          {
            // For a new item a Delete association is still forwarded, after a warning in the log.
            cat.warn("Item is being created but category association with delete operation is called for Item : "+oCurrentItem.getItem_Id());
            massageInputForModifyCategoryItem(docModifyCategoryItem, eCategoryElement, oCurrentItem ,"Delete");
          }
          else
            massageInputForModifyCategoryItem(docModifyCategoryItem, eCategoryElement, oCurrentItem ,"Create");
        }
        else //Modify Item
        {
          if(bIgnoreCategoryAssociationExceptions)
          {
            if(YFCCommon.isVoid(categoryKey)) {
              oCategory = categoryManager.readCategoryFromDB(oEnv, eCategoryElement, true);
              categoryKey = oCategory.getCategory_Key();
            }
            
            oCategoryItem = readCategoryItemFromDB(oEnv, categoryKey, oCurrentItem);
            // Example: a Create association whose category item row already exists, or a Delete
            // whose row is missing, is skipped. With only a category path, the category is read
            // first to get its key.
            if((bIsCategoryAssociationActionDelete && YFCCommon.isVoid(oCategoryItem)) || (!bIsCategoryAssociationActionDelete && !YFCCommon.isVoid(oCategoryItem)))
              continue;
          }
          
          if(bIsCategoryAssociationActionDelete)
            massageInputForModifyCategoryItem(docModifyCategoryItem, eCategoryElement, oCurrentItem ,"Delete");
          else
            massageInputForModifyCategoryItem(docModifyCategoryItem, eCategoryElement, oCurrentItem ,"Create");
        }
      }
      
      if(docModifyCategoryItem.getDocumentElement().hasChildNodes())
      {
        if (cat.isDebugEnabled())
          cat.debug("modifyCategoryItem API is called for ItemID: "+oCurrentItem.getItem_Id());
        
        categoryManager.modifyCategoryItem(oEnv, docModifyCategoryItem);
      }
    }
    finally
    {
      cat.endTimer("handleCategoryAssociation");
    }
  }
  
  /**
   * @param oEnv
   * @param categoryKey
   * @param oCurrentItem
   * @return
   */
  private YFS_Category_Item readCategoryItemFromDB(YFSContext oEnv, String categoryKey, YFS_Item oCurrentItem)
  {
    // Column names come from the DB homes' getColumnName for CategoryKey and ItemKey; returns the
    // row or null.
    PLTQueryBuilder oCatItemQryBuilder = new PLTQueryBuilder(YFS_Category_ItemDBHome.getInstance());

    oCatItemQryBuilder.appendWHERE().appendString(YFS_CategoryDBHome.getInstance().getColumnName("CategoryKey"), "=", categoryKey);
    oCatItemQryBuilder.appendAND();
    oCatItemQryBuilder.appendString(YFS_ItemDBHome.getInstance().getColumnName("ItemKey"), "=", oCurrentItem.getItem_Key());
    return YFS_Category_ItemDBHome.getInstance().selectWithWhere(oEnv, oCatItemQryBuilder);
  }

  /**
   * @param eModifyCategoryItemDoc
   * @param eCategory
   * @param oCurrentItem
   * @param sAction
   * 
   */
  private void massageInputForModifyCategoryItem(YFCDocument eModifyCategoryItemDoc, YFCElement eCategory, YFS_Item oCurrentItem, String sAction)
  {
    // Adds one Category element per association, holding one CategoryItem for this item with the
    // action; key and path are copied only when non-void.
    YFCElement elemCategory = eModifyCategoryItemDoc.getDocumentElement().createChild("Category");
    if(!YFCCommon.isVoid(eCategory.getAttribute("CategoryKey")))
      elemCategory.setAttribute("CategoryKey", eCategory.getAttribute("CategoryKey"));
    if(!YFCCommon.isVoid(eCategory.getAttribute("CategoryPath")))
      elemCategory.setAttribute("CategoryPath", eCategory.getAttribute("CategoryPath"));
    
    elemCategory.setAttribute("OrganizationCode", oCurrentItem.getOrganization_Code());
    
    YFCElement elemCategoryItemList = elemCategory.createChild("CategoryItemList");
    YFCElement elemCategoryItem = elemCategoryItemList.createChild("CategoryItem");
    elemCategoryItem.setAttribute("ItemKey", oCurrentItem.getItem_Key());
    elemCategoryItem.setAttribute("Action", sAction);
  }
  
  /**
   * This method associates item with category
   * 
   * @param oEnv
   * @param itemNode
   * @param oCurrentItem
	*/
  public void associateItemToCategories(YFSContext oEnv, YFCElement itemNode, YFS_Item oCurrentItem)
  {
 		
 		String sOrgCode = oCurrentItem.getOrganization_Code();
 	  String sItemKey = oCurrentItem.getItem_Key();
 		String sUOM = oCurrentItem.getUom();
 		
 		PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
 		
 		if (cat.isDebugEnabled())
 		        cat.debug("Item Node details..." + itemNode.toString());
 		// A CategoryList anywhere under the item switches to the named categories: each Category
 		// element is looked up by CategoryID, CategoryPath and the item's organization, and the
 		// first match is used.
 		if(itemNode.getElementsByTagName("CategoryList").getLength() !=0 )
 		{
 			if (cat.isDebugEnabled())
 			        cat.debug("CategoryList node present in item xmls");
 			YFCNodeList nlCat = itemNode.getElementsByTagName("Category");
 			for(int ctr = 0; ctr < nlCat.getLength();ctr++)
 			{
 				String sCatId = nlCat.item(ctr).getAttribute("CategoryID");
 				String sCatPath = nlCat.item(ctr).getAttribute("CategoryPath");
 				
 				pltQryBuilder.appendWHERE().appendString("CATEGORY_ID", "=", sCatId);
 				pltQryBuilder.appendAND().appendString("CATEGORY_PATH", "=", sCatPath);
 				pltQryBuilder.appendAND().appendString("ORGANIZATION_CODE", "=", sOrgCode);
 				List<YFS_Category> oCatList = YFS_CategoryDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
 				String sCatKey = oCatList.get(0).getCategory_Key();
 				
 				if (cat.isDebugEnabled())
 			        cat.debug("Category Key value.... " + sCatKey);
 				
 				invokeModifyCategoryItem(oEnv , sCatKey, sCatPath, sOrgCode, sItemKey, sUOM);
 				// The builder is reused across iterations and cleared after each use, so each
 				// lookup starts from an empty clause.
 				pltQryBuilder.clear();
 			}
 		}
 		else
 		{
 			// Without a CategoryList the item is added to every category of every category domain
 			// of the organization whose IS_CLASSIFICATION is N, with one modifyCategoryItem call
 			// per category.
 			pltQryBuilder.appendWHERE().appendString("IS_CLASSIFICATION", "=", "N");
 			pltQryBuilder.appendAND().appendString("ORGANIZATION_CODE", "=", sOrgCode);
 			List<YFS_Category_Domain> oCatDomainList = YFS_Category_DomainDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
 			for(Iterator<YFS_Category_Domain> catDomainIter = oCatDomainList.iterator(); catDomainIter.hasNext(); )
 			{
 				String sCatDomainKey = catDomainIter.next().getCategory_Domain_Key();
 				
 				pltQryBuilder.clear();
 				pltQryBuilder.appendWHERE().appendString("CATEGORY_DOMAIN_KEY", "=", sCatDomainKey);
 				pltQryBuilder.appendAND().appendString("ORGANIZATION_CODE", "=", sOrgCode);
 				List<YFS_Category> oCatList = YFS_CategoryDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
    		if (cat.isDebugEnabled())
    		                cat.debug("Category list size" + oCatList.size());
    		if (cat.isDebugEnabled())
    		                cat.debug("CategoryDomainKey value... " + sCatDomainKey);
    		for(Iterator<YFS_Category> catIter = oCatList.iterator(); catIter.hasNext(); )
    		{
    			
    			YFS_Category catObj = catIter.next();
    			String sCatKey = catObj.getCategory_Key();
    			String sCatPath = catObj.getCategory_Path();
    			
    			if (cat.isDebugEnabled())
    			    cat.debug("Category Key value.... " + sCatKey);
    			if (cat.isDebugEnabled())
    			    cat.debug("Category Path value.... " + sCatPath);
    			invokeModifyCategoryItem(oEnv , sCatKey, sCatPath, sOrgCode, sItemKey, sUOM);
    		}
 			}
 		}
  }
 	
  /**
   * @param oEnv
   * @param sCatKey
   * @param sCatPath
   * @param sOrgCode
   * @param sItemKey
   * @param sUOM
	 */
  public void invokeModifyCategoryItem(YFSContext oEnv, String sCatKey, String sCatPath,
      String sOrgCode, String sItemKey, String sUOM)
  {
    // Built through the DOM so that attribute values cannot alter the document structure
    YFCDocument itemCategoryInputDoc = YFCDocument.createDocument("ModifyCategoryItems");
    YFCElement elemRoot = itemCategoryInputDoc.getDocumentElement();
    // String.valueOf turns a null argument into the text null rather than leaving the attribute
    // out.
    elemRoot.setAttribute("CallingOrganizationCode", String.valueOf(sOrgCode));
    YFCElement elemCategory = elemRoot.createChild("Category");
    elemCategory.setAttribute("CategoryKey", String.valueOf(sCatKey));
    elemCategory.setAttribute("CategoryPath", String.valueOf(sCatPath));
    elemCategory.setAttribute("OrganizationCode", String.valueOf(sOrgCode));
    YFCElement elemCategoryItem = elemCategory.createChild("CategoryItemList").createChild("CategoryItem");
    elemCategoryItem.setAttribute("Action", "Create");
    elemCategoryItem.setAttribute("ItemKey", String.valueOf(sItemKey));
    elemCategoryItem.setAttribute("OrganizationCode", String.valueOf(sOrgCode));
    elemCategoryItem.setAttribute("UnitOfMeasure", String.valueOf(sUOM));
    
    YCMCategoryManager catMgr = new YCMCategoryManager();
    if (cat.isDebugEnabled())
        cat.debug("item category input ...." + itemCategoryInputDoc.toString());
    // Each call sends one category with one Create for the item, so associating with n categories
    // makes n calls.
    catMgr.modifyCategoryItem(oEnv, itemCategoryInputDoc);
  }
 	
	/**
   * This method is to validate special service item attributes
   * 
   * @param oEnv
   * @param itemNode
   * @param oCurrentItem
   * 
   */
  private void validateSpecialServiceItem(YFSContext oEnv, YFCElement itemNode, YFS_Item oCurrentItem)
  {
    // For group SS, taken from the input or else from the existing item, the capacity quantity
    // strategy may only be void or ORD, else YCM922_001, and the input may not name a
    // UnitOfMeasure, else YCM922_002. Other groups pass unchecked.
    String itemGroupCode = itemNode.getAttribute("ItemGroupCode");
    if(oCurrentItem != null && YFCCommon.isVoid(itemGroupCode)) 
      itemGroupCode = oCurrentItem.getItem_Group_Code();
    
    if(YFCCommon.equals(itemGroupCode, "SS"))
    {
      String capacityStrategy = itemNode.getAttribute("CapacityQuantityStrategy");
      if(oCurrentItem != null && YFCCommon.isVoid(capacityStrategy)) 
        capacityStrategy = oCurrentItem.getCapacity_Quantity_Strategy();
      
      if(!YFCCommon.isVoid(capacityStrategy) && !YFCCommon.equals(capacityStrategy, "ORD"))
      {
        YFCException ex = new YFCException("YCM922_001");
        ex.setAttribute("CapacityQuantityStrategy", capacityStrategy);
        throw ex;
      }
      
      if (!YFCCommon.isVoid(itemNode.getAttribute("UnitOfMeasure"))) 
      { 
        YFCException ex = new YFCException("YCM922_002"); 
        ex.setAttribute("UnitOfMeasure", itemNode.getAttribute("UnitOfMeasure")); 
        throw ex; 
      } 
    } 
  }
  
  /**
   * This method reads an item from the database.
   *          
   * @param oEnv where the transaction is being run.
   * @param inElem is used to extract the attributes to find the Item
   * @return the item found or null if not found
   */
  public static YFS_Item readItemFromDB(YFSContext oEnv, YFCElement inElem)
  {
    // Unlike readItem, this goes to the cache's readItem and does not pass the inheritance flag
    // on.
    String itemKey  = inElem.getAttribute("ItemKey");
    String orgCode  = inElem.getAttribute("OrganizationCode");
    String itemId   = inElem.getAttribute("ItemID");
    String uom      = inElem.getAttribute("UnitOfMeasure");
    String globalItemId = inElem.getAttribute("GlobalItemID");
    String alternateUOM = inElem.getAttribute("AlternateUOM");
    String callingOrgCode = inElem.getAttribute("CallingOrganizationCode");
    String sInheriteAttrs = inElem.getAttribute("InheritAttributesFromClassification");    
    if(YFCCommon.isVoid(sInheriteAttrs))
      sInheriteAttrs = "Y";
    
    // OrganizationCode wins and CallingOrganizationCode is the fallback; either is mapped to its
    // catalog organization before the lookup.
    if(isVoid(orgCode))
      orgCode = callingOrgCode;
    
    YCMTransactionCache oYCMTransCache = (YCMTransactionCache) oEnv.getTransactionCache("YCM");
    String sCatalogOrgCode = oYCMTransCache.getCatalogOrganizationCode(oEnv, orgCode);
    return oYCMTransCache.readItem(oEnv, sCatalogOrgCode, itemKey, itemId, uom, globalItemId, alternateUOM);
  }
  
  /**
   * This method reads an item from the database.
   *          
   * @param oEnv where the transaction is being run.
   * @param inElem is used to extract the attributes to find the Item
   * @return the item found or null if not found
   */
  public static YFS_Item readItem(YFSContext oEnv, YFCElement inElem) {
    String itemKey  = inElem.getAttribute("ItemKey");
    String orgCode  = inElem.getAttribute("OrganizationCode");
    String itemId   = inElem.getAttribute("ItemID");
    String uom      = inElem.getAttribute("UnitOfMeasure");
    String globalItemId = inElem.getAttribute("GlobalItemID");
    String alternateUOM = inElem.getAttribute("AlternateUOM");
    String callingOrgCode = inElem.getAttribute("CallingOrganizationCode");
    String sInheriteAttrs = inElem.getAttribute("InheritAttributesFromClassification");    
    if(YFCCommon.isVoid(sInheriteAttrs))
      sInheriteAttrs = "Y";
    
    if(isVoid(orgCode))
      orgCode = callingOrgCode;
    
    // Goes through the cache's getItemDetails with the inheritance flag, default Y.
    return readItem(oEnv, itemKey, orgCode, itemId, uom, globalItemId, alternateUOM, sInheriteAttrs);
  }

	private void processWMSModifyItemAttributes(YFSContext oEnv,
			YFS_Item oModifiedItem, YFCElement itemElement) {
		cat.beginTimer("processWMSModifyItemAttributes");
		cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
				+ YFCLogUtil.toString(oModifiedItem) + ":"
				+ YFCLogUtil.toString(itemElement));

		// If none of the advanced WMS attributes is in use, remove the
		// item's WMS item attributes.

		YFCElement element = itemElement.getChildElement("WMSItemAttributes");

		// WMS item attribute rows are deleted only when the input has a WMSItemAttributes element
		// and none of deformable, stackable with a height increase, pack by volume or constrained
		// by height is on. Example: Stackable Y with StackHeightIncrease 0 counts as off;
		// Deformable Y keeps the rows.
		if ((!YFCElement.isNull(oModifiedItem))
				&& (!YFCElement.isNull(element))
				&& (YFCElement.isNull(element.getAttribute("Deformable")) || equals(
						element.getAttribute("Deformable"), "N"))
				&& (YFCElement.isNull(element.getAttribute("Stackable"))
						|| equals(element.getAttribute("Stackable"), "N") || equals(
						element.getAttribute("StackHeightIncrease"), "0.0") || equals(
						element.getAttribute("StackHeightIncrease"), "0"))
				&& (YFCElement.isNull(element.getAttribute("PackByVolume")) || equals(
						element.getAttribute("PackByVolume"), "N"))
				&& (YFCElement.isNull(element.getAttribute("ConstrainedByHeight")) || equals(
						element.getAttribute("ConstrainedByHeight"), "N")))

			removeFromWMSItemAttributes(oEnv, oModifiedItem);
	}

	private void removeFromWMSItemAttributes(YFSContext oEnv,
			YFS_Item oModifiedItem) {

		// Deletes every WMS item attribute row of the item key in one statement.
		PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();

		pltQryBuilder.appendWHERE().appendString("ITEM_KEY", "=",
				oModifiedItem.getItem_Key());

		YFS_WMS_Item_AttributesDBHome.getInstance().deleteWithWhere(oEnv,
				pltQryBuilder);

	}

	/**
	 * Applies an Item element to a loaded item or, with a null element, saves an item already
	 * changed in memory, as done for model item children. Validation, defaulting, child cleanup
	 * and propagation run before updateRecursive stores it, and the transaction cache is cleared
	 * afterwards.
	 */
	private void processModifyItem(YFSContext oEnv, YFS_Item oModifiedItem,
			YFCElement itemElement) {
		cat.beginTimer("processModifyItem");
		cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
				+ YFCLogUtil.toString(oModifiedItem) + ":"
				+ YFCLogUtil.toString(itemElement));

		try {
			YFS_Item oCurrentItem = null;

			if (itemElement != null) {
				// Exclusion removals run before readXML, and that step also drops the Remove node
				// from the input so readXML never sees it.
				deleteExclusionCodesBC(oEnv, itemElement, oModifiedItem);
				oCurrentItem = oModifiedItem.readXML(itemElement);
			} else {
				oCurrentItem = oModifiedItem;
			}
			
			// Changing ItemGroupCode is not allowed
			if (oModifiedItem.hasAttributeChanged("", "ItemGroupCode")) {
				YFCException ex = new YFCException("YCM0057");
				ex.setAttribute("ItemGroupCode", oModifiedItem
						.getItem_Group_Code());
				throw ex;

			}

			// Besides the group code rule above, a change that clears ServiceTypeID fails with
			// YCM0068.
			if (oModifiedItem.hasAttributeChanged("", "ServiceTypeID")
					&& isVoid(oModifiedItem.getService_Type_Id())) {
				YFCException ex = new YFCException("YCM0068");
				ex.setAttribute("ItemID", oModifiedItem.getItem_Id());
				ex.setAttribute("OrganizationCode", oModifiedItem
						.getOrganization_Code());
				ex.setAttribute("ItemGroupCode", oModifiedItem
						.getItem_Group_Code());
				ex.setAttribute("ServiceTypeID", oModifiedItem
						.getService_Type_Id());
				throw ex;

			}

			// Set all non set values from existing table.
			if (isVoid(oModifiedItem.getItem_Key())) {
                // Key fields missing after readXML are copied from the object readXML returned;
                // the other defaults are filled as on create.
                oModifiedItem.setItem_Key(oCurrentItem.getItem_Key());
            }
			if (isVoid(oModifiedItem.getItem_Id())) {
                oModifiedItem.setItem_Id(oCurrentItem.getItem_Id());
            }
			if (isVoid(oModifiedItem.getOrganization_Code())) {
                oModifiedItem.setOrganization_Code(oCurrentItem
						.getOrganization_Code());
            }
			if (isVoid(oModifiedItem.getUom())) {
                oModifiedItem.setUom(oCurrentItem.getUom());
            }
			if (isVoid(oModifiedItem.getStatus())) {
                oModifiedItem.setStatus("2000");
            }
			if (isVoid(oModifiedItem.getTag_Control_Flag())) {
                oModifiedItem.setTag_Control_Flag("N");
            }
			if (isVoid(oModifiedItem.getTime_Sensitive())) {
                oModifiedItem.setTime_Sensitive("N");
            }
			if (isVoid(oModifiedItem.getTaxable_Flag())) {
                oModifiedItem.setTaxable_Flag("N");
            }
			if (isVoid(oModifiedItem.getCredit_WO_Receipt())) {
                oModifiedItem.setCredit_WO_Receipt("N");
            }

			// Set InvoiceBasedOnActuals only when
			// itemGroupCode is PROD and PricingUOMStrategy is ALT.
			if (YFCCommon.equals(oModifiedItem.getItem_Group_Code(),
							"PROD")
					&& YFCCommon.equals(oModifiedItem
							.getPricing_UOM_Strategy(), "ALT")) {
                // As on create, InvoiceBasedOnActuals is recomputed on every modify.
                oModifiedItem.setInvoice_Based_On_Actuals("Y");
            }
			else {
                oModifiedItem.setInvoice_Based_On_Actuals("N");
            }

			// If Pricing UOM strategy is INV, then set that equal to
			// item's UOM.
			if (YFCCommon.equals(oModifiedItem
							.getPricing_UOM_Strategy(), "INV")) {
                // Strategy INV ties the pricing UOM to the item's UOM.
                oModifiedItem.setPricing_UOM(oModifiedItem.getUom());
            }

			if (oModifiedItem.getInputBomXML() != null) {
                YCMItemBOMManager.getInstance().processBomXmlChanges(oEnv,
						oModifiedItem);
            }

			// The UOM uniqueness check and the key check run before any cost, user exit or alias
			// work.
			validateUniqueItemUOMForItemID(oEnv, oModifiedItem);
			modifyItemCheck(oEnv, oCurrentItem, oModifiedItem);

			// Input-driven steps need the element, so they are skipped for null-element saves of
			// child items.
			if (itemElement != null) {
				// ComputeUnitCost Y on the parent ItemList or on the Item recomputes the cost.
				if(itemElement.getParentElement() != null && YFCCommon.equals(itemElement.getParentElement().getAttribute("ComputeUnitCost"), "Y")){
					computeUnitCost(oEnv, oModifiedItem);
				}
				else if(!YFCCommon.isVoid(itemElement.getAttribute("ComputeUnitCost"))
						&& YFCCommon.equals(itemElement.getAttribute("ComputeUnitCost"), "Y")){
					computeUnitCost(oEnv, oModifiedItem);
				}
				

				// Cost factor rows are touched only when the input carries a WIPCostFactorPurpose
				// child.
				if (itemElement.getChildElement("WIPCostFactorPurpose") != null) {
					processWIPCostFactorPurpose(oEnv, oModifiedItem,
							itemElement);
				}

				callValidateItemModificationUE(oEnv, itemElement,
                        oModifiedItem.getOrganization_Code());

				if (itemElement.getChildElement("ItemAliasList") != null) {
					YFCElement itemAliasListElem = itemElement.getChildElement("ItemAliasList");

					Iterator itr = itemAliasListElem.getChildren();
					while (itr.hasNext()) {
						YFCElement itemAliasElem = (YFCElement) itr.next();
						if (YFCCommon.equals(itemAliasElem.getAttribute("Action"),
								"Delete")) {
							processDeleteItemAlias(oEnv, itemElement,
									itemAliasElem);
						}
					}
				}
			}

			if (!equals(oCurrentItem.getGlobal_Item_Id(), oModifiedItem
					.getGlobal_Item_Id())) {
                validateGlobalItemId(oEnv, oModifiedItem);
            }
			validateModifyItem(oEnv, oModifiedItem);

			// Cleanup order: drop kit components when the kit code was cleared, unlink children
			// when the item stops being a model, drop tag attributes when not tag controlled, then
			// propagate to model children before the item itself is stored.
			removeKitComponentsIfReqd(oEnv, oModifiedItem);
			deLinkChildItemsOfModelItemIfReqd(oEnv, oModifiedItem, false);
			removeInvTagIfReqd(oEnv, oModifiedItem);
			propagateClassifPurpToModelItemChildren(oEnv, oModifiedItem);
			propagateCategoryToModelItemChildren(oEnv, oModifiedItem, "Modify");
			oModifiedItem.updateRecursive();
			YCMTransactionCache oYCMTransCache = (YCMTransactionCache) oEnv.getTransactionCache("YCM");
			// Cleared after the store; processDeleteItem clears it the same way.
			oYCMTransCache.clear();

		} catch (YFCException e) {
			// A YFCException passes through unchanged; any other exception becomes YCM0004 with
			// the input's key attributes.
			throw e;
		} catch (Exception e) {
			// Failed to modify item
			YFCException ex = new YFCException(e, "YCM0004");
			if (itemElement != null) {
				ex.setAttribute("ItemKey", itemElement.getAttribute("ItemKey"));
				ex.setAttribute("ItemID", itemElement.getAttribute("ItemID"));
				ex.setAttribute("UnitOfMeasure", itemElement
						.getAttribute("UnitOfMeasure"));
				ex.setAttribute("OrganizationCode", itemElement
						.getAttribute("OrganizationCode"));
			}
			throw ex;
		} finally {
			cat.endTimer("processModifyItem");
		}

		/**
		 * If dimension or weight attributes have changed, raise the item
		 * dimension change event.
		 */
		if (oModifiedItem.hasAttributeChanged("CPID", "UnitHeight")
				|| oModifiedItem
						.hasAttributeChanged("CPID", "UnitWidth")
				|| oModifiedItem
						.hasAttributeChanged("CPID", "UnitLength")
				|| oModifiedItem.hasAttributeChanged("CPID",
						"UnitHeightUOM")
				|| oModifiedItem.hasAttributeChanged("CPID",
						"UnitWidthUOM")
				|| oModifiedItem.hasAttributeChanged("CPID",
						"UnitLengthUOM")

				// Weight attributes as well
				|| oModifiedItem.hasAttributeChanged("CPID",
						"UnitWeight")
				|| oModifiedItem.hasAttributeChanged("CPID",
						"UnitWeightUOM")) {
			// Reached only after a successful store. The check above uses the CPID checkpoint set
			// in processManageOneItem, so it compares against the values read before this modify.
			YFCDocument inDoc = YCPUtils.getNewDocumentFor(itemElement);

			/* Put old weight attributes in input only if it has changed */
			if (oModifiedItem.hasAttributeChanged("CPID",
					"UnitWeight")
					|| oModifiedItem.hasAttributeChanged(
							"CPID", "UnitWeightUOM")) {
				// When the old weight is unknown the current weight is reported as old; the weight
				// UOM is handled the same way.
				Double dOldWeight = (Double) oModifiedItem.getOldValue(
						"CPID", "UnitWeight");
				if (dOldWeight == null) {
					inDoc.getDocumentElement().setAttribute("OldUnitWeight",
							oModifiedItem.getUnit_Weight());
				} else {
					inDoc.getDocumentElement().setAttribute("OldUnitWeight",
							dOldWeight);
				}

				String sOldWeightUom = (String) oModifiedItem.getOldValue(
						"CPID", "UnitWeightUOM");
				sOldWeightUom = (YFCObject.isVoid(sOldWeightUom) ? oModifiedItem
						.getUnit_Weight_Uom()
						: sOldWeightUom);

				inDoc.getDocumentElement().setAttribute("OldUnitWeightUOM",
						sOldWeightUom);
			}

			// raise event
			raiseAfterItemDimensionChangeEvent(oEnv, inDoc);
		}
	}

	/**
	 * Reads ValidateAdditionalAttributeValues from the parent element, default true, so a lone
	 * Item without a parent validates.
	 */
	private String getAddtnlAttrValuesValidationFlag(YFCElement itemNode) {
		YFCElement manageItemInput = itemNode.getParentElement();

		boolean validateAdditionalAttributeValues = true;
		if (manageItemInput != null)
			validateAdditionalAttributeValues = manageItemInput
					.getBooleanAttribute(
							"ValidateAdditionalAttributeValues", true);
		return validateAdditionalAttributeValues ? "Y" : "N";
	}

	/**
	 * Reads InsertMissingAttributeAllowedValues from the parent element, default false.
	 */
	private String getMissingAllowedAttrValueInsertFlag(YFCElement itemNode) {
		YFCElement manageItemInput = itemNode.getParentElement();
		boolean missingAllowedAttrValueInsertFlag = false;
		if (manageItemInput != null)
			missingAllowedAttrValueInsertFlag = manageItemInput
					.getBooleanAttribute(
							"InsertMissingAttributeAllowedValues", false);
		return missingAllowedAttrValueInsertFlag ? "Y" : "N";
	}

	private void validateGlobalItemId(YFSContext oEnv, YFS_Item oItem) {
		// No validation is performed.
	}

	private void validateDimensionUOMs(YFSContext oEnv, YFS_Item oItem) {
		List colDimensionUOMList = null;
		List colWeightUOMList = null;

		// Nothing is looked up when no dimension or weight UOM is set; the weight list is fetched
		// only when a weight UOM is set.
		if (YFCCommon.isVoid(oItem.getUnit_Height_Uom()) && YFCCommon.isVoid(oItem.getUnit_Length_Uom())
				&& YFCCommon.isVoid(oItem.getUnit_Width_Uom())
				&& YFCCommon.isVoid(oItem.getUnit_Weight_Uom())) {
			return;
		}

		YFSRuleManager oRuleMrg = new YFSRuleManager();
		colDimensionUOMList = oRuleMrg
				.getUOMList(oEnv,"DIMENSION" , oItem.getOrganization_Code());
		if (!YFCCommon.isVoid(oItem.getUnit_Weight_Uom()))
			colWeightUOMList = oRuleMrg.getUOMList(oEnv,"WEIGHT",
                            oItem.getOrganization_Code());

		if (!YFCCommon.isVoid(oItem.getUnit_Height_Uom()))
			validateDimensionUOM(oItem, colDimensionUOMList, oItem
					.getUnit_Height_Uom(), "UnitHeightUOM");

		if (!YFCCommon.isVoid(oItem.getUnit_Length_Uom()))
			validateDimensionUOM(oItem, colDimensionUOMList, oItem
					.getUnit_Length_Uom(), "UnitLengthUOM");

		if (!YFCCommon.isVoid(oItem.getUnit_Width_Uom()))
			validateDimensionUOM(oItem, colDimensionUOMList,
					oItem.getUnit_Width_Uom(), "UnitWidthUOM");

		if (!YFCCommon.isVoid(oItem.getUnit_Weight_Uom()))
			validateDimensionUOM(oItem, colWeightUOMList, oItem
					.getUnit_Weight_Uom(), "UnitWeightUOM");
	}

	private void validateDimensionUOM(YFS_Item oItem, List colDimensionUOMList,
			String sUOM, String sKindOfUOM) {
		// Exact text match against the organization's UOM list; no match fails with YCM0067 naming
		// the field, for example UnitHeightUOM.
		Iterator i = colDimensionUOMList.iterator();
		while (i.hasNext()) {
			YFS_Uom oUOM = (YFS_Uom) i.next();
			if (YFCCommon.equals(oUOM.getUom(), sUOM))
				return;
		}

		YFCException ex = new YFCException("YCM0067");
		ex.setAttribute("ItemID", oItem.getItem_Id());
		ex.setAttribute("UnitOfMeasure", oItem.getUom());
		ex.setAttribute("OrganizationCode", oItem.getOrganization_Code());
		ex.setAttribute(sKindOfUOM, sUOM);
		throw ex;

	}

	private void removeKitComponentsIfReqd(YFSContext oEnv,
			YFS_Item oModifiedItem) {

		if (oModifiedItem.hasAttributeChanged("", "KitCode")
				&& YFCUtils.isVoid(oModifiedItem.getKit_Code())) {
			// Kit code was cleared, so remove the kit components
			Collection col = oModifiedItem.getKit_ItemList();
			Iterator i = col.iterator();
			while (i.hasNext()) {
				YFS_Kit_Item anObj = (YFS_Kit_Item) i.next();
				anObj.delete();
			}

		}
	}

	private void deLinkChildItemsOfModelItemIfReqd(YFSContext oEnv,
			YFS_Item oModifiedItem, boolean bIsDelete) {

		// Children lose their model link when the model item is deleted or stops being a model
		// item. Each child gets a null Model and model item UOM and a new modify timestamp, then
		// goes through processModifyItem with no element, so it is validated and stored like any
		// other modify.
		if (bIsDelete
				|| (oModifiedItem.hasAttributeChanged("",
						"IsModelItem") && !YFCCommon
						.equals(oModifiedItem.getIs_Model_Item(), "Y"))) {
			List colChildItems = oModifiedItem
					.getChildOfModelItemList(false);
			if (colChildItems == null || colChildItems.size() == 0)
				return;

			Iterator i = colChildItems.iterator();
			while (i.hasNext()) {
				YFS_Item anObj = (YFS_Item) i.next();

				anObj.setModel(null);
				anObj.setModel_Item_UOM(null);
				anObj.setMax_ModifyTS(oEnv.getDBDate());

				processModifyItem(oEnv, anObj, null);
			}
		}
	}

	private void removeInvTagIfReqd(YFSContext oEnv, YFS_Item oModifiedItem) {

		/**
		 * If the item is not tag controlled, remove the tag
		 * attributes if present.
		 */
		if (YFCUtils.isVoid(oModifiedItem.getTag_Control_Flag())
				|| equals(oModifiedItem.getTag_Control_Flag(), "N")) {
			YFS_Item_Tag oInvTag = oModifiedItem
					.getInventoryTagAttributes();
			if (oInvTag != null) {
				oInvTag.delete();
				oModifiedItem.setInventoryTagAttributes(null);
			}
		}
	}

	private void deleteExclusionCodesBC(YFSContext oEnv,
			YFCElement itemElement, YFS_Item oReadItem) {
		
		YFCElement itemExclusionList = itemElement
				.getChildElement("ItemExclusionList");
		if (itemExclusionList == null) {
			return;
		}

		// Only a Remove node under ItemExclusionList is handled here.
		// When Reset is set, nothing is deleted, but the Remove node is
		// still dropped from the input.
		YFCElement removeNode = itemExclusionList.getChildElement("Remove");
		if (removeNode == null) {
			return;
		}
		// Example: a Remove node with an ItemExclusion of code X deletes the row for X and this
		// item, or fails with YCM0021 when there is none.
		if (!itemExclusionList.getBooleanAttribute("Reset")) {

			// For every ItemExclusion element inside Remove node
			Iterator i = removeNode.getChildren();
			while (i.hasNext()) {
				// Get the element
				YFCElement elem = (YFCElement) i.next();
				if (elem.getTagName().equals("ItemExclusion")) {
					// Set the ItemKey on the element itself so it can be
					// used as the lookup key
					elem.setAttribute("ItemKey", oReadItem.getItem_Key());
					// Check if such an ExclusionCode::ItemKey exists in the YFS_Item_Exclusion table
					YFS_Item_Exclusion oExcl = YFS_Item_ExclusionDBHome
							.getInstance().selectWithKey(oEnv, elem);
					if (oExcl == null) {
						YFCException ex = new YFCException("YCM0021");
						ex.setAttribute("ExclusionCode", elem
								.getAttribute("ExclusionCode"));
						ex.setAttribute("ItemKey", oReadItem.getItem_Key());
						throw ex;
					}
					// If found, delete the exclusion
					oExcl.delete();
				}
			}
		}

		// Dropped in both cases so readXML never reads the Remove node as data.
		itemExclusionList.removeChild(removeNode);

	}

	/**
	 * Item key, item ID, UOM and organization must match between the two objects, else YCM0040;
	 * the attribute name on the error is a localized string.
	 */
	private void modifyItemCheck(YFSContext oEnv, YFS_Item oOldItem,
			YFS_Item oNewItem) {
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(oOldItem) + ":"
					+ YFCLogUtil.toString(oNewItem));

		// Key attributes must not change
		if (!equals(oOldItem.getItem_Key(), oNewItem.getItem_Key())
				|| !equals(oOldItem.getItem_Id(), oNewItem.getItem_Id())
				|| !equals(oOldItem.getUom(), oNewItem.getUom())
				|| !equals(oOldItem
						.getOrganization_Code(), oNewItem
						.getOrganization_Code())) {
			YFCException ex = new YFCException("YCM0040");
			// ItemKey, ItemID, UnitOfMeasure and OrganizationCode cannot be
			// modified
			String sNotModifiable = "ItemKey, ItemID, UnitOfMeasure, OrganizationCode";
			ex.setAttribute(YFSSystem.getString(oEnv.getYFCLocale(),
					"YCM_PARAMETERS_NOT_MODIFIABLE"), sNotModifiable);
			throw ex;
		}
	}

	private void processDeleteItem(YFSContext oEnv, YFS_Item oCurrentItem, YFCElement itemNode) {
		cat.beginTimer("processDeleteItem");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(oCurrentItem));

		try {
			// Extensions registered for beforeDeleteItem get the item and the inventory check flag
			// before anything is removed.
			YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
			YCMItemStruct oStruct = new YCMItemStruct();
			oStruct.setCheckInventoryBeforeDelete(getCheckInventoryBeforeDeleteFlag(itemNode));
			oStruct.setItem(oCurrentItem);
			epr.invokeExtensions(oEnv, "com.pelmevel.ycm.ep.beforeDeleteItem", oStruct);

			// Children are unlinked and saved before the model item's own rows are deleted.
			deLinkChildItemsOfModelItemIfReqd(oEnv, oCurrentItem, true);
			oCurrentItem.deleteRecursive();
			// Cleared as after a modify, so later lookups in this transaction don't find the
			// deleted item
			((YCMTransactionCache) oEnv.getTransactionCache("YCM")).clear();
		} catch (Exception e) {
			// Failed to delete item
			throw new YFCException(e);
		} finally {
			cat.endTimer("processDeleteItem");
		}
	}

	private void processDeleteItemAlias(YFSContext oEnv, YFCElement itemElement,
			YFCElement itemAliasElem) {
		cat.beginTimer("processDeleteItemAlias");
		String sItemKey = "";
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(itemElement));

		try {
			// The item key comes from ItemKey, or from ItemID, OrganizationCode and UnitOfMeasure
			// together; when neither resolves, nothing is deleted and no error is raised.
			if (!isVoid(itemElement.getAttribute("ItemKey"))) {
                sItemKey = itemElement.getAttribute("ItemKey");
            }
			else if (!isVoid(itemElement.getAttribute("ItemID"))
					&& !isVoid(itemElement.getAttribute("OrganizationCode"))
					&& !isVoid(itemElement.getAttribute("UnitOfMeasure"))) {
				PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();

				pltQryBuilder.appendWHERE().appendString("ITEM_ID", "=",
						itemElement.getAttribute("ItemID"));
				pltQryBuilder
						.appendAND()
						.appendString("ORGANIZATION_CODE", "=",
								itemElement.getAttribute("OrganizationCode"));
				pltQryBuilder
						.appendAND()
						.appendString("UOM", "=",
								itemElement.getAttribute("UnitOfMeasure"));

				YFS_Item oItem = null;
				oItem = YFS_ItemDBHome.getInstance().selectWithWhere(
						oEnv, pltQryBuilder);
				if (oItem != null) {
                    sItemKey = oItem.getItem_Key();
                }
			}

			if (!isVoid(sItemKey)) {
				PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();

				pltQryBuilder.appendWHERE().appendString("ITEM_KEY", "=",
						sItemKey);
				// The alias is matched on item key and AliasName only; AliasValue is reported on
				// the error but not compared.
				pltQryBuilder.appendAND()
						.appendString("ALIAS_NAME", "=",
								itemAliasElem.getAttribute("AliasName"));
				YFS_Item_Alias oCurrentItemAlias = YFS_Item_AliasDBHome
						.getInstance().selectWithWhere(oEnv,
								pltQryBuilder);

				// Check alias already exists for Item, throw exc if not found
				if (oCurrentItemAlias == null) {
					YFCException ex = new YFCException(
							"YCM0021");
					ex.setAttribute("AliasName", itemAliasElem
							.getAttribute("AliasName"));
					ex.setAttribute("AliasValue", itemAliasElem
							.getAttribute("AliasValue"));
					ex.setAttribute("ItemKey", sItemKey);
					throw ex;
				}
				// Delete the alias
				oCurrentItemAlias.deleteRecursive();
			}
		} catch (Exception e) {
			// Failed to delete item alias
			throw new YFCException(e);
		} finally {
			cat.endTimer("processDeleteItemAlias");
		}
	}

	// ********* Validation Routines ********//

	/**
	 * Internal method calls individual methods to validate the modified data
	 * 
	 * @param oEnv
	 * @param oModifiedItem
	 */
	private void validateModifyItem(YFSContext oEnv, YFS_Item oModifiedItem) {

		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(oModifiedItem));

		// A subset of the create checks: master catalog, supplier, skills, safety factors,
		// components, model, configuration and dimension UOMs. UOM uniqueness and the key check
		// already ran earlier in processModifyItem.
		if (!isVoid(oModifiedItem.getMaster_Catalog_Id())) {
			validateMasterCatalogID(oEnv, oModifiedItem);
		}

		if (!isVoid(oModifiedItem.getPrimary_Supplier())) {
			YCMUtils.checkSupplierOrganizationCode(oEnv, oModifiedItem.getPrimary_Supplier());
		}

		validateItemSkills(oEnv, oModifiedItem);
		validateSafetyFactors(oEnv, oModifiedItem);
		validateItemWithComponents(oEnv, oModifiedItem);
		validateModelItem(oEnv, oModifiedItem);
		validateConfigurableItem(oEnv, oModifiedItem);
		validateDimensionUOMs(oEnv, oModifiedItem);

	}

	/**
	 * Stamps IsSyncRequired and strips internal safety factor data from inDoc's root, then raises
	 * AFTER_CREATE_ITEM when the event is configured as needed. Failures become YCM0023 with the
	 * document as ErrorInfo. Always returns 0.
	 */
	public int raiseAfterCreateItemEvent(YFSContext oEnv, YFCDocument inDoc, YFS_Item oModifiedItem) {

		cat.beginTimer("raiseAfterCreateItemEvent");

		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + inDoc.getString());

		// Variable declaration
		YFCElement root = inDoc.getDocumentElement();

		stampIsSyncRequired(root, oModifiedItem);

		massageSafetyFactorXML(root);
		YFSEventManager oEventManager = new YFSEventManager();
		Hashtable hTable = new Hashtable();
		hTable.put("EventId", "AFTER_CREATE_ITEM");

		// EnterpriseCode goes into the event context only for a non-hub organization.
		if (!YFCCommon.isVoid(oModifiedItem.getOrganization_Code()) && !oModifiedItem.getOrganization().isHub()) {
			hTable.put("EnterpriseCode", oModifiedItem.getOrganization_Code());
		}

		if (oEventManager.isRaiseEventReqd(oEnv, "ITEM_DEFINITION", "AFTER_CREATE_ITEM")) {
			// raise the event

			try {
				oEventManager.raiseEvent(oEnv, hTable, inDoc, "ITEM_DEFINITION", "AFTER_CREATE_ITEM", "");
			} catch (Exception e) {
				YFCException ex = new YFCException(e, "YCM0023");
				ex.setAttribute("ErrorInfo", inDoc.getString());
				throw ex;

			}
		}
		cat.endTimer("raiseAfterCreateItemEvent");
		return 0;
	}

	/**
	 * Sets IsSyncRequired on the element from the item's own attribute, or else from comparing the
	 * item's modify and sync timestamps.
	 * 
	 * @param oItemElem
	 * @param oItem
	 */
	private void stampIsSyncRequired(YFCElement oItemElem, YFS_Item oItem) {
		// An explicit IsSyncRequired on the item wins; otherwise YFCDateUtils.GTE on the modify
		// and sync timestamps decides between Y and N.
		if (!YFCCommon.isVoid(oItem.getAttribute("IsSyncRequired"))) {
			oItemElem.setAttribute("IsSyncRequired", oItem.getAttribute("IsSyncRequired").toString());
		} else if (YFCDateUtils.GTE(oItem.getMax_ModifyTS(), oItem.getSyncTS(), true)) {
			oItemElem.setAttribute("IsSyncRequired", "Y");
		} else {
			oItemElem.setAttribute("IsSyncRequired", "N");
		}
	}

	/**
	 * Raises the After modify Item Event
	 * 
	 * @param oEnv
	 * @param inDoc
	 * @param oModifiedItem
	 * @return
	 */
	public int raiseAfterModifyItemEvent(YFSContext oEnv, YFCDocument inDoc, YFS_Item oModifiedItem) {

		cat.beginTimer("raiseAfterModifyItemEvent");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + inDoc.getString());

		// Variable declaration
		YFCElement root = inDoc.getDocumentElement();
		stampIsSyncRequired(root, oModifiedItem);

		massageSafetyFactorXML(root);

		// Unlike the create event, no EnterpriseCode is put into the event context.
		YFSEventManager oEventManager = new YFSEventManager();
		Hashtable hTable = new Hashtable();

		hTable.put("EventId", "AFTER_MODIFY_ITEM");

		if (oEventManager.isRaiseEventReqd(oEnv, "ITEM_DEFINITION", "AFTER_MODIFY_ITEM")) {
			// raise the event
			try {
				oEventManager.raiseEvent(oEnv, hTable, inDoc, "ITEM_DEFINITION", "AFTER_MODIFY_ITEM", "");
			} catch (Exception e) {
				YFCException ex = new YFCException(e, "YCM0023");
				ex.setAttribute("ErrorInfo", inDoc.getString());
				throw ex;
			}

		}
		cat.endTimer("raiseAfterModifyItemEvent");
		return 0;
	}

	/**
	 * Removes unnecessary element
	 * 
	 * @param itemNode
	 */
	private void massageSafetyFactorXML(YFCElement itemNode) {

		// Changes the given element: the ship, pick and delivery safety factor children are
		// removed, and each definition loses AttributeName, AttributeValue, ParentKey and
		// ParentTable, the same name/value pair getSafetyFactorDefinitionsWhereClause stamps.
		if (itemNode != null) {

			if (itemNode.getChildElement("ShipSafetyFactor") != null) {
				itemNode.removeChild(itemNode.getChildElement("ShipSafetyFactor"));
			}
			if (itemNode.getChildElement("PickSafetyFactor") != null) {
				itemNode.removeChild(itemNode.getChildElement("PickSafetyFactor"));
			}
			if (itemNode.getChildElement("DeliverySafetyFactor") != null) {
				itemNode.removeChild(itemNode.getChildElement("DeliverySafetyFactor"));
			}

			YFCElement eSafetyFactorDefinitions = itemNode.getChildElement("SafetyFactorDefinitions");
			if (eSafetyFactorDefinitions != null) {
				YFCNodeList sfList = eSafetyFactorDefinitions.getElementsByTagName("SafetyFactorDefinition");
				if (sfList != null) {


					for (int i = 0; i < sfList.getLength(); i++) {
						YFCElement sfNode = sfList.item(i);
						sfNode.removeAttribute("AttributeName");
						sfNode.removeAttribute("AttributeValue");
						sfNode.removeAttribute("ParentKey");
						sfNode.removeAttribute("ParentTable");
					}
				}
			}
		}

	}

	/**
	 * Raise After Item Delete Event
	 * 
	 * @param oEnv
	 * @param itemNode
	 * @param oCurrentItem
	 * @return
	 */
	public int raiseAfterDeleteItemEvent(YFSContext oEnv, YFCElement itemNode, YFS_Item oCurrentItem) {

		cat.beginTimer("raiseAfterDeleteItemEvent");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + itemNode.getString());
		YFSEventManager oEventManager = new YFSEventManager();
		Hashtable hTable = new Hashtable();
		hTable.put("EventId", "AFTER_DELETE_ITEM");
		massageSafetyFactorXML(itemNode);

		if (oEventManager.isRaiseEventReqd(oEnv, "ITEM_DEFINITION", "AFTER_DELETE_ITEM")) {
			// raise the event
			try {
				Map oMap = new HashMap();
				oMap.put("EnterpriseCode", oCurrentItem.getOrganization_Code());
				YFCDocument docEventTemplate = YCPTemplateManager.getInstance().getEventTemplate(oEnv, "ITEM_DEFINITION", "AFTER_DELETE_ITEM",
						oMap);
				YFCDocument oEventDoc = YFCDocument.createDocument();
				YFCElement elemEventTemplate = docEventTemplate.getDocumentElement();
				// The event document is built from the deleted item object with the event
				// template, not from the input element.
				YFCElement elemItem = oCurrentItem.getXML(oEventDoc, elemEventTemplate);

				// A template with no attributes counts as asking for everything, so Action and
				// IsSyncRequired are both added; IsSyncRequired defaults to Y.
				if ((elemEventTemplate.getAttributes().size() == 0) || (elemEventTemplate.hasAttribute("Action"))) {
					elemItem.setAttribute("Action", "Delete");
				}
				if ((elemEventTemplate.getAttributes().size() == 0) || (elemEventTemplate.hasAttribute("IsSyncRequired"))) {
					if (!YFCCommon.isVoid(itemNode.getAttribute("IsSyncRequired"))) {
						elemItem.setAttribute("IsSyncRequired", itemNode.getAttribute("IsSyncRequired"));
					} else {
						elemItem.setAttribute("IsSyncRequired", "Y");
					}
				}

				oEventDoc.appendChild(elemItem);

				oEventManager.raiseEvent(oEnv, hTable, oEventDoc, "ITEM_DEFINITION", "AFTER_DELETE_ITEM", "");
			} catch (Exception e) {
				YFCException ex = new YFCException(e, "YCM0023");
				ex.setAttribute("ErrorInfo", itemNode.getString());
				throw ex;
			}
		}
		cat.endTimer("raiseAfterDeleteItemEvent");
		return 0;
	}

	/**
	 * Validate the Tag Control Flag
	 * 
	 * @param oEnv
	 * @param itemNode
	 */
	private void validateTagControlFlag(YFSContext oEnv, YFCElement itemNode) {
		YFCElement eInvParams = itemNode.getChildElement("InventoryParameters");

		if (((eInvParams == null) || (equals(eInvParams.getAttribute("TagControlFlag"), "N")) || (isVoid(eInvParams.getAttribute("TagControlFlag"))))) {

			YFCElement eInvTag = itemNode.getChildElement("InventoryTagAttributes");
			if (eInvTag != null) {
				YFCException ex = new YFCException("Item is not Tag Controlled ");
				ex.setAttribute("ItemID", itemNode.getAttribute("ItemID"));
				ex.setAttribute("UnitOfMeasure", itemNode.getAttribute("UnitOfMeasure"));
				ex.setAttribute("OrganizationCode", itemNode.getAttribute("OrganizationCode"));
			}

		}

		// Tag control Y requires an InventoryTagAttributes child; its attributes are then
		// defaulted and checked.
		if (eInvParams != null && equals(eInvParams.getAttribute("TagControlFlag"), "Y")) {
			YFCElement eInvTag = itemNode.getChildElement("InventoryTagAttributes");

			if (eInvTag == null) {
				YFCException ex = new YFCException("YCM0002");
				String sMissingParams = YFSSystem.getString(oEnv.getYFCLocale(), "YCM_ITEM_TAG");
				ex.setAttribute("ErrorInfo", YFSSystem.getString(oEnv.getYFCLocale(), sMissingParams));
				throw ex;
			} else {
				setDefaultCodesForInventoryAttributes(oEnv, eInvTag);
			}
		}
	}

	/**
	 * Set the default values for inventory tag attributes
	 * 
	 * @param oEnv
	 * @param eInvTag
	 */
	private void setDefaultCodesForInventoryAttributes(YFSContext oEnv, YFCElement eInvTag) {
		// Attributes present on the element with an empty value become 03 unless the item tag
		// excludes them, and extension attributes under Extn always do. At least one attribute
		// must hold 02, else YCM0065. Example: one attribute at 02 and another empty passes, with
		// the empty one turned into 03; all empty fails.
		boolean bFoundUniqueIdentifier = false;

		YFCElement itemNode = eInvTag.getParentElement();
		YFS_Item_Tag oItemTag = YFS_Item_Tag.newInstance(oEnv);
		Set attrNames = YFS_Item_Tag.getXMLAttributeNames();
		Set excludedAttr = oItemTag.getExcludedAttributes();
		Iterator i = attrNames.iterator();

		while (i.hasNext()) {

			String sName = (String) i.next();

			if (eInvTag.hasAttribute(sName)) {

				if (isVoid(eInvTag.getAttribute(sName))) {
					if (excludedAttr.contains(sName)) {

					} else {
						eInvTag.setAttribute(sName, "03");
					}
				}
				if (bFoundUniqueIdentifier == false) {
					if (equals(eInvTag.getAttribute(sName), "02")) {
						bFoundUniqueIdentifier = true;
					}
				}
			}
		}

		YFCElement eInvTagExtn = eInvTag.getChildElement("Extn");
		if (eInvTagExtn != null) {
			Set extendedAttrNames = YFS_Item_Tag.getXMLExtendedAttributeNames();
			if (extendedAttrNames != null && extendedAttrNames.size() > 0) {
				Iterator i1 = extendedAttrNames.iterator();

				while (i1.hasNext()) {
					String sName = (String) i1.next();

					if (eInvTagExtn.hasAttribute(sName)) {

						if (isVoid(eInvTagExtn.getAttribute(sName))) {
							eInvTagExtn.setAttribute(sName, "03");
						}
						if (bFoundUniqueIdentifier == false) {
							if (equals(eInvTagExtn.getAttribute(sName), "02")) {
								bFoundUniqueIdentifier = true;
							}
						}
					}
				}
			}
		}
		if (bFoundUniqueIdentifier == false) {
			YFCException ex = new YFCException("YCM0065");
			ex.setAttribute("ItemID", itemNode.getAttribute("ItemID"));
			ex.setAttribute("UnitOfMeasure", itemNode.getAttribute("UnitOfMeasure"));
			ex.setAttribute("OrganizationCode", itemNode.getAttribute("OrganizationCode"));
			throw ex;
		}
	}

	/**
	 * Creates where clause for Inventory Tag Attributes
	 * 
	 * @param oEnv
	 * @param eInvTagAttr
	 */
	private PLTQueryBuilder getInventoryTagAttributesWhereClause(YFSContext oEnv, YFCElement eInvTagAttr) {
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(eInvTagAttr));

		PLTQueryBuilder oWhere = new PLTQueryBuilder(false);
		String sInvTagAttrQryType = "";
		PLTQueryBuilder sWhere = new PLTQueryBuilder(false);

		if (eInvTagAttr != null) {
			// A single EXISTS on YFS_ITEM_TAG correlated on ITEM_KEY, added only when the
			// element's attributes give criteria.
			sWhere = YFS_Item_TagDBHome.getInstance().getWhereClausePS(eInvTagAttr);

			if (!equals(sWhere.getReadableWhereClause(), "")) {
				oWhere.append(" EXISTS ");
				oWhere.append(" (SELECT ITEM_KEY FROM YFS_ITEM_TAG WHERE ");
				oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
				oWhere.append(" AND YFS_ITEM_TAG.ITEM_KEY = YFS_ITEM.ITEM_KEY ) ");
			}
		}
		return oWhere;
	}

	public int raiseAfterItemDimensionChangeEvent(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("raiseAfterItemDimensionChangeEvent");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + inDoc.getString());
			YFSEventManager oEventManager = new YFSEventManager();
			massageSafetyFactorXML(inDoc.getDocumentElement());
			// The event context table stays empty here, with neither EventId nor EnterpriseCode.
			Hashtable hTable = new Hashtable();

			if (oEventManager.isRaiseEventReqd(oEnv, "ITEM_DEFINITION", "AFTER_ITEM_DIMENSION_CHANGE")) {
				try {
					oEventManager.raiseEvent(oEnv, hTable, inDoc, "ITEM_DEFINITION", "AFTER_ITEM_DIMENSION_CHANGE", "");
				} catch (Exception e) {
					YFCException ex = new YFCException(e, "YCM0023");
					ex.setAttribute("ErrorInfo", inDoc.getString());
					throw ex;
				}
			}

			return 0;
		} finally {
			cat.endTimer("raiseAfterItemDimensionChangeEvent");
		}
	}

	/**
	 * To invoke validateItemModification UE
	 */
	private void callValidateItemModificationUE(YFSContext oEnv, YFCElement itemElement, String sOrgCode) {
		// The exit gets a copy parsed from the element's text, and its errors become YCM0029.
		YFCDocument inDoc = YFCDocument.getDocumentFor(itemElement.getString());
		// Set the Enterprise Code in an env variable for the UE
		oEnv.setUEParam("EnterpriseCode", sOrgCode);
		Object oUE = oEnv.getUserExit("ycm.ue.validateItemModification.class");

		if (oUE != null) {
			YCMValidateItemModificationUE oValidateItemModificationUE = (YCMValidateItemModificationUE) oUE;
			try {
				oValidateItemModificationUE.validateItemModification(oEnv.getEnvironment(), inDoc.getDocument());
			} catch (YFSUserExitException e) {
				YFCException ex = new YFCException(e, "YCM0029");
				ex.setAttribute("ErrorInfo", YFSSystem.getString(oEnv.getYFCLocale(), "YCM_API_MODIFY_ITEM"));
				throw ex;
			}
		}
	}

	/**
	 * Throws an error if inventory supply records exist for the item in its inventory organization
	 */
	private void throwErrorIfInventorySupplyExists(YFSContext oEnv, YFCElement itemElement) {

		// CheckInventoryBeforeDelete N skips the check.
		if (getCheckInventoryBeforeDeleteFlag(itemElement) == false)
			return;
		String sInvOrgCode = "";
		String sOrgCode = itemElement.getAttribute("OrganizationCode");
		// Supply is looked up under the organization's inventory organization, falling back to the
		// given code.
		sInvOrgCode = getInventoryOrganizationCode(oEnv, sOrgCode);
		PLTQueryBuilder oWhere = new PLTQueryBuilder(false);
		oWhere.appendWHERE().appendString("YFS_INVENTORY_ITEM.ITEM_ID", "=", itemElement.getAttribute("ItemID"));
		oWhere.appendAND().appendString("YFS_INVENTORY_ITEM.UOM", "=", itemElement.getAttribute("UnitOfMeasure"));
		oWhere.appendAND().appendString("YFS_INVENTORY_ITEM.ORGANIZATION_CODE", "=", sInvOrgCode);
		oWhere.appendAND().append(" EXISTS " + "(SELECT '1' FROM YFS_INVENTORY_SUPPLY WHERE "
				+ "YFS_INVENTORY_SUPPLY.INVENTORY_ITEM_KEY = YFS_INVENTORY_ITEM.INVENTORY_ITEM_KEY)");

		cat.debug("Where Clause to fetch Inv Supply records\n" + oWhere.getReadableWhereClause());
		// Counts inventory items of this ID and UOM that have any supply row; one is enough to
		// block the delete with YCM0005.
		int iSupplyRecords = YFS_Inventory_ItemDBHome.getInstance().countWithWhere(oEnv, oWhere);
		cat.debug("---Number of Inventory Supply records found in database---[" + iSupplyRecords + "]");

		if (iSupplyRecords > 0) {
			YFCException ex = new YFCException("YCM0005");
			ex.setAttribute("ErrorRelatedMoreInfo", YFSSystem.getString(oEnv.getYFCLocale(), "YCM_ITEM_INVENTORY_EXISTS_ERROR_MSG"));
			ex.setAttribute("ItemID", itemElement.getAttribute("ItemID"));
			throw ex;
		}
	}

	/**
	 * To get inventory organization for organizationcode
	 */
	private String getInventoryOrganizationCode(YFSContext oEnv, String sOrgCode) {
		// Falls back to the given code when no organization row exists.
		String sInvOrgCode = sOrgCode;
		PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
		pltQryBuilder.appendWHERE().appendString("ORGANIZATION_CODE", "=", sOrgCode);
		YFS_Organization oOrg = YFS_OrganizationDBHome.getInstance().selectWithWhere(oEnv, pltQryBuilder);
		if (oOrg != null) {
			sInvOrgCode = oOrg.getInventory_Organization_Code();
		}
		return sInvOrgCode;
	}

	/**
	 *
	 * @param oEnv
	 * @param inventoryOrg
	 * @param inventoryOrgs
	 * @param itemId
	 * @param UOM
	 * @return
	 */
	public Map getItemsForInventoryOrganizations(YFSContext oEnv, String inventoryOrg, List inventoryOrgs, String itemId, String UOM) {
		// Maps each inventory organization to the item it should use. The item is read in
		// inventoryOrg; with a global item ID, the items with that ID in each involved catalog
		// organization are assigned to that catalog organization's inventory organizations.
		// Without one, only inventory organizations sharing the item's catalog organization get
		// it. Example: A and B on C1, D on C2, item in C1 without global ID gives A and B mapped
		// to it and no entry for D.
		Map<String, YFS_Item> orgItemMap = new HashMap<String, YFS_Item>();
		if (!inventoryOrgs.isEmpty())
		{
			Map<String, List> inventoryCatalogOrganizationMap = new HashMap<String, List>();
			fillInventoryCatalogOrganizationMap(oEnv, inventoryCatalogOrganizationMap, inventoryOrgs);
			YFS_Item oItem = getItemDetails(oEnv, inventoryOrg, itemId, "", UOM);
			if ((!YFCObject.isNull(oItem)) && (!YFCObject.isVoid(oItem.getGlobal_Item_Id()))) {
				HashMap queryMap = new HashMap();
				List items = getItemListObjects(oEnv, getListInputDoc(oItem, inventoryCatalogOrganizationMap), null, queryMap);
				for (int i = 0; i < items.size(); i++) {
					YFS_Item tempItem = (YFS_Item) items.get(i);
					String itemOrganizationCode = tempItem.getOrganization_Code();
					List invOrgList = inventoryCatalogOrganizationMap.get(itemOrganizationCode);
					if (!YFCObject.isNull(invOrgList) && invOrgList.size() > 0) {
						for (int j = 0; j < invOrgList.size(); j++) {
							String invOrgCode = (String) invOrgList.get(j);
							// Several listed items in one catalog organization overwrite each
							// other here, and the last one wins.
							orgItemMap.put(invOrgCode, tempItem);
						}
					}
				}
			} else if ((!YFCObject.isNull(oItem)) && (YFCObject.isVoid(oItem.getGlobal_Item_Id()))) {
				String itemOrganizationCode = oItem.getOrganization_Code();
				List invOrgList = inventoryCatalogOrganizationMap.get(itemOrganizationCode);
				if (!YFCObject.isNull(invOrgList) && invOrgList.size() > 0) {
					for (int j = 0; j < invOrgList.size(); j++) {
						String invOrgCode = (String) invOrgList.get(j);
						orgItemMap.put(invOrgCode, oItem);
					}
				}
			}
		}

		return orgItemMap;
	}

	/**
	 * Groups the inventory organizations by the catalog organization of each
	 */
	private void fillInventoryCatalogOrganizationMap(YFSContext oEnv, Map<String, List> inventoryCatalogOrganizationMap, List inventoryOrgs) {
		// One scratch element is reused; getCatalogOrgFromUserOrg writes the catalog organization
		// of each inventory organization into it.
		YFCDocument inDoc = YFCDocument.createDocument("Temp");
		YFCElement inElem = inDoc.getDocumentElement();

		for (int i = 0; i < inventoryOrgs.size(); i++) {
			String invOrgCode = (String) inventoryOrgs.get(i);
			inElem.setAttribute("UserOrganizationCode", invOrgCode);
			getCatalogOrgFromUserOrg(oEnv, "", inElem);
			String catalogOrg = inElem.getAttribute("OrganizationCode");
			if (!inventoryCatalogOrganizationMap.containsKey(catalogOrg)) {
				List invOrgList = new ArrayList();
				invOrgList.add(invOrgCode);
				inventoryCatalogOrganizationMap.put(catalogOrg, invOrgList);
			} else {
				List invOrgList = inventoryCatalogOrganizationMap.get(catalogOrg);
				invOrgList.add(invOrgCode);
			}
		}

	}

  /**
   * Builds the item list input that finds the item's global item id in
   * the given organizations.
   *
   * @param oItem Parameter
   * @param inventoryCatalogOrganizationMap Parameter
   * @return Returns
   */
  private YFCElement getListInputDoc(YFS_Item oItem,
      Map<String/* OrganizationCode */, List> inventoryCatalogOrganizationMap) {
    YFCDocument inDoc = YFCDocument.createDocument("Item");
    YFCElement inElem = inDoc.getDocumentElement();
    inElem.setAttribute("GlobalItemID", oItem.getGlobal_Item_Id());

    // Example: global ID G with catalog organizations C1 and C2 gives GlobalItemID G and
    // OrganizationCode C1 OR C2.
    YFCElement complexQryElem = YCPComplexQuery.createComplexQuery(inElem);
    // Now for all the OR clauses
    YFCElement parentOrElem = YCPComplexQuery.createORElement(complexQryElem);
    for (String orgCode : inventoryCatalogOrganizationMap.keySet()) {
      YCPComplexQuery.createExpElement(parentOrElem, "OrganizationCode", orgCode);
    }

    return inElem;
  }

  /**
   * Gets the items of the inventory org's consuming org and its
   * consumable orgs.
   *
   * @param oEnv Parameter
   * @param inventoryOrg Parameter
   * @param itemId Parameter
   * @param UOM Parameter
   * @return Returns
   **/
  public Map getItemsForInventoryOrganizations(YFSContext oEnv, String inventoryOrg, String itemId, String UOM) {
    List inventoryOrgs = new ArrayList();
    YFS_Inventory_Org_Relationship inventoryOrgRelationshiop = YFS_Inventory_Org_Relationship.newInstance();
    YSCInventoryOrgRelationshipStruct tempStruct = inventoryOrgRelationshiop.getDirectInventoryOrganizationRelationShips(oEnv, inventoryOrg);

    // Without direct relationships the list stays empty and the result is an empty map.
    if (tempStruct != null) {
      inventoryOrgs.add(tempStruct.sConsumingInventoryOrg);
      List tempConsumableList = tempStruct.consumableOrgList;
      for (int j = 0; j < tempConsumableList.size(); j++) {
        String cosumableOrg = (String) tempConsumableList.get(j);
        inventoryOrgs.add(cosumableOrg);
      }
    }
    return getItemsForInventoryOrganizations(oEnv, inventoryOrg, inventoryOrgs, itemId, UOM);
  }

  /**
   * Gets the items of the organizations related to the inventory org, for
   * calculating multi enterprise demand.
   *
   * @param oEnv Parameter
   * @param inventoryOrg Parameter
   * @param itemId Parameter
   * @param UOM Parameter
   * @return Returns
   **/
  public Map getItemOrgRelationToCalculateMultiEnterpriseDemand(YFSContext oEnv, String inventoryOrg, String itemId,
      String UOM) {
    List inventoryOrgs = new ArrayList();
    boolean isNotAddedOnce = true;

    YFS_Inventory_Org_Relationship inventoryOrgRelationshiop = YFS_Inventory_Org_Relationship.newInstance();
    List orgRelationshipList = inventoryOrgRelationshiop.getInventoryOrganizationRelationships(oEnv, inventoryOrg);
    // Example: X consumable under consuming organizations Y and Z gives X, Y, Z; when X is itself
    // a consuming organization it is added and the scan stops; with no relationship at all the
    // list is just X.
    for (int i = 0; i < orgRelationshipList.size(); i++) {
      YSCInventoryOrgRelationshipStruct tempStruct = (YSCInventoryOrgRelationshipStruct) orgRelationshipList.get(i);

      if (inventoryOrg.equals(tempStruct.sConsumingInventoryOrg)) {
        inventoryOrgs.add(tempStruct.sConsumingInventoryOrg);
        break;
      } else if (tempStruct.consumableOrgList.contains(inventoryOrg)) {
        if (isNotAddedOnce) {
          inventoryOrgs.add(inventoryOrg);
          isNotAddedOnce = false;
        }
        inventoryOrgs.add(tempStruct.sConsumingInventoryOrg);
      }
    }

    if (inventoryOrgs.size() == 0) {
      inventoryOrgs.add(inventoryOrg);
    }

    return getItemsForInventoryOrganizations(oEnv, inventoryOrg, inventoryOrgs, itemId, UOM);
  }

  /**
   * Gets the item in the consumable inventory org that matches the item
   * of the inventory org.
   *
   * @param oEnv Parameter
   * @param consumableInvOrg Parameter
   * @param inventoryOrg Parameter
   * @param itemId Parameter
   * @param productClass Parameter
   * @param UOM Parameter
   * @return oItem Returns
   */
  public YFS_Item getItemForConsumableInventoryOrganization(YFSContext oEnv, String consumableInvOrg,
      String inventoryOrg, String itemId, String productClass, String UOM) {
    // Item found without global ID: the same item is used, provided the consumable organization
    // shares its catalog organization, else YCM0056. With a global ID the consumable
    // organization's item is read by that ID. Item not found: the consumable organization is
    // searched by ID and UOM. No result fails with YCM711_002.
    YFS_Item oItem = getItemDetails(oEnv, inventoryOrg, itemId, productClass, UOM);
    if (!YFCObject.isNull(oItem)) {
      String globalItemId = oItem.getGlobal_Item_Id();
      cat.debug("globalItemId :" + globalItemId);
      YFS_Item oConsumableItem = null;

      if (YFCObject.isVoid(globalItemId)) {
        if (!doesInventoryOrgsShareCatalog(oEnv, oItem.getOrganization_Code(), consumableInvOrg)) {
          YFCException ex = new YFCException("YCM0056");
          ex.setAttribute("GlobalItemID", globalItemId);
          ex.setAttribute("OrganizationCode", consumableInvOrg);
          throw ex;
        }
        oConsumableItem = oItem;
      } else {
        oConsumableItem = getItemDetails(oEnv, consumableInvOrg, "", "", "", "", globalItemId, "", "");
      }

      if (!YFCObject.isNull(oConsumableItem)) {
        return oConsumableItem;
      }

      YFCException ex = new YFCException("YCM711_002");
      ex.setAttribute("GlobalItemID", globalItemId);
      ex.setAttribute("OrganizationCode", consumableInvOrg);
      throw ex;
    } else {
      oItem = getItemDetails(oEnv, consumableInvOrg, itemId, productClass, UOM);
      if (oItem != null) {
        return oItem;
      }

      YFCException ex = new YFCException("YCM711_002");
      ex.setAttribute("ItemID", itemId);
      ex.setAttribute("UnitOfMeasure", UOM);
      ex.setAttribute("OrganizationCode", inventoryOrg);
      throw ex;
    }
  }

  /**
   * Checks whether the target inventory org uses the given catalog org.
   *
   * @param oEnv Parameter
   * @param catalogOrg Parameter
   * @param toInvOrgCode Parameter
   * @return Returns
   */
  private boolean doesInventoryOrgsShareCatalog(YFSContext oEnv, String catalogOrg, String toInvOrgCode) {
    // catalogOrg is the item's organization code, compared with the target's catalog organization
    // code.
    YFS_Organization toOrg = YCPFactory.getInstance().getOrganization(oEnv, toInvOrgCode);
    String toCatOrgCode = toOrg.getCatalog_Organization_Code();

    if (YFCObject.equals(catalogOrg, toCatOrgCode)) {
      return true;
    } else {
      return false;
    }

  }

  /**
   * Gets the additionalAttributeWhereClause attribute of the
   * YCMItemManager object
   *
   * @param oEnv Parameter
   * @param colItemObjects Parameter
   * @param colAttributeValues Parameter
   */
  private PLTQueryBuilder getAdditionalAttributeWhereClause(YFSContext oEnv, List<YFS_Item> colItemObjects,
      Set<YCMAttributeValueInputStruct> colAttributeValues) {
    if (cat.isVerboseEnabled())
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(colAttributeValues));

    PLTQueryBuilder oWhere = new PLTQueryBuilder(false);

    // A null value set leaves the builder empty; both callers here only pass a non-empty set.
    if (colAttributeValues != null) {
      oWhere.appendWHERE().append("YFS_ADDITIONAL_ATTRIBUTE.PARENT_TABLE = 'YFS_ITEM'").appendAND();
      List colItemKey = new ArrayList();
      for (Iterator it = colItemObjects.iterator(); it.hasNext();) {
        YFS_Item oItem = (YFS_Item) it.next();
        colItemKey.add(oItem.getItem_Key());
      }
      oWhere.appendStringForIN("YFS_ADDITIONAL_ATTRIBUTE.PARENT_KEY",
          (String[]) colItemKey.toArray(new String[colItemKey.size()]));

      if (cat.isVerboseEnabled())
        cat.verbose("YCM_ITEM_ATTRIBUTES_VALUE_RECORD_MAX = " + YCM_ITEM_ATTRIBUTES_VALUE_RECORD_MAX);
      // Larger attribute value sets are filtered in memory instead
      if (colAttributeValues.size() <= YCM_ITEM_ATTRIBUTES_VALUE_RECORD_MAX) {
        // Example with two values under the threshold: PARENT_TABLE YFS_ITEM AND PARENT_KEY IN
        // (keys) AND ((name1, group1, domain1) OR (name2, group2, domain2)), each group also
        // matching its string, double or integer value when given.
        oWhere.appendAND();
        oWhere.appendOpenParenthesis();
        int i = 0;
        for (YCMAttributeValueInputStruct inputStruct : colAttributeValues) {
          oWhere.appendOpenParenthesis();
          oWhere.appendString("YFS_ADDITIONAL_ATTRIBUTE.NAME", "=", inputStruct.sAttributeID);
          oWhere.appendAND().appendString("YFS_ADDITIONAL_ATTRIBUTE.ATTRIBUTE_GROUP_ID", "=", inputStruct.sGroupID);
          oWhere.appendAND().appendString("YFS_ADDITIONAL_ATTRIBUTE.ATTRIBUTE_DOMAIN_ID", "=", inputStruct.sDomainID);

          if (!YFCCommon.isVoid(inputStruct.sValue)) {
            oWhere.appendAND().appendString(YFS_Additional_AttributeDBHome.getInstance().getColumnName("Value"), "=",
                inputStruct.sValue);
          }

          if (!YFCCommon.isVoid(inputStruct.doubleValue)) {
            oWhere.appendAND().appendDouble("YFS_ADDITIONAL_ATTRIBUTE.DOUBLE_VALUE", "=", inputStruct.doubleValue);
          }
          if (!YFCCommon.isVoid(inputStruct.integerValue)) {
            oWhere.appendAND().appendLong("YFS_ADDITIONAL_ATTRIBUTE.INTEGER_VALUE", "=", inputStruct.integerValue);
          }
          oWhere.appendCloseParenthesis();

          // OR goes between groups but not after the last one.
          if (i != colAttributeValues.size() - 1) {
            oWhere.appendOR();
          }
          i++;
        }
        oWhere.appendCloseParenthesis();
      }
    }
    return oWhere;
  }

  /**
   * Gets the additionalAttributeListObjects attribute of the
   * YCMItemManager object
   *
   * @param oEnv Parameter
   * @param colItemObjects Parameter
   * @param colAttributeValues Parameter
   * @return Returns
   */
  private List getAdditionalAttributeObjects(YFSContext oEnv, List<YFS_Item> colItemObjects,
      Set<YCMAttributeValueInputStruct> colAttributeValues) {
    cat.beginTimer("getAdditionalAttributeListObjects");
    PLTQueryBuilder aWhereClause = getAdditionalAttributeWhereClause(oEnv, colItemObjects, colAttributeValues);
    List colAddnlAttribs = YFS_Additional_AttributeDBHome.getInstance().listWithWhere(oEnv, aWhereClause,
        Integer.MAX_VALUE);
    
    // Uses the same threshold as the where clause, so this in-memory filter runs only when the
    // query filtered on parent table and item keys alone. The rows are then matched exactly on
    // domain, group, name and value. An input with no value gives a key ending in ":", which
    // matches any value of that name, as in the query path.
    if(colAttributeValues.size() > YCM_ITEM_ATTRIBUTES_VALUE_RECORD_MAX){
      Map<String, YCMAttributeValueInputStruct> attrValInpMap = null;
      if (colAddnlAttribs.size() > 0) {
        // The query did not filter on the attribute values, so match each
        // fetched attribute against the input values here
        attrValInpMap = getAttributeValueInputMap(colAttributeValues);
        for (Iterator i = colAddnlAttribs.iterator(); i.hasNext();) {
          YFS_Additional_Attribute oAddnlAttr = (YFS_Additional_Attribute) i.next();
  
          // Remove the attribute if its key is not among the input values
          String sAddnlKey = getKeyForAddnlAttribObject(oAddnlAttr);
          String sNoValueKey = oAddnlAttr.getAttrDomainID().trim()+":"+oAddnlAttr.getAttrGroupID().trim()+":"+oAddnlAttr.getName().trim()+":";
          if(!attrValInpMap.containsKey(sAddnlKey) && !attrValInpMap.containsKey(sNoValueKey)){
            i.remove();
          }
        }
      }
    }
    cat.endTimer("getAdditionalAttributeListObjects");
    return colAddnlAttribs;
  }
  
  private String getKeyForAddnlAttribObject(YFS_Additional_Attribute oAddnlAttr){
    // Key format domain:group:name:value, trimmed. When several value columns are set, integer
    // beats double beats string because later assignments win; getKeyForAttribValObject uses the
    // same order, so both sides build comparable keys. Example: D, G, Color, Red gives
    // D:G:Color:Red.
    String sKey = "";
    if(oAddnlAttr != null){
      String sVal = "";
      if (!YFCCommon.isVoid(oAddnlAttr.getValue())) {
        sVal = oAddnlAttr.getValue();
      }
      if (!YFCCommon.isVoid(oAddnlAttr.getDoubleValue())) {
        sVal = oAddnlAttr.getDoubleValue().toString();
      }
      if (!YFCCommon.isVoid(oAddnlAttr.getIntegerValue())) {
        sVal = oAddnlAttr.getIntegerValue().toString();
      }
      sKey = oAddnlAttr.getAttrDomainID().toString().trim()+":"+oAddnlAttr.getAttrGroupID().toString().trim()+":"+oAddnlAttr.getName().toString().trim()+":"+sVal.trim();
    }
    return sKey;
  }
  
  private Map<String, YCMAttributeValueInputStruct> getAttributeValueInputMap(Set<YCMAttributeValueInputStruct> colAttributeValues){
    Map<String, YCMAttributeValueInputStruct> attrValInpMap = new HashMap<String, YCMAttributeValueInputStruct>();
    if (colAttributeValues != null){
      //For each one of the attribute values, generate a key String
      Iterator<YCMAttributeValueInputStruct> attrValIter = colAttributeValues.iterator();
      while(attrValIter.hasNext()){
        YCMAttributeValueInputStruct attrValInp = attrValIter.next();
        String sAttrbVal = getKeyForAttribValObject(attrValInp);
        //if not already present in the map, then add it. This is to tackle situations where there might be multiple input structures 
        if(!attrValInpMap.containsKey(sAttrbVal)){
          attrValInpMap.put(sAttrbVal, attrValInp);
        }
      }
    }
    return attrValInpMap;
  }
  
  private String getKeyForAttribValObject(YCMAttributeValueInputStruct attrValInp){
    String sKey = "";
    if(attrValInp != null){
      String sVal = "";
      if (!YFCCommon.isVoid(attrValInp.sValue)) {
        sVal = attrValInp.sValue;
      }
      if (!YFCCommon.isVoid(attrValInp.doubleValue)) {
        sVal = attrValInp.doubleValue.toString();
      }
      if (!YFCCommon.isVoid(attrValInp.integerValue)) {
        sVal = attrValInp.integerValue.toString();
      }
      sKey = attrValInp.sDomainID.trim()+":"+attrValInp.sGroupID.trim()+":"+attrValInp.sAttributeID.trim()+":"+sVal.trim();
    }
    return sKey;
  }
  

  /**
   * Builds the where clause that matches any of the given item id, UOM and
   * organization combinations.
   *
   * @param oEnv Parameter
   * @param colItemStruct Parameter
   * @return Returns
   */
  private PLTQueryBuilder getItemObjectsWhereClause(YFSContext oEnv, List<YCMItemInputStruct> colItemStruct) {
    if (cat.isVerboseEnabled())
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(colItemStruct));
    // Example: two inputs give (ITEM_ID a AND UOM u AND ORGANIZATION_CODE o) OR (ITEM_ID b ...);
    // an empty or null list gives an empty builder.
    PLTQueryBuilder oWhere = new PLTQueryBuilder();
    if (colItemStruct != null) {
      for (int i = 0; i < colItemStruct.size(); i++) {
        YCMItemInputStruct inputStruct = colItemStruct.get(i);

        oWhere.appendOpenParenthesis();
        oWhere.appendString("YFS_ITEM.ITEM_ID", "=", inputStruct.sItemID);
        oWhere.appendAND().appendString("YFS_ITEM.UOM", "=", inputStruct.sUom);
        oWhere.appendAND().appendString("YFS_ITEM.ORGANIZATION_CODE", "=", inputStruct.sOrgCode);
        oWhere.appendCloseParenthesis();
        if (i != colItemStruct.size() - 1) {
          oWhere.appendOR();
        }
      }
    }
    return oWhere;
  }

  private YFCElement getItemsForValueMapInput(YFSContext env, List<YCMItemInputStruct> colItemStruct) {
    cat.beginTimer("getItemsForValueMap");

    // frame the input Template;
    YFCDocument oNewDoc = YFCDocument.createDocument("Item");
    YFCElement eNewRoot = oNewDoc.getDocumentElement();

    YFCElement complexQryElem = YCPComplexQuery.createComplexQuery(eNewRoot);
    YFCElement expParentElem = YCPComplexQuery.createORElement(complexQryElem);
    // create input XML for complex query that would get multiple items with
    // single call
    String orgCode = "";
    for (Iterator itrItems = colItemStruct.iterator(); itrItems.hasNext();) {
      YCMItemInputStruct itemStruct = (YCMItemInputStruct) itrItems.next();
      YFCElement andElem = YCPComplexQuery.createAndElement(expParentElem);
      // The root OrganizationCode is the first non-void organization in the list; the complex
      // query still ties each item to its own organization.
      if (YFCObject.isVoid(orgCode)) {
        orgCode = itemStruct.sOrgCode;
      }
      YCPComplexQuery.createExpElement(andElem, "OrganizationCode", itemStruct.sOrgCode);
      YCPComplexQuery.createExpElement(andElem, "ItemID", itemStruct.sItemID);
      YCPComplexQuery.createExpElement(andElem, "UnitOfMeasure", itemStruct.sUom);
    }

    eNewRoot.setAttribute("OrganizationCode", orgCode);
    // GetUnpublishedItems Y keeps getStatusWhereClause from adding its status filter, so items of
    // any status are found.
    eNewRoot.setAttribute("GetUnpublishedItems", "Y");

    cat.endTimer("getItemsForValueMap");

    return eNewRoot;
  }

  /**
   * Gets the item list for the input item struct
   *
   * @param oEnv Parameter
   * @param colItemStruct Parameter
   * @return YFS_Item list
   */
  public List<YFS_Item> getItemsForValueMap(YFSContext oEnv, List<YCMItemInputStruct> colItemStruct) {
    cat.beginTimer("getItemsForValueMap");

    try {
      if (cat.isVerboseEnabled())
        cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(colItemStruct));

      List colItemList = new ArrayList();
      // An empty input returns an empty list without a query.
      if (colItemStruct.size() < 1)
        return colItemList;

      YFCElement eNewRoot = getItemsForValueMapInput(oEnv, colItemStruct);

      // Goes through getItemListObjects, so the getItemList user exit and the default limit of
      // 1000 apply.
      colItemList = getItemListObjects(oEnv, eNewRoot, null);

      return colItemList;
    } finally {
      cat.endTimer("getItemsForValueMap");
    }
  }

  /**
   * Gets the item - attribute mapping passes the list of items and
   * attribute value input list
   *
   * @param oEnv Parameter
   * @param colItems Parameter
   * @param colAttributeValues Parameter
   * @return Returns
   */
  public Map<YFS_Item, List<YFS_Additional_Attribute>> getItemWithAttributeValueMap(YFSContext oEnv,
      List<YFS_Item> colItems, Set<YCMAttributeValueInputStruct> colAttributeValues) {

    Map<YFS_Item, List<YFS_Additional_Attribute>> outMap = new HashMap<YFS_Item, List<YFS_Additional_Attribute>>();

    // Returns an empty map for missing items or values, and also when no attribute row matched, so
    // items appear only when at least one row was found. Otherwise every item gets an entry, with
    // an empty list when none of the rows is its own.
    if (colItems == null || colItems.size() < 1 || colAttributeValues == null || colAttributeValues.size() < 1)
      return outMap;

    List colAttributeValueObjects = getAdditionalAttributeObjects(oEnv, colItems, colAttributeValues);

    if (colAttributeValueObjects.size() == 0)
      return outMap;

    // Cache the item objects once and for each additional attribute in the
    // list find the same.
    HashMap<String, YFS_Item> keyItemMap = new HashMap<String, YFS_Item>();
    // populate the all entries to the output object with empty list;
    for (Object o : colItems) {
      YFS_Item oItem = (YFS_Item) o;
      keyItemMap.put(oItem.getItem_Key(), oItem);
      outMap.put(oItem, new ArrayList<YFS_Additional_Attribute>());
    }

    for (Object o : colAttributeValueObjects) {
      YFS_Additional_Attribute obj = (YFS_Additional_Attribute) o;
      // Rows are assigned to items through PARENT_KEY, matched against item keys.
      YFS_Item oItem = keyItemMap.get(obj.getParent_Key());
      if (!YFCObject.isVoid(oItem)) {
        List<YFS_Additional_Attribute> colAddnlAttribMatched = outMap.get(oItem);
        colAddnlAttribMatched.add(obj);
      }
    }

    return outMap;
  }

  /**
   * Gets the itemDefinitionList attribute of the YCMItemManager
   * object
   *
   * @param oEnv Parameter
   * @param colItemStruct Parameter
   * @param colAttributeValues Parameter
   * @return Returns
   */
  public Collection<ItemDefinitionStruct> getItemDefinitionList(YFSContext oEnv,
      List<YCMItemInputStruct> colItemStruct, Set<YCMAttributeValueInputStruct> colAttributeValues) {
    cat.beginTimer("getItemDefinitionList");

    try {
      if (cat.isVerboseEnabled())
        cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(colItemStruct));

      // construct input
      List<YFS_Item> colItemList = null;
      // Builds one ItemDefinitionStruct per listed item, then adds its additional attributes and
      // categories; each category item contributes its category and every ancestor.
      if (colItemStruct.size() < 1)
        return new ArrayList<ItemDefinitionStruct>();

      YFCElement eNewRoot = getItemsForValueMapInput(oEnv, colItemStruct);

      colItemList = getItemListObjects(oEnv, eNewRoot, null);

      if (colItemList == null || colItemList.size() < 1)
        return new ArrayList<ItemDefinitionStruct>();

      // cache the item with all default values
      Map<YFS_Item, ItemDefinitionStruct> oDefinitionMap = populateDefinitionMap(colItemList);

      // add additional attribute value object
      if (colAttributeValues != null && colAttributeValues.size() >= 1) {
        List colAttributeValueObjects = getAdditionalAttributeObjects(oEnv, colItemList, colAttributeValues);

        if (colAttributeValueObjects.size() > 0) {
          // Cache the item objects once and for each additional
          // attribute in the list find the same.
          HashMap<String, YFS_Item> keyItemMap = new HashMap<String, YFS_Item>();

          // populate the all entries to the output map
          for (Object o : colItemList) {
            YFS_Item oItem = (YFS_Item) o;
            keyItemMap.put(oItem.getItem_Key(), oItem);
          }

          for (Object o : colAttributeValueObjects) {
            YFS_Additional_Attribute obj = (YFS_Additional_Attribute) o;
            YFS_Item oItem = keyItemMap.get(obj.getParent_Key());
            if (!YFCObject.isVoid(oItem)) {
              List<ItemAttributeStruct> colAddnlAttribMatched = oDefinitionMap.get(oItem).getItemAttributeStructList();
              colAddnlAttribMatched.add(new ItemAttributeStruct(obj));
            }
          }
        }
      }

      // Add category values
      // Cache the item objects once
      HashMap<String, YFS_Item> keyItemMap = new HashMap<String, YFS_Item>();
      for (YFS_Item oItem : colItemList) {
        keyItemMap.put(oItem.getItem_Key(), oItem);
      }

      // Get Category item objects
      List<YFS_Category_Item> colCategoryItemList = getCategoryItemList(oEnv, keyItemMap.keySet());

      // Every category item row of the listed items is used; rows whose item key is unknown are
      // skipped.
      for (YFS_Category_Item obj : colCategoryItemList) {
        YFS_Item oItem = keyItemMap.get(obj.getItem_Key());
        if (!YFCObject.isVoid(oItem)) {
          List<ItemCategoryStruct> colCategoryMatched = oDefinitionMap.get(oItem).getItemCategoryStructList();
          colCategoryMatched.addAll(getMatchedCategoryStructList(obj));
        }
      }

      return oDefinitionMap.values();
    } finally {
      cat.endTimer("getItemDefinitionList");
    }
  }

  private Map<YFS_Item, ItemDefinitionStruct> populateDefinitionMap(List<YFS_Item> colItemList) {
    Map<YFS_Item, ItemDefinitionStruct> oDefinitionMap = new HashMap<YFS_Item, ItemDefinitionStruct>();
    // Each item gets empty category and attribute lists that the caller fills afterwards.
    for (YFS_Item oItem : colItemList) {
      ItemDefinitionStruct oDefinition = new ItemDefinitionStruct(new ItemUOMStruct(oItem.getItem_Id(), oItem.getUom()));
      oDefinition.setItemCategoryStructList(new ArrayList<ItemCategoryStruct>());
      oDefinition.setItemAttributeStructList(new ArrayList<ItemAttributeStruct>());
      oDefinitionMap.put(oItem, oDefinition);
    }
    return oDefinitionMap;
  }

	/**
	 * getMatchedCategoryList
	 * 
	 * @param obj
	 *            Category Item
	 * 
	 * @return List of categories for the given category item
	 */
	private List<YCMCategoryInputStruct> getMatchedCategoryList(
			YFS_Category_Item obj) {
		// Walks from the item's category up through getParentCategory until there is none.
		// Example: category B at /A/B under A gives B, then A.
		YFS_Category oTargetCategory = obj.getCategory();
		List<YCMCategoryInputStruct> m_categoryPath = new ArrayList<YCMCategoryInputStruct>();
		do {
			YCMCategoryInputStruct oStruct = new YCMCategoryInputStruct(
					oTargetCategory.getCategory_Id(), oTargetCategory.getCategory_Path());
			m_categoryPath.add(oStruct);
			oTargetCategory = oTargetCategory.getParentCategory();
		} while (oTargetCategory != null);
		return m_categoryPath;
	}

	/**
	 * getMatchedCategoryList
	 * 
	 * @param obj
	 *            Category Item
	 * @param colCategoryPath
	 *            Category path
	 * 
	 * @return matched category struct object
	 */
	private List<YCMCategoryInputStruct> getMatchedCategoryList(
			YFS_Category_Item obj,
			Set<YCMCategoryInputStruct> colCategoryPath) {
		YFS_Category oTargetCategory = obj.getCategory();
		oTargetCategory.getParentCategories();
		List<YCMCategoryInputStruct> oMatchedCategory = new ArrayList<YCMCategoryInputStruct>();
		for (YCMCategoryInputStruct oCategoryStruct : colCategoryPath) {
			// Matches when the target path starts with the input path or contains it followed by a
			// slash. Example: target /Root/Tools/Saws matches input /Root/Tools.
			if (oTargetCategory.getCategory_Path().indexOf(
					oCategoryStruct.sCategoryPath) == 0
					|| oTargetCategory.getCategory_Path().indexOf(
							oCategoryStruct.sCategoryPath + "/") >= 0) {
				oMatchedCategory.add(oCategoryStruct);
			}
		}
		return oMatchedCategory;
	}

	/**
	 * getMatchedCategoryStructList
	 * 
	 * @param obj
	 *            Category item
	 * 
	 * @return ItemCategoryStruct list
	 */
	private List<ItemCategoryStruct> getMatchedCategoryStructList(
			YFS_Category_Item obj) {
		// Same upward walk as getMatchedCategoryList, producing ItemCategoryStruct entries.
		YFS_Category oTargetCategory = obj.getCategory();
		List<ItemCategoryStruct> m_categoryPath = new ArrayList<ItemCategoryStruct>();
		do {
			ItemCategoryStruct oStruct = new ItemCategoryStruct(oTargetCategory
					.getCategory_Id(), oTargetCategory.getCategory_Path());
			m_categoryPath.add(oStruct);
			oTargetCategory = oTargetCategory.getParentCategory();
		} while (oTargetCategory != null);
		return m_categoryPath;
	}

	/**
	 * getCategoryList
	 * 
	 * @param oEnv
	 *            YFSContext
	 * @param colCategoryPath
	 *            Category paths to match
	 * @param sCatalogOrg
	 * 
	 * @return Category list
	 */
	private List<YFS_Category> getCategoryList(YFSContext oEnv,
			List<YCMCategoryInputStruct> colCategoryPath, String sCatalogOrg) {
		// Filters on the catalog organization and ORs one (path, ID, status 3000) group per input;
		// a null input list leaves only the organization filter.
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		YFS_CategoryDBHome categoryDBHome = YFS_CategoryDBHome.getInstance();
		oWhere.appendWHERE().appendString(
				categoryDBHome.getColumnName("OrganizationCode"), "=",
				sCatalogOrg);
		if (colCategoryPath != null) {
			oWhere.appendAND().appendOpenParenthesis();
			for (int i = 0; i < colCategoryPath.size(); i++) {
				YCMCategoryInputStruct obj = colCategoryPath.get(i);
				oWhere.appendOpenParenthesis();
				oWhere.appendString(categoryDBHome.getColumnName("CategoryPath"), "=",
						obj.sCategoryPath);
				oWhere.appendAND().appendString(
						categoryDBHome.getColumnName("CategoryID"), "=",
						obj.sCategoryID);
				oWhere.appendAND().appendString(categoryDBHome.getColumnName("Status"),
						"=", "3000");
				oWhere.appendCloseParenthesis();
				if (i != colCategoryPath.size() - 1)
					oWhere.appendOR();
			}
			oWhere.appendCloseParenthesis();
		}
		return YFS_CategoryDBHome.getInstance().listWithWhere(
				oEnv, oWhere, Integer.MAX_VALUE);

	}

	/**
	 * getCategoryItemList
	 * 
	 * @param oEnv
	 *            YFSContext
	 * @param itemInputList
	 *            Item keys
	 * 
	 * @return Category Item list
	 */
	private List<YFS_Category_Item> getCategoryItemList(YFSContext oEnv,
			Set<String> itemInputList) {

		// One IN query over all given item keys.
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		YFS_Category_ItemDBHome categoryItemDBHome = YFS_Category_ItemDBHome.getInstance();
		oWhere.appendWHERE();
		oWhere.appendStringForIN(categoryItemDBHome.getColumnName("ItemKey"), itemInputList.toArray(new String[itemInputList.size()]));
		return YFS_Category_ItemDBHome.getInstance()
				.listWithWhere(oEnv, oWhere, Integer.MAX_VALUE);
	}

	private YFS_Organization getCallingOrganization(YFSContext oEnv,
			YFCElement inElem) {
		cat.beginTimer("getCallingOrganization");
		YFS_Organization oCallingOrg = null;
		String sCallingOrgCode = null;
				

		if (YFCCommon.isVoid(sCallingOrgCode)) {
			// CallingOrganizationCode first, then OrganizationCode; the result may be null, which
			// turns off entitlements and the price list exclusion.
			sCallingOrgCode = inElem.getAttribute("CallingOrganizationCode");
		}

		if (YFCCommon.isVoid(sCallingOrgCode)) {
			sCallingOrgCode = inElem.getAttribute("OrganizationCode");
		}

		oCallingOrg = YCPFactory.getInstance().getOrganization(oEnv,
				sCallingOrgCode);

		if (oCallingOrg != null) {
			cat.debug("Calling Organization: "
					+ oCallingOrg.getOrganization_Code());
		}
		
		cat.endTimer("getCallingOrganization");

		return oCallingOrg;
	}

	private void excludeItemsFromPricelist(PLTQueryBuilder oWhere,
			YFCElement rootItem, YFS_Organization oCallingOrg) {
		cat.beginTimer("excludeItemsFromPricelist");
		String sPriceListName = rootItem
				.getAttribute("ExcludeItemsInPriceList");
		// Items are excluded when YFS_PRICELIST_VW has a row with the given price list name, the
		// calling organization's pricing organization code and the same ITEM_ID and UOM.
		String sCallingOrgCode = oCallingOrg.getPricing_Organization_Code();

		PLTQueryBuilder oPriceWhere = new PLTQueryBuilder(false);

		oPriceWhere
				.append("( NOT EXISTS (select YFS_PRICELIST_VW.* FROM YFS_PRICELIST_VW WHERE ");
		oPriceWhere.append("YFS_PRICELIST_VW.").appendString("PRICELIST_NAME",
				"=", sPriceListName);
		oPriceWhere.appendAND().append("YFS_PRICELIST_VW.").appendString(
				"ORGANIZATION_CODE", "=", sCallingOrgCode);
		oPriceWhere
				.appendAND()
				.append("YFS_ITEM.ITEM_ID = YFS_PRICELIST_VW.ITEM_ID AND YFS_ITEM.UOM = YFS_PRICELIST_VW.UOM) )");

		if (oWhere.getReadableWhereClause().length() > 0) {
			oWhere.appendAND();
			oWhere.appendQueryBuilder(oPriceWhere);
		} else {
			oWhere.appendWHERE();
			oWhere.appendQueryBuilder(oPriceWhere);
		}
		
		cat.endTimer("excludeItemsFromPricelist");
	}

	/**
	 * Propagates purpose classification from model item to child items.
	 * 
	 * @param oEnv
	 *            YFSContext
	 * @param oItem
	 */
	private void propagateClassifPurpToModelItemChildren(YFSContext oEnv,
			YFS_Item oItem) {

		// For a model item, changed classification attributes are copied to each child, except one
		// with the model's own key, and the child is saved through processModifyItem. The
		// checkpoint set on the child marks it, so when that save runs this method for the child,
		// the else branch does not copy from the model again.
		if (YFCCommon.equals(oItem.getIs_Model_Item(), "Y")) {
			List<YFS_Item> lChildItems = oItem.getChildOfModelItemList(false);
			for (YFS_Item oChildItem : lChildItems) {
				if (YFCCommon
						.equals(oChildItem.getItem_Key(), oItem.getItem_Key())) {
					// Do Nothing.
				} else {
					modifyChildItemForClassifPurpose(
							oEnv, oItem, oChildItem);
					oChildItem
							.createCheckPoint("CalledmodifyChildItemForClassifPurpose");
					processModifyItem(oEnv, oChildItem, null);
				}
			}

		} else if (!YFCCommon.isVoid(oItem.getModel())) {
			// For a child whose own save gets here first, values are copied from its model item
			// before the child is stored.
			YFS_Item oModelItem = oItem.getModelItem();
			if (oModelItem != null && oItem.hasChanged()
					&& !oItem.hasCheckPoint("CalledmodifyChildItemForClassifPurpose"))
				modifyChildItemForClassifPurpose(oEnv, oModelItem, oItem);
		}
	}

	/**
	 * Propagates Classification attributes from model item to variant child
	 * item.
	 * 
	 * @param oEnv
	 * @param oModelItem
	 * @param oChildItem
	 */
	private boolean modifyChildItemForClassifPurpose(YFSContext oEnv,
			YFS_Item oModelItem, YFS_Item oChildItem) {
		boolean bUpdateChildItem = false;
		// Only runs when the model item has changes. The attribute list comes from the
		// organization's inheritance settings when
		// yfs.manageItem.InheritClassificationExtnAttributesOnly is Y, else from the fixed
		// classification list.
		if (oModelItem.hasChanged()) {
			String inheritClassificationAttributesOnly = YFSSystem
					.getProperty("yfs.manageItem.InheritClassificationExtnAttributesOnly");
			List<String> lClassifAttrs;
			if (!YFCCommon.isVoid(inheritClassificationAttributesOnly)
					&& inheritClassificationAttributesOnly.equalsIgnoreCase("Y")) {
				lClassifAttrs = YCMUtils
						.getItemClassificationAttributesForInheritance(oEnv, oModelItem
								.getOrganization_Code());
			} else {
				lClassifAttrs = YCMUtils.getItemClassificationAttributes();

			}

			for (String sClassifAttr : lClassifAttrs) {
				if (oModelItem.hasAttributeChanged(null, sClassifAttr)
						|| oChildItem.hasChanged()) {
					Object oChildAttrValue = oChildItem
							.getAttrForXMLName(sClassifAttr);
					// The child takes the model's value only where it had none or still held the
					// model's old value. Example: model Color goes from Red to Blue; a child with
					// Red becomes Blue, a child with Green keeps Green.
					if (oChildAttrValue == null
							|| YFCCommon.equals(oModelItem.getOldValue(sClassifAttr),
									oChildAttrValue)) {
						oChildItem.setAttrForXMLName(sClassifAttr,
								oModelItem.getAttrForXMLName(sClassifAttr));
						bUpdateChildItem = true;
					}
				}
			}
		}

		return bUpdateChildItem;
	}
		
	/**
	 * Validates that the categories of a variant item are also assigned to its
	 * model item, and propagates the model item's categories to the variant item.
	 * 
	 * @param oEnv
	 *            YFSContext
	 * @param oItem
	 *            YFS_Item
	 * @param sAction
	 * 			  String
	 */
	private void propagateCategoryToModelItemChildren(YFSContext oEnv, YFS_Item oItem, String sAction) 
	{
		
		// Runs on create, or when the Model link changed, for items that have a model. Every
		// category of the child must also belong to the model item, else YCM91_001; model
		// categories the child lacks are then propagated to it through the category manager.
		if (!YFCCommon.isVoid(oItem.getModel()) && 
				(oItem.hasAttributeChanged(null, "Model") 
						|| "Create".equalsIgnoreCase(sAction))) 
		{
			YFS_Item oModelItem = oItem.getModelItem();
			if (oModelItem != null) {
				List<YFS_Category> colModelCategories= oModelItem.getCategoryList();
				List<YFS_Category> colChildCategories = oItem.getCategoryList();
				
				if(colChildCategories != null)
				{
					for (YFS_Category oChildCategory : colChildCategories)
					{
						if(colModelCategories!=null && !colModelCategories.contains(oChildCategory))
						{
							YFCException ex = new YFCException("YCM91_001");
							ex.setAttribute("Variant Item ID: ", oModelItem.getItem_Id());
							ex.setAttribute("Child Item ID: ", oItem.getItem_Id());
							ex.setAttribute("Category ID: ", oChildCategory.getCategory_Id());
							ex.setAttribute("Organization Code: ", oItem.getOrganization_Code());
							throw ex;
						}
					}
				}
				
				if (colModelCategories != null) 
				{
					for (YFS_Category oModelCategory : colModelCategories) 
					{
						if (colChildCategories != null && !colChildCategories.contains(oModelCategory)) {
							YCMCategoryManager oCategMgr = new YCMCategoryManager();
							oCategMgr.propagateCategoryToModelItemChildren(oEnv, oModelCategory, oItem, null);
						}
					}
				}

			}

		}
	}
	
	public static void pushRelatedEntitiesToItems(YFSContext oEnv, List<YFS_Item> colItems, 
			boolean bPushCategoryItem, boolean bPushAdditionalAttr, boolean bPushAlias, 
			boolean bPushAsset, boolean bPushIsItemSuperseded){
		cat.beginTimer("pushRelatedEntitiesToItems");
		
		try {
			// Each requested kind costs one query for the whole list, keyed by the item keys; an
			// empty list returns at once.
			if(colItems==null || colItems.isEmpty())
				return;
			
			Map<String, YFS_Item> mItemMap = getItemMap(oEnv, colItems);
			String[] itemKeys = mItemMap.keySet().toArray(new String[mItemMap.size()]);
			
			if(bPushCategoryItem)
				pushCategoryItemToItems(oEnv, mItemMap, itemKeys);
			
			if(bPushAdditionalAttr)
				pushAdditionalAttrToItems(oEnv, mItemMap, itemKeys);
			
			if(bPushAlias)
				pushAliasToItems(oEnv, mItemMap, itemKeys);
			
			if(bPushAsset)
				pushAssetToItems(oEnv, mItemMap, itemKeys);
			
			if(bPushIsItemSuperseded)
				pushIsItemSupersededToItems(oEnv, mItemMap, itemKeys);
			
		} finally {
			cat.endTimer("pushRelatedEntitiesToItems");
		}
	}
	
	private static Map getItemMap(YFSContext oEnv, List<YFS_Item> colItems){
		// Items sharing a key collapse to the last one.
		Map<String, YFS_Item> mItemMap = new HashMap<String, YFS_Item>(colItems.size());
		for(YFS_Item oItem : colItems){
			mItemMap.put(oItem.getItem_Key(), oItem);
		}
		return mItemMap;
	}
	
	private static void pushCategoryItemToItems(YFSContext oEnv, Map<String, YFS_Item> mItemMap, String[] itemKeys){
		
		cat.beginTimer("pushCategoryItemToItems");
		
		PLTQueryBuilder qBldr = new PLTQueryBuilder(false);
        
		qBldr.appendWHERE();

        qBldr.appendOpenParenthesis();

        qBldr.appendStringForIN("ITEM_KEY", itemKeys);
        
        qBldr.appendCloseParenthesis();
        
        List<YFS_Category_Item> colEntity = YFS_Category_ItemDBHome.getInstance().listWithWhere(oEnv, qBldr, Integer.MAX_VALUE);
        
        // A row is added to the item's loaded list, or to a fresh list when the item's list was
        // not loaded, and the list is set back on the item. Items without rows keep their list
        // state unchanged.
        for(YFS_Category_Item oOb: colEntity){
        	YFS_Item oItem = mItemMap.get(oOb.getItem_Key());
        	List colTemp = null;
        	if(oItem.isCategory_ItemListLoaded())
        		colTemp = oItem.getCategory_ItemList();
        	else
        		colTemp = new ArrayList();
        	colTemp.add(oOb);
        	oItem.setCategory_ItemList(colTemp);
        }
		
		cat.endTimer("pushCategoryItemToItems");
	}
	
	private static void pushAdditionalAttrToItems(YFSContext oEnv, Map<String, YFS_Item> mItemMap, String[] itemKeys){
		
		cat.beginTimer("pushAdditionalAttrToItems");
		PLTQueryBuilder qBldr = new PLTQueryBuilder(false);
        
		// Only rows whose PARENT_TABLE is YFS_ITEM are read, then attached by PARENT_KEY.
		qBldr.appendWHERE().appendString("PARENT_TABLE", "=", "YFS_ITEM");
		qBldr.appendAND();
		qBldr.appendOpenParenthesis();

        qBldr.appendStringForIN("PARENT_KEY", itemKeys);
        
        qBldr.appendCloseParenthesis();
        
        List<YFS_Additional_Attribute> colEntity = YFS_Additional_AttributeDBHome.getInstance().listWithWhere(oEnv, qBldr, Integer.MAX_VALUE);
        
        for(YFS_Additional_Attribute oOb: colEntity){
        	YFS_Item oItem = mItemMap.get(oOb.getParent_Key());
        	List colTemp = null;
        	if(oItem.isAdditional_AttributeListLoaded())
        		colTemp = oItem.getAdditional_AttributeList();
        	else
        		colTemp = new ArrayList();
        	colTemp.add(oOb);
        	oItem.setAdditional_AttributeList(colTemp);
        }
		
		cat.endTimer("pushAdditionalAttrToItems");
		
	}
	
	private static void pushAliasToItems(YFSContext oEnv, Map<String, YFS_Item> mItemMap, String[] itemKeys){
		
		cat.beginTimer("pushAliasToItems");
		
		PLTQueryBuilder qBldr = new PLTQueryBuilder(false);
        
		qBldr.appendWHERE();

        qBldr.appendOpenParenthesis();

        qBldr.appendStringForIN("ITEM_KEY", itemKeys);
        
        qBldr.appendCloseParenthesis();
        
        List<YFS_Item_Alias> colEntity = YFS_Item_AliasDBHome.getInstance().listWithWhere(oEnv, qBldr, Integer.MAX_VALUE);
        
        // Same attach pattern as for category items, keyed by ITEM_KEY.
        for(YFS_Item_Alias oOb: colEntity){
        	YFS_Item oItem = mItemMap.get(oOb.getItem_Key());
        	List colTemp = null;
        	if(oItem.isItem_AliasListLoaded())
        		colTemp = oItem.getItem_AliasList();
        	else
        		colTemp = new ArrayList();
        	colTemp.add(oOb);
        	oItem.setItem_AliasList(colTemp);
        }
		
		cat.endTimer("pushAliasToItems");
	}
	
	private static void pushAssetToItems(YFSContext oEnv, Map<String, YFS_Item> mItemMap, String[] itemKeys){
		
		cat.beginTimer("pushAssetToItems");
		PLTQueryBuilder qBldr = new PLTQueryBuilder(false);
        
		qBldr.appendWHERE().appendString("PARENT_TABLE", "=", "YFS_ITEM");
		qBldr.appendAND();
		qBldr.appendOpenParenthesis();

        qBldr.appendStringForIN("PARENT_KEY", itemKeys);
        
        qBldr.appendCloseParenthesis();
        
        List<YFS_Asset> colEntity = YFS_AssetDBHome.getInstance().listWithWhere(oEnv, qBldr, Integer.MAX_VALUE);
        
        // Assets are read for PARENT_TABLE YFS_ITEM and attached by PARENT_KEY with the same
        // pattern.
        for(YFS_Asset oOb: colEntity){
        	YFS_Item oItem = mItemMap.get(oOb.getParent_Key());
        	List colTemp = null;
        	if(oItem.isAssetListLoaded())
        		colTemp = oItem.getAssetList();
        	else
        		colTemp = new ArrayList();
        	colTemp.add(oOb);
        	oItem.setAssetList(colTemp);
        }
		
		cat.endTimer("pushAssetToItems");
	}
	
	private static void pushIsItemSupersededToItems(YFSContext oEnv, Map<String, YFS_Item> mItemMap, String[] itemKeys){
		
		cat.beginTimer("pushIsItemSupersededToItems");
		
		YCMAssociationManager oAssocMrg = new YCMAssociationManager();
		
		// Substitution associations in effect at the database date are fetched for all items at
		// once.
		List<YFS_Association> colEntity =  oAssocMrg.getItemAssociationsForMultipleItems(oEnv, mItemMap, itemKeys,
				"Substitutions", oEnv.getDBDate().getYDate(), "N");
		
		// Items that are the parent of any such association get Y and all others N; a null result
		// leaves every flag as it was.
		if(colEntity != null){
			Set colItemKeyWithAssoc = new HashSet();
			for(YFS_Association oOb: colEntity){
				colItemKeyWithAssoc.add(oOb.getParent_Key());
			}
			Set<String> colAllItem = mItemMap.keySet();
			for(String sItemKey: colAllItem){
				YFS_Item oItem = mItemMap.get(sItemKey);
				if(colItemKeyWithAssoc.contains(sItemKey))
					oItem.setIs_Item_Superseded("Y");
				else
					oItem.setIs_Item_Superseded("N");
			}
		}

		cat.endTimer("pushIsItemSupersededToItems");
	}
	
	/**
	 * Used by both the supply check and the beforeDeleteItem extension struct, so both see the
	 * same answer.
	 */
	private boolean getCheckInventoryBeforeDeleteFlag(YFCElement itemElement){
		// inventory is checked unless the flag is explicitly "N"
		return !YFCCommon.equals(itemElement.getAttribute(
				"CheckInventoryBeforeDelete"), "N");
	}
	


}
