package com.pelmevel.ycm.business;
import com.pelmevel.shared.dbclasses.YFS_Inventory_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_TagDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Item_Tag;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.common.YCMAPILiterals;
import com.pelmevel.ycm.japi.ue.YCMValidateItemModificationUE;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSEventManager;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSUserExitException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YCMItemManager extends YFCObject implements YCMAPILiterals {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMItemManager.class);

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

		// Master catalog and supplier checks run only when those fields are set. The remaining
		// validations always run, in this order.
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

	public int raiseAfterCreateItemEvent(YFSContext oEnv, YFCDocument inDoc, YFS_Item oModifiedItem) {

		cat.beginTimer("raiseAfterCreateItemEvent");

		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + inDoc.getString());

		// Variable declaration
		String sFunctionName = "raiseAfterCreateItemEvent";
		YFCElement root = inDoc.getDocumentElement();

		// IsSyncRequired is stamped onto the caller's document and the safety factor elements are
		// stripped from it, so the caller sees these changes after the event.
		stampIsSyncRequired(root, oModifiedItem);

		massageSafetyFactorXML(root);
		YFSEventManager oEventManager = new YFSEventManager();
		Hashtable hTable = new Hashtable();
		hTable.put("EventId", "AFTER_CREATE_ITEM");

		// EnterpriseCode is passed only for a non-hub organization; hub items raise the event
		// without it.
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
		if (!YFCCommon.isVoid((Object) oItem.getAttribute("IsSyncRequired"))) {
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

		// A null element is accepted and left alone. Safety factor children are removed so they
		// are not sent in event payloads.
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
				// getElementsByTagName matches SafetyFactorDefinition elements at any depth below
				// SafetyFactorDefinitions, and each one loses its four table-linking attributes.
				YFCNodeList sfList = eSafetyFactorDefinitions.getElementsByTagName("SafetyFactorDefinition");
				if (sfList != null) {


					for (int i = 0; i < sfList.getLength(); i++) {
						YFCElement sfNode = (YFCElement) sfList.item(i);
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
				// The payload is built from the stored item and shaped by the event template, not
				// from itemNode. itemNode is used only for IsSyncRequired and the error text.
				YFCElement elemItem = oCurrentItem.getXML(oEventDoc, elemEventTemplate);

				// A template with no attributes on its root is treated as asking for everything,
				// so Action and IsSyncRequired are added. Otherwise they are added only when the
				// template names them.
				if ((elemEventTemplate.getAttributes().size() == 0) || (elemEventTemplate.hasAttribute("Action"))) {
					elemItem.setAttribute("Action", "Delete");
				}
				if ((elemEventTemplate.getAttributes().size() == 0) || (elemEventTemplate.hasAttribute("IsSyncRequired"))) {
					if (!YFCCommon.isVoid(itemNode.getAttribute("IsSyncRequired"))) {
						elemItem.setAttribute("IsSyncRequired", itemNode.getAttribute("IsSyncRequired"));
					} else {
						// With no IsSyncRequired on the input, a deleted item is always reported
						// as needing sync.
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
						// A blank attribute that is not in the excluded set is defaulted to "03".
						// Excluded attributes stay blank.
						eInvTag.setAttribute(sName, "03");
					}
				}
				// The "02" check runs after the default is applied, so a defaulted attribute can
				// never satisfy it; only a value actually sent as "02" counts.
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

						// Extended attributes are defaulted without checking the excluded set,
						// unlike the base attributes above.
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
		// At least one base or Extn attribute must carry "02", or the whole tag definition is
		// rejected with YCM0065.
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
			sWhere = YFS_Item_TagDBHome.getInstance().getWhereClausePS(eInvTagAttr);

			// When eInvTagAttr is null or yields no conditions, an empty builder is returned, so
			// callers add no tag filter.
			if (!equals(sWhere.getReadableWhereClause(), "")) {
				oWhere.append(" EXISTS ");
				oWhere.append(" (SELECT ITEM_KEY FROM YFS_ITEM_TAG WHERE ");
				oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
				// This correlates the subquery with the outer query's YFS_ITEM row, so the
				// caller's query must select from YFS_ITEM.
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
			Hashtable hTable = new Hashtable();

			// Unlike the other events, no EventId is put in the table here. The timer is stopped
			// in finally so it also ends when the wrapped exception is thrown.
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
		// The UE gets a fresh document parsed from the element's string, so changes it makes do
		// not reach itemElement.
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

		// The check is skipped entirely when the item element does not ask for it.
		if (getCheckInventoryBeforeDeleteFlag(itemElement) == false)
			return;
		String sInvOrgCode = "";
		String sOrgCode = itemElement.getAttribute("OrganizationCode");
		// Supply is held under the inventory organization, which can differ from the item's
		// catalog organization. Without this lookup, supply recorded elsewhere would be missed.
		sInvOrgCode = getInventoryOrganizationCode(oEnv, sOrgCode);
		PLTQueryBuilder oWhere = new PLTQueryBuilder(false);
		oWhere.appendWHERE().appendString("YFS_INVENTORY_ITEM.ITEM_ID", "=", itemElement.getAttribute("ItemID"));
		oWhere.appendAND().appendString("YFS_INVENTORY_ITEM.UOM", "=", itemElement.getAttribute("UnitOfMeasure"));
		oWhere.appendAND().appendString("YFS_INVENTORY_ITEM.ORGANIZATION_CODE", "=", sInvOrgCode);
		oWhere.appendAND().append(" EXISTS " + "(SELECT '1' FROM YFS_INVENTORY_SUPPLY WHERE "
				+ "YFS_INVENTORY_SUPPLY.INVENTORY_ITEM_KEY = YFS_INVENTORY_ITEM.INVENTORY_ITEM_KEY)");

		cat.debug("Where Clause to fetch Inv Supply records\n" + oWhere.getReadableWhereClause());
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
		String sInvOrgCode = sOrgCode;
		PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
		pltQryBuilder.appendWHERE().appendString("ORGANIZATION_CODE", "=", sOrgCode);
		YFS_Organization oOrg = YFS_OrganizationDBHome.getInstance().selectWithWhere(oEnv, pltQryBuilder);
		// If no organization row matches, the given code is used as its own inventory
		// organization.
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
		Map<String, YFS_Item> orgItemMap = new HashMap<String, YFS_Item>();
		// An empty inventoryOrgs list, or an item not found in inventoryOrg, yields an empty map.
		if (!inventoryOrgs.isEmpty())
		{
			Map<String, List> inventoryCatalogOrganizationMap = new HashMap<String, List>();
			fillInventoryCatalogOrganizationMap(oEnv, inventoryCatalogOrganizationMap, inventoryOrgs);
			YFS_Item oItem = getItemDetails(oEnv, inventoryOrg, itemId, "", UOM);
			// An item with a global item id is looked up across every catalog organization in the
			// map. Each returned item is assigned to all inventory organizations served by its
			// catalog. If two items share a catalog organization, the later one in the list wins.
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
		YFCDocument inDoc = YFCDocument.createDocument("Temp");
		YFCElement inElem = inDoc.getDocumentElement();

		// One scratch element is reused for every lookup. OrganizationCode is read back from it
		// after each call.
		for (int i = 0; i < inventoryOrgs.size(); i++) {
			String invOrgCode = (String) inventoryOrgs.get(i);
			inElem.setAttribute("UserOrganizationCode", invOrgCode);
			getCatalogOrgFromUserOrg(oEnv, "", inElem);
			String catalogOrg = inElem.getAttribute("OrganizationCode");
			// Inventory organizations sharing a catalog organization are grouped under one key in
			// input order. A duplicate code in inventoryOrgs is listed twice.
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

}
