package com.pelmevel.ycm.business;

import com.pelmevel.shared.dbclasses.YFS_ActivityDBHome;
import com.pelmevel.shared.dbclasses.YFS_Cost_Factor_PurposeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_Instruction_CodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_LocaleDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Activity;
import com.pelmevel.shared.dbi.YFS_Cost_Factor_Purpose;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Item_Instruction_Code;
import com.pelmevel.shared.dbi.YFS_Kit_Item;
import com.pelmevel.shared.dbi.YFS_Locale;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.inv.INVFactory;
import com.pelmevel.shared.omp.OMPFactory;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.common.YCMAPILiterals;
import com.pelmevel.ycp.business.cache.YSCRuleCacheManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import java.util.Collection;
import java.util.Iterator;

/**
 * Item-level business logic: computes an item's unit cost from supplier price and cost factors (or
 * from kit components) and validates the child lists of an item element.
 */
public class YCMItemManager extends YFCObject implements YCMAPILiterals {
    private static YFCLogCategory cat = YFCLogCategory
            .instance(YCMItemManager.class);

    /**
     *
     * Updates Cost Factor Purpose of this item, if needed.
     *
     */

    private void updateCostFactorPurpose(YFSContext oEnv, YFS_Item oItem, YFCElement itemNode, String sCatOrg) {
        // Check if CostFactorPurpose exists. If yes, update or delete it;
        // otherwise insert it when a group key is given.

        YFCElement e = itemNode.getChildElement("WIPCostFactorPurpose");
        // Without a WIPCostFactorPurpose element, any existing purpose row is left untouched.
        if (e != null) {
            YFS_Organization oCatalogOrg = YFS_OrganizationDBHome.getInstance()
                    .selectWithPK(oEnv, sCatOrg);

            PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
            // The row is matched on enterprise, item, purpose "WIP", and supplier and posting
            // classification when set. When either of those is void its column is not filtered, so
            // any row matching the rest may be picked.
            pltQryBuilder.appendWHERE().appendString("ENTERPRISE_CODE", "=",
                    oCatalogOrg.getPrimary_Enterprise_Key());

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

            String sCFGKey = e.getAttribute("CostFactorGroupKey");

            // A missing row is created only when a group key is given. No row and no key means
            // nothing is done.
            if (oPurpose == null) {
                if (!YFCCommon.isVoid(sCFGKey)) {
                    oPurpose = YFS_Cost_Factor_Purpose.newInstance(oEnv);
                    oPurpose.setEnterprise_Code(oCatalogOrg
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
                // An existing row keeps or changes its group key. Sending an empty
                // CostFactorGroupKey deletes the row.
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
        // This stays 0.0 when the primary supplier matches no organization, so such an item gets a
        // unit cost of zero.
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
            oBuf.append("EnterpriseCode", "DEFAULT");

            // The rule is always read for enterprise "DEFAULT", whatever the supplier's
            // enterprise. The same value also picks the pricing manager below.
            String sPricingRule = YSCRuleCacheManager.getInstance()
                    .getRuleValue(oEnv, oBuf, "",
                            "USE_DEPRECATED_PRICING_ENGINE");
            // The supplier price is looked up only when the USE_DEPRECATED_PRICING_ENGINE rule
            // value is "N" or the supplier has a default price program. Otherwise the unit price
            // stays 0.0, and the landed and standard factors below are applied to a zero price.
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

                // Prices are taken as of the database's current date, not the application server's
                // clock.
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
            // Landed factors are applied to the bare unit price. They are looked up under the
            // supplier's enterprise, not the catalog enterprise.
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
        // The catalog organization's primary enterprise is used both to look up components and to
        // apply the WIP factors.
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
                // Each component adds its stored computed unit cost times its kit quantity. For
                // example, cost 4.00 and quantity 3 add 12.00. The component's own cost is read,
                // not recomputed, so it must already be up to date. Components that cannot be
                // found add nothing.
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

            // WIP factors are applied to the summed component cost. They are skipped entirely when
            // the primary supplier matches no organization, and the kit cost is then just the
            // component sum.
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

        // Only kit code "PK" takes the kit path. Any other value, including none, is costed as a
        // regular item.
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
     * Validates the optional child lists of an item element and throws YCM0002 (or a more specific
     * code from the helpers) on the first bad entry. It may also drop alias entries from the
     * element in place.
     */
    private void validateChildNodes(YFSContext oEnv, YFCElement itemNode) {
        if (cat.isVerboseEnabled()) {
            cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" +
                    YFCLogUtil.toString(itemNode));
        }

        // Only the first ItemAliasList is examined.
        YFCNodeList ItemAliasListNodeList = itemNode.getElementsByTagName("ItemAliasList");
        if (ItemAliasListNodeList.getLength() > 0) {
            YFCElement itemAliasListNode = (YFCElement) ItemAliasListNodeList.item(0);
            YFCNodeList itemAliasNodeList = itemAliasListNode.getElementsByTagName("ItemAlias");
            for (int i = 0; i < itemAliasNodeList.getLength(); i++) {
                YFCElement itemAliasNode = (YFCElement) itemAliasNodeList.item(i);
                // Alias rules: name and value both blank is an error naming both fields, and a
                // value without a name is an error. A name without a value is not an error; that
                // alias element is removed from the request instead.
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
        if (itemExclListNodeList.getLength() > 0) {
            YFCElement itemExclListNode =
                    (YFCElement) itemExclListNodeList.item(0);
            YFCNodeList itemExclNodeList =
                    itemExclListNode.getElementsByTagName("ItemExclusion");
            for (int i = 0; i < itemExclNodeList.getLength(); i++) {
                YFCElement itemExclNode =
                        (YFCElement) itemExclNodeList.item(i);
                // Every ItemExclusion must carry an ExclusionCode.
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
        if (itemSkillListNodeList.getLength() > 0) {
            YFCElement itemSkillListNode =
                    (YFCElement) itemSkillListNodeList.item(0);
            YFCNodeList itemSkillNodeList =
                    itemSkillListNode.getElementsByTagName("ItemServiceSkill");
            for (int i = 0; i < itemSkillNodeList.getLength(); i++) {
                YFCElement itemSkillNode =
                        (YFCElement) itemSkillNodeList.item(i);
                if (isVoid(itemSkillNode.getAttribute("ServiceSkillId"))) {
                    // Error No itemSkill code
                    YFCException ex = new YFCException("YCM0002");
                    // Unlike the other checks, the field name here is given as the literal
                    // attribute name rather than a localized string.
                    ex.setAttribute("ErrorInfo", "ServiceSkillId");
                    throw ex;
                }// end if
            }// end for
        }// end if

        // These checks run in this order and each stops at its first failure. The instruction list
        // is checked as a new record with no stored item.
        validateAlternateUOM(oEnv, itemNode);
        validateItemInstructionList(oEnv, itemNode, null, true);
        validateItemOption(oEnv, itemNode);
        validateItemServiceAssoc(oEnv, itemNode);
        validateTagControlFlag(oEnv, itemNode);
        validateServiceActivityList(oEnv, itemNode);
    } // ~end validate child nodes


    /**
     * Validates ItemInstruction entries. For a new record the organization comes from the request;
     * otherwise it comes from oItem, which must then be non-null.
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
                YFCElement inst = (YFCElement) instList.item(i);
                // New records need InstructionType, SeqNo and the item's OrganizationCode, plus at
                // least one of InstructionCode or InstructionText. For existing records these
                // presence checks are skipped.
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
                // Any InstructionCode given must exist for the resolved organization, otherwise
                // YCM81_001 is thrown. Text-only instructions are not looked up.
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
     * Validates ServiceActivity entries: presence of code and sequence number, then existence of
     * the activity, then its instructions.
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
                    (YFCElement) activityList.item(i);

                // Both ActivityCode and ActivitySeqNo are required before any lookup is made.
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

                // The activity is looked up by code alone, not by organization.
                PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
                pltQryBuilder.appendWHERE().appendString("ACTIVITY_CODE",
                                                         "=",
                                                         eServiceActivity.getAttribute("ActivityCode"));

                YFS_Activity oActivity =
                    YFS_ActivityDBHome.getInstance().selectWithWhere(oEnv,
                                                                     pltQryBuilder);
                // An unknown activity code raises YCM0064 rather than YCM0002.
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
                // Instructions are validated only when the ServiceActivityInstructions element is
                // present.
                if (eServiceInstructionsElement != null) {
                    validateServiceActivityInstructions(oEnv,
                                                        eServiceInstructionsElement,
                                                        eServiceActivity);
                }
            }
        }
    }

    /**
     * Each ServiceActivityInstruction needs a SequenceNo and at least one of InstructionURL or
     * InstructionText.
     */
    private void
            validateServiceActivityInstructions(YFSContext oEnv,
                                                YFCElement eServiceInstructionsElement,
                                                YFCElement eServiceActivity) {
        YFCNodeList instrList =
            eServiceInstructionsElement.getElementsByTagName("ServiceActivityInstruction");
        for (int i = 0; i < instrList.getLength(); i++) {
            YFCElement inst = (YFCElement) instrList.item(i);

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

}
