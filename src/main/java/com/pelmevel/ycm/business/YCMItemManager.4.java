package com.pelmevel.ycm.business;

import com.pelmevel.shared.dbclasses.YFS_Additional_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Cost_Factor_PurposeDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_AliasDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_ExclusionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_LocaleDBHome;
import com.pelmevel.shared.dbclasses.YFS_Kit_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Language_DescriptionDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Sku_Safety_Factor_DefnDBHome;
import com.pelmevel.shared.dbi.YFS_Cost_Factor_Purpose;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycm.common.YCMAPILiterals;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * Builds the WHERE fragments used to search YFS_ITEM from an Item input element, and maintains the
 * WIP cost factor purpose when an item changes. Each list helper returns an empty builder when its
 * element has no usable criteria.
 */
public class YCMItemManager extends YFCObject implements YCMAPILiterals {

  private static YFCLogCategory cat = YFCLogCategory.instance(YCMItemManager.class);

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

    YFCNodeList primaryInfoNodeList =
        rootItemNode.getElementsByTagName("PrimaryInformation");
    // Only the first PrimaryInformation element is read. Any later ones are ignored.
    if (primaryInfoNodeList.getLength() > 0) {
      primaryInfoNode = (YFCElement) primaryInfoNodeList.item(0);
      sStatus = primaryInfoNode.getAttribute("Status");
    }

    // The fixed status filter applies only when no Status is given and GetUnpublishedItems is not
    // exactly "Y". A given Status adds nothing here.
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
    if (aliasNodeList != null) {
      for (int i = 0; i < aliasNodeList.getLength(); i++) {
        aliasNode = (YFCElement) aliasNodeList.item(i);
        sWhere = YFS_Item_AliasDBHome.getInstance().getWhereClausePS(aliasNode);

        // An alias with no criteria adds nothing. The AND placement below depends only on the
        // index, not on whether later aliases contribute.
        if (!equals(sWhere.getReadableWhereClause(), "")) {
          oWhere.append(" EXISTS ");
          oWhere.append(" (SELECT ITEM_KEY FROM YFS_ITEM_ALIAS WHERE ");
          oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
          oWhere.append(" AND YFS_ITEM_ALIAS.ITEM_KEY = YFS_ITEM.ITEM_KEY ) ");

          if (i != aliasNodeList.getLength() - 1) {
            oWhere.append(" AND ");
          }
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
        sfNode = (YFCElement) sfList.item(i);

        // the delivery method is stored as an attribute name/value pair
        sfNode.setAttribute("AttributeName", "DeliveryMethod");
        // A missing DeliveryMethod becomes an empty value rather than null.
        sfNode.setAttribute("AttributeValue",
            sfNode.getAttribute("DeliveryMethod") == null ? "" : sfNode
                .getAttribute("DeliveryMethod"));
        sWhere =
            YFS_Sku_Safety_Factor_DefnDBHome.getInstance().getWhereClausePS(sfNode);

        if (!equals(sWhere.getReadableWhereClause(), "")) {

          oWhere.append(" EXISTS ");
          oWhere.append(" (SELECT PARENT_KEY FROM YFS_SKU_SAFETY_FACTOR_DEFN WHERE ");
          oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
          oWhere.append(" AND YFS_SKU_SAFETY_FACTOR_DEFN.PARENT_KEY = YFS_ITEM.ITEM_KEY ) ");

          if (i != sfList.getLength() - 1) {
            oWhere.append(" AND ");
          }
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
    if (addAttributeNodeList != null) {
      for (int i = 0; i < addAttributeNodeList.getLength(); i++) {
        addAttributeNode = (YFCElement) addAttributeNodeList.item(i);
        sWhere =
            YFS_Additional_AttributeDBHome.getInstance().getWhereClausePS(addAttributeNode);

        if (!equals(sWhere.getReadableWhereClause(), "")) {

          oWhere.append(" EXISTS ");
          oWhere.append(" (SELECT PARENT_KEY FROM YFS_ADDITIONAL_ATTRIBUTE WHERE ");
          oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
          oWhere.append(" AND YFS_ADDITIONAL_ATTRIBUTE.PARENT_TABLE = 'YFS_ITEM' ");
          oWhere.append(" AND YFS_ADDITIONAL_ATTRIBUTE.PARENT_KEY = YFS_ITEM.ITEM_KEY ) ");

          if (i != addAttributeNodeList.getLength() - 1) {
            oWhere.append(" AND ");
          }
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
      for (int i = 0; i < exclusionNodeList.getLength(); i++) {
        exclusionNode = (YFCElement) exclusionNodeList.item(i);
        // An exclusion without ExclusionCodeQryType adds no clause at all, even if it has other
        // attributes set.
        sExclusionCodeQryType =
            exclusionNode.getAttribute("ExclusionCodeQryType");
        if (!isVoid(sExclusionCodeQryType)) {
          sWhere =
              YFS_Item_ExclusionDBHome.getInstance().getWhereClausePS(exclusionNode);
          if (!isVoid(sWhere.getReadableWhereClause())) {

            // Unlike the other list helpers, this one puts AND before each clause only when
            // something is already in oWhere. Skipped exclusions therefore never leave a stray
            // connector.
            if (!isVoid(oWhere.getReadableWhereClause())) {
              oWhere.appendAND();
            }

            // NEQ is expressed as NOT EXISTS around the subquery. The caller's element is then
            // rewritten to EQ. The rewrite happens after sWhere is built from it, so it only
            // affects later readers of the same input element.
            if (equals(sExclusionCodeQryType, "NEQ")) {
              oWhere.append(" NOT EXISTS ");
              exclusionNode.setAttribute("ExclusionCodeQryType",
                  "EQ");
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
    if (languageNodeList != null) {
      for (int i = 0; i < languageNodeList.getLength(); i++) {
        languageNode = (YFCElement) languageNodeList.item(i);
        sWhere =
            YFS_Language_DescriptionDBHome.getInstance().getWhereClausePS(languageNode);
        if (!equals(sWhere.getReadableWhereClause(), "")) {
          oWhere.append(" EXISTS ");
          oWhere.append(" (SELECT TABLE_KEY FROM YFS_LANGUAGE_DESCRIPTION WHERE ");
          oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
          oWhere.append(" AND YFS_LANGUAGE_DESCRIPTION.TABLE_NAME = 'YFS_ITEM' ");
          oWhere.append(" AND YFS_LANGUAGE_DESCRIPTION.TABLE_KEY = YFS_ITEM.ITEM_KEY ) ");

          if (i != languageNodeList.getLength() - 1) {
            oWhere.appendAND();
          }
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
    if (localeNodeList != null) {
      for (int i = 0; i < localeNodeList.getLength(); i++) {
        localeNode = (YFCElement) localeNodeList.item(i);
        sWhere = YFS_Item_LocaleDBHome.getInstance().getWhereClausePS(localeNode);
        if (!equals(sWhere.getReadableWhereClause(), "")) {
          oWhere.append(" EXISTS ");
          oWhere.append(" (SELECT ITEM_KEY FROM YFS_ITEM_LOCALE WHERE ");
          oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
          oWhere.append(" AND YFS_ITEM_LOCALE.ITEM_KEY=YFS_ITEM.ITEM_KEY ) ");
          if (i != localeNodeList.getLength() - 1) {
            oWhere.appendAND();
          }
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
        componentNode = (YFCElement) componentNodeList.item(i);
        sWhere = YFS_Kit_ItemDBHome.getInstance().getWhereClausePS(componentNode);
        if (!equals(sWhere.getReadableWhereClause(), "")) {
          oWhere.append(" EXISTS ");
          oWhere.append(" (SELECT ITEM_KEY FROM YFS_KIT_ITEM WHERE ");
          oWhere.appendOpenParenthesis().appendQueryBuilder(sWhere).appendCloseParenthesis();
          oWhere.append(" AND YFS_KIT_ITEM.ITEM_KEY = YFS_ITEM.ITEM_KEY ) ");
          if (i != componentNodeList.getLength() - 1) {
            oWhere.append(" AND ");
          }
        } else {

          PLTQueryBuilder sWhereClause = new PLTQueryBuilder(false);
          // Without ComponentItemID, sWhereClause stays empty and the check below adds no clause
          // for this component.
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
            oWhere.append(" EXISTS ");
            oWhere.append(" (SELECT ITEM_KEY FROM YFS_KIT_ITEM WHERE YFS_KIT_ITEM.COMPONENT_ITEM_KEY='");
            // The resolved item key is written into the SQL as a literal, not bound as a
            // parameter. selectWithWhere yields one item, so at most one key is used per
            // component.
            YFS_Item oItem = YFS_ItemDBHome.getInstance().selectWithWhere(oEnv, sWhere);
            if(oItem!=null){
              oWhere.append(oItem.getItem_Key());
            }else{
              oWhere.append(" ");
            }
            oWhere.append("' AND YFS_KIT_ITEM.ITEM_KEY = YFS_ITEM.ITEM_KEY ) ");
            if (i != componentNodeList.getLength() - 1) {
              oWhere.append(" AND ");
            }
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

    // A null start or end date counts as open-ended, so such items pass this filter. Both bounds
    // compare against the database date, not the application server clock.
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
    // The timer is ended in finally so it closes even when manageItem throws.
    try {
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
    // When an attribute has changed, its old value is used. The delete then targets the purpose
    // record keyed by the values the item had before this change.
    String sPostingClassification = " ";
    if (oItem.hasAttributeChanged("", "PostingClassification")){
      bShouldDelete = true;
      bShouldDelete = true;
      sPostingClassification = (String) oItem.getOldValue("PostingClassification");
    } else {
      sPostingClassification = oItem.getPosting_Classification();
    }

    String sPrimarySupplier = " ";
    if (oItem.hasAttributeChanged("", "PrimarySupplier")) {
      bShouldDelete = true;
      bShouldDelete = true;
      sPrimarySupplier = (String) oItem.getOldValue("PrimarySupplier");
    } else {
      sPrimarySupplier = oItem.getPrimary_Supplier();
    }

    String sKitCode = " ";
    // A kit code change triggers the delete only when the old code was PK. Moving from another
    // code to PK deletes nothing.
    if (oItem.hasAttributeChanged("", "KitCode")) {
      sKitCode = (String) oItem.getOldValue("KitCode");
      if (YFCCommon.equals(sKitCode, "PK")) {
        bShouldDelete = true;
        bShouldDelete = true;
      }
    } else {
      sKitCode = oItem.getKit_Code();
    }

    // The item's organization is read to find the primary enterprise key passed to both delete and
    // update.
    YFS_Organization oCatalogOrg =
        YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv, oItem.getOrganization_Code());
    // Delete the Cost Fator Purpose if Posting Clssification, Primary Supplier
    // or Kit Code has Changed.
    if (bShouldDelete) {
      deleteCostFactorPurpose(oEnv, oItem, sPostingClassification, sPrimarySupplier,
          oCatalogOrg.getPrimary_Enterprise_Key());
    }

    // The update happens only when the item is now PK and the input carries a WIPCostFactorPurpose
    // child. Otherwise the purpose is only deleted, or left untouched.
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
   * @param sCatOrg
   *          : Catalog Org
   * @return void
   */
  private void deleteCostFactorPurpose(YFSContext oEnv, YFS_Item oItem,
      String sPostingClassification, String sPrimarySupplier, String sCatOrg) {
    YFS_Cost_Factor_Purpose oPurpose = null;
    PLTQueryBuilder pltQryBuilder = null;

    // sCatOrg holds a primary enterprise key. That organization is loaded and its own primary
    // enterprise key becomes ENTERPRISE_CODE.
    YFS_Organization oCatalogOrg =
        YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv, sCatOrg);

    // Now check the database. If a matching record is present then delete it.
    pltQryBuilder = new PLTQueryBuilder();
    pltQryBuilder.appendWHERE().appendString("ENTERPRISE_CODE",
        "=", oCatalogOrg.getPrimary_Enterprise_Key());
    // A void supplier leaves out the supplier filter, which widens the match to any supplier.
    if (!YFCCommon.isVoid(sPrimarySupplier)) {
      pltQryBuilder.appendAND().appendString("SUPPLIER_ORGANIZATION_CODE",
          "=", sPrimarySupplier);
    }

    // item associated with Cost Factor Purpose
    pltQryBuilder.appendAND().appendString("ITEM_ID",
        "=", oItem.getItem_Id());

    // A void posting classification likewise leaves out that filter.
    if (!YFCCommon.isVoid(sPostingClassification)) {
      pltQryBuilder.appendAND().appendString("POSTING_CLASSIFICATION",
          "=", sPostingClassification);
    }

    // WIP cost Factor Purpose
    pltQryBuilder.appendAND().appendString("COST_FACTOR_PURPOSE",
        "=", "WIP");

    // selectWithWhere returns a single record, so at most one matching WIP purpose is deleted per
    // call. A missing one is ignored.
    oPurpose = YFS_Cost_Factor_PurposeDBHome.getInstance().selectWithWhere(oEnv, pltQryBuilder);
    if (oPurpose != null) {
      oPurpose.delete();
    }

  }// end deleteCostFactorPurpose()

}
