package com.pelmevel.ycm.business;

import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.dbclasses.YFS_CategoryDBHome;
import com.pelmevel.shared.dbclasses.YFS_Category_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_Service_AssocDBHome;
import com.pelmevel.shared.dbi.YFS_Category_Domain;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.business.entitlement.YFSEntitlementManager;
import com.pelmevel.ycm.common.YCMAPILiterals;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YCMItemManager extends YFCObject implements YCMAPILiterals {
	private static YFCLogCategory cat= YFCLogCategory.instance(YCMItemManager.class);

	/**
	 * Builds the WHERE clause for the item list from the input Item element. It returns null only
	 * when the buying entitlement lookup returns null; otherwise it returns a builder that may be
	 * empty. It also removes the Model attribute from the caller's ClassificationCodes element.
	 */
	private PLTQueryBuilder getItemListWhereClause(YFSContext oEnv, YFCElement rootItem)
	{
		cat.beginTimer("getItemListWhereClause");
		try
		{
			if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(rootItem));

			// Calls made under searchCatalogIndex skip selling and buying entitlements, the status
			// clause and the IsSoldSeparately rule. They also return at the early exit below,
			// before the alias, paging, validity, service and price list filters.
			boolean bConsiderAdditionalWhereClauses = !YFCLogRegistry.getCurrentApi().startsWith("searchCatalogIndex");

			PLTQueryBuilder oWhere = new PLTQueryBuilder(false);

			PLTQueryBuilder sBuyingEntitlementWhere = new PLTQueryBuilder(false);
			PLTQueryBuilder sSellingEntitlementWhere = new PLTQueryBuilder(false);

			if(rootItem.getChildElement("CategoryFilter")!=null)
			{
				PLTQueryBuilder sCategoryClause = getCategoryFilterClause(oEnv,rootItem.getChildElement("CategoryFilter"));
				// The category clause already begins with its own " WHERE ". That is why it is
				// appended as is and must stay the first piece added to oWhere.
				if (!equals(sCategoryClause.getReadableWhereClause(),"")) {
					oWhere.appendQueryBuilder(sCategoryClause);
				}				
			}

			// When there is no calling organization, no entitlement clause is added at all.
			YFS_Organization oCallingOrg = this.getCallingOrganization(oEnv,rootItem);

			if (bConsiderAdditionalWhereClauses && null != oCallingOrg)
			{
				// Selling entitlements apply only when the calling organization is not its own
				// catalog organization.
				if (!YFCCommon.equals(oCallingOrg.getOrganization_Code(),oCallingOrg.getCatalog_Organization_Code()))
				{
					if(cat.isVerboseEnabled()) cat.verbose("Applying Selling Entitlements");
					PLTQueryBuilder oSellingEntlWhere = new PLTQueryBuilder(false);

					// An item passes the selling filter if it belongs to an entitled category, or
					// if its SUB_CAT_ORG_CODE is the calling organization.
					oSellingEntlWhere = YFSEntitlementManager.getEntitlementWhereClause(oEnv,null,oCallingOrg.getOrganization_Code(), "SELLING",null, false,rootItem.getYTimestampAttribute("EntitlementDate"));

					if (oSellingEntlWhere != null)
					{
						if(cat.isVerboseEnabled()) cat.verbose("sSellingEntitlementWhere: " + oSellingEntlWhere.getReadableWhereClause());
						sSellingEntitlementWhere
							.append(" ((YFS_ITEM.ITEM_KEY IN " +
								"(SELECT ITEM_KEY FROM YFS_CATEGORY_ITEM WHERE ")
							.appendQueryBuilder(oSellingEntlWhere);
						sSellingEntitlementWhere
							.append(")) OR YFS_ITEM.ITEM_KEY IN " +
								"(SELECT ITEM_KEY FROM YFS_ITEM WHERE ");
						sSellingEntitlementWhere
							.appendString("SUB_CAT_ORG_CODE", "=", oCallingOrg.getOrganization_Code())
							.append("))");
						// oWhere starts empty, so the first clause added gets WHERE and every
						// later one gets AND. The same pattern repeats for every clause below.
						if(!equals(oWhere.getReadableWhereClause(),""))
							oWhere
								.appendAND()
								.appendQueryBuilder(sSellingEntitlementWhere);
						else
							oWhere.appendWHERE().appendQueryBuilder(sSellingEntitlementWhere);
					}
					else
					{
						cat.verbose("sSellingEntitlementWhere: null");
					}
				}

				// Buying entitlements apply only when an ItemID is given, directly or inside a
				// complex query, and IsForOrdering is "Y".
				if ((!YFCCommon.isVoid(rootItem.getAttribute("ItemID")) || YCMUtils.existsItemIDInComplexQuery(rootItem)) && YFCCommon.equals(rootItem.getAttribute("IsForOrdering"),"Y") )
				{
					if(cat.isVerboseEnabled()) cat.verbose("Applying Buying Entitlements");
					String sEntitlementStrategy = YFSEntitlementManager.getBuyingEntitlementStrategy(oEnv,oCallingOrg);
					if(cat.isVerboseEnabled()) cat.verbose("Entitlement Strategy is: " + sEntitlementStrategy);
					if (sEntitlementStrategy.equals("01") || sEntitlementStrategy.equals("03"))
					{
						sBuyingEntitlementWhere = YFSEntitlementManager.getEntitlementWhereClause(oEnv, rootItem, oCallingOrg.getOrganization_Code(), "BUYING",null, false, rootItem.getYTimestampAttribute("EntitlementDate"));
						if (sBuyingEntitlementWhere != null)
						{
							cat.verbose("sBuyingEntitlementWhere: " + sBuyingEntitlementWhere.getReadableWhereClause());
							if(!equals(oWhere.getReadableWhereClause(),""))
								oWhere
									.appendAND()
									.appendQueryBuilder(sBuyingEntitlementWhere);
							else
								oWhere
									.appendWHERE()
									.appendQueryBuilder(sBuyingEntitlementWhere);
						}
						else
						{
							cat.verbose("sBuyingEntitlementWhere: null");
						}
					}
				}
			}

			// sBuyingEntitlementWhere starts non-null. It becomes null only when the buying lookup
			// returns null, and in that case the whole method returns null.
			if (null == sBuyingEntitlementWhere)
			{
				if(cat.isVerboseEnabled()) cat.verbose("No entitlement rules found... returning null");
				return null;
			}

			if (bConsiderAdditionalWhereClauses)
			{
				PLTQueryBuilder sStatusWhere = getStatusWhereClause(oEnv, rootItem);
				if(!equals(oWhere.getReadableWhereClause(),""))
				{
					if(!equals(sStatusWhere.getReadableWhereClause(), ""))
						oWhere.appendAND().appendQueryBuilder(sStatusWhere);
				}
				else
				{
					if(!equals(sStatusWhere.getReadableWhereClause(), ""))
						oWhere.appendWHERE().appendQueryBuilder(sStatusWhere);
				}
			}

			// The model is taken out of ClassificationCodes and queried separately
			YFCElement eClassificationCodes= rootItem.getChildElement("ClassificationCodes");
			// Model is pulled out before the generic clause is built, so it is matched once, with
			// "=", below. An empty Model is still removed, but it adds no condition.
			String sModel="";
			if(eClassificationCodes!=null && eClassificationCodes.getAttribute("Model")!=null){
			   sModel = eClassificationCodes.getAttribute("Model");
			   eClassificationCodes.removeAttribute("Model");
			}
			
			// This clause is built after Model is removed, so the generic builder never sees it.
			PLTQueryBuilder sItemWhere = YFS_ItemDBHome.getInstance().getWhereClausePS(rootItem);
			
			if(!YFCCommon.isVoid(sModel)){
				sItemWhere.appendAND().appendOpenParenthesis().appendString("MODEL", "=", sModel).appendCloseParenthesis();
			}

			YFCElement eServiceType = rootItem.getChildElement("ServiceType");
			if(eServiceType!=null){
				boolean bIsInStoreService = eServiceType.getBooleanAttribute("IsInStoreService");
					if(bIsInStoreService){
						PLTQueryBuilder pltServiceType = new PLTQueryBuilder();
						pltServiceType.append("YFS_SERVICE_TYPE.SERVICE_TYPE_ID=YFS_ITEM.SERVICE_TYPE_ID");
						pltServiceType.appendAND();
						pltServiceType.appendString("YFS_SERVICE_TYPE.IS_IN_STORE_SERVICE", "=", eServiceType.getAttribute("IsInStoreService"));
						// The EXISTS opened here is closed at the appendCloseParenthesis that
						// follows. It applies only when IsInStoreService is true.
						sItemWhere.appendAND().append(" EXISTS(SELECT 1" +
															" FROM YFS_SERVICE_TYPE YFS_SERVICE_TYPE ");
						sItemWhere.append(pltServiceType.getReadableWhereClause(true));
						sItemWhere.appendCloseParenthesis();
					}
			}
			if (bConsiderAdditionalWhereClauses)
			{
				// Unless IgnoreIsSoldSeparately is "Y", an item with a null IS_SOLD_SEPARATELY
				// counts as sold separately.
				if (!YFCCommon.equals(rootItem.getAttribute("IgnoreIsSoldSeparately"),"Y"))
				{
					if(!sItemWhere.getReadableWhereClause().equals(""))
						sItemWhere.appendAND();
					sItemWhere.appendOpenParenthesis();
					sItemWhere.appendString("IS_SOLD_SEPARATELY", "=", "Y");
					sItemWhere.appendOR().append("IS_SOLD_SEPARATELY is null").appendCloseParenthesis();
				}

			}
			if(!equals(oWhere.getReadableWhereClause(),"")) {
				if(!equals(sItemWhere.getReadableWhereClause(), "" )){
					oWhere.appendAND().appendQueryBuilder(sItemWhere);
				}
			} else {
				if(!equals(sItemWhere.getReadableWhereClause(), "" )){
					oWhere.appendWHERE().appendQueryBuilder(sItemWhere);
				}
			}

			// searchCatalogIndex stops here.
			if (!bConsiderAdditionalWhereClauses) return oWhere;

			// ItemAliasList
			if(rootItem.getChildElement("ItemAliasList")!=null)
			{
				PLTQueryBuilder sAliasListWhere = getAliasListWhereClause(oEnv,rootItem.getChildElement("ItemAliasList"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sAliasListWhere.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sAliasListWhere);
				} else {
					if(!equals(sAliasListWhere.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sAliasListWhere);
				}
			}

			// SafetyFactorDefinitions
			if(rootItem.getChildElement("SafetyFactorDefinitions")!=null)
			{
				PLTQueryBuilder sSafetyFactorDefnListWhere = getSafetyFactorDefinitionsWhereClause(oEnv,rootItem.getChildElement("SafetyFactorDefinitions"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sSafetyFactorDefnListWhere.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sSafetyFactorDefnListWhere);
				} else {
					if(!equals(sSafetyFactorDefnListWhere.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sSafetyFactorDefnListWhere);
				}
			}

			// AdditionalAttributeList
			if(rootItem.getChildElement("AdditionalAttributeList")!=null)
			{
				PLTQueryBuilder sAddAttributeListWhere = getAddAttributeListWhereClause(oEnv,rootItem.getChildElement("AdditionalAttributeList"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sAddAttributeListWhere.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sAddAttributeListWhere);
				} else {
					if(!equals(sAddAttributeListWhere.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sAddAttributeListWhere);
				}
			}

			// ItemExclusionList
			if(rootItem.getChildElement("ItemExclusionList")!=null)
			{
				PLTQueryBuilder sExclusionListWhere = getExclusionListWhereClause(oEnv,rootItem.getChildElement("ItemExclusionList"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sExclusionListWhere.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sExclusionListWhere);
				} else {
					if(!equals(sExclusionListWhere.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sExclusionListWhere);
				}
			}



			// LanguageDescriptionList
			if(rootItem.getChildElement("LanguageDescriptionList")!=null)
			{
				PLTQueryBuilder sLanguageClause = getLanguageDescriptionListWhereClause(oEnv,rootItem.getChildElement("LanguageDescriptionList"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sLanguageClause.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sLanguageClause);
				} else {
					if(!equals(sLanguageClause.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sLanguageClause);
				}
			}

			// ItemLocaleList
			if(rootItem.getChildElement("ItemLocaleList")!=null)
			{
				PLTQueryBuilder sItemLocaleClause = getLocaleListWhereClause(oEnv,rootItem.getChildElement("ItemLocaleList"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sItemLocaleClause.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sItemLocaleClause);
				} else {
					if(!equals(sItemLocaleClause.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sItemLocaleClause);
				}
			}

			// Components
			if(rootItem.getChildElement("Components")!=null)
			{
			
				PLTQueryBuilder sComponentClause = getComponentsWhereClause(oEnv,rootItem.getChildElement("Components"),rootItem.getAttribute("OrganizationCode"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sComponentClause.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sComponentClause);
				} else {
					if(!equals(sComponentClause.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sComponentClause);
				}
			}
			
			if(rootItem.getChildElement("InventoryTagAttributes")!=null)
			{
				PLTQueryBuilder sInventoryTagAttrsClause = getInventoryTagAttributesWhereClause(oEnv,rootItem.getChildElement("InventoryTagAttributes"));
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sInventoryTagAttrsClause.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sInventoryTagAttrsClause);
				} else {
					if(!equals(sInventoryTagAttrsClause.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sInventoryTagAttrsClause);
				}
			}
			//StartItemKey handling
			String sItemStartKey = rootItem.getAttribute("StartItemKey");

			// StartItemKey restricts the result to items after that item in ITEM_ID, UOM order.
			if(sItemStartKey!=null){
				PLTQueryBuilder sNextItemWhere = getNextItemWhereClause(oEnv,sItemStartKey);
				if(!equals(oWhere.getReadableWhereClause(),"")) {
					if(!equals(sNextItemWhere.getReadableWhereClause(),""))
						oWhere.appendAND().appendQueryBuilder(sNextItemWhere);
				} else {
					if(!equals(sNextItemWhere.getReadableWhereClause(),""))
						oWhere.appendWHERE().appendQueryBuilder(sNextItemWhere);
				}
			}
			// Only items with no MODEL value are kept.
			if(YFCCommon.equals( rootItem.getAttribute("ExcludeChildItemsOfModelItems"),"Y")){
				String sExcludeChildItemWhere=" MODEL IS NULL ";
				if(oWhere.getReadableWhereClause().length() > 0){
					oWhere.appendAND().append(sExcludeChildItemWhere);
				}else{
					oWhere.appendWHERE().append(sExcludeChildItemWhere);
				}
			}
			// IgnoreInvalidItems defaults to "N", so the effective date filter is applied only
			// when it is set to "Y".
			if(rootItem.getAttribute("IgnoreInvalidItems", "N").equals("Y")){
				if(oWhere.getReadableWhereClause().length() > 0){
				
				oWhere.appendAND();
				oWhere.appendQueryBuilder(getEffectiveDateWhereClause(oEnv, rootItem));
			}else{
				oWhere.appendWHERE();
				oWhere.appendQueryBuilder(getEffectiveDateWhereClause(oEnv, rootItem));
			}

			}
			if(!YFCCommon.isVoid(rootItem.getChildElement("ItemServiceAssoc"))){
				YFCElement elemItemSrvcAssoc = rootItem.getChildElement("ItemServiceAssoc");
				PLTQueryBuilder sWhere = YFS_Item_Service_AssocDBHome.getInstance().getWhereClausePS(elemItemSrvcAssoc);
				// The correlated EXISTS is added only if the ItemServiceAssoc element produced at
				// least one condition.
				if(sWhere.hasQueryAdded()){
					if(!equals(oWhere.getReadableWhereClause(),""))
						oWhere.appendAND();
					else
						oWhere.appendWHERE();
					oWhere.append(" EXISTS ( SELECT 1 FROM YFS_ITEM_SERVICE_ASSOC ");
					oWhere.appendWHERE().appendQueryBuilder(sWhere);
					oWhere.append(" AND YFS_ITEM_SERVICE_ASSOC.ITEM_KEY = YFS_ITEM.ITEM_KEY )");
				}
			}
			
			// The price list exclusion needs a calling organization. Without one,
			// ExcludeItemsInPriceList has no effect.
			if(rootItem.hasAttribute("ExcludeItemsInPriceList")&&oCallingOrg != null){
				excludeItemsFromPricelist(oWhere,rootItem,oCallingOrg);
			}
			return oWhere;
		}
		finally
		{
			cat.endTimer("getItemListWhereClause");
		}
	}
	
	/**
	 * Returns an empty builder when neither OrganizationCode nor CategoryPath is given. Otherwise
	 * the result starts with " WHERE " and holds two nested IN subqueries, which are closed at the
	 * end.
	 */
	private PLTQueryBuilder getCategoryFilterClause(YFSContext oEnv, YFCElement categoryFilterNode) {
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(categoryFilterNode));
		PLTQueryBuilder oWhere = null;
		
		String sOrganizationCode = "";
		String sCategoryPath = "";
		String sCategoryPathQueryType = "";		

		oWhere = new PLTQueryBuilder(false);
		sOrganizationCode = categoryFilterNode.getAttribute("OrganizationCode");
		sCategoryPath = categoryFilterNode.getAttribute("CategoryPath");
		sCategoryPathQueryType = categoryFilterNode.getAttribute("CategoryPathQryType");
		
		// build where clause for cat filter
		if (sOrganizationCode != null || sCategoryPath != null) {
			
			oWhere.append(" WHERE YFS_ITEM.ITEM_KEY IN" + " ( " + "SELECT "
					+ " YFS_CATEGORY_ITEM.ITEM_KEY" + " FROM"
					+ " YFS_CATEGORY_ITEM" + " WHERE"
					+ " YFS_ITEM.ITEM_KEY = YFS_CATEGORY_ITEM.ITEM_KEY ");
			
			oWhere.append(" AND YFS_CATEGORY_ITEM.CATEGORY_KEY IN" + 
					" ( SELECT YFS_CATEGORY.CATEGORY_KEY" + 
					" FROM YFS_CATEGORY ");
			
			// With Colony enabled, the category domain table is not joined. The eligible domain
			// keys are fetched in a separate query and listed in an IN clause instead.
			if(!ColonyUtil.isEnabled()){
				oWhere.append(", YFS_CATEGORY_DOMAIN " ); 
			}
			
			oWhere.append(" WHERE"
					+ " YFS_CATEGORY_ITEM.CATEGORY_KEY = YFS_CATEGORY.CATEGORY_KEY" + "  ");

			oWhere.appendAND();
			String[] categoryKeys = null;
			if(ColonyUtil.isEnabled()){
				categoryKeys = getEligibleCategoryDomainKeys(oEnv, sOrganizationCode);
				// With no eligible domains, " 1 = 2 " is added so that no item matches. Leaving
				// the condition out would match every category instead.
				if(categoryKeys.length == 0){
					oWhere.append(" 1 = 2 ");
				} else if(categoryKeys.length > 0){
					PLTQueryBuilder whereClauseForIn = new PLTQueryBuilder(false);
					whereClauseForIn.appendStringForIN(YFS_CategoryDBHome.getInstance(), "CATEGORY_DOMAIN_KEY", categoryKeys);
					// The column is qualified with YFS_CATEGORY because the subquery also refers
					// to YFS_CATEGORY_ITEM.
					String sWhereClauseForIn = whereClauseForIn.getReadableWhereClause().replaceFirst("CATEGORY_DOMAIN_KEY", "YFS_CATEGORY.CATEGORY_DOMAIN_KEY");
					oWhere.append( sWhereClauseForIn);
				}
			}else{
				oWhere.append(" YFS_CATEGORY.CATEGORY_DOMAIN_KEY = YFS_CATEGORY_DOMAIN.CATEGORY_DOMAIN_KEY ");
				// Without Colony, the organization filter is added only when OrganizationCode is
				// present. A CategoryPath on its own matches any domain.
				if (sOrganizationCode != null)
					oWhere.appendAND().append("YFS_CATEGORY_DOMAIN.").appendString("ORGANIZATION_CODE", "=", sOrganizationCode);
			}

			// CategoryPathQryType selects how CATEGORY_PATH is compared, for example exact or
			// partial, through buildQryString.
			if (sCategoryPath != null) {
				PLTQueryBuilder sClause = YCMUtils.buildQryString(
						sCategoryPathQueryType, "CATEGORY_PATH",
						sCategoryPath);
				oWhere.appendAND().append("YFS_CATEGORY.").appendQueryBuilder(sClause);
			}			
			
			// Closes the CATEGORY_KEY subquery and then the ITEM_KEY subquery.
			oWhere.append(" ) ) ");
		}
		return oWhere;
	}
	
	/**
	 * Returns the keys of every category domain of the organization. If the code is void, it
	 * returns the keys of all domains. Integer.MAX_VALUE means no row limit is applied, and an
	 * empty array is returned when nothing matches.
	 */
	private String[] getEligibleCategoryDomainKeys(YFSContext oEnv,String sOrganizationCode){
		PLTQueryBuilder catDomWC = new PLTQueryBuilder(false);
		
		if(!YFCObject.isVoid(sOrganizationCode)){
			catDomWC.appendWHERE().appendString("ORGANIZATION_CODE", "=", sOrganizationCode);
		}
		
		List<String> catDomKeys = new ArrayList<String>();
		List<YFS_Category_Domain> catDomainList = YFS_Category_DomainDBHome.getInstance().listWithWhere(oEnv, catDomWC, Integer.MAX_VALUE);
		for(YFS_Category_Domain catDomain : catDomainList){
			catDomKeys.add(catDomain.getCategory_Domain_Key());
		}
		
		return catDomKeys.toArray(new String[catDomKeys.size()]);
	}	
	
	/**
	 * If no item has sItemStartKey as its key, the builder is returned empty and no paging filter
	 * is applied.
	 */
	private PLTQueryBuilder getNextItemWhereClause(YFSContext oEnv,String sItemStartKey) {
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sItemStartKey);

		PLTQueryBuilder oWhere = new PLTQueryBuilder(false);
		YFS_Item oItem = null ;
		oItem= YFS_Item.newInstance(oEnv);
		
		// The paging order is ITEM_ID, then UOM. The map below must hold a value for each of these
		// two keys.
		String [] sUniqueKeyList = {"ITEM_ID","UOM"};
		oItem = YFS_ItemDBHome.getInstance().selectWithPK(oEnv, sItemStartKey);
		
		if (oItem != null){
			Map map = new HashMap();
			map.put("ITEM_ID",oItem.getItem_Id());
			map.put("UOM",oItem.getUom());
			oWhere.append(YCMUtils.getNextWhereClause(oEnv, map,  sUniqueKeyList));
		}
		return oWhere;
	}

	
}
