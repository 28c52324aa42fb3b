package com.pelmevel.ycm.business;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_UOM_MasterDBHome;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Item_UOM_Master;
import com.pelmevel.shared.dbi.YFS_Kit_Item;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycm.common.YCMAPILiterals;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.ycp.business.cache.YSCRuleCacheManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Validates and creates catalog items. Each failed rule throws a YFCException whose code names the
 * rule and whose attributes identify the item.
 */
public class YCMItemManager extends YFCObject implements YCMAPILiterals {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMItemManager.class);

	private void validateItemOption(YFSContext ctx, YFCElement itemNode) {
		YFCElement itemOptionList = itemNode.getChildElement("ItemOptionList");
		if (itemOptionList != null) {
			YFCNodeList optList = itemOptionList.getElementsByTagName("ItemOption");
			for (int i = 0; i < optList.getLength(); i++) {
				YFCElement optElem = (YFCElement) optList.item(i);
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
				// An option item must exist in the same organization as the parent item, with
				// exactly the given UOM. Otherwise YCM0033 is thrown.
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

	private void validateItemServiceAssoc(YFSContext ctx, YFCElement itemNode) {
		YFCElement itemServiceList = itemNode.getChildElement("ItemServiceAssocList");
		if (itemServiceList != null) {
			YFCNodeList svcList = itemServiceList.getElementsByTagName("ItemServiceAssoc");
			for (int i = 0; i < svcList.getLength(); i++) {
				YFCElement svcElem = (YFCElement) svcList.item(i);
				String svcItemId = svcElem.getAttribute("ServiceItemId");
				String svcUOM = svcElem.getAttribute("ServiceUOM");
				svcElem.getAttribute("CategoryKey");
				String svcItemGroupCode = svcElem.getAttribute("ServiceItemGroupCode");
				// ServiceUOM is not required, but its value is still used in the lookup below.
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
				// The skill list is looked up from the item node, not from the current
				// association, so the first ItemServiceAssocSkillList under the item is checked
				// again for every association, and any skill without a ServiceSkillId fails with
				// YCM0002.
				YFCNodeList itemServiceAssocSkillListNodeList = itemNode
						.getElementsByTagName("ItemServiceAssocSkillList");

				if (itemServiceAssocSkillListNodeList.getLength() > 0) {
					YFCElement itemServiceAssocSkillListNode = (YFCElement) itemServiceAssocSkillListNodeList.item(0);

					YFCNodeList itemServiceAssocSkillNodeList = itemServiceAssocSkillListNode
							.getElementsByTagName("ItemServiceAssocSkill");
					for (int i1 = 0; i1 < itemServiceAssocSkillNodeList.getLength(); i1++) {
						YFCElement itemServiceAssocSkillNode = (YFCElement) itemServiceAssocSkillNodeList.item(i1);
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

	private void validateAlternateUOM(YFSContext oEnv, YFCElement itemNode) {
		YFCElement altUOMNodeList = itemNode.getChildElement("AlternateUOMList");

		if (altUOMNodeList != null) {
			YFCNodeList altUOMList = altUOMNodeList.getElementsByTagName("AlternateUOM");
			for (int i = 0; i < altUOMList.getLength(); i++) {
				YFCElement altUOM = (YFCElement) altUOMList.item(i);
				// An alternate UOM needs both a UnitOfMeasure and a Quantity. No lookup is made,
				// and the error carries the parent item's UOM.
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

	private void processCreateItem(YFSContext oEnv, YFS_Item oItem) {
		cat.beginTimer("processCreateItem");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(oItem));
		}
		try {

			// The group code is defaulted first so that the DS and PROD tests below see it. An
			// item with no group is treated as PROD, and its invoice flag then follows the pricing
			// UOM strategy.
			if (YFCCommon.isVoid(oItem.getItem_Group_Code())) {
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

	private void validateCreateItem(YFSContext oEnv, YFS_Item oItem) {

		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(oItem));
		}

		// Item ID and organization code are mandatory and are checked before any lookup. The
		// organization is validated before the master catalog and the supplier.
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

		YCMUtils.checkOrganizationCode(oEnv, oItem.getOrganization_Code());
		if (!isVoid(oItem.getMaster_Catalog_Id())) {
			validateMasterCatalogID(oEnv, oItem);
		}

		if (!isVoid(oItem.getPrimary_Supplier()))
				YCMUtils.checkSupplierOrganizationCode(oEnv, oItem.getPrimary_Supplier());

		// A DS or PS item needs either a service type or a capacity UOM.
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
			// The duplicate check leaves out UOM, so any existing DS or PS item with the same
			// organization, ID and group blocks creation, even under another UOM. Every matching
			// row is listed, but only whether the list is empty matters.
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

		// This is a null test, not isVoid, so an empty BOM string still reaches the BOM manager,
		// while validateConfigurableItem treats the same value as absent. BOM changes are
		// processed before the child-object checks below run.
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

	private void validateModelItem(YFSContext oEnv, YFS_Item oItem) {

		if(YFCCommon.equals(oItem.getIs_Model_Item(), "Y")){

			// A model item cannot itself point to a model, and it cannot be an LK, BUNDLE or DPK
			// kit.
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

	private void validateItemWithComponents(YFSContext oEnv, YFS_Item oItem) {

		// Components without a kit code are rejected. The kit item list is expected to be non-null
		// here.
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
			// Only a bundle with status "3000" requires every component to have status "3000" too.
			// The first component that does not is reported with its own ID, status and UOM.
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

				// A bundle may allow delivery, shipping or pickup only if at least one component
				// allows it. For example, a bundle with shipping "Y" whose two components both
				// have shipping "N" fails with YCM90_001. An empty component list skips all of
				// these checks.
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

	private void validateForMasterUOM(YFSContext oEnv, YFS_Item oItem) {

		YFCDataBuf oDataBuf = new YFCDataBuf();
		oDataBuf.append("EnterpriseCode", oItem.getOrganization_Code());

		// The rule is looked up with the item's organization code as the enterprise code. The UOM
		// master check runs only when the rule is "Y" and both the organization and the UOM are
		// set.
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

	private void validateConfigurableItem(YFSContext oEnv, YFS_Item oItem) {

		// A configurable item must be a BUNDLE or PK kit and must name a configured model by key
		// or by name. A PK item must also be pre-configured.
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

			// Together with the pre-configured check below, a non-configurable item with a
			// configuration model name is always rejected. Without BOM XML it fails here with
			// YCM85_040. With BOM XML it fails with YCM85_023, because its pre-configured flag
			// cannot be "Y" once it has passed the check above.
			if(!YFCCommon.isVoid(oItem.getConfig_Model_Name()) && YFCCommon.isVoid(oItem.getInputBomXML())){
				YFCException yfc = new YFCException("YCM85_040");
				setExceptionAttributesForItem(oItem, yfc);
				yfc.setAttribute("IsConfigurable", oItem.getIs_Configurable());
				yfc.setAttribute("ConfigurationModelName", oItem.getConfig_Model_Name());
				throw yfc;
			}

		}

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
	 * Adds the four attributes that identify the item (ID, organization, group, UOM) to an
	 * exception before it is thrown.
	 */
	public static void setExceptionAttributesForItem(YFS_Item oItem, YFCException ex) {
		ex.setAttribute("ItemID", oItem.getItem_Id());
		ex.setAttribute("OrganizationCode", oItem.getOrganization_Code());
		ex.setAttribute("ItemGroupCode", oItem.getItem_Group_Code());
		ex.setAttribute("UnitOfMeasure", oItem.getUom());
	}
}
