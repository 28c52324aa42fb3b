/*
 * Caches catalog items and several related lookups for the life of one transaction cache, on top
 * of the parent class's per-type object cache. An item request first tries four string-keyed maps:
 * item key, organization+item ID+UOM, organization+item ID+alternate UOM, and organization+global
 * item ID. Every key ends in the inherit-from-classification flag. On a miss, the getItemDetails
 * user exit and then the database are tried; the result is loaded from its classification and
 * registered in every map its fields allow. populateItemList does the same for a whole batch with
 * one OR query, while UOM masters, instruction codes, categories and catalog organizations go
 * through the parent cache.
 */
package com.pelmevel.ycm.core;

import com.pelmevel.shared.dbclasses.YFS_CategoryDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_Instruction_CodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_UOMDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_UOM_MasterDBHome;
import com.pelmevel.shared.dbi.YFS_Category;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Item_Instruction_Code;
import com.pelmevel.shared.dbi.YFS_Item_Node_Defn;
import com.pelmevel.shared.dbi.YFS_Item_UOM_Master;
import com.pelmevel.shared.ycm.YCMClassificationPurposeStruct;
import com.pelmevel.shared.ycm.YCMTransactionCache;
import com.pelmevel.shared.ycm.struct.YCMItemCacheStruct;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.util.YSCExecuteSqlUtil;
import com.pelmevel.ycm.japi.ue.YCMGetItemDetailsUE;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCTransactionCacheImpl;
import com.pelmevel.yfs.core.YFSEntityDBHome;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSUserExitException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each item map is created lazily on its first lookup or insert, and an item can sit in several
 * maps at once as the same object.
 */
public class YCMTransactionCacheImpl extends YFCTransactionCacheImpl implements
		YCMTransactionCache {

	/**
	 * Keyed "itemKey|flag", for example "K100|Y", so one item key can hold two objects that differ
	 * only in the inherit flag.
	 */
	private HashMap mapItemWithKey = null;

	/**
	 * Keyed "org|itemId|uom|flag"; items with no UOM of their own use an empty UOM slot, as in
	 * "ORG|ITEM1||Y".
	 */
	private HashMap mapItemWithOrgCodeIdUom = null;

	/**
	 * Filled only for items that have no UOM of their own, keyed by the transactional UOM they
	 * were requested with, e.g. "ORG|ITEM1|CASE|N".
	 */
	private HashMap mapItemWithOrgCodeIdAltUom = null;

	/**
	 * Keyed "org|globalItemId|flag".
	 */
	private HashMap mapItemWithOrgCodeGlobalId = null;

	/**
	 * Per-map cap shared by all four item maps: once a map holds this many entries, the next
	 * insert empties it completely instead of evicting one entry.
	 */
	private static int iItemMapSize = 1000;

	/**
	 * Classification purpose structs by caller-chosen key; the first struct stored under a key is
	 * kept.
	 */
	private Map mapClassificationPurposeStruct = null;
    
    private Map mapCategoryWithKey = null;

    private static YFCLogCategory cat = YFCLogCategory.instance(YCMTransactionCacheImpl.class); 

	/**
	 * Empties the parent cache and each map that exists; the maps stay allocated, so later lookups
	 * see them empty rather than creating them again.
	 */
	public void clear() {
		super.clear();
		// Clear all maps
		if (mapItemWithKey != null) {
			mapItemWithKey.clear();
		}
		if (mapItemWithOrgCodeIdUom != null) {
			mapItemWithOrgCodeIdUom.clear();
		}
		if (mapItemWithOrgCodeIdAltUom != null) {
			mapItemWithOrgCodeIdAltUom.clear();
		}
		if (mapItemWithOrgCodeGlobalId != null) {
			mapItemWithOrgCodeGlobalId.clear();
		}
		if (mapCategoryWithKey != null) {
			mapCategoryWithKey.clear();
		}
		if (mapClassificationPurposeStruct != null) {
		    mapClassificationPurposeStruct.clear();
        }
	}

	public YFS_Item getItemDetails(YFSContext oEnv, String sCatalogOrgCode,
			String sItemKey, String sItemId, String sUOM, String sGlobalItemId,
			String sTransactionalUOM) {
		// Delegates with an empty product class and the inherit flag fixed to "Y".
		return getItemDetails(oEnv, sCatalogOrgCode, sItemKey, sItemId, "", sUOM, sGlobalItemId, 
				sTransactionalUOM, "Y");
	}

    /**
     * Resolves the catalog organization through YCMUtils once per calling organization and keeps
     * it in the parent cache under the type "CatalogOrg".
     */
    public String getCatalogOrganizationCode(YFSContext ctx, String sCallingOrg) {
        String sCatalog = (String) getObjectFromCache("CatalogOrg", sCallingOrg);
        if (sCatalog == null) {
            sCatalog = YCMUtils.getCatalogOrganizationCode(ctx, sCallingOrg);
            addObjectToCache("CatalogOrg", sCallingOrg, sCatalog);
        }
        return sCatalog;
    }
    
    
    /**
     * Fills struct.oItem for every struct: cache hits directly, then all misses with one database
     * query, then leftovers through the user exit. Items are registered in the maps as they are
     * found, so later calls in the transaction hit the cache.
     */
    public void populateItemList(YFSContext ctx, String sCatalogOrganizationCode, Collection<YCMItemCacheStruct> colItemStructs){

        cat.beginTimer("populateItemList");

        // Misses grouped by item ID so each returned row can be matched against every struct
        // asking for that ID, whatever its UOM or flag.
        Map<String,Collection<YCMItemCacheStruct>> mapStructsToDetermine = new HashMap<String,Collection<YCMItemCacheStruct>>(colItemStructs.size());
        YFS_Item oItem = null;
        
        for(YCMItemCacheStruct struct:colItemStructs){
            // Only organization, item ID, UOM and flag take part in the lookup; item key and
            // global item ID are not used here.
            oItem = getItemFromMaps(ctx, sCatalogOrganizationCode, null, struct.sItemID, struct.sUOM, null, null, struct.bInheritFromClassification?"Y":"N");
            if(null == oItem){
                Collection<YCMItemCacheStruct> colStructs = mapStructsToDetermine.get(struct.sItemID);
                if(null == colStructs){
                    colStructs = new ArrayList<YCMItemCacheStruct>();
                    mapStructsToDetermine.put(struct.sItemID, colStructs);
                }
                colStructs.add(struct);
            }else{
                struct.oItem = oItem;
            }
        }

        if(mapStructsToDetermine.size() > 0){ 

            // One parenthesized ITEM_ID/UOM pair per missed struct joined by OR, e.g. (ITEM_ID='A'
            // AND UOM='EA') OR (ITEM_ID='B' AND UOM='CS'); duplicate pairs are appended again.
            PLTQueryBuilder queryItemIDs = new PLTQueryBuilder(YFS_ItemDBHome.getInstance(), false);
            for(Collection<YCMItemCacheStruct> colStruct:mapStructsToDetermine.values()){
                for(YCMItemCacheStruct struct:colStruct){
                    // OR is placed only between terms, never before the first one.
                    if(queryItemIDs.hasQueryAdded()){
                        queryItemIDs.appendOR();
                    }   
                    queryItemIDs.appendOpenParenthesis().appendString("ITEM_ID", "=", struct.sItemID).appendAND().appendString("UOM", "=", struct.sUOM).appendCloseParenthesis();
                }
            }
            // The organization filter wraps the whole OR group; Integer.MAX_VALUE as the row limit
            // keeps any requested pair from being cut off.
            PLTQueryBuilder query = new PLTQueryBuilder(YFS_ItemDBHome.getInstance(), true);
            query.appendString("ORGANIZATION_CODE", "=", sCatalogOrganizationCode).appendAND().appendOpenParenthesis().appendQueryBuilder(queryItemIDs).appendCloseParenthesis();
            List<YFS_Item> listItems = YFS_ItemDBHome.getInstance().listWithWhere(ctx, query, Integer.MAX_VALUE);
            Collection<YCMItemCacheStruct> colStructs = null;
            Iterator<YCMItemCacheStruct> iterStructs = null;
            
            // One map is shared as "MapQueryKey" by every item loaded in this call, whereas
            // getItemDetails gives each item a new map.
            HashMap queryMap = new HashMap();

            cat.beginTimer("processItemsFoundInDB");

            for (YFS_Item oDBItem : listItems) {
                // map up with proper structures
                // remove from list items found
                colStructs = mapStructsToDetermine.get(oDBItem.getItem_Id());
                // Null when earlier rows already satisfied every struct for this item ID and its
                // entry was removed.
                if(colStructs != null){
                    iterStructs = colStructs.iterator();
                    // Reset per row so that the first matching struct of each row takes the row
                    // object itself.
                    oItem = null;
                    while(iterStructs.hasNext()){
                        YCMItemCacheStruct struct = iterStructs.next();
                        if(YFCCommon.equals(struct.sUOM, oDBItem.getUom())){

                        	// The first struct takes the row, each later one (another inherit flag,
                        	// say) its own copy, so an item cached under one flag never takes another.
                        	oItem = oItem == null ? oDBItem : YFS_ItemDBHome.getInstance().selectWithPK(ctx, oDBItem.getItem_Key());
                        	
                            // The flag must be set before loading classification data and before
                            // caching, because every map key ends in it.
                            oItem.setInherit_Attrs_From_Classification(struct.bInheritFromClassification?"Y":"N");
                            oItem.setAttribute("MapQueryKey", queryMap);
                            oItem.loadDataFromClassification();
                            setItemToMaps(oItem, null);
                            struct.oItem = oItem;
                            // Satisfied structs are removed so that only pairs the database did
                            // not return remain for the loop below.
                            iterStructs.remove();
                        }
                    }
                    if(0 == colStructs.size()){
                        // Empty groups are dropped so the not-found loop visits only real
                        // leftovers.
                        mapStructsToDetermine.remove(oDBItem.getItem_Id());
                    }
                }
            }
            cat.endTimer("processItemsFoundInDB");
            cat.beginTimer("processItemsNotFound");

            // go through all items that weren't returned
            for(Collection<YCMItemCacheStruct> colStructsNotFound:mapStructsToDetermine.values()){
                for(YCMItemCacheStruct structNotFound:colStructsNotFound){
                    // Leftovers go to the user exit only, with no further database read;
                    // struct.oItem is assigned even when the exit returns nothing, leaving it
                    // null.
                    oItem = callGetItemDetailsUE(ctx, sCatalogOrganizationCode, structNotFound.sItemID, structNotFound.sUOM, null, null, structNotFound.bInheritFromClassification?"Y":"N");
                    if(oItem != null){
                        oItem.setInherit_Attrs_From_Classification(structNotFound.bInheritFromClassification?"Y":"N");
                        oItem.setAttribute("MapQueryKey", queryMap);
                        oItem.loadDataFromClassification();
                        setItemToMaps(oItem, null);
                    }
                    structNotFound.oItem = oItem;
                }
            }
            cat.endTimer("processItemsNotFound");
        }
        cat.endTimer("populateItemList");
    }

	public YFS_Item getItemDetails(YFSContext oEnv, String sCatalogOrgCode,
			String sItemKey, String sItemId, String productClass, String sUOM,
			String sGlobalItemId, String sTransactionalUOM,
			String sInheritAttrsFromClassification) {

		// A void flag becomes "Y" before any key is built, so null and "Y" requests share cache
		// entries.
		if (YFCCommon.isVoid(sInheritAttrsFromClassification))
			sInheritAttrsFromClassification = "Y";

		YFS_Item oItem = null;

		// Diagnostic only: with the SYSTEST property set to "Y", a call with a flag other than "Y"
		// prints a message and a stack trace to standard output; the result is unaffected.
		if (YFCCommon.equals("Y", YFSSystem.getProperty("SYSTEST"))) {
			if (!YFCCommon.equals("Y",sInheritAttrsFromClassification)) {
				System.out
						.println("SYSTEST=Y and sInheritAttrsFromClassification="
								+ sInheritAttrsFromClassification);
				new Exception().printStackTrace();
			}
		}

		// A cache hit is returned as stored, without reloading classification data.
		oItem = getItemFromMaps(oEnv, sCatalogOrgCode, sItemKey, sItemId, sUOM,
				sGlobalItemId, sTransactionalUOM, sInheritAttrsFromClassification);
		if (oItem != null)
			return oItem;

		// If itemKey is not available call UE
		if (YFCCommon.isVoid(sItemKey))
			oItem = callGetItemDetailsUE(oEnv, sCatalogOrgCode, sItemId, sUOM,
					sGlobalItemId, sTransactionalUOM, sInheritAttrsFromClassification);

		// The user exit is consulted only when no item key is given. With a key, or when the exit
		// returns nothing, readItem reads the database and throws YCM0002 if no usable criteria
		// combination is present.
		if (oItem == null) // If UE does not return anything query from DB
			oItem = readItem(oEnv, sCatalogOrgCode, sItemKey, sItemId, sUOM,
					sGlobalItemId, sTransactionalUOM);

		if (oItem != null) {
			oItem.setInherit_Attrs_From_Classification(sInheritAttrsFromClassification);
            // Each item read here gets its own new "MapQueryKey" map before its classification
            // data is loaded.
            oItem.setAttribute("MapQueryKey", new HashMap());
			oItem.loadDataFromClassification();
			// The transactional UOM is passed so that an item without its own UOM is cached under
			// it in the alternate-UOM map.
			setItemToMaps(oItem, sTransactionalUOM);
		}
		return oItem;
	}

	/**
	 * Only the first applicable branch runs, so, for example, a request with both item key and
	 * item ID never consults the organization maps.
	 */
	private YFS_Item getItemFromMaps(YFSContext oEnv, String sCatalogOrgCode,
			String sItemKey, String sItemId, String sUOM, String sGlobalItemId,
			String sTransactionalUOM, String sInheritAttrsFromClassification
			) {
		if (YFCCommon.isVoid(sInheritAttrsFromClassification))
			sInheritAttrsFromClassification="Y";

		YFS_Item oRetItem = null;
		// Order of precedence (ItemKey) > (CatalogOrgCode, ItemID, UOM) >
		// (CatalogOrgCode, ItemID) > (CatalogOrgCode, GlobalItemID)
		if (!YFCCommon.isVoid(sItemKey))
			oRetItem = getItemFromMapItemWithKey(sItemKey+"|"+sInheritAttrsFromClassification);
		else if (!YFCCommon.isVoid(sCatalogOrgCode)
				&& !YFCCommon.isVoid(sItemId)) {
			// With UOM "EA" the key is "ORG|ITEM1|EA|Y". With only a transactional UOM "CS",
			// "ORG|ITEM1|CS|Y" is tried in the UOM map and then in the alternate-UOM map. With
			// neither, the empty-UOM key "ORG|ITEM1||Y" is used.
			if (!YFCCommon.isVoid(sUOM))
				oRetItem = getItemFromMapItemWithOrgCodeIdUom(sCatalogOrgCode,
						sItemId, sUOM, sInheritAttrsFromClassification);
			else if (!YFCCommon.isVoid(sTransactionalUOM)) {
				oRetItem = getItemFromMapItemWithOrgCodeIdUom(sCatalogOrgCode,
						sItemId, sTransactionalUOM, sInheritAttrsFromClassification);
				if (oRetItem == null)
					oRetItem = getItemFromMapItemWithOrgCodeIdAltUom(
							sCatalogOrgCode, sItemId, sTransactionalUOM, sInheritAttrsFromClassification);
			} else
				oRetItem = getItemFromMapItemWithOrgCodeIdUom(sCatalogOrgCode,
						sItemId, "", sInheritAttrsFromClassification);

		} else if (!YFCCommon.isVoid(sCatalogOrgCode)
				&& !YFCCommon.isVoid(sGlobalItemId))
			oRetItem = getItemFromMapItemWithOrgCodeGlobalId(sCatalogOrgCode,
					sGlobalItemId, sInheritAttrsFromClassification);
		return oRetItem;
	}

	/**
	 * The first lookup against an absent map creates it and reports a miss; the other three
	 * getters behave the same way.
	 */
	private YFS_Item getItemFromMapItemWithKey(String sItemKey) {
		if (mapItemWithKey == null) {
			mapItemWithKey = new HashMap();
			return null;
		}
		return (YFS_Item) mapItemWithKey.get(sItemKey);
	}

	private YFS_Item getItemFromMapItemWithOrgCodeIdUom(String sCatalogOrgCode,
			String sItemId, String sUOM, String sInheritAttrsFromClassification) {

		if (mapItemWithOrgCodeIdUom == null) {
			mapItemWithOrgCodeIdUom = new HashMap();
			return null;
		}
		// Parts are trimmed, matching the trimmed keys written by the setters, so " ORG " and
		// "ORG" find the same entry.
		StringBuilder sb = new StringBuilder(sCatalogOrgCode.trim());
		sb.append('|').append(sItemId.trim());
		sb.append('|').append(sUOM.trim());
		sb.append('|').append(sInheritAttrsFromClassification.trim());
		return (YFS_Item) mapItemWithOrgCodeIdUom.get(sb.toString());
	}

	private YFS_Item getItemFromMapItemWithOrgCodeIdAltUom(
			String sCatalogOrgCode, String sItemId, String sTranUOM, String sInheritAttrsFromClassification) {

		if (mapItemWithOrgCodeIdAltUom == null) {
			mapItemWithOrgCodeIdAltUom = new HashMap();
			return null;
		}

		StringBuilder sb = new StringBuilder(sCatalogOrgCode.trim());
		sb.append('|').append(sItemId.trim());
		sb.append('|').append(sTranUOM.trim());
		sb.append('|').append(sInheritAttrsFromClassification.trim());
		return (YFS_Item) mapItemWithOrgCodeIdAltUom.get(sb.toString());
	}

	private YFS_Item getItemFromMapItemWithOrgCodeGlobalId(
			String sCatalogOrgCode, String sGlobalItemId, String sInheritAttrsFromClassification) {
		if (mapItemWithOrgCodeGlobalId == null) {
			mapItemWithOrgCodeGlobalId = new HashMap();
			return null;
		}
		StringBuilder sb = new StringBuilder(sCatalogOrgCode.trim());
		sb.append('|').append(sGlobalItemId.trim());
		sb.append('|').append(sInheritAttrsFromClassification.trim());
		return (YFS_Item) mapItemWithOrgCodeGlobalId.get(sb.toString());
	}

	/**
	 * Returns the item key of the first item of the catalog organization whose UOM rows list
	 * tranUOM for sItemId, or "" when there is none. The query runs as plain SQL on the connection
	 * for YFS_Item_UOM.
	 */
	private static String getItemKeyForAlternateUOM(YFSContext oCtx, String sCatalogOrgCode,
			String sItemId, String tranUOM) {
		// Plain SQL joining YFS_ITEM to YFS_ITEM_UOM on the item key and filtering on
		// organization, item ID and the alternate UOM; the product's identifier text is appended
		// right after Select.
		YFS_ItemDBHome oIDBhome = YFS_ItemDBHome.getInstance();
		PLTQueryBuilder oWhere = new PLTQueryBuilder(false);
		oWhere.append("Select ").append(YFSEntityDBHome.YANTRA_IDENTIFIER)
				.append(" YFS_ITEM_UOM.Item_Key ");
		oWhere.append(" From YFS_ITEM, YFS_ITEM_UOM ");
		oWhere.append(" WHERE YFS_ITEM.Item_Key = YFS_ITEM_UOM.Item_KEY ");
		oWhere.appendAND().append("YFS_ITEM.").appendString("Organization_Code", "=",
				sCatalogOrgCode);
		oWhere.appendAND().append("YFS_ITEM.").appendString("Item_Id", "=",
				sItemId);
		oWhere.appendAND().append("YFS_ITEM_UOM.").appendString("UOM", "=",
				tranUOM);

		// The readable form of the statement is logged only when SQL debugging is enabled.
		if (cat.isSqldebugEnabled())
			cat.sqldebug(oWhere.getReadableWhereClause());
		Statement stmt = null;
		ResultSet rs = null;
		String itemKey = "";
		try {
			try {
				stmt = YSCExecuteSqlUtil.getConnectionForEntity(oCtx,
						YFS_Item_UOMDBHome.getInstance()).createStatement();
				cat.beginTimer("YFS_Item_UOM.executeQuery");
				// Only the first row is read; with several matching rows, which key returns
				// depends on the database's row order.
				rs = stmt.executeQuery(oWhere.getReadableWhereClause(true));
				if (rs.next()) {
					itemKey = rs.getString(1);
				}
				cat.endTimer("YFS_Item_UOM.executeQuery");
				// If empty result just ignore
			} catch (SQLException e) {
				// A failure while running the query is rethrown as a YFCException; the timer end
				// above is then skipped.
				throw new YFCException(e);
			}
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				// A failure while closing is converted for the item table's database type, with
				// the SQL text attached.
				YFCDBException dbex = YFCEntityDBHome.getYFCException(e, oCtx
						.getDBType(oIDBhome));
				dbex.setSqlStatement(oWhere.getReadableWhereClause());
				throw dbex;
			}
		}
		return itemKey;
	}

	/**
	 * Builds an Item request document from the arguments and turns the exit's reply into an item
	 * flagged as coming from the user exit.
	 */
	private static YFS_Item callGetItemDetailsUE(YFSContext oEnv,
			String orgCode, String itemId, String uom, String globalItemId,
			String alternateUOM, String sInheritAttrsFromClassification) {

		YFS_Item oItem = null;
		// EnterpriseCode is set as a user-exit parameter before the exit is looked up, even when
		// none is configured.
		oEnv.setUEParam("EnterpriseCode", orgCode);

		Object oUE = oEnv.getUserExit("ycm.ue.getItemDetails.class");

		// With no exit configured this returns null, so getItemDetails falls back to the database.
		if (oUE != null) {
			YFCDocument inDoc = YFCDocument.createDocument();
			YFCElement itemElement = inDoc.createElement("Item");
			itemElement.setAttribute("OrganizationCode", orgCode);
			itemElement.setAttribute("ItemID", itemId);
			itemElement.setAttribute("UnitOfMeasure", uom);
			itemElement.setAttribute("GlobalItemID", globalItemId);
			itemElement.setAttribute("AlternateUOM", alternateUOM);
			itemElement.setAttribute("InheritAttributesFromClassification", sInheritAttrsFromClassification);

			inDoc.appendChild(itemElement);

			YFCDocument outDoc = YFCDocument.createDocument();
			YCMGetItemDetailsUE oGetItemDetailsUE = (YCMGetItemDetailsUE) oUE;
			try {
				outDoc = YFCDocument.getDocumentFor(oGetItemDetailsUE
						.getItemDetails(oEnv.getEnvironment(), inDoc
								.getDocument()));
				// A null reply or a reply without a root element also yields null.
				if (outDoc != null) {
					YFCElement rootNode = outDoc.getDocumentElement();
					if (rootNode != null) {
						oItem = YFS_Item.newInstance(oEnv);

						oItem.readXML(rootNode);
						oItem.setIsUEItem(true);
					}
				}
			} catch (YFSUserExitException e) {
				// Exit failures are rethrown as a YFCException carrying the exit's message.
				throw new YFCException(e, e.getMessage());
			}
		}
		return oItem;
	}

	/**
	 * Reads one item from the database using the same precedence as the cache: item key, then
	 * organization with item ID, then organization with global item ID.
	 */
	public YFS_Item readItem(YFSContext oEnv, String sCatalogOrgCode,
			String sItemKey, String sItemId, String sUOM, String sGlobalItemId,
			String sTransactionalUOM) {

		YFS_Item oItem = null;
		if (!YFCCommon.isVoid(sItemKey)) {
			// The key path returns at once.
			return YFS_ItemDBHome.getInstance().selectWithPK(oEnv, sItemKey);
		} else if (!YFCCommon.isVoid(sCatalogOrgCode)
				&& !YFCCommon.isVoid(sItemId)) {
			if (!YFCCommon.isVoid(sUOM)) {
                PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
                pltQryBuilder.appendWHERE();
                pltQryBuilder.appendString("ORGANIZATION_CODE", "=",
                        sCatalogOrgCode);
                pltQryBuilder.appendAND().appendString("ITEM_ID", "=", sItemId);
                pltQryBuilder.appendAND().appendString("UOM", "=", sUOM);
                oItem = YFS_ItemDBHome.getInstance().selectWithWhere(oEnv,
                        pltQryBuilder);
			} else if (!YFCCommon.isVoid(sTransactionalUOM)) {
                PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
                pltQryBuilder.appendWHERE();
                pltQryBuilder.appendString("ORGANIZATION_CODE", "=",
                        sCatalogOrgCode);
                pltQryBuilder.appendAND().appendString("ITEM_ID", "=", sItemId);
                pltQryBuilder.appendAND().appendString("UOM", "=",
                        sTransactionalUOM);
                oItem = YFS_ItemDBHome.getInstance().selectWithWhere(oEnv,
                        pltQryBuilder);
				// If item is not found for the transactional UOM, look it up as an alternate UOM
				if (oItem == null) {
					// When the transactional UOM is not the item's own UOM, the alternate UOM rows
					// are searched. If none match, the key is "" and that value is passed to
					// selectWithPK as is.
					String tranUOMItemKey = getItemKeyForAlternateUOM(oEnv,
							sCatalogOrgCode, sItemId, sTransactionalUOM);
					oItem = YFS_ItemDBHome.getInstance().selectWithPK(oEnv,
							tranUOMItemKey);
				}
			}
            else {
            	PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
            	pltQryBuilder.appendWHERE();
            	pltQryBuilder.appendString("ORGANIZATION_CODE", "=",	sCatalogOrgCode);
            	pltQryBuilder.appendAND().appendString("ITEM_ID", "=", sItemId);
            	// Without any UOM, the row is matched on a UOM of a single space rather than an
            	// empty string.
            	pltQryBuilder.appendAND().appendString("UOM", "=", " ");	
            	oItem = YFS_ItemDBHome.getInstance().selectWithWhere(oEnv, pltQryBuilder);
			}
		} else if (!YFCCommon.isVoid(sCatalogOrgCode)
				&& !YFCCommon.isVoid(sGlobalItemId)) {
			PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
			pltQryBuilder.appendWHERE();
			pltQryBuilder.appendString("ORGANIZATION_CODE", "=",
					sCatalogOrgCode);
			pltQryBuilder.appendAND().appendString("GLOBAL_ITEM_ID", "=",
					sGlobalItemId);
			oItem = YFS_ItemDBHome.getInstance().selectWithWhere(oEnv,
					pltQryBuilder);
		} else {
			// Neither an item key nor an organization with item ID or global item ID: error
			// YCM0002 carrying every input as an attribute.
			YFCException ex = new YFCException("YCM0002");
			ex.setAttribute("ItemKey", sItemKey);
			ex.setAttribute("ItemID", sItemId);
			ex.setAttribute("OrganizationCode", sCatalogOrgCode);
			ex.setAttribute("UnitOfMeasure", sUOM);
			ex.setAttribute("GlobalItemID", sGlobalItemId);
			ex.setAttribute("AlternateUOM", sTransactionalUOM);
			throw ex;
		}
		return oItem;
	}

	/**
	 * Public entry to cache an externally built item; true when at least one map took it.
	 */
	public boolean addItemToMaps(YFS_Item oItem) {
		return setItemToMaps(oItem, null);
	}

	/**
	 * Each call sits left of || so every applicable map is written even after an earlier one
	 * returned true; the result is true when any map newly took the item.
	 */
	private boolean setItemToMaps(YFS_Item oItem, String sTransactionalUOM) {
		boolean bAdded = false;
		if (!YFCCommon.isVoid(oItem.getItem_Key()))
			bAdded = setItemToMapItemWithKey(oItem) || bAdded;
		if (!YFCCommon.isVoid(oItem.getOrganization_Code())
				&& !YFCCommon.isVoid(oItem.getItem_Id())) {
			// The item's own UOM wins. Only a UOM-less item uses the transactional UOM in the
			// alternate map; with no transactional UOM, the empty-UOM slot is used.
			if (!YFCCommon.isVoid(oItem.getUom()))
				bAdded = setItemToMapItemWithOrgCodeIdUom(oItem, oItem.getUom())
						|| bAdded;
			else if (!YFCCommon.isVoid(sTransactionalUOM))
				bAdded = setItemToMapItemWithOrgCodeIdAltUom(oItem,
						sTransactionalUOM)
						|| bAdded;
			else
				bAdded = setItemToMapItemWithOrgCodeIdUom(oItem, "")
						|| bAdded;
		}
		if (!YFCCommon.isVoid(oItem.getOrganization_Code())
				&& !YFCCommon.isVoid(oItem.getGlobal_Item_Id()))
			bAdded = setItemToMapItemWithOrgCodeGlobalId(oItem) || bAdded;
		return bAdded;
	}

	/**
	 * The cap is checked before inserting: a map holding 1000 entries is emptied, leaving only the
	 * new entry, even if that key was already present.
	 */
	private boolean setItemToMapItemWithKey(YFS_Item oItem) {
		StringBuilder sb = null;
		if (mapItemWithKey == null)
			mapItemWithKey = new HashMap();
		else if (mapItemWithKey.size() >= iItemMapSize) {
			cat.debug("Clearing item transaction cache: " + mapItemWithKey.size());
			mapItemWithKey.clear();
		}
		sb = new StringBuilder(oItem.getItem_Key().trim());
		sb.append('|').append(oItem.getInherit_Attrs_From_Classification().trim());
		String sKey = sb.toString();
		// The first object stored under a key stays; a later one returns false and is not cached.
		if(!mapItemWithKey.containsKey(sKey)) {
			mapItemWithKey.put(sKey, oItem);
			return true;
		}
		return false;
	}

	/**
	 * Same cap and first-wins rules, keyed "org|itemId|uom|flag".
	 */
	private boolean setItemToMapItemWithOrgCodeIdUom(YFS_Item oItem, String sUOM) {
		StringBuilder sb = null;
		if (mapItemWithOrgCodeIdUom == null)
			mapItemWithOrgCodeIdUom = new HashMap();
		else if (mapItemWithOrgCodeIdUom.size() >= iItemMapSize) {
			cat.debug("Clearing item transaction cache: " + mapItemWithOrgCodeIdUom.size());
			mapItemWithOrgCodeIdUom.clear();
		}
		sb = new StringBuilder(oItem.getOrganization_Code().trim());
		sb.append('|').append(oItem.getItem_Id().trim());
		sb.append('|').append(sUOM.trim());
		sb.append('|').append(oItem.getInherit_Attrs_From_Classification().trim());
		String sKey = sb.toString();
		if(!mapItemWithOrgCodeIdUom.containsKey(sKey)) {
			mapItemWithOrgCodeIdUom.put(sKey, oItem);
			return true;
		}
		return false;
	}

	/**
	 * Same cap and first-wins rules, keyed by the transactional UOM in place of the item's UOM.
	 */
	private boolean setItemToMapItemWithOrgCodeIdAltUom(YFS_Item oItem,
			String sTransactionalUOM) {
		StringBuilder sb = null;
		if (mapItemWithOrgCodeIdAltUom == null)
			mapItemWithOrgCodeIdAltUom = new HashMap();
		else if (mapItemWithOrgCodeIdAltUom.size() >= iItemMapSize) {
			cat.debug("Clearing item transaction cache: " + mapItemWithOrgCodeIdAltUom.size());
			mapItemWithOrgCodeIdAltUom.clear();
		}
		sb = new StringBuilder(oItem.getOrganization_Code().trim());
		sb.append('|').append(oItem.getItem_Id().trim());
		sb.append('|').append(sTransactionalUOM.trim());
		sb.append('|').append(oItem.getInherit_Attrs_From_Classification().trim());
		String sKey = sb.toString();
		if(!mapItemWithOrgCodeIdAltUom.containsKey(sKey)) {
			mapItemWithOrgCodeIdAltUom.put(sKey, oItem);
			return true;
		}
		return false;
	}

	/**
	 * Same cap and first-wins rules, keyed "org|globalItemId|flag".
	 */
	private boolean setItemToMapItemWithOrgCodeGlobalId(YFS_Item oItem) {
		StringBuilder sb = null;
		if (mapItemWithOrgCodeGlobalId == null)
			mapItemWithOrgCodeGlobalId = new HashMap();
		else if (mapItemWithOrgCodeGlobalId.size() >= iItemMapSize) {
			cat.debug("Clearing item transaction cache: " + mapItemWithOrgCodeGlobalId.size());
			mapItemWithOrgCodeGlobalId.clear();
		}
		sb = new StringBuilder(oItem.getOrganization_Code().trim());
		sb.append('|').append(oItem.getGlobal_Item_Id().trim());
		sb.append('|').append(oItem.getInherit_Attrs_From_Classification().trim());
		String sKey = sb.toString();
		if(!mapItemWithOrgCodeGlobalId.containsKey(sKey)) {
			mapItemWithOrgCodeGlobalId.put(sKey, oItem);
			return true;
		}
		return false;
	}

	
	/**
	 * Caches not-found results as well: a miss stores an empty UOM master with no key, and a later
	 * call that finds it returns null without querying again.
	 */
	public YFS_Item_UOM_Master getItemUomMasterList(YFSContext oEnv, String orgCode,
			String uom, String itemGroupCode) {
		
		YFS_Item_UOM_Master obj =  null;
		// Key has four slots with the last left empty, e.g. "ORG|EA|GRP|".
		String key = prepKey(orgCode, uom, itemGroupCode,"");
		obj = (YFS_Item_UOM_Master) getObjectFromCache(
				YFS_Item_UOM_Master.getTableCode(), key);
		
		// A cached object with a void key is the not-found placeholder stored below.
		if (!YFCObject.isNull(obj)) {
			if(YFCCommon.isVoid(obj.getItem_UOM_Master_Key())) 
				return null;
			else
				return obj;
		}
		YFCDocument tempDoc = YFCDocument.createDocument("ItemUOMMaster");
		YFCElement eTemp = tempDoc.getDocumentElement();
		
		eTemp.setAttribute("OrganizationCode", orgCode);
		eTemp.setAttribute("UnitOfMeasure", uom);
		eTemp.setAttribute("ItemGroupCode", itemGroupCode);
		
		// The where clause is derived from the three attributes of the temporary element.
		com.pelmevel.yfc.dblayer.YFCQueryBuilder.EntityNode wcnode = 
				YFS_Item_UOM_MasterDBHome.getInstance().getWhereClauseNode(oEnv, eTemp);
		
		obj = YFS_Item_UOM_MasterDBHome.getInstance()
				.selectWithWhere(oEnv, new YFCQueryBuilder().getWhereClause(wcnode));

		if(obj != null){
			addObjectToCache(YFS_Item_UOM_Master.getTableCode(), key, obj);
		}else {
			// The placeholder is a new instance with no key, which the void-key check above reads
			// as not found.
			addObjectToCache(YFS_Item_UOM_Master.getTableCode(),key, YFS_Item_UOM_Master.newInstance(oEnv));
		}
		return obj;
	}

	
	
	/**
	 * Joins four values with '|' and writes void values as empty, so there are always three
	 * separators: prepKey("ORG", null, "C", "") gives "ORG||C|".
	 */
	private String prepKey(Object o1, Object o2, Object o3, Object o4) {
		StringBuilder key = new StringBuilder(100);
		if (!YFCObject.isVoid(o1))
			key.append(o1);
		key.append("|");
		if (!YFCObject.isVoid(o2))
			key.append(o2);
		key.append("|");
		if (!YFCObject.isVoid(o3))
			key.append(o3);
		key.append("|");
		if (!YFCObject.isVoid(o4))
			key.append(o4);
		return key.toString();
	}

	
	/**
	 * Returns the node definition for the given node from the item read with the inherit flag "Y",
	 * or null when the item or a matching node is missing.
	 */
	public YFS_Item_Node_Defn getItemNodeDefn(YFSContext oEnv,
			String orgCode, String node, String itemId, String uom) {

		YFS_Item_Node_Defn itemNodeDefn = null;
		// The seven-argument overload fixes the inherit flag to "Y", so this shares the cache
		// entries of other "Y" lookups.
		YFS_Item oItem = getItemDetails(oEnv, orgCode, null, itemId, uom, null, null);
		if(oItem!=null){
			List lNodeDefList = oItem.getItem_Node_DefnList();
			for (Iterator lNodeIte = lNodeDefList.iterator(); lNodeIte.hasNext(); ) {
				 itemNodeDefn = (YFS_Item_Node_Defn) lNodeIte.next();
				 // The first definition whose node matches is returned; the list is scanned in its
				 // stored order.
				 if(YFCObject.equals(node, itemNodeDefn.getNode())) {
					 return itemNodeDefn;
				 }
			}
		}
		return null;
	}
	
	/**
	 * This method is used to load itemInstructionCode object from cache. Only
	 * if it is not available, we will retrieve from database.
	 * 
	 * @param oEnv
	 * @param sOrgCode
	 * @param sInstType
	 * @param sInstCode
	 * @return the item instruction code
	 */		
		public YFS_Item_Instruction_Code getItemInstructionCode(YFSContext oEnv, String sOrgCode, String sInstType, String sInstCode) {

			// Key such as "ORG|TYPE|CODE|", the fourth slot always empty.
			String sKey = prepKey(sOrgCode, sInstType, sInstCode,null);			
			YFS_Item_Instruction_Code oItemInstCode = getItemInstCodeFromCache(sKey);

			if(oItemInstCode==null){
				PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
				pltQryBuilder.appendWHERE();
				// Each value passes through fixDBString before being placed in the query.
				pltQryBuilder.appendString("ORGANIZATION_CODE",
						"=", YFCEntityDBHome.fixDBString(sOrgCode));
				pltQryBuilder.appendAND().appendString("INSTRUCTION_TYPE", "=", YFCEntityDBHome.fixDBString(sInstType));
				pltQryBuilder.appendAND().appendString("INSTRUCTION_CODE", "=", YFCEntityDBHome.fixDBString(sInstCode));
				oItemInstCode = YFS_Item_Instruction_CodeDBHome.getInstance().selectWithWhere(oEnv, pltQryBuilder);

				cat.debug("*********** adding ItemInstructionCode : InstructionType="+sInstType+ " InstructionCode=" + sInstCode + " to transaction cache **************");
				// The query result is stored in the parent cache under the instruction code table
				// code and this key.
				addObjectToCache(YFS_Item_Instruction_Code.getTableCode(), sKey, oItemInstCode);

			}
			
			return oItemInstCode;
			
		}
		
		/**
		 * This method returns Item Instruction Code present in the hash map.
		 * @param sIdentifier
		 * @return itemInstCode
		 */
			private YFS_Item_Instruction_Code getItemInstCodeFromCache(String sIdentifier){
				YFS_Item_Instruction_Code oItemInstCode = null;
				
				// Reads the parent's per-type map for the instruction code table; null means
				// nothing of this type has been cached yet, and a void key also gives null.
				Map entityMap = getEntityMap(YFS_Item_Instruction_Code.getTableCode());
				
				if(entityMap==null){
					return null;
				}
				
				if (!YFCCommon.isVoid(sIdentifier)) {
					oItemInstCode = (YFS_Item_Instruction_Code) entityMap.get(sIdentifier);
				}
				 
				return oItemInstCode;
			}

		/**
		 * Reads the category by primary key on a cache miss and stores it in the parent cache
		 * under the category table code and the key as given.
		 */
		public YFS_Category getCategory(YFSContext oEnv, String sCategoryKey) {
			YFS_Category oCategory = getCategoryFromCache(sCategoryKey);
			if(oCategory == null) {
				oCategory = YFS_CategoryDBHome.getInstance().selectWithPK(oEnv, sCategoryKey);
				cat.debug("*********** adding Category : category key=" + sCategoryKey + " to transaction cache **************");
				addObjectToCache(YFS_Category.getTableCode(), sCategoryKey, oCategory);
			}
			return oCategory;			
		}
		
		/**
		 * This method returns category object present in the hash map.
		 * @param sIdentifier
		 * @return category
		 */
			private YFS_Category getCategoryFromCache(String sIdentifier){
				YFS_Category oCategory = null;
				// Looks in the parent's per-type map for the category table; a void key or no map
				// gives null.
				Map entityMap = getEntityMap(YFS_Category.getTableCode());
				
				if(entityMap==null){
					return null;
				}
				
				if (!YFCCommon.isVoid(sIdentifier)) {
					oCategory = (YFS_Category) entityMap.get(sIdentifier);
				}
				
				return oCategory;			
			}
			
			public YCMClassificationPurposeStruct getClassificationPurposeStruct(String sKey)
			{
			    // Null until a struct has been stored, because the map is created only by the
			    // setter.
			    if(mapClassificationPurposeStruct!=null)
			    {
	                return (YCMClassificationPurposeStruct) mapClassificationPurposeStruct.get(sKey);
			    }
			    else return null;
			}
			
				public void setClassificationPurposeStruct(YCMClassificationPurposeStruct oClassPurposeStruct, String sKey)
				{
				    if(mapClassificationPurposeStruct==null)
				        mapClassificationPurposeStruct=new HashMap();
				    
				    // The first struct stored under a key stays; later ones with the same key are
				    // ignored.
				    if(!mapClassificationPurposeStruct.containsKey(sKey))
	                {
				        mapClassificationPurposeStruct.put(sKey,oClassPurposeStruct);
	                }
				}
	

}
