package com.pelmevel.ycm.business;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycm.YCMTransactionCache;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.common.YCMAPILiterals;
import com.pelmevel.ycp.util.YCPComplexQuery;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.page.YFCDBPageManager;
import com.pelmevel.yfc.dblayer.page.YFCPageData;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class YCMItemManager extends YFCObject implements YCMAPILiterals
{

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMItemManager.class);

	/**
	 * Builds one OR of (OrganizationCode AND ItemID AND UnitOfMeasure) terms, one per Item child,
	 * and lists the matching items. Children that are not Item elements are skipped.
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
		// A root with no child nodes returns an empty list without querying.
		if( eUeRoot.getChildNodes() != null && eUeRoot.getChildNodes().getLength() > 0) {
			eNewRoot.setAttribute("DisableGetItemListUE", "Y");
			return getItemListObjects(env, eNewRoot, null);
		}
		return new ArrayList();

	}

	private YFS_Item getItemFromList( List colItems, YFCElement eUeItemElem) {
		Iterator i = colItems.iterator();
		while( i.hasNext()) {
			YFS_Item oItem = (YFS_Item)i.next();
			// Returns the first item whose equals() accepts the element, or null when none does.
			if( oItem.equals(eUeItemElem)) {
				return oItem;
			}
		}
		return null;
	}

	/**
	 * Builds the ItemList output document, trimming to MaximumRecords and adding the totals the
	 * template requests.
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
				// Fetch one row more than asked, so a full extra row shows more rows exist. For
				// example, MaximumRecords=50 fetches up to 51 rows. A blank or non-numeric value
				// falls back to 1000.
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
			if (templateRootNode.hasAttribute("TotalNumberOfRecords")) {
				// The total count is a separate query, run only when the template asks for it. The
				// total stays 0 otherwise.
				PLTQueryBuilder sCtWhereClause = getItemListWhereClause(oEnv, inDoc.getDocumentElement());
				iTotalRecords = YFS_ItemDBHome.getInstance().countWithWhere(oEnv, sCtWhereClause);
			}
			getItemListXML(oEnv, colItems, outDoc, iMaxRecords, iTotalRecords, templateRootNode, root, oPageDataDoc);
		}else {
			// An empty result still yields an ItemList with zero totals and any page data.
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
	 * Loads the matching items, then applies classification inheritance and the transaction cache
	 * to each. A null root or a root not named Item throws YCM0039.
	 */
	private List processItemList(YFSContext oEnv, YFCElement rootNode, int iMaxRecords, YFCDocument oPageDataDoc,HashMap queryMap) { 
		cat.beginTimer("processItemList");
		if(cat.isVerboseEnabled()){
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(rootNode));
		}
		List colItemList = new ArrayList();
		// This parameter if set to "N", will avoid fetching item attributes from classification.
		String sInheritAttributes = rootNode.getAttribute("InheritAttributesFromClassification");
		// A blank value counts as "Y", so classification attributes are inherited by default.
		if(isVoid(sInheritAttributes)) {
			sInheritAttributes = "Y";
		}
		if (rootNode != null) {
			if (!equals(rootNode.getNodeName(), "Item")) {
				throw new YFCException("YCM0039");
			}

			
			if( isVoid(rootNode.getAttribute("OrganizationCode"))) {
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
			// With an empty where clause no query runs and the list stays empty.
			if (!YFCCommon.isVoid(sWhereClause)) {
				if (ePageInfoElem != null) {
					cat.debug("Calling getPage with Page information: " + ePageInfoElem.getString());
					// With Paginate, the page manager fills the list and page data, and
					// MaximumRecords is not applied.
					YFCPageData oPageData = YFCDBPageManager.getPage(oEnv, YFS_ItemDBHome.getInstance(), colItemList, sWhereClause, ePageInfoElem, eOrderBy, null);
					if (oPageData != null) {						
						YFCElement ePageDataRoot = oPageDataDoc.getDocumentElement(); 
						// set the page data attributes into the page data doc
						YFCDBPageManager.formPageOutput(oEnv, oPageData, oPageDataDoc, ePageDataRoot);
					}
				} else {
					// IgnoreOrdering="Y" leaves eOrderBy null, so rows come back without an order
					// clause.
					if (eOrderBy == null) {
						YFS_ItemDBHome.getInstance().listWithWhere(oEnv, sWhereClause, colItemList, iMaxRecords);
					} else {
						YFS_ItemDBHome.getInstance().listWithWhere(oEnv, sWhereClause, YFS_ItemDBHome.getInstance().getOrderByClause(eOrderBy), colItemList, iMaxRecords);
					}
				}
			}
			if( queryMap == null) {
				queryMap = new HashMap();
			}
			YCMTransactionCache oYCMTransCache = (YCMTransactionCache)oEnv.getTransactionCache("YCM");
			boolean bInheritAttributes = YFCCommon.equals(sInheritAttributes, "Y");
			for (int index = 0; index < colItemList.size(); index++) {
				YFS_Item oItem = (YFS_Item) colItemList.get(index);
				oItem.setInherit_Attrs_From_Classification(bInheritAttributes?"Y":"N");
				if(bInheritAttributes) {
					// All items from one call share this map.
					oItem.setAttribute("MapQueryKey", queryMap);
				}
				// Load details from the transaction cache
				if(oYCMTransCache.addItemToMaps(oItem)) {
					if(bInheritAttributes) {
						oItem.loadDataFromClassification();
					}
				}
				else if(bInheritAttributes) {
					// This replaces the item at the same index with the cached details. set()
					// keeps the list size, so the index loop stays valid.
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
	 * iMaxRcdsPlusOne must be the same limit used for the fetch. The list may lose its last
	 * element here.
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
		// A list of exactly limit-plus-one rows means more rows remain. The extra row is dropped,
		// so 51 fetched become 50 returned with LastRecordSet="N".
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
			YFS_Item oItem = (YFS_Item) ((YFS_Item) aItem.get(i));
			if( eRoot.hasAttribute("GetUnpublishedItems") && YFCCommon.equals(eRoot.getAttribute("GetUnpublishedItems"), "Y"))
				oItem.setAttribute("bGetUnpublishedItems", "Y");
			else
				oItem.setAttribute("bGetUnpublishedItems", "N");
			// Without an Item node in the template no Item elements are written, though the list
			// attributes still are.
			if (templateItemNode != null) {
				YFCElement itemNode = oItem.getXML(outDoc, templateItemNode, "Item",eRoot.getChildElement("ItemAttributeGroupTypeList"));
				if (itemNode != null) {
					itemsElement.appendChild(itemNode);
				}
			}
			// The flag is reset after rendering so it does not carry over to later uses of the
			// same item object.
			oItem.setAttribute("bGetUnpublishedItems", "");
			if (i == aItem.size() - 1) {
				if (templateRootNode.hasAttribute("LastItemKey")) {
					// This is read after the extra row is dropped, so it is the key of the last
					// item actually returned.
					itemsElement.setAttribute("LastItemKey", oItem.getItem_Key());
				}
			}
		}
		cat.endTimer("getItemListXML");
		outDoc.appendChild(itemsElement);
	}

}
