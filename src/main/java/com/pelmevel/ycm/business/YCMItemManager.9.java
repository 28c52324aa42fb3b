package com.pelmevel.ycm.business;

import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_AliasDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_ExclusionDBHome;
import com.pelmevel.shared.dbclasses.YFS_WMS_Item_AttributesDBHome;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Item_Alias;
import com.pelmevel.shared.dbi.YFS_Item_Exclusion;
import com.pelmevel.shared.dbi.YFS_Item_Tag;
import com.pelmevel.shared.dbi.YFS_Kit_Item;
import com.pelmevel.shared.dbi.YFS_Uom;
import com.pelmevel.shared.ycm.YCMTransactionCache;
import com.pelmevel.shared.ycm.struct.YCMItemStruct;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.util.YCPUtils;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycm.common.YCMAPILiterals;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;
import com.pelmevel.yfs.core.YFSSystem;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class YCMItemManager extends YFCObject implements YCMAPILiterals {
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YCMItemManager.class);

	private void processWMSModifyItemAttributes(YFSContext oEnv,
			YFS_Item oModifiedItem, YFCElement itemElement) {
		cat.beginTimer("processWMSModifyItemAttributes");
		cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
				+ YFCLogUtil.toString(oModifiedItem) + ":"
				+ YFCLogUtil.toString(itemElement));

		// If none of the advanced WMS attributes is in use, remove the
		// item's WMS item attributes.

		YFCElement element = itemElement.getChildElement("WMSItemAttributes");

		// WMS attributes are deleted only when none of the advanced features is on. An attribute
		// that is absent or N counts as off. Stacking also counts as off when StackHeightIncrease
		// is "0" or "0.0", even with Stackable set to Y. Nothing happens without a
		// WMSItemAttributes child.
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

		PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();

		pltQryBuilder.appendWHERE().appendString("ITEM_KEY", "=",
				oModifiedItem.getItem_Key());

		// Removes every WMS attribute row for this item key.
		YFS_WMS_Item_AttributesDBHome.getInstance().deleteWithWhere(oEnv,
				pltQryBuilder);

	}

	private void processModifyItem(YFSContext oEnv, YFS_Item oModifiedItem,
			YFCElement itemElement) {
		cat.beginTimer("processModifyItem");
		cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
				+ YFCLogUtil.toString(oModifiedItem) + ":"
				+ YFCLogUtil.toString(itemElement));

		try {
			YFS_Item oCurrentItem = null;

			if (itemElement != null) {
				// Runs before readXML because it strips the Remove node from the input, so readXML
				// never sees the exclusions being removed.
				deleteExclusionCodesBC(oEnv, itemElement, oModifiedItem);
				// The returned item is the baseline for filling blank keys and for the key-change
				// check in modifyItemCheck.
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

			// ServiceTypeID may be changed, but not cleared.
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
                // Blank status and flags get defaults, not the stored values: status "2000", and
                // "N" for each flag.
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
                // Always overwritten, so any InvoiceBasedOnActuals value in the input is
                // discarded. It is Y only for a PROD item with the ALT pricing strategy.
                oModifiedItem.setInvoice_Based_On_Actuals("Y");
            }
			else {
                oModifiedItem.setInvoice_Based_On_Actuals("N");
            }

			// If Pricing UOM strategy is INV, then set that equal to
			// item's UOM.
			if (YFCCommon.equals(oModifiedItem
							.getPricing_UOM_Strategy(), "INV")) {
                // Must follow the UOM fill above, so a blank input UOM is first replaced by the
                // stored one.
                oModifiedItem.setPricing_UOM(oModifiedItem.getUom());
            }

			if (oModifiedItem.getInputBomXML() != null) {
                YCMItemBOMManager.getInstance().processBomXmlChanges(oEnv,
						oModifiedItem);
            }

			// Key checks run only after the blanks are filled from oCurrentItem, so a key left out
			// of the input does not count as a change.
			validateUniqueItemUOMForItemID(oEnv, oModifiedItem);
			// When itemElement is null, oCurrentItem is the same object as oModifiedItem, so this
			// check always passes.
			modifyItemCheck(oEnv, oCurrentItem, oModifiedItem);

			if (itemElement != null) {
				// A Y on the parent element takes precedence. Otherwise the item's own
				// ComputeUnitCost attribute decides, and cost is computed at most once.
				if(itemElement.getParentElement() != null && YFCCommon.equals(itemElement.getParentElement().getAttribute("ComputeUnitCost"), "Y")){
					computeUnitCost(oEnv, oModifiedItem);
				}
				else if(!YFCCommon.isVoid(itemElement.getAttribute("ComputeUnitCost"))
						&& YFCCommon.equals(itemElement.getAttribute("ComputeUnitCost"), "Y")){
					computeUnitCost(oEnv, oModifiedItem);
				}
				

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
						// Only aliases with Action="Delete" are handled here. Other actions are
						// ignored by this method.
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

			removeKitComponentsIfReqd(oEnv, oModifiedItem);
			deLinkChildItemsOfModelItemIfReqd(oEnv, oModifiedItem, false);
			removeInvTagIfReqd(oEnv, oModifiedItem);
			propagateClassifPurpToModelItemChildren(oEnv, oModifiedItem);
			propagateCategoryToModelItemChildren(oEnv, oModifiedItem, "Modify");
			// Kit, model, tag and classification changes are all staged above so this single
			// recursive update saves them together.
			oModifiedItem.updateRecursive();
			YCMTransactionCache oYCMTransCache = (YCMTransactionCache) oEnv.getTransactionCache("YCM");
			// Cleared only after a successful update, so later lookups in this transaction don't
			// reuse cached item data.
			oYCMTransCache.clear();

		} catch (YFCException e) {
			// Coded errors pass through unchanged. Any other failure is wrapped as YCM0004,
			// carrying the item identifiers from the input when there is one.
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
			YFCDocument inDoc = YCPUtils.getNewDocumentFor(itemElement);

			/* Put old weight attributes in input only if it has changed */
			if (oModifiedItem.hasAttributeChanged("CPID",
					"UnitWeight")
					|| oModifiedItem.hasAttributeChanged(
							"CPID", "UnitWeightUOM")) {
				// When no old value was recorded, the current weight is sent instead, so
				// OldUnitWeight and OldUnitWeightUOM are always set on the event input.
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

	private String getAddtnlAttrValuesValidationFlag(YFCElement itemNode) {
		YFCElement manageItemInput = itemNode.getParentElement();

		// Defaults to Y when there is no parent element or the attribute is absent.
		boolean validateAdditionalAttributeValues = true;
		if (manageItemInput != null)
			validateAdditionalAttributeValues = manageItemInput
					.getBooleanAttribute(
							"ValidateAdditionalAttributeValues", true);
		return validateAdditionalAttributeValues ? "Y" : "N";
	}

	private String getMissingAllowedAttrValueInsertFlag(YFCElement itemNode) {
		YFCElement manageItemInput = itemNode.getParentElement();
		// Defaults to N when there is no parent element or the attribute is absent.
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

		// With no dimension or weight UOM set, no rule lookup is made.
		if (YFCCommon.isVoid(oItem.getUnit_Height_Uom()) && YFCCommon.isVoid(oItem.getUnit_Length_Uom())
				&& YFCCommon.isVoid(oItem.getUnit_Width_Uom())
				&& YFCCommon.isVoid(oItem.getUnit_Weight_Uom())) {
			return;
		}

		YFSRuleManager oRuleMrg = new YFSRuleManager();
		colDimensionUOMList = oRuleMrg
				.getUOMList(oEnv,"DIMENSION" , oItem.getOrganization_Code());
		// The weight list is loaded only when a weight UOM is set, and that same condition guards
		// its use below.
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
		// An empty UOM list makes every supplied UOM fail with YCM0067. The failing attribute is
		// named by sKindOfUOM.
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

		// Components are deleted only when KitCode changed to empty in this call.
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

		// On delete, children are always detached. On modify, they are detached only when
		// IsModelItem changed to anything but Y.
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

				// Each child is sent through the full modify path with no input element, so its
				// changes are saved and the YCM transaction cache is cleared once per child. Its
				// own de-link step fires only if the child's IsModelItem also changed.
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
		// With Reset set, nothing is deleted, but the Remove node is still dropped at the end.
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
						// A missing exclusion aborts with YCM0021. Exclusions already handled
						// earlier in this loop have had delete called.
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

		itemExclusionList.removeChild(removeNode);

	}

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
			// The attribute name comes from a locale-specific string, so it differs by locale.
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
			YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
			YCMItemStruct oStruct = new YCMItemStruct();
			oStruct.setCheckInventoryBeforeDelete(getCheckInventoryBeforeDeleteFlag(itemNode));
			oStruct.setItem(oCurrentItem);
			// Extensions see the item before anything is removed. A throw from an extension stops
			// the delete.
			epr.invokeExtensions(oEnv, "com.pelmevel.ycm.ep.beforeDeleteItem", oStruct);

			// Children are detached before the model item itself is deleted.
			deLinkChildItemsOfModelItemIfReqd(oEnv, oCurrentItem, true);
			oCurrentItem.deleteRecursive();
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
			// ItemKey wins. Otherwise ItemID, OrganizationCode and UnitOfMeasure must all be
			// present. If the key can't be resolved, no alias is deleted and no error is raised.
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
				pltQryBuilder.appendAND()
						.appendString("ALIAS_NAME", "=",
								itemAliasElem.getAttribute("AliasName"));
				YFS_Item_Alias oCurrentItemAlias = YFS_Item_AliasDBHome
						.getInstance().selectWithWhere(oEnv,
								pltQryBuilder);

				// Check alias already exists for Item, throw exc if not found
				if (oCurrentItemAlias == null) {
					// Same code as a missing exclusion. It reaches the caller wrapped by the catch
					// below.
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

}
