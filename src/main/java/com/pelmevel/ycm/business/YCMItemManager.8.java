package com.pelmevel.ycm.business;

import com.pelmevel.shared.dbclasses.YFS_CategoryDBHome;
import com.pelmevel.shared.dbclasses.YFS_Category_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Category_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbi.YFS_Category;
import com.pelmevel.shared.dbi.YFS_Category_Domain;
import com.pelmevel.shared.dbi.YFS_Category_Item;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycm.YCMTransactionCache;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.util.YCPUtils;
import com.pelmevel.ycm.business.sim.YCMSIMItemSyncManager;
import com.pelmevel.ycm.common.YCMAPILiterals;
import com.pelmevel.ycm.japi.ue.YCMValidateItemCreationUE;
import com.pelmevel.ycp.common.YCPAuditHeaderHandler;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSUserExitException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* The following class is the server-side implementation for the CM 
* business objects that wrap the DB-Object for Item.
*/
public class YCMItemManager extends YFCObject implements YCMAPILiterals
{
  private static YFCLogCategory cat = YFCLogCategory.instance(com.pelmevel.ycm.business.YCMItemManager.class);
 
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
    
    // Actions are matched case-insensitively. A null or any other value matches none and ends in
    // YFS10423.
    boolean isModify = "Modify".equalsIgnoreCase(sAction);
    boolean isCreate = "Create".equalsIgnoreCase(sAction);
    boolean isDelete = "Delete".equalsIgnoreCase(sAction);
    boolean isManage = "Manage".equalsIgnoreCase(sAction);
        
    try
    {
      YFS_Item oCurrentItem = null;
      //Error if the current item does not exist and we are in a Modify or Delete Operation
      oCurrentItem = readItemFromDB(oEnv, itemNode);
      YFCElement eCategoryAssociations = itemNode.getChildElement("CategoryAssociations");
      // Modify and Delete need an existing item; Create and Manage do not.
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
          // The supply check and the user exit both run before the item is removed. The event and
          // SIM sync run only after.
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
        // oCurrentItem is non-null here. Modify without an item already threw above, and Manage
        // only enters this branch with an existing item. The checkpoint is taken before any
        // attribute is changed.
        oCurrentItem.createCheckPoint("CPID"); 
              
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
        // This must run after oldMap is captured, so the SIM sync can compare against the values
        // held before the change.
        processModifyItem(oEnv, oCurrentItem, itemNode);
        processWMSModifyItemAttributes(oEnv, oCurrentItem, itemNode);
        
        if(!YFCCommon.isVoid(eCategoryAssociations) && eCategoryAssociations.hasChildNodes()) 
        {
          handleCategoryAssociation(oEnv,eCategoryAssociations,oCurrentItem,false);
        }
        
        raiseAfterModifyItemEvent(oEnv, (YCPUtils.getNewDocumentFor(itemNode)), oCurrentItem);
        YCMSIMItemSyncManager.processForSIM(oEnv, itemNode, "AFTER_MODIFY_ITEM", oCurrentItem,oldMap);
      }
      else if(isCreate || (isManage && oCurrentItem==null))
      {  // We are in create, or in Manage and the item does not already exist
        // The user exit receives this document, parsed from the input as given. Later changes to
        // the item object do not reach it.
        YFCDocument inDoc = YFCDocument.getDocumentFor((itemNode.getString()));
        validateSpecialServiceItem(oEnv, itemNode, null);
        validateChildNodes(oEnv,itemNode);        
        oCurrentItem = YFS_Item.newInstance(oEnv);
        oCurrentItem.setAttribute("ValidateAdditionalAttributeValues",getAddtnlAttrValuesValidationFlag(itemNode));
        oCurrentItem.setAttribute("InsertMissingAttributeAllowedValues",getMissingAllowedAttrValueInsertFlag(itemNode));
        oCurrentItem.readXML(itemNode);
        oCurrentItem.createCheckPoint("");
        // This is set before the user exit is fetched and called, from the organization code just
        // read from the input.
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
            // Any user-exit failure becomes YCM0028, with the original exception as cause and a
            // localized ErrorInfo.
            YFCException ex = new YFCException(e, "YCM0028");
            ex.setAttribute("ErrorInfo", YFSSystem.getString(oEnv.getYFCLocale(), "YCM_API_CREATE_ITEM"));
            throw ex;
          }
        }
        
        validateCreateItem(oEnv, oCurrentItem);
        
        // This is set before processCreateItem, so the serialized flag goes into the created
        // record.
        if (YFCCommon.equals(oCurrentItem.getIs_Serial_Tracked(),"Y"))
          oCurrentItem.setSerialized_Flag("Y");
        
        // Unit cost is computed when the parent element has ComputeUnitCost true or the item
        // itself has ComputeUnitCost="Y". In both cases it happens before the item is created.
        if((itemNode.getParentElement() != null 
          && itemNode.getParentElement().getBooleanAttribute("ComputeUnitCost")) 
          || (!YFCCommon.isVoid(itemNode.getAttribute("ComputeUnitCost")) 
          && YFCCommon.equals(itemNode.getAttribute("ComputeUnitCost"), "Y")))
        {
          computeUnitCost(oEnv, oCurrentItem);
        }
        
        processCreateItem(oEnv, oCurrentItem);
        
        processWIPCostFactorPurpose(oEnv, oCurrentItem, itemNode);
        
        // Associations run after processCreateItem, and each queued entry carries
        // oCurrentItem.getItem_Key().
        if(!YFCCommon.isVoid(eCategoryAssociations) &&  eCategoryAssociations.hasChildNodes()) 
        {
          handleCategoryAssociation(oEnv,eCategoryAssociations,oCurrentItem,true);
        }
        // Only "Y", compared case-insensitively, triggers this. It runs after, and independently
        // of, any CategoryAssociations handled above.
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
        YFCException ex = new YFCException("YFS10423");
        ex.setAttribute("Action", sAction);
        throw ex;
      }
      
      // This runs for every successful Create, Modify, Manage or Delete, with the item as it
      // stands after the change.
      YCPAuditHeaderHandler.createAuditHeaderRecord(oEnv, oCurrentItem);
    }
    catch(Exception ex)
    {
      // Every failure, including the YFCExceptions raised above, is rethrown wrapped in a new
      // YFCException.
      throw new YFCException(ex);
    }
    finally
    {
      // The timer ends on every path, including thrown exceptions.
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
      // This flag is consulted only when modifying an existing item. On create, every association
      // is passed on.
      boolean bIgnoreCategoryAssociationExceptions = 
        eCategoryAssociations.getBooleanAttribute("IgnoreCategoryAssociationException");
      
      YFCDocument docModifyCategoryItem = YFCDocument.createDocument("ModifyCategoryItems");
      YCMCategoryManager categoryManager = new YCMCategoryManager();
      
      for (Iterator iterator = eCategoryAssociations.getChildren().iterator(); iterator.hasNext();) {
        YFS_Category oCategory = null;
        YFS_Category_Item oCategoryItem = null;
        
        YFCElement eCategoryElement = (YFCElement) iterator.next();
        String categoryKey = eCategoryElement.getAttribute("CategoryKey");
        String categoryPath = eCategoryElement.getAttribute("CategoryPath");
        
        // This overwrites OrganizationCode on the caller's element with the item's organization.
        // The later key lookup therefore searches that organization, whatever the input said.
        eCategoryElement.setAttribute("OrganizationCode", oCurrentItem.getOrganization_Code());
        
        // One entry with neither key nor path aborts the whole call. Nothing has been sent at that
        // point, because the batch goes out only at the end.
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
            // Deleting an association for a new item is only logged. The entry is still queued as
            // a Delete.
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
            // The key is resolved from the path only in ignore mode, because the existence check
            // below needs a key.
            if(YFCCommon.isVoid(categoryKey)) {
              oCategory = categoryManager.readCategoryFromDB(oEnv, eCategoryElement, true);
              categoryKey = oCategory.getCategory_Key();
            }
            
            oCategoryItem = readCategoryItemFromDB(oEnv, categoryKey, oCurrentItem);
            // This skips a Delete for an association that does not exist and a Create for one that
            // already does.
            if((bIsCategoryAssociationActionDelete && YFCCommon.isVoid(oCategoryItem)) || (!bIsCategoryAssociationActionDelete && !YFCCommon.isVoid(oCategoryItem)))
              continue;
          }
          
          if(bIsCategoryAssociationActionDelete)
            massageInputForModifyCategoryItem(docModifyCategoryItem, eCategoryElement, oCurrentItem ,"Delete");
          else
            massageInputForModifyCategoryItem(docModifyCategoryItem, eCategoryElement, oCurrentItem ,"Create");
        }
      }
      
      // All associations go in a single modifyCategoryItem call, made only when at least one entry
      // was queued.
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
    YFS_Category_Item oCategoryItem = null;
    
    PLTQueryBuilder oCatItemQryBuilder = new PLTQueryBuilder(YFS_Category_ItemDBHome.getInstance());

    // Category-item rows are filtered by category key and item key. A void result means no
    // association exists.
    oCatItemQryBuilder.appendWHERE().appendString(YFS_CategoryDBHome.getInstance().getColumnName("CategoryKey"), "=", categoryKey);
    oCatItemQryBuilder.appendAND();
    oCatItemQryBuilder.appendString(YFS_ItemDBHome.getInstance().getColumnName("ItemKey"), "=", oCurrentItem.getItem_Key());
    oCategoryItem = (YFS_Category_Item)YFS_Category_ItemDBHome.getInstance().selectWithWhere(oEnv, oCatItemQryBuilder);
    return oCategoryItem;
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
    // Each association becomes its own Category element with one CategoryItem. Key and path are
    // copied only when present.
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
 		// This matches a CategoryList at any depth. The Category list below is also taken from any
 		// depth of itemNode, not only from inside CategoryList.
 		if(itemNode.getElementsByTagName("CategoryList").getLength() !=0 )
 		{
 			if (cat.isDebugEnabled())
 			        cat.debug("CategoryList node present in item xmls");
 			YFCNodeList nlCat = itemNode.getElementsByTagName("Category");
 			for(int ctr = 0; ctr < nlCat.getLength();ctr++)
 			{
 				String sCatId = ((YFCElement)nlCat.item(ctr)).getAttribute("CategoryID");
 				String sCatPath = ((YFCElement)nlCat.item(ctr)).getAttribute("CategoryPath");
 				
 				pltQryBuilder.appendWHERE().appendString("CATEGORY_ID", "=", sCatId);
 				pltQryBuilder.appendAND().appendString("CATEGORY_PATH", "=", sCatPath);
 				pltQryBuilder.appendAND().appendString("ORGANIZATION_CODE", "=", sOrgCode);
 				// Integer.MAX_VALUE as the row limit fetches every match.
 				List<YFS_Category> oCatList = (List<YFS_Category>)(YFS_CategoryDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE));
 				// Only the first category matching ID, path and organization is used. With no
 				// match, get(0) throws.
 				String sCatKey = ((YFS_Category)oCatList.get(0)).getCategory_Key();
 				
 				if (cat.isDebugEnabled())
 			        cat.debug("Category Key value.... " + sCatKey);
 				
 				invokeModifyCategoryItem(oEnv , sCatKey, sCatPath, sOrgCode, sItemKey, sUOM);
 				// The builder is shared across iterations. Without this clear, each pass would
 				// append another WHERE onto the previous conditions.
 				pltQryBuilder.clear();
 			}
 		}
 		else
 		{
 			// Without a CategoryList, the item is linked to every category in every
 			// non-classification domain of its organization.
 			pltQryBuilder.appendWHERE().appendString("IS_CLASSIFICATION", "=", "N");
 			pltQryBuilder.appendAND().appendString("ORGANIZATION_CODE", "=", sOrgCode);
 			List<YFS_Category_Domain> oCatDomainList = (List<YFS_Category_Domain>)(YFS_Category_DomainDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE));
 			for(Iterator<YFS_Category_Domain> catDomainIter = oCatDomainList.iterator(); catDomainIter.hasNext(); )
 			{
 				String sCatDomainKey = catDomainIter.next().getCategory_Domain_Key();
 				
 				// Clearing here also drops the IS_CLASSIFICATION filter. The domain list has
 				// already been read by this point, so that filter is no longer needed.
 				pltQryBuilder.clear();
 				pltQryBuilder.appendWHERE().appendString("CATEGORY_DOMAIN_KEY", "=", sCatDomainKey);
 				pltQryBuilder.appendAND().appendString("ORGANIZATION_CODE", "=", sOrgCode);
 				List<YFS_Category> oCatList = (List<YFS_Category>)(YFS_CategoryDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE));
    		if (cat.isDebugEnabled())
    		                cat.debug("Category list size" + oCatList.size());
    		if (cat.isDebugEnabled())
    		                cat.debug("CategoryDomainKey value... " + sCatDomainKey);
    		for(Iterator<YFS_Category> catIter = oCatList.iterator(); catIter.hasNext(); )
    		{
    			
    			YFS_Category catObj = ((YFS_Category) catIter.next());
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
    // String.valueOf turns a null argument into the text "null", so a missing key, path,
    // organization or unit of measure is sent as that literal word.
    elemRoot.setAttribute("CallingOrganizationCode", String.valueOf(sOrgCode));
    YFCElement elemCategory = elemRoot.createChild("Category");
    elemCategory.setAttribute("CategoryKey", String.valueOf(sCatKey));
    elemCategory.setAttribute("CategoryPath", String.valueOf(sCatPath));
    elemCategory.setAttribute("OrganizationCode", String.valueOf(sOrgCode));
    YFCElement elemCategoryItem = elemCategory.createChild("CategoryItemList").createChild("CategoryItem");
    // The action is always Create, so this path never removes associations.
    elemCategoryItem.setAttribute("Action", "Create");
    elemCategoryItem.setAttribute("ItemKey", String.valueOf(sItemKey));
    elemCategoryItem.setAttribute("OrganizationCode", String.valueOf(sOrgCode));
    elemCategoryItem.setAttribute("UnitOfMeasure", String.valueOf(sUOM));
    
    YCMCategoryManager catMgr = new YCMCategoryManager();
    if (cat.isDebugEnabled())
        cat.debug("item category input ...." + itemCategoryInputDoc.toString());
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
    // On modify, a missing ItemGroupCode or CapacityQuantityStrategy falls back to the stored
    // item. On create, only the input counts.
    String itemGroupCode = itemNode.getAttribute("ItemGroupCode");
    if(oCurrentItem != null && YFCCommon.isVoid(itemGroupCode)) 
      itemGroupCode = oCurrentItem.getItem_Group_Code();
    
    // Items in group "SS" may only have a void or "ORD" capacity strategy, and must not carry
    // UnitOfMeasure in the input.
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
      
      // Only the input attribute is checked, with no fallback to the stored item.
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
    String itemKey  = inElem.getAttribute("ItemKey");
    String orgCode  = inElem.getAttribute("OrganizationCode");
    String itemId   = inElem.getAttribute("ItemID");
    inElem.getAttribute("ProductClass");
    String uom      = inElem.getAttribute("UnitOfMeasure");
    String globalItemId = inElem.getAttribute("GlobalItemID");
    String alternateUOM = inElem.getAttribute("AlternateUOM");
    String callingOrgCode = inElem.getAttribute("CallingOrganizationCode");
    String sInheriteAttrs = inElem.getAttribute("InheritAttributesFromClassification");    
    if(YFCCommon.isVoid(sInheriteAttrs))
      sInheriteAttrs = "Y";
    
    // A void OrganizationCode falls back to CallingOrganizationCode.
    if(isVoid(orgCode))
      orgCode = callingOrgCode;
    
    YCMTransactionCache oYCMTransCache = (YCMTransactionCache) oEnv.getTransactionCache("YCM");
    // The item is looked up under the catalog organization mapped from orgCode, through the "YCM"
    // transaction cache.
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
    inElem.getAttribute("ProductClass");
    String uom      = inElem.getAttribute("UnitOfMeasure");
    String globalItemId = inElem.getAttribute("GlobalItemID");
    String alternateUOM = inElem.getAttribute("AlternateUOM");
    String callingOrgCode = inElem.getAttribute("CallingOrganizationCode");
    String sInheriteAttrs = inElem.getAttribute("InheritAttributesFromClassification");    
    // This defaults to "Y" and, unlike in readItemFromDB, is passed on to the lookup.
    if(YFCCommon.isVoid(sInheriteAttrs))
      sInheriteAttrs = "Y";
    
    if(isVoid(orgCode))
      orgCode = callingOrgCode;
    
    return readItem(oEnv, itemKey, orgCode, itemId, uom, globalItemId, alternateUOM, sInheriteAttrs);
  }

}
