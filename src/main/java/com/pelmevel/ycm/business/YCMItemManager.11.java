package com.pelmevel.ycm.business;
import com.pelmevel.shared.dbclasses.YFS_Additional_AttributeDBHome;
import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.shared.dbi.YFS_Category_Item;
import com.pelmevel.shared.dbi.YFS_Inventory_Org_Relationship;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycm.YCMAttributeValueInputStruct;
import com.pelmevel.shared.ycm.YCMItemInputStruct;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.struct.ItemAttributeStruct;
import com.pelmevel.shared.ypm.struct.ItemCategoryStruct;
import com.pelmevel.shared.ypm.struct.ItemDefinitionStruct;
import com.pelmevel.shared.ypm.struct.ItemUOMStruct;
import com.pelmevel.shared.ysc.YSCInventoryOrgRelationshipStruct;
import com.pelmevel.ycm.common.YCMAPILiterals;
import com.pelmevel.ycp.util.YCPComplexQuery;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YCMItemManager extends YFCObject implements YCMAPILiterals {

  private static YFCLogCategory cat = YFCLogCategory.instance(YCMItemManager.class);
  
  /**
   * Read once when the class loads, with a default of 100. A non-numeric property value makes
   * parseInt throw, and class initialization fails.
   */
  private static int YCM_ITEM_ATTRIBUTES_VALUE_RECORD_MAX = Integer.parseInt(YFCConfigurator.getInstance().getProperty("yfs.item.attrs.max.records.forquery", "100"));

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

    YFCElement complexQryElem = YCPComplexQuery.createComplexQuery(inElem);
    // Now for all the OR clauses
    YFCElement parentOrElem = YCPComplexQuery.createORElement(complexQryElem);
    // Only the map keys are used, each as one OR clause on OrganizationCode. An empty map leaves
    // the OR element without expressions.
    for (String orgCode : inventoryCatalogOrganizationMap.keySet()) {
      YCPComplexQuery.createExpElement(parentOrElem, "OrganizationCode", orgCode);
    }

    // Returns the root element, not the document.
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
    Map itemMap = new HashMap();
    List inventoryOrgs = new ArrayList();
    YFS_Inventory_Org_Relationship inventoryOrgRelationshiop = YFS_Inventory_Org_Relationship.newInstance();
    YSCInventoryOrgRelationshipStruct tempStruct = inventoryOrgRelationshiop.getDirectInventoryOrganizationRelationShips(oEnv, inventoryOrg);

    // With no relationship struct, an empty org list is passed on.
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
    Map itemMap = new HashMap();
    List inventoryOrgs = new ArrayList();
    boolean isNotAddedOnce = true;

    YFS_Inventory_Org_Relationship inventoryOrgRelationshiop = YFS_Inventory_Org_Relationship.newInstance();
    List orgRelationshipList = inventoryOrgRelationshiop.getInventoryOrganizationRelationships(oEnv, inventoryOrg);
    for (int i = 0; i < orgRelationshipList.size(); i++) {
      YSCInventoryOrgRelationshipStruct tempStruct = (YSCInventoryOrgRelationshipStruct) orgRelationshipList.get(i);

      // If the org is itself a consuming org, only it is added and the loop stops. Orgs added by
      // earlier entries stay in the list.
      if (inventoryOrg.equals(tempStruct.sConsumingInventoryOrg)) {
        inventoryOrgs.add(tempStruct.sConsumingInventoryOrg);
        break;
      } else if (tempStruct.consumableOrgList.contains(inventoryOrg)) {
        // The org is added once, ahead of every consuming org that lists it as consumable.
        if (isNotAddedOnce) {
          inventoryOrgs.add(inventoryOrg);
          isNotAddedOnce = false;
        }
        inventoryOrgs.add(tempStruct.sConsumingInventoryOrg);
      }
    }

    // An org found in no relationship still queries its own items.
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
    YFS_Item oItem = getItemDetails(oEnv, inventoryOrg, itemId, productClass, UOM);
    if (!YFCObject.isNull(oItem)) {
      String globalItemId = oItem.getGlobal_Item_Id();
      cat.debug("globalItemId :" + globalItemId);
      YFS_Item oConsumableItem = null;

      // With no global item id, the inventory org's own item is used only if the consumable org
      // has the same catalog organization. Otherwise YCM0056 is thrown.
      if (YFCObject.isVoid(globalItemId)) {
        if (!doesInventoryOrgsShareCatalog(oEnv, oItem.getOrganization_Code(), consumableInvOrg)) {
          YFCException ex = new YFCException("YCM0056");
          ex.setAttribute("GlobalItemID", globalItemId);
          ex.setAttribute("OrganizationCode", consumableInvOrg);
          throw ex;
        }
        oConsumableItem = oItem;
      } else {
        // Finds the consumable org's item by the global item id alone.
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
      // The item is not in the inventory org, so the same item id, product class and UOM are
      // looked up directly in the consumable org.
      oItem = getItemDetails(oEnv, consumableInvOrg, itemId, productClass, UOM);
      if (oItem != null) {
        return oItem;
      }

      YFCException ex = new YFCException("YCM711_002");
      ex.setAttribute("ItemID", itemId);
      ex.setAttribute("UnitOfMeasure", UOM);
      // This error reports the inventory org, not the consumable org.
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

    if (colAttributeValues != null) {
      // The callers pass a non-empty item list, so the IN list of item keys below is never empty.
      oWhere.appendWHERE().append("YFS_ADDITIONAL_ATTRIBUTE.PARENT_TABLE = 'YFS_ITEM'").appendAND();
      List colItemKey = new ArrayList();
      for (Iterator it = colItemObjects.iterator(); it.hasNext();) {
        YFS_Item oItem = (YFS_Item) it.next();
        colItemKey.add(oItem.getItem_Key());
      }
      oWhere.appendStringForIN("YFS_ADDITIONAL_ATTRIBUTE.PARENT_KEY",
          (String[]) ((String[]) colItemKey.toArray(new String[colItemKey.size()])));

      if (cat.isVerboseEnabled())
        cat.verbose("YCM_ITEM_ATTRIBUTES_VALUE_RECORD_MAX = " + YCM_ITEM_ATTRIBUTES_VALUE_RECORD_MAX);
      // Larger attribute value sets are filtered in memory instead
      if (colAttributeValues.size() <= YCM_ITEM_ATTRIBUTES_VALUE_RECORD_MAX) {
        oWhere.appendAND();
        oWhere.appendOpenParenthesis();
        // Counts the groups so that OR goes between them but not after the last one.
        int i = 0;
        for (YCMAttributeValueInputStruct inputStruct : colAttributeValues) {
          oWhere.appendOpenParenthesis();
          oWhere.appendString("YFS_ADDITIONAL_ATTRIBUTE.NAME", "=", inputStruct.sAttributeID);
          oWhere.appendAND().appendString("YFS_ADDITIONAL_ATTRIBUTE.ATTRIBUTE_GROUP_ID", "=", inputStruct.sGroupID);
          oWhere.appendAND().appendString("YFS_ADDITIONAL_ATTRIBUTE.ATTRIBUTE_DOMAIN_ID", "=", inputStruct.sDomainID);

          // Each value column is compared only when the input sets it. An input with none of them
          // matches every value of that name, group and domain.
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
    // Integer.MAX_VALUE means no row limit. The result is pruned below when the value filter was
    // skipped.
    List colAddnlAttribs = YFS_Additional_AttributeDBHome.getInstance().listWithWhere(oEnv, aWhereClause,
        Integer.MAX_VALUE);
    
    // Uses the same threshold as the where clause, so this in-memory filter runs only when the
    // query filtered on parent table and item keys alone. The rows are then matched exactly on
    // domain, group, name and value. An input with no value gives a key ending in ":", which
    // matches only attributes that have no value. In the query path, such an input matches any
    // value.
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
          if(!attrValInpMap.containsKey(sAddnlKey)){
            i.remove();
          }
        }
      }
    }
    cat.endTimer("getAdditionalAttributeListObjects");
    return colAddnlAttribs;
  }
  
  /**
   * Key format is domain:group:name:value. For example, domain "D", group "G", name "Color" and
   * value "Red" give "D:G:Color:Red". When several value columns are set, the integer value wins
   * over the double value, which wins over the string value. A null attribute gives "".
   */
  private String getKeyForAddnlAttribObject(YFS_Additional_Attribute oAddnlAttr){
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
  
  /**
   * Must build keys exactly as getKeyForAddnlAttribObject does, field for field and with the same
   * trimming. Otherwise no fetched attribute will match its input value. The integer value
   * overrides the double value, which overrides the string value.
   */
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
    // Groups are joined with OR and no WHERE keyword is added here. A null or empty list gives an
    // empty builder.
    PLTQueryBuilder oWhere = new PLTQueryBuilder();
    if (colItemStruct != null) {
      for (int i = 0; i < colItemStruct.size(); i++) {
        YCMItemInputStruct inputStruct = (YCMItemInputStruct) colItemStruct.get(i);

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
    // The root OrganizationCode is the first non-void org code. Each AND group still carries its
    // own org code, so items from several orgs are matched.
    for (Iterator itrItems = colItemStruct.iterator(); itrItems.hasNext();) {
      YCMItemInputStruct itemStruct = (YCMItemInputStruct) itrItems.next();
      YFCElement andElem = YCPComplexQuery.createAndElement(expParentElem);
      if (YFCObject.isVoid(orgCode)) {
        orgCode = itemStruct.sOrgCode;
      }
      YCPComplexQuery.createExpElement(andElem, "OrganizationCode", itemStruct.sOrgCode);
      YCPComplexQuery.createExpElement(andElem, "ItemID", itemStruct.sItemID);
      YCPComplexQuery.createExpElement(andElem, "UnitOfMeasure", itemStruct.sUom);
    }

    eNewRoot.setAttribute("OrganizationCode", orgCode);
    // Unpublished items are included in the result.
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
      // An empty input returns an empty list without running a query.
      if (colItemStruct.size() < 1)
        return colItemList;

      YFCElement oNewDoc = getItemsForValueMapInput(oEnv, colItemStruct);

      colItemList = getItemListObjects(oEnv, oNewDoc, null);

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

    // With no items or no attribute values, the result is an empty map, not items mapped to empty
    // lists.
    if (colItems == null || colItems.size() < 1 || colAttributeValues == null || colAttributeValues.size() < 1)
      return outMap;

    List colAttributeValueObjects = getAdditionalAttributeObjects(oEnv, colItems, colAttributeValues);

    // If no attribute is found, the items are left out entirely rather than mapped to empty lists.
    if (colAttributeValueObjects.size() == 0)
      return outMap;

    // Cache the item objects once and for each additional attribute in the
    // list find the same.
    HashMap<String, YFS_Item> keyItemMap = new HashMap<String, YFS_Item>();
    // populate the all entries to the output object with empty list;
    for (Object o : colItems) {
      YFS_Item oItem = (YFS_Item) o;
      // Attributes are looked up by the parent key. If two items share an item key, the later one
      // receives that key's attributes.
      keyItemMap.put(oItem.getItem_Key(), oItem);
      outMap.put(oItem, new ArrayList<YFS_Additional_Attribute>());
    }

    for (Object o : colAttributeValueObjects) {
      YFS_Additional_Attribute obj = (YFS_Additional_Attribute) o;
      // Attributes whose parent key matches no item are dropped.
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
      // An empty input returns an empty list before any query.
      if (colItemStruct.size() < 1)
        return new ArrayList<ItemDefinitionStruct>();
      String sCatalogOrg = colItemStruct.get(0).sOrgCode;

      YFCElement oNewDoc = getItemsForValueMapInput(oEnv, colItemStruct);

      colItemList = getItemListObjects(oEnv, oNewDoc, null);

      // No matching items gives an empty result, and the attributes and categories are not
      // queried.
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
              // Works because keyItemMap holds the same item objects that key oDefinitionMap.
              List<ItemAttributeStruct> colAddnlAttribMatched = oDefinitionMap.get(oItem).getItemAttributeStructList();
              colAddnlAttribMatched.add(new ItemAttributeStruct(obj));
            }
          }
        }
      }

      // Add category values
      // Cache the item objects once
      HashMap<String, YFS_Item> keyItemMap = new HashMap<String, YFS_Item>();
      // Rebuilt here because the earlier map exists only when attributes were found.
      for (YFS_Item oItem : colItemList) {
        keyItemMap.put(oItem.getItem_Key(), oItem);
      }

      // Get Category item objects
      List<YFS_Category_Item> colCategoryItemList = getCategoryItemList(oEnv, keyItemMap.keySet());

      for (YFS_Category_Item obj : colCategoryItemList) {
        YFS_Item oItem = keyItemMap.get(obj.getItem_Key());
        if (!YFCObject.isVoid(oItem)) {
          List<ItemCategoryStruct> colCategoryMatched = oDefinitionMap.get(oItem).getItemCategoryStructList();
          colCategoryMatched.addAll(getMatchedCategoryStructList(obj));
        }
      }

      // Returns the values of a HashMap, so the order does not follow the input.
      return oDefinitionMap.values();
    } finally {
      cat.endTimer("getItemDefinitionList");
    }
  }

  private Map<YFS_Item, ItemDefinitionStruct> populateDefinitionMap(List<YFS_Item> colItemList) {
    Map<YFS_Item, ItemDefinitionStruct> oDefinitionMap = new HashMap<YFS_Item, ItemDefinitionStruct>();
    for (YFS_Item oItem : colItemList) {
      ItemDefinitionStruct oDefinition = new ItemDefinitionStruct(new ItemUOMStruct(oItem.getItem_Id(), oItem.getUom()));
      oDefinition.setItemCategoryStructList(new ArrayList<ItemCategoryStruct>());
      oDefinition.setItemAttributeStructList(new ArrayList<ItemAttributeStruct>());
      oDefinitionMap.put(oItem, oDefinition);
    }
    return oDefinitionMap;
  }

}
