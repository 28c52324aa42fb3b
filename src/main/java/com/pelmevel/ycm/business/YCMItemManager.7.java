package com.pelmevel.ycm.business;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Service_SkillDBHome;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Item_Service_Assoc;
import com.pelmevel.shared.dbi.YFS_Item_Service_Assoc_Skill;
import com.pelmevel.shared.dbi.YFS_Item_Service_Skill;
import com.pelmevel.shared.dbi.YFS_Item_UOM;
import com.pelmevel.shared.dbi.YFS_Service_Skill;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.common.YCMAPILiterals;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import java.util.Iterator;
import java.util.List;

public class YCMItemManager extends YFCObject implements YCMAPILiterals {

	private static YFCLogCategory cat = YFCLogCategory.instance(
			YCMItemManager.class);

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
		// The checks run in order and the first failure throws, so only one error is reported. For
		// example, quantity 5 with percentage 150 gives YCM75_0001, not the range error.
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
			// Bounds are inclusive: 0 and 100 pass, while 100.5 and -1 are rejected.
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
		List lstSkills = oItem.getItem_Service_SkillList();
		// Item skills are accepted only for item group codes DS, PS and SS. An item of any other
		// group with at least one skill is rejected before any skill id is looked up.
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
			// A skill is looked up by its id together with its organization code, so the same id
			// under another organization does not match.
			YFS_Service_Skill oServiceSkill = getServiceSkill(oEnv, oSkill.getService_Skill_Id(), oSkill.getOrganization_Code());
			if(oServiceSkill==null) {
				YFCException ex = new YFCException("YCM0062_55SP2");
				ex.setAttribute("ServiceSkillId", oSkill.getService_Skill_Id());
				ex.setAttribute("OrganizationCode", oSkill.getOrganization_Code());
				throw ex;
			}
		}
		// Association skills are validated only after every item skill has passed.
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
        // Returns null when no row matches both the skill id and the organization code. Callers
        // treat that as an unknown skill.
        YFS_Service_Skill oSericeSkill = YFS_Service_SkillDBHome.getInstance().selectWithWhere(oEnv,pltQryBuilder);
        return oSericeSkill;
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
			// This error is raised for every PS or DS item, whatever its master catalog id holds,
			// even a blank one.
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
		pltQryBuilder.appendWHERE().appendString("ORGANIZATION_CODE", "=", oItem.getOrganization_Code());
		pltQryBuilder.appendAND().appendString("ITEM_ID", "=", oItem.getItem_Id());
		// No row limit is applied, so every item with this item id in the organization is
		// compared; on a modify the item itself is in this list and is skipped by its item key
		// below.
		List colTempItemList = YFS_ItemDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
		Iterator i;
		// An item given without a UOM list skips this check entirely. The first UOM that clashes
		// with another item of the same id throws, and only that UOM is reported.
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
		// The timer is ended in the finally block, so it is also closed when validation throws.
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
						// Unlike manageItem, defaulting here does not depend on the
						// yfs.manageItem.EnableUpdateOfAdditionalAttribute property. Modified
						// items therefore always reach manageItem with domain and group ids set,
						// so its missing-id error is not raised for them.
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
				// "Modify" is only the default; an Item element with its own Action attribute
				// keeps that action. A document without a root element passes through and no item
				// is processed.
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
		String manageItemBCMode = YFSSystem.getProperty("yfs.manageItem.EnableUpdateOfAdditionalAttribute");
		if (inXMLDoc == null) {
			throw new YFCException("YCM0039");
		}
		YFCElement root = inXMLDoc.getDocumentElement();
		if (root != null) {
			if (!equals("ItemList", root.getNodeName())) {
				throw new YFCException("YCM0039", inXMLDoc.getString());
			}
			Iterator i = root.getChildren();
			while (i.hasNext()) {
				itemNode = (YFCElement)i.next();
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
							// The property value is compared ignoring case, so "y" also enables
							// defaulting. It is read once per call and applies to every item in
							// the list.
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
					// Items are handled one at a time in document order. When a later item fails
					// validation, the earlier items have already been passed to
					// processManageOneItem. Child elements not named Item are ignored.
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
		YFCNodeList skillsNode = itemNode.getElementsByTagName("ItemServiceSkillList");		
		// ItemServiceSkill
		if(skillsNode != null) {		
			// This searches the whole item element, not just the ItemServiceSkillList, so every
			// ItemServiceSkill below the item gets the default organization.
			YFCNodeList skillNodeList = itemNode.getElementsByTagName("ItemServiceSkill");
			YFCElement skillNode=null;
			for(int i=0; i<skillNodeList.getLength();i++) {						
				skillNode = (YFCElement)skillNodeList.item(i);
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
				YFCElement svcElem = (YFCElement) svcList.item(i);
				// Only the first ItemServiceAssocSkillList under each association is read. Skills
				// in any later list keep a blank organization code.
				YFCNodeList itemServiceAssocSkillListNodeList	= svcElem.getElementsByTagName("ItemServiceAssocSkillList");
				// Check if there is an ItemServiceAssocSkillList element
				if(itemServiceAssocSkillListNodeList.getLength()>0) {
					// Get the ItemServiceAssocSkillList element
					YFCElement itemServiceAssocSkillListNode = (YFCElement) itemServiceAssocSkillListNodeList.item(0);
					// Get list of ItemServiceAssocSkill elements within ItemServiceAssocSkillList					
					YFCNodeList itemServiceAssocSkillNodeList = itemServiceAssocSkillListNode.getElementsByTagName("ItemServiceAssocSkill");
					for(int skillIndex=0; skillIndex<itemServiceAssocSkillNodeList.getLength();skillIndex++) {							
						YFCElement itemServiceAssocSkillNode = (YFCElement) itemServiceAssocSkillNodeList.item(skillIndex);
						// An explicitly given organization code is never replaced; only a blank
						// one takes the item's organization code.
						if(YFCCommon.isVoid(itemServiceAssocSkillNode.getAttribute("OrganizationCode"))) {							
							itemServiceAssocSkillNode.setAttribute("OrganizationCode", oCurrentItem.getOrganization_Code());
						}	
					}											
				}
			}
		}		
	}
}
