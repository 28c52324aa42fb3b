/*
 * Keeps item velocity codes in SIM in step with item and item-node definitions, through REST calls
 * under the products path. Change events arrive as item elements: processForSIM fills in missing
 * identity, current values and _OLD values, then queues the element on a
 * YCMSIMSyncItemDataRestCommitListener kept among the context's pre-commit listeners.
 * updateSIMItemData and updateSIMItemsData turn each element's SIMOperation into DELETE calls, or
 * into entries of a shared map from "itemId::uom" to node-to-velocity-code pairs, where node ""
 * holds the product-level code. addAndUpdateItemsToSIM renders that map as one JSON POST.
 * syncItemDataForSIM rebuilds the whole map for a catalog organization, posts it, and then deletes
 * every SIM product missing from it.
 */
package com.pelmevel.ycm.business.sim;

import com.ibm.sterling.Utils;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Item_Node_Defn;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.sim.YCPSIMApiManager;
import com.pelmevel.ycm.business.YCMItemManager;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.YFCPreCommitListener;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;
import com.pelmevel.ysc.util.YSCApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class YCMSIMItemSyncManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMSIMItemSyncManager.class.getName());

	/**
	 * Service entry point for item definition events. It requires SIM to be enabled, a non-void
	 * input and a context key map whose TransactionId is ITEM_DEFINITION. It copies EventId into
	 * the root element's SIMOperation attribute and runs the single-element sync, so adds and
	 * updates are POSTed at once. It returns the same input document, now carrying SIMOperation;
	 * an oEnv that is not a YCPContext fails on the cast.
	 */
	public Document updateSIMItemDataForEvent(YFSEnvironment oEnv, Document inDoc) {
		
		cat.beginTimer("updateSIMItemDataForEvent");
		
		String event = "";
		try {

			if (!YCPSIMApiManager.getInstance().isSIMEnabled()) {
				YFCException ex = new YFCException("Not SIM Enabled");
				ex.setErrorDescription("This service only works for SIM enabled environments.");
				throw ex;
			}

			if (YFCCommon.isVoid(inDoc))
				throw new YFSException("YFS10190");

			YCPContext ctx = (YCPContext) oEnv;

			Map<String, String> keyMap = ctx.getKeyMap();
			if (YFCCommon.isVoid(keyMap)) {
				YFCException ex = new YFCException("Unsupported transaction or event");
				ex.setErrorDescription("This service only works for supported events for transaction ITEM_DEFINITION.");
				throw ex;
			}

			String tranId = keyMap.get("TransactionId");
			// The literal comes first, so a missing TransactionId is reported as unsupported
			// rather than raising a NullPointerException.
			if (!"ITEM_DEFINITION".equals(tranId)) {
				YFCException ex = new YFCException("Unsupported transaction");
				ex.setErrorDescription("This service only works for supported events for transaction ITEM_DEFINITION.");
				ex.setAttribute("TransactionId", tranId);
				throw ex;
			}

			// An EventId outside the six AFTER_* values handled in updateSIMItemData matches no
			// branch there, so the call returns without contacting SIM.
			event = keyMap.get("EventId");
			cat.debug("Event raised: " + event);

			YFCElement iElem = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
			iElem.setAttribute("SIMOperation", event);

			updateSIMItemData(ctx, iElem);

			return inDoc;

		} finally {
			cat.endTimer("updateSIMItemDataForEvent");
		}
	}

	/**
	 * Bulk API to add or update the data of several items in SIM with a single call
	 */
	public static void updateSIMItemsData(YCPContext ctx, List<YFCElement> isElems) {
		try {
			cat.beginTimer("updateSIMItemsData");

			// One map serves the whole list, so entries for the same item key merge, and a later
			// element for the same node overwrites an earlier one.
			Map<String, Map<String, String>> oMap = new HashMap<String, Map<String, String>>();

			for (Iterator<YFCElement> iterator = isElems.iterator(); iterator.hasNext();) {
				YFCElement iElem = iterator.next();
				// Adds and updates collect into the shared map and go out in one POST at the end.
				// Deletes inside updateSIMItemData are still sent right away, one per element, and
				// drop what the map already holds for that product or store.
				updateSIMItemData(ctx, oMap, iElem, true);
			}
			// Skips the POST when every element was a delete, a skipped case, or the list was
			// empty.
			if (oMap.size() > 0)
				addAndUpdateItemsToSIM(ctx, oMap, null);

		} finally {
			cat.endTimer("updateSIMItemsData");
		}

	}

	/**
	 * Method to run on publish item and item node definition to add or update item
	 * data to SIM
	 */
	public static void updateSIMItemData(YCPContext ctx, YFCElement iElem) {
		// A null map and false mean a fresh map is built for this element alone and each add or
		// update is sent right away.
		updateSIMItemData(ctx, null, iElem, false);
	}

	/**
	 * Method to run on publish item and item node definition to add or update item
	 * data to SIM
	 * 
	 * @param oMap collects the item data; created when null
	 * @param callSIMForAddUpdateInBulk when true, the add/update call to SIM is
	 *                                  left to the caller
	 */
	public static void updateSIMItemData(YCPContext ctx, Map<String, Map<String, String>> oMap, YFCElement iElem,
			boolean callSIMForAddUpdateInBulk) {

		cat.beginTimer("updateSIMItemData");

		// SIMOperation is set by updateSIMItemDataForEvent or processForSIM; it picks the branch
		// below.
		String itemId = iElem.getAttribute("ItemID");
		String operation = iElem.getAttribute("SIMOperation");

		// Void attributes become "" so equals checks cannot meet null and the key stays well
		// formed, e.g. ItemID "A1" with no unit of measure gives key "A1::".
		String uom = iElem.getAttribute("UnitOfMeasure");
		if (YFCCommon.isVoid(uom))
			uom = "";

		String org = iElem.getAttribute("OrganizationCode");
		if (YFCCommon.isVoid(org))
			org = "";

		String node = iElem.getAttribute("Node");
		if (YFCCommon.isVoid(node))
			node = "";

		// The current status comes from PrimaryInformation and the previous one from Status_OLD,
		// which processForSIM copies from the pre-modify snapshot.
		String st = "";
		YFCElement pi = iElem.getChildElement("PrimaryInformation");
		if (!YFCCommon.isVoid(pi))
			st = pi.getAttribute("Status");
		if (YFCCommon.isVoid(st))
			st = "";
		String st_old = iElem.getAttribute("Status_OLD");
		if (YFCCommon.isVoid(st_old))
			st_old = "";

		YFCElement cc = iElem.getChildElement("ClassificationCodes");

		// For node-definition events this element-level VelocityCode is the node's code; item
		// events replace it with the ClassificationCodes value below.
		String vc = iElem.getAttribute("VelocityCode");
		if (YFCCommon.isVoid(vc))
			vc = "";

		String vc_old = iElem.getAttribute("VelocityCode_OLD");
		if (YFCCommon.isVoid(vc_old))
			vc_old = "";

		cat.debug("update for itemId:" + itemId + ", uom:" + uom + ", org:" + org + ", node:" + node + ", vc:" + vc
				+ ", vc_old:" + vc_old + ", st:" + st + ", st_old:" + st_old + ", operation:" + operation);

		try {

			// A map made here stays local to this call, so its entries only reach SIM through the
			// immediate add/update calls in the branches.
			if (oMap == null)
				oMap = new HashMap<String, Map<String, String>>();

			if (YFCCommon.isVoid(itemId)) {
				YFCException ex = new YFCException("ItemId is null");
				ex.setErrorDescription("ItemId cannot be null or blank");
				throw ex;
			}

			// Every helper splits this key at the first "::" to get the item id and unit of
			// measure back.
			String key = itemId + "::" + uom;
			if ("AFTER_CREATE_ITEM".equals(operation)) {

				// A new item with no velocity code is never sent to SIM.
				if (!YFCCommon.isVoid(cc))
					vc = cc.getAttribute("VelocityCode");

				// Add item data or item-store-velocityCode mapping to SIM
				if (!YFCCommon.isVoid(vc)) {

					updateMap(ctx, oMap, key, "", vc);
					// Adds the node definitions that have velocity codes, so the POST carries the
					// product code together with its store overrides.
					populateStructMapForItemNodes(ctx, oMap, org, key);
					if (!callSIMForAddUpdateInBulk)
						addAndUpdateItemsToSIM(ctx, oMap, null);
				}
			} else if ("AFTER_MODIFY_ITEM".equals(operation)) {

				// A ClassificationCodes child without a VelocityCode means the code was cleared,
				// so vc becomes "" and compares as changed against a non-empty vc_old; when the
				// child is void, vc keeps the element attribute.
				if (!YFCCommon.isVoid(cc)) {
					vc = cc.getAttribute("VelocityCode");
					if (YFCCommon.isVoid(vc))
						vc = "";
				}

				// remove item data from SIM that was no longer published
				if (!"3000".equals(st) && "3000".equals(st_old)) {

					// Leaving status 3000 deletes the whole product, e.g. st "" with st_old
					// "3000".
					deleteItemDataFromSIM(ctx, itemId, uom, "");
					removeFromMap(oMap, key, "");

				} else if (!vc.equals(vc_old) || "3000".equals(st) && !"3000".equals(st_old)) {

					// update or add item data in SIM along with store-velocityCode mapping
					updateMap(ctx, oMap, key, "", vc);
					populateStructMapForItemNodes(ctx, oMap, org, key);
					if (!callSIMForAddUpdateInBulk)
						addAndUpdateItemsToSIM(ctx, oMap, null);
				}
			} else if ("AFTER_DELETE_ITEM".equals(operation)) {

				// remove item data from SIM
				deleteItemDataFromSIM(ctx, itemId, uom, "");
				// Drops anything an earlier element of the same bulk call queued for this product,
				// so the closing POST does not recreate it.
				removeFromMap(oMap, key, "");

			} else if ("AFTER_CREATE_ITEM_NODE_DEFN".equals(operation)) {

				// Both a node and its code are needed; the inner map then holds only a store
				// entry, so a lone item is posted to its store-overrides path.
				if (!YFCCommon.isVoid(vc) && !YFCCommon.isVoid(node)) {
					updateMap(ctx, oMap, key, node, vc);
					if (!callSIMForAddUpdateInBulk)
						addAndUpdateItemsToSIM(ctx, oMap, null);
				}

			} else if ("AFTER_MODIFY_ITEM_NODE_DEFN".equals(operation)) {

				// A node definition whose velocity code was removed deletes that store override
				// instead of posting an empty code.
				if (!YFCCommon.isVoid(node)) {
					if (!YFCCommon.isVoid(vc)) {
						updateMap(ctx, oMap, key, node, vc);
						if (!callSIMForAddUpdateInBulk)
							addAndUpdateItemsToSIM(ctx, oMap, null);
					} else {
						deleteItemDataFromSIM(ctx, itemId, uom, node);
						removeFromMap(oMap, key, node);
					}
				}

			} else if ("AFTER_DELETE_ITEM_NODE_DEFN".equals(operation)) {

				if (!YFCCommon.isVoid(node)) {
					// Only the override of that node is deleted; the product and its other
					// overrides stay in SIM.
					deleteItemDataFromSIM(ctx, itemId, uom, node);
					removeFromMap(oMap, key, node);
				}

			}

		} finally {
			cat.endTimer("updateSIMItemData");
		}

	}

	/**
	 * Stores vc under node in the key's inner map, creating the inner map on first use; node "" is
	 * the product-level code and a repeated node overwrites the earlier value.
	 */
	public static void updateMap(YCPContext ctx, Map<String, Map<String, String>> oMap, String key, String node,
			String vc) {

		Map<String, String> map = oMap.get(key);
		if (YFCCommon.isVoid(map))
			map = new HashMap<String, String>();
		map.put(node, vc);
		oMap.put(key, map);
	}

	/**
	 * A delete drops what an earlier element of the same bulk call queued for that product (node
	 * "") or store, so the add/update sent at the end does not put it back in SIM.
	 */
	private static void removeFromMap(Map<String, Map<String, String>> oMap, String key, String node) {
		Map<String, String> map = oMap.get(key);
		if (map == null)
			return;
		// A void node stands for the whole product, so all of its queued overrides go as well; an
		// emptied key is removed so later size checks see only items with data.
		if (YFCCommon.isVoid(node))
			map.clear();
		else
			map.remove(node);
		if (map.isEmpty())
			oMap.remove(key);
	}

	/**
	 * Method to delete an item or an item's node data from SIM
	 */
	public static void deleteItemDataFromSIM(YCPContext ctx, String itemid, String uom, String node) {
		// Builds the DELETE path from its parts, e.g. "A1", "EACH", "S1" gives
		// "/products/A1/store-overrides/S1?unitOfMeasure=EACH", and with node "" gives
		// "/products/A1?unitOfMeasure=EACH".
		try {
			cat.beginTimer("deleteItemDataFromSIM");

			String thisUrl = getProductsURL() + "/" + itemid;

			if (!YFCCommon.isVoid(node))
				thisUrl = thisUrl + "/store-overrides/" + node;

			if (!YFCCommon.isVoid(uom))
				thisUrl = thisUrl + "?unitOfMeasure=" + uom;

			cat.debug("Deleting from SIM with url " + thisUrl);
			// DELETE goes with an empty body.
			YCPSIMApiManager.getInstance().doSIMUpdate(ctx, thisUrl, "", "Item", "DELETE");

		} finally {
			cat.endTimer("deleteItemDataFromSIM");
		}
	}

	/**
	 * Method to sync the entire item data of the given catalog organization to
	 * SIM
	 */
	public Document syncItemDataForSIM(YFSEnvironment oEnv, Document inDoc) {
		// Full rebuild for one catalog organization: load the map, POST it, then delete SIM
		// products absent from it. Items with no velocity code at item or node level never get a
		// key, so any SIM copy of them is deleted. The returned Items document lists what was sent
		// under AddUpdateList and DeleteList.
		try {
			cat.beginTimer("syncItemDataForSIM");

			if (!YCPSIMApiManager.getInstance().isSIMEnabled()) {
				YFCException ex = new YFCException("Not SIM Enabled");
				ex.setErrorDescription("This service only works for SIM enabled environments.");
				throw ex;
			}

			YCPContext ctx = (YCPContext) oEnv;

			if (YFCCommon.isVoid(inDoc))
				throw new YFSException("YFS10190");

			YFCElement iElem = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
			String catOrgCode = iElem.getAttribute("CatalogOrganizationCode");
			if (YFCCommon.isVoid(catOrgCode)) {
				YFCException ex = new YFCException("Missing CatalogOrganizationCode");
				ex.setErrorDescription("CatalogOrganizationCode for all items must be passed.");
				ex.setAttribute("CatalogOrganizationCode", catOrgCode);
				throw ex;
			}

			cat.debug("CatalogOrganizationCode: " + catOrgCode);

			Map<String, Map<String, String>> oMap = loadMap(oEnv, catOrgCode);

			YFCDocument oDoc = YFCDocument.createDocument("Items");
			YFCElement auElem = oDoc.getDocumentElement().createChild("AddUpdateList");

			// Passing auElem records each posted item in the returned document instead of a
			// throwaway one.
			addAndUpdateItemsToSIM(ctx, oMap, auElem);

			cat.debug("Items were added/updated succesfully to SIM");
			cat.verbose(auElem.toString());

			YFCElement delElem = oDoc.getDocumentElement().createChild("DeleteList");

			// Must follow loadMap, since staleness is judged against the same map that was just
			// posted.
			fetchDeleteStaleItemsFromSIM(oEnv, oMap, delElem);

			cat.debug("Items were deleted succesfully from SIM");
			cat.verbose(delElem.toString());

			return oDoc.getDocument();

		} finally {
			cat.endTimer("syncItemDataForSIM");
		}
	}

	/**
	 * Method to fetch stale items from SIM and delete them accordingly
	 */
	public static void fetchDeleteStaleItemsFromSIM(YFSEnvironment oEnv, Map<String, Map<String, String>> oMap,
			YFCElement delElem) {
		try {

			cat.beginTimer("fetchDeleteStaleItemsFromSIM");

			// A throwaway document lets callers pass null and still have createChild work.
			if (delElem == null) {
				YFCDocument oDoc = YFCDocument.createDocument("Items");
				delElem = oDoc.getDocumentElement().createChild("DeleteList");
			}

			// Asks SIM for one entry per product; the loop reads productId and unitOfMeasure from
			// its Item children.
			String getUrl = getProductsURL() + "?fetchDistinctProduct=true";

			YFCDocument oDoc = YCPSIMApiManager.getInstance().doSIMGet((YFSContext) oEnv, getUrl, "Item");

			// An empty response deletes nothing.
			if (YFCCommon.isVoid(oDoc))
				return;

			for (YFCElement elem : oDoc.getDocumentElement().getChildren("Item")) {

				String itemid = elem.getAttribute("productId");
				String uom = elem.getAttribute("unitOfMeasure");

				String key = itemid + "::" + uom;

				// Matching is by exact string, so a SIM product counts as current only when its id
				// and unit of measure rebuild a key loadMap produced.
				if (!oMap.containsKey(key)) {

					String delUrl = getProductsURL() + "/" + itemid + "?unitOfMeasure=" + uom;
					cat.debug("Delete url used to delete stale item on SIM- " + delUrl);

					YCPSIMApiManager.getInstance().doSIMUpdate((YFSContext) oEnv, delUrl, "", "Item", "DELETE");

					YFCElement oElem = delElem.createChild("Item");
					oElem.setAttribute("ItemID", itemid);
					oElem.setAttribute("UnitOfMeasure", uom);

				}

			}
		} finally {
			cat.endTimer("fetchDeleteStaleItemsFromSIM");
		}
	}

	/**
	 * Bulk API that adds or updates items in SIM
	 */
	public static void addAndUpdateItemsToSIM(YCPContext ctx, Map<String, Map<String, String>> oMap,
			YFCElement auElem) {

		// Builds the JSON body by hand in a StringBuffer and sends one POST, while mirroring each
		// entry as an Item element under auElem. It has two shapes, chosen by the map's contents.
		try {
			cat.beginTimer("addAndUpdateItemsToSIM");

			if (auElem == null) {
				YFCDocument oDoc = YFCDocument.createDocument("Items");
				auElem = oDoc.getDocumentElement().createChild("AddUpdateList");
			}
			// The line separator only lays out the body for the verbose log.
			String nl = System.getProperty("line.separator");
			String url = getProductsURL();

			StringBuffer sbf = new StringBuffer();
			boolean updateNodeDefnsForSingleItem = false;
			// for single map entry if a valid node is there update node defns
			String firstKey = oMap.isEmpty() ? null : oMap.keySet().iterator().next();
			// Exactly one key with no "" entry means only store overrides for one item, e.g.
			// {"A1::EACH" -> {S1=F}}; the body is then an array of storeId/velocityCode objects
			// posted to that item's store-overrides path.
			if (oMap.keySet().size() == 1 && !(oMap.get(firstKey).containsKey(""))) {
				updateNodeDefnsForSingleItem = true;
			}
			sbf.append("[" + nl);

			if (updateNodeDefnsForSingleItem) {

				// update node defns
				String key = firstKey;
				Map<String, String> map = oMap.get(key);

				cat.debug("Add/update store overrides data for item - " + key);

				String itemid = key.substring(0, key.indexOf("::"));
				String uom = key.substring(key.indexOf("::") + 2);

				YFCElement oElem = auElem.createChild("Item");
				oElem.setAttribute("ItemID", itemid);
				oElem.setAttribute("UnitOfMeasure", uom);

				url = url + "/" + itemid + "/store-overrides" + (!YFCCommon.isVoid(uom) ? "?unitOfMeasure=" + uom : "");

				YFCElement sosElem = oElem.createChild("StoreOverrides");

				for (String store : map.keySet()) {

					// Every object ends with "},"; the final comma is cut just before sending.
					sbf.append("\t{" + nl);
					sbf.append("\t\t\"storeId\": \"" + store + "\"," + nl);
					sbf.append("\t\t\"velocityCode\": \"" + map.get(store) + "\"" + nl);
					sbf.append("\t}," + nl);

					YFCElement soElem = sosElem.createChild("StoreOverride");
					soElem.setAttribute("Node", store);
					soElem.setAttribute("VelocityCode", map.get(store));

				}

			} else {
				for (String key : oMap.keySet()) {

					Map<String, String> map = oMap.get(key);

					cat.debug("Add/update item data for - " + key);

					String itemid = key.substring(0, key.indexOf("::"));
					String uom = key.substring(key.indexOf("::") + 2);

					YFCElement oElem = auElem.createChild("Item");
					oElem.setAttribute("ItemID", itemid);
					oElem.setAttribute("UnitOfMeasure", uom);

					sbf.append("\t{" + nl);
					sbf.append("\t\t\"productId\": \"" + itemid + "\"," + nl);

					// The product-level code appears only when the "" node exists, so in this
					// shape an item with only store codes is sent without velocityCode.
					if (map.containsKey("")) {
						sbf.append("\t\t\"velocityCode\": \"" + map.get("") + "\"," + nl);
						oElem.setAttribute("VelocityCode", map.get(""));
					}

					boolean firstStoreOverride = true;
					YFCElement sosElem = null;
					for (String store : map.keySet()) {

						// Node "" was written above as the product-level code.
						if (store.equals(""))
							continue;

						// The overrides array and its element open only on the first real store,
						// so sosElem is set before its first use below.
						if (firstStoreOverride) {
							sbf.append("\t\t\"storeOverrides\": [" + nl);
							sosElem = oElem.createChild("StoreOverrides");
						}
						firstStoreOverride = false;

						sbf.append("\t\t\t{" + nl);
						sbf.append("\t\t\t\t\"storeId\": \"" + store + "\"," + nl);
						sbf.append("\t\t\t\t\"velocityCode\": \"" + map.get(store) + "\"" + nl);
						sbf.append("\t\t\t}," + nl);

						YFCElement soElem = sosElem.createChild("StoreOverride");
						soElem.setAttribute("Node", store);
						soElem.setAttribute("VelocityCode", map.get(store));

					}

					if (!firstStoreOverride) {
						// Cuts the comma after the last override's "}" so the array is valid, e.g.
						// "...},\n" becomes "...}\n" before "],".
						sbf.deleteCharAt(sbf.toString().lastIndexOf(","));
						sbf.append("\t\t]," + nl);
					}

					// unitOfMeasure is written last with no trailing comma, so the object needs no
					// trimming.
					sbf.append("\t\t\"unitOfMeasure\": \"" + uom + "\"" + nl);
					sbf.append("\t}," + nl);

				}
			}

			// An empty map sends nothing, and auElem stays empty.
			if (oMap.size() > 0) {

				// Removes the comma after the last object, then closes the array.
				sbf.deleteCharAt(sbf.toString().lastIndexOf(","));
				sbf.append("]" + nl);

				String body = sbf.toString();
				cat.debug("Adding/updating SIM with url " + url);
				cat.verbose("Adding/updating SIM with body " + body);

				YCPSIMApiManager.getInstance().doSIMUpdate(ctx, url, body, "Item", "POST");

			}

		} finally {
			cat.endTimer("addAndUpdateItemsToSIM");
		}

	}

	/**
	 * Relative path shared by every products call in this class; item ids and query parameters are
	 * appended to it.
	 */
	public static String getProductsURL() {
		return "/products";
	}

	/**
	 * Method to load the map with store velocityCode mappings
	 */
	public static Map<String, Map<String, String>> loadMap(YFSEnvironment env, String catOrgCode) {
		// Two phases: item-level codes for every item of the organization, then one
		// getItemNodeDefnList call per item read, including items with no item-level code.
		try {

			cat.beginTimer("loadMap");

			Map<String, Map<String, String>> oMap = new HashMap<String, Map<String, String>>();
			List<String> itemList = populateStructMapForItems(env, oMap, catOrgCode);

			for (String key : itemList) {
				// Sets the node template before each call, and passes true so the inner method
				// does not set it again.
				setTemplateNodeDefn(env);
				populateStructMapForItemNodes(env, oMap, catOrgCode, key, true);
			}

			cat.debug("Map populated with complete item and item-node data. Size-" + oMap.size());
			return oMap;
		} finally {
			cat.endTimer("loadMap");
		}
	}

	/**
	 * Method to populate the item map with item data
	 * 
	 * @return the keys of all items read
	 */
	public static List<String> populateStructMapForItems(YFSEnvironment oEnv, Map<String, Map<String, String>> oMap,
			String orgCode) {

		try {

			cat.beginTimer("populateStructMapForItems");

			List<String> itemList = new ArrayList<String>();

			// getItemList input, limited to the organization and paged by StartItemKey.
			YFCDocument iDoc = YFCDocument.createDocument("Item");
			YFCElement itemElem = iDoc.getDocumentElement();
			itemElem.setAttribute("OrganizationCode", orgCode);
			// Pages of 5000, the size the loop below takes as a full page (getItemList gives 999
			// rows at most without it).
			itemElem.setAttribute("MaximumRecords", "5000");

			String lastItemKey = null;

			// The template cuts the output down to the paging attributes, the item key fields and
			// ClassificationCodes/VelocityCode read below.
			YFCDocument templDoc = YFCDocument.createDocument("ItemList");
			YFCElement tempElem = templDoc.getDocumentElement();
			tempElem.setAttribute("LastItemKey", "");
			tempElem.setAttribute("TotalItemList", "");
			YFCElement tItemElem = tempElem.createChild("Item");
			tItemElem.setAttribute("ItemID", "");
			tItemElem.setAttribute("UnitOfMeasure", "");
			YFCElement ccElem = tItemElem.createChild("ClassificationCodes");
			ccElem.setAttribute("VelocityCode", "");
			oEnv.setApiTemplate("getItemList", templDoc.getDocument());

			do {
				// Each page after the first starts from the previous page's LastItemKey.
				if (!YFCCommon.isVoid(lastItemKey))
					itemElem.setAttribute("StartItemKey", lastItemKey);

				YFCDocument oDoc = YSCApiUtils.invokeAPI(oEnv, "getItemList", iDoc.getOwnerDocument(), false);

				YFCElement oElem = oDoc.getDocumentElement();
				int totalRecords = oElem.getIntAttribute("TotalItemList");
				lastItemKey = oElem.getAttribute("LastItemKey");
				// TotalItemList is taken as this page's count; a short page ends the loop, e.g.
				// 12000 items read as 5000, 5000 and 2000.
				if (totalRecords < 5000)
					lastItemKey = null;

				for (YFCElement elem : oElem.getChildren("Item")) {

					String key = elem.getAttribute("ItemID") + "::"
							+ elem.getAttribute("UnitOfMeasure");
					// Every item is listed, even without a velocity code, so loadMap still reads
					// its node definitions.
					itemList.add(key);

					// An item without an item-level code gets no "" entry, and no key unless a
					// node code adds one later.
					if (YFCCommon.isVoid(elem.getChildElement("ClassificationCodes")
							.getAttribute("VelocityCode")))
						continue;

					Map<String, String> map = oMap.get(key);
					if (map == null) {
						map = new HashMap<String, String>();
						oMap.put(key, map);
					}
					map.put("", elem.getChildElement("ClassificationCodes")
							.getAttribute("VelocityCode"));

				}

			} while (!YFCCommon.isVoid(lastItemKey));

			cat.debug("Map populated with item data. Size-" + oMap.size());
			cat.verbose("Map-" + oMap);

			return itemList;
		} finally {
			cat.endTimer("populateStructMapForItems");
		}

	}

	/**
	 * Method to populate the map with item node velocity code details for a
	 * particular item
	 */
	public static void populateStructMapForItemNodes(YFSEnvironment oEnv, Map<String, Map<String, String>> oMap,
			String orgCode, String key) {

		// false makes the call set its own getItemNodeDefnList template.
		populateStructMapForItemNodes(oEnv, oMap, orgCode, key, false);

	}

	/**
	 * Method to populate the map with item node velocity code details for a
	 * particular item
	 * 
	 * @param templateSet true if the getItemNodeDefnList template is already set
	 */
	public static void populateStructMapForItemNodes(YFSEnvironment oEnv, Map<String, Map<String, String>> oMap,
			String orgCode, String key, boolean templateSet) {
		try {

			cat.beginTimer("populateStructMapForItemNodes");

			String itemid = key.substring(0, key.indexOf("::"));
			String uom = key.substring(key.indexOf("::") + 2);

			YFCDocument iDoc = YFCDocument.createDocument("ItemNodeDefn");
			YFCElement itemElem = iDoc.getDocumentElement();
			itemElem.setAttribute("OrganizationCode", orgCode);
			itemElem.setAttribute("ItemID", itemid);
			itemElem.setAttribute("UnitOfMeasure", uom);
			// A void VelocityCode with query type NOTVOID asks only for definitions that carry a
			// code; the check in the loop skips any void code anyway.
			itemElem.setAttribute("VelocityCode", "");
			itemElem.setAttribute("VelocityCodeQryType", "NOTVOID");

			if (!templateSet)
				setTemplateNodeDefn(oEnv);

			YFCDocument oDoc = YSCApiUtils.invokeAPI(oEnv, "getItemNodeDefnList", iDoc.getOwnerDocument(), false);
			YFCElement oElem = oDoc.getDocumentElement();

			for (YFCElement elem : oElem.getChildren("ItemNodeDefn")) {

				if (YFCCommon.isVoid(elem.getAttribute("VelocityCode")))
					continue;

				Map<String, String> map = oMap.get(key);
				if (map == null) {
					map = new HashMap<String, String>();
					oMap.put(key, map);
				}
				// Keys each override by node, creating the item's entry only when some code
				// exists.
				map.put(elem.getAttribute("Node"),
						elem.getAttribute("VelocityCode"));
			}

			cat.debug(
					"Map populated with item-node data for item " + itemid + ", uom " + uom + ". Size-" + oMap.size());
			cat.verbose("Map-" + oMap);

		} finally {
			cat.endTimer("populateStructMapForItemNodes");
		}

	}

	/**
	 * Method to set template for getItemNodeDefnList API
	 */
	public static void setTemplateNodeDefn(YFSEnvironment oEnv) {
		// Limits getItemNodeDefnList output to the four attributes populateStructMapForItemNodes
		// reads.
		YFCDocument templDoc = YFCDocument.createDocument("ItemNodeDefnList");
		YFCElement tempElem = templDoc.getDocumentElement();
		YFCElement tItemElem = tempElem.createChild("ItemNodeDefn");
		tItemElem.setAttribute("ItemID", "");
		tItemElem.setAttribute("UnitOfMeasure", "");
		tItemElem.setAttribute("VelocityCode", "");
		tItemElem.setAttribute("Node", "");
		oEnv.setApiTemplate("getItemNodeDefnList", templDoc.getDocument());
	}

	/**
	 * Reads the property on each call; when it reads as true, processForSIM and
	 * checkForSIMBeforeModifyItem return without doing anything.
	 */
	public static boolean commitListenersDisabled() {
		boolean disablecommitlisteners = Utils
				.isTrue(YFSSystem.getProperty("yfs.sim.sync.item.disablecommitlisteners"));
		if (disablecommitlisteners)
			cat.debug("Item sync commit listeners disabled.");
		return disablecommitlisteners;
	}

	public static void processForSIM(YFSContext oEnv, YFCElement iElem, String operation) {
		processForSIM(oEnv, iElem, operation, null);
	}

	public static void processForSIM(YFSContext oEnv, YFCElement iElem, String operation, YFS_Item item) {

		try {
			cat.beginTimer("processForSIM:1");

			if (!YCPSIMApiManager.getInstance().isSIMEnabled() || commitListenersDisabled())
				return;

			// Reads the item from the database only when the caller did not supply it; if none is
			// found the event is logged and dropped.
			if (YFCCommon.isVoid(item))
				item = YCMItemManager.readItemFromDB(oEnv, iElem);
			if (!YFCCommon.isVoid(item))
				processForSIM(oEnv, iElem, operation, item, null);
			else
				cat.warn("Item not found with provided input. This is unlikely. Skipping SIM update. Input- " + iElem);

		} finally {
			cat.endTimer("processForSIM:1");
		}

	}

	public static void processForSIM(YFSContext oEnv, YFCElement iElem, String operation, YFS_Item item,
			Map<String, String> oldMap) {

		// && binds tighter than ||: the event goes ahead when the item now has status 3000, or
		// when it is AFTER_MODIFY_ITEM and the snapshot status was 3000. Node-definition events
		// for an item without status 3000 are therefore skipped.
		try {
			cat.beginTimer("processForSIM");

			if (!YCPSIMApiManager.getInstance().isSIMEnabled() || commitListenersDisabled())
				return;

			// process only if item is published or was previously published
			if ("3000".equals(item.getStatus())
					|| !YFCCommon.isVoid(oldMap) && "3000".equals(oldMap.get("Status"))
							&& "AFTER_MODIFY_ITEM".equals(operation)) {

				// fill in the item's identity when the input does not carry it (e.g. ItemKey only)
				if (YFCCommon.isVoid(iElem.getAttribute("ItemID")))
					iElem.setAttribute("ItemID", item.getItem_Id());
				if (YFCCommon.isVoid(iElem.getAttribute("UnitOfMeasure")))
					iElem.setAttribute("UnitOfMeasure", item.getUom());
				if (YFCCommon.isVoid(iElem.getAttribute("OrganizationCode")))
					iElem.setAttribute("OrganizationCode", item.getOrganization_Code());

				// fill in current velocity code and status when the input does not carry them
				if ("AFTER_MODIFY_ITEM".equals(operation)) {

					// true creates the child when missing, so updateSIMItemData always finds
					// ClassificationCodes on a modify; an attribute the input already carries,
					// even empty, is kept as given.
					YFCElement cc = iElem.getChildElement("ClassificationCodes", true);
					if (!cc.hasAttribute("VelocityCode")) {
						String vc = item.getVelocity_Code();
						if (!YFCCommon.isVoid(vc))
							cc.setAttribute("VelocityCode", vc);
					}

					YFCElement pi = iElem.getChildElement("PrimaryInformation", true);
					// Filled the same way, so a modify without Status still carries the current
					// status to compare with Status_OLD.
					if (!pi.hasAttribute("Status")) {
						String st = item.getStatus();
						if (!YFCCommon.isVoid(st))
							pi.setAttribute("Status", st);
					}

				} else if ("AFTER_MODIFY_ITEM_NODE_DEFN".equals(operation)) {

					// update velocity code attribute with new value for item node defn operations
					if (!iElem.hasAttribute("VelocityCode")) {
						// Takes the current code of the named node's definition when the input
						// lacks one.
						YFS_Item_Node_Defn defn = item.getItem_Node_Defn(iElem.getAttribute("Node"));
						if (!YFCCommon.isVoid(defn)) {
							String vc = defn.getVelocity_Code();
							if (!YFCCommon.isVoid(vc))
								iElem.setAttribute("VelocityCode", vc);
						}
					}

				}

				// invoke sync call in a commit listener
				YCMSIMSyncItemDataRestCommitListener oListener = null;
				// Removes sync listeners that report being processed, and reuses the last
				// remaining one, so every change in a transaction is queued on one listener;
				// iter.remove avoids a ConcurrentModificationException.
				Iterator<YFCPreCommitListener> iter = oEnv.getPreCommitListeners().iterator();
				while (iter.hasNext()) {
					YFCPreCommitListener listener = iter.next();

					if (listener instanceof YCMSIMSyncItemDataRestCommitListener) {
						YCMSIMSyncItemDataRestCommitListener syncListener = (YCMSIMSyncItemDataRestCommitListener) listener;
						if (syncListener.isProcesed()) {
							cat.debug("Processed Sync Item Data Listener found. Removing...");
							iter.remove();
							continue;
						}
						oListener = syncListener;
					}
				}

				// add old values appended with _OLD
				if (!YFCCommon.isVoid(oldMap))
					for (String key : oldMap.keySet()) {
						// Yields the attributes updateSIMItemData compares, e.g. {Status=3000}
						// gives Status_OLD="3000".
						iElem.setAttribute(key + "_OLD", oldMap.get(key));
						cat.debug("Old map - " + key + "_OLD" + " set to " + oldMap.get(key));
					}

				if (oListener == null) {
					oListener = new YCMSIMSyncItemDataRestCommitListener();
					oEnv.addPreCommitListener(oListener);
					cat.debug("Adding SIMSyncItemDataRestCommitListener.");
				}
				// SIMOperation is set last, just before the element is queued.
				iElem.setAttribute("SIMOperation", operation);
				oListener.addItemToList(iElem);
				cat.debug("Updating SIMSyncItemDataRestCommitListener with " + iElem.getAttribute("ItemID")
						+ "," + iElem.getAttribute("UnitOfMeasure") + ","
						+ iElem.getAttribute("OrganizationCode"));

			} else
				cat.debug(
						"Item found is not published and was also not published earlier. Skipping SIM update...");

		} finally {
			cat.endTimer("processForSIM");
		}

	}

	public static Map<String, String> checkForSIMBeforeModifyItem(YFSContext oEnv, YFS_Item oCurrentItem) {

		// Snapshots velocity code and status before a modify, for processForSIM as oldMap. It
		// returns null when SIM is off, listeners are disabled, or both values are void; with a
		// null snapshot no _OLD attributes are written and only status 3000 lets an event through.
		try {

			cat.beginTimer("checkForSIMBeforeModifyItem");

			if (!YCPSIMApiManager.getInstance().isSIMEnabled() || commitListenersDisabled())
				return null;

			Map<String, String> map = new HashMap<String, String>();

			String vc = oCurrentItem.getVelocity_Code();
			if (!YFCCommon.isVoid(vc))
				map.put("VelocityCode", vc);

			String status = oCurrentItem.getStatus();
			if (!YFCCommon.isVoid(status))
				map.put("Status", status);

			if (map.size() == 0)
				map = null;

			return map;

		} finally {
			cat.endTimer("checkForSIMBeforeModifyItem");
		}

	}

	public static void main(String args[]) throws Exception {

		// Runs a full sync for one catalog organization outside a server, rolls back on any
		// exception, and always closes and exits with status 0.
		YCPContext oEnv = null;
		try {
			oEnv = new YCPContext("admin", "admin");

			YFCDocument ac = YFCDocument.getDocumentFor("<Item CatalogOrganizationCode=\"Matrix\" />");
			Document oDoc = new YCMSIMItemSyncManager().syncItemDataForSIM(oEnv.getEnvironment(), ac.getDocument());

			System.out.println(YFCDocument.getDocumentFor(oDoc));

		} catch (Exception e) {
			if (oEnv != null)
				oEnv.rollback();
			e.printStackTrace();

		} finally {
			if (oEnv != null)
				oEnv.close();
			System.exit(0);
		}

	}

}
