package com.pelmevel.ycm.business;

import com.pelmevel.shared.dbclasses.YFS_Additional_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_AssetDBHome;
import com.pelmevel.shared.dbclasses.YFS_CategoryDBHome;
import com.pelmevel.shared.dbclasses.YFS_Category_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_AliasDBHome;
import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.shared.dbi.YFS_Asset;
import com.pelmevel.shared.dbi.YFS_Association;
import com.pelmevel.shared.dbi.YFS_Category;
import com.pelmevel.shared.dbi.YFS_Category_Item;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Item_Alias;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycm.YCMCategoryInputStruct;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.struct.ItemCategoryStruct;
import com.pelmevel.ycm.common.YCMAPILiterals;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YCMItemManager extends YFCObject implements YCMAPILiterals {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YCMItemManager.class);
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
		YFS_Category oTargetCategory = obj.getCategory();
		List<YCMCategoryInputStruct> m_categoryPath = new ArrayList<YCMCategoryInputStruct>();
		// Walks from the item's own category up through each parent to the root. The list is
		// ordered leaf first and root last, and always holds at least the item's category.
		// obj.getCategory() must not be null.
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
			// A category matches when its path begins with the struct's path, or contains the
			// struct's path followed by "/". For example, a target "/A/B/C" matches the structs
			// "/A" and "/A/B". The match is kept once for each struct in the set that qualifies.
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
		YFS_Category oTargetCategory = obj.getCategory();
		List<ItemCategoryStruct> m_categoryPath = new ArrayList<ItemCategoryStruct>();
		// Same walk as the YCMCategoryInputStruct version: leaf first, then each ancestor up to
		// the root.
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
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		YFS_CategoryDBHome categoryDBHome = YFS_CategoryDBHome.getInstance();
		oWhere.appendWHERE().appendString(
				categoryDBHome.getColumnName("OrganizationCode"), "=",
				sCatalogOrg);
		// When colCategoryPath is null, only the organization filter applies and every category of
		// sCatalogOrg is returned. Otherwise each struct adds a group of path AND id AND status
		// "3000", and the groups are ORed together.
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
				// OR goes between groups only, so none follows the last group.
				if (i != colCategoryPath.size() - 1)
					oWhere.appendOR();
			}
			oWhere.appendCloseParenthesis();
		}
		// Integer.MAX_VALUE means the result has no row cap.
		List<YFS_Category> oList = YFS_CategoryDBHome.getInstance().listWithWhere(
				oEnv, oWhere, Integer.MAX_VALUE);
		return oList;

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

		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		YFS_Category_ItemDBHome categoryItemDBHome = YFS_Category_ItemDBHome.getInstance();
		oWhere.appendWHERE();
		oWhere.appendStringForIN(categoryItemDBHome.getColumnName("ItemKey"), (String[]) itemInputList.toArray(new String[itemInputList.size()]));
		List<YFS_Category_Item> oList = YFS_Category_ItemDBHome.getInstance()
				.listWithWhere(oEnv, oWhere, Integer.MAX_VALUE);
		return oList;
	}

	private YFS_Organization getCallingOrganization(YFSContext oEnv,
			YFCElement inElem) {
		cat.beginTimer("getCallingOrganization");
		YFS_Organization oCallingOrg = null;
		String sCallingOrgCode = null;
				

		// CallingOrganizationCode takes precedence. OrganizationCode is read only when
		// CallingOrganizationCode is void. Null is returned when no organization is found for the
		// code.
		if (YFCCommon.isVoid(sCallingOrgCode)) {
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
		// The pricing organization of the caller is used here, not the caller's own organization
		// code. oCallingOrg must not be null.
		String sCallingOrgCode = oCallingOrg.getPricing_Organization_Code();

		PLTQueryBuilder oPriceWhere = new PLTQueryBuilder(false);

		// The correlated subquery ties YFS_PRICELIST_VW to YFS_ITEM on both ITEM_ID and UOM. The
		// outer query must therefore be over YFS_ITEM, and an item is excluded only when its exact
		// ITEM_ID and UOM pair is priced in the named list.
		oPriceWhere
				.append("( NOT EXISTS (select YFS_PRICELIST_VW.* FROM YFS_PRICELIST_VW WHERE ");
		oPriceWhere.append("YFS_PRICELIST_VW.").appendString("PRICELIST_NAME",
				"=", sPriceListName);
		oPriceWhere.appendAND().append("YFS_PRICELIST_VW.").appendString(
				"ORGANIZATION_CODE", "=", sCallingOrgCode);
		oPriceWhere
				.appendAND()
				.append("YFS_ITEM.ITEM_ID = YFS_PRICELIST_VW.ITEM_ID AND YFS_ITEM.UOM = YFS_PRICELIST_VW.UOM) )");

		// Joins with AND when earlier conditions exist. Otherwise this condition opens the WHERE
		// clause.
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

		if (YFCCommon.equals(oItem.getIs_Model_Item(), "Y")) {
			List<YFS_Item> lChildItems = oItem.getChildOfModelItemList(false);
			for (YFS_Item oChildItem : lChildItems) {
				// The model's child list can include the model itself, so it is skipped here.
				if (YFCCommon
						.equals(oChildItem.getItem_Key(), oItem.getItem_Key())) {
					// Do Nothing.
				} else {
					modifyChildItemForClassifPurpose(
							oEnv, oItem, oChildItem);
					// The checkpoint is set before processModifyItem. When that child comes back
					// through this method, the variant branch below sees the checkpoint and does
					// not propagate from the model a second time.
					oChildItem
							.createCheckPoint("CalledmodifyChildItemForClassifPurpose");
					processModifyItem(oEnv, oChildItem, null);
				}
			}

		} else if (!YFCCommon.isVoid(oItem.getModel())) {
			YFS_Item oModelItem = oItem.getModelItem();
			// For a variant item, propagation runs only when the item itself has changed and no
			// checkpoint has been set by the model pass.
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
		// Nothing is copied unless the model item has changed.
		if (oModelItem.hasChanged()) {
			String inheritClassificationAttributesOnly = YFSSystem
					.getProperty("yfs.manageItem.InheritClassificationExtnAttributesOnly");
			List<String> lClassifAttrs;
			// The property value "Y" (any case) selects the organization-specific inheritance
			// list. Any other value, or no value, selects the general classification list.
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
					// The child's value is overwritten only when it is null or still equals the
					// model's old value. This means it was inherited and not set on the child
					// itself. A child value that differs from the model's old value is left alone.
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
		
		// Runs only for a variant whose Model attribute changed, or when sAction is "Create" (any
		// case).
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
						// Every category on the variant must also be on its model. The first
						// category that is not found raises YCM91_001, before any propagation
						// happens.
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
						// Categories the model has but the variant lacks are added through
						// YCMCategoryManager. When the variant's category list is null, nothing is
						// propagated.
						if (colChildCategories != null && !colChildCategories.contains(oModelCategory)) {
							YCMCategoryManager oCategMgr = new YCMCategoryManager();
							oCategMgr.propagateCategoryToModelItemChildren(oEnv, oModelCategory, oItem, null);
						}
					}
				}

			}

		}
	}
	
	/**
	 * Loads each selected relation for all items with a single query per relation, instead of one
	 * query per item. A null or empty list returns at once, and the timer is still ended by the
	 * finally block.
	 */
	public static void pushRelatedEntitiesToItems(YFSContext oEnv, List<YFS_Item> colItems, 
			boolean bPushCategoryItem, boolean bPushAdditionalAttr, boolean bPushAlias, 
			boolean bPushAsset, boolean bPushIsItemSuperseded){
		cat.beginTimer("pushRelatedEntitiesToItems");
		
		try {
			if(colItems==null || colItems.isEmpty())
				return;
			
			Map<String, YFS_Item> mItemMap = getItemMap(oEnv, colItems);
			String[] itemKeys = (String[])mItemMap.keySet().toArray(new String[mItemMap.size()]);
			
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
		// Items are keyed by item key. With duplicate keys only the last item is kept, so earlier
		// duplicates receive no related rows.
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
        
        for(YFS_Category_Item oOb: colEntity){
        	// Rows are fetched by an IN over the map's own keys, so the lookup finds an item. Rows
        	// are appended to a list that is already loaded; otherwise a new list is started.
        	// Items with no rows keep their list untouched.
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
        
		// Additional attributes are shared by several parent tables, so PARENT_TABLE restricts
		// them to items.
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
        
		// Assets are shared by several parent tables, so PARENT_TABLE restricts them to items.
		qBldr.appendWHERE().appendString("PARENT_TABLE", "=", "YFS_ITEM");
		qBldr.appendAND();
		qBldr.appendOpenParenthesis();

        qBldr.appendStringForIN("PARENT_KEY", itemKeys);
        
        qBldr.appendCloseParenthesis();
        
        List<YFS_Asset> colEntity = YFS_AssetDBHome.getInstance().listWithWhere(oEnv, qBldr, Integer.MAX_VALUE);
        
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
		
		// Only Substitutions associations that are in effect at the database date count toward
		// supersession.
		List<YFS_Association> colEntity =  oAssocMrg.getItemAssociationsForMultipleItems(oEnv, mItemMap, itemKeys,
				"Substitutions", oEnv.getDBDate().getYDate(), "N");
		
		// Every item gets "Y" if it is the parent of at least one such association, and "N"
		// otherwise. When the association list is null, the flags are left unchanged.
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
	
	private boolean getCheckInventoryBeforeDeleteFlag(YFCElement itemElement){
		// inventory is checked unless the flag is explicitly "N"
		return !YFCCommon.equals(itemElement.getAttribute(
				"CheckInventoryBeforeDelete"), "N");
	}
	


}
