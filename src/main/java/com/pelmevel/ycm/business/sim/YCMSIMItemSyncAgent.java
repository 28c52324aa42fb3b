/*
 * Turns a catalog organization's item data into batched job documents and sends each batch to SIM.
 * getJobs checks that SIM is enabled and reads CatalogOrganizationCode and TriggerUser from the
 * criteria. It sets that user on the context, loads a map from "itemid::uom" keys to node/value
 * pairs, calls the stale-item cleanup, and packs the map into "Is" documents. executeJob rebuilds
 * the map from one such document, sets the user from its U attribute and adds or updates the
 * items. When getJobs receives the last message created it returns null, so the first call hands
 * out the whole batch.
 */
package com.pelmevel.ycm.business.sim;

import com.pelmevel.shared.ycp.sim.YCPSIMApiManager;
import com.pelmevel.ycp.agent.server.YCPAbstractAgent;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class YCMSIMItemSyncAgent extends YCPAbstractAgent {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMSIMItemSyncManager.class.getName());
	
	@SuppressWarnings("rawtypes")
	public List getJobs(YFSEnvironment oEnv, Document criteria, Document lastMessageCreated) throws Exception {
		try {
			cat.beginTimer("getJobs");
			if(!YCPSIMApiManager.getInstance().isSIMEnabled()) {
				YFCException ex = new YFCException("Not SIM Enabled");
				ex.setErrorDescription("This agent only works for SIM enabled environments.");
				throw ex;
			}
			// Any non-null last message means this run's jobs were already handed out, so it is
			// only logged and null is returned.
			if (lastMessageCreated != null) {
				YFCDocument lastMessageDoc = YFCDocument.getDocumentFor(lastMessageCreated);
				YFCElement lastMessageElem = lastMessageDoc.getDocumentElement();
				cat.debug("LASTMESSAGE doc: " + lastMessageElem);
				return null;
			}
			YFCDocument criteriaDoc = YFCDocument.getDocumentFor(criteria);
			YFCElement iElem = criteriaDoc.getDocumentElement();
			cat.debug("Getjobs criteria doc: " + iElem);
			
			String catOrgCode = iElem.getAttribute("CatalogOrganizationCode");
			String user = iElem.getAttribute("TriggerUser");
			
			// Both attributes are required, but the error carries only the catalog organization
			// code.
			if(YFCCommon.isVoid(catOrgCode) || YFCCommon.isVoid(user)) {
				YFCException ex = new YFCException("Missing CatalogOrganizationCode/TriggerUser in criteria.");
				ex.setErrorDescription("CatalogOrganizationCode (which stores all items) and TriggerUser (user that triggers the task) must be passed in Agent criteria.");
				ex.setAttribute("CatalogOrganizationCode", catOrgCode);
				throw ex;
			}
			cat.debug("CatalogOrganizationCode: "+catOrgCode +", TriggerUser: "+user);
			((YCPContext)oEnv).setUserID(user);

			Map<String, Map<String,String>> oMap = YCMSIMItemSyncManager.loadMap(oEnv, catOrgCode);
			
			// A failed stale-item cleanup is logged and ignored so the update jobs are still
			// built. A failure in loadMap is not caught here.
			try {
				YCMSIMItemSyncManager.fetchDeleteStaleItemsFromSIM(oEnv, oMap, null);
			}catch (Exception ex) {
				cat.warn("Cleaning stale items on SIM did not succeed. Proceeding with update items.");
			}
			
			
			return loadJobsFromMap(oMap, user);
		} finally {
			cat.endTimer("getJobs");
		}
		
	}
	private static List<Document> loadJobsFromMap(Map<String, Map<String,String>> oMap, String user) {
		try {
			cat.beginTimer("loadJobsFromMap");
			
			List<Document> list = new ArrayList<Document>();
			
			YFCElement oElem = null;
			int count = 0;
			for (String key : oMap.keySet()) {
				Map<String, String> map = oMap.get(key);
				if(oElem == null) {
					YFCDocument oDoc = YFCDocument.createDocument("Is");
					oElem = oDoc.getDocumentElement();
					oElem.setAttribute("U", user);
				}
				// The key is split at its first "::", so "A::B::EA" gives item "A" and unit
				// "B::EA". A key without "::" makes indexOf return -1 and substring throw.
				String itemid = key.substring(0, key.indexOf("::"));
				String uom = key.substring(key.indexOf("::")+2);
				YFCElement elem = oElem.createChild("I");
				elem.setAttribute("I", itemid);
				elem.setAttribute("U", uom);
				for (String node : map.keySet()) {
					YFCElement selem = elem.createChild("N");
					selem.setAttribute("N", node);
					selem.setAttribute("V", map.get(node));
					count++;
				}
				// Start a new job document once about 100 node entries are collected
				if(count>=100) {
					// The check runs only after a whole item is written, so an item never spans
					// two jobs. Items with 60 and 50 nodes give one job of 110 entries.
					list.add(oElem.getOwnerDocument().getDocument());
					oElem = null;
					count=0;
				}
			}
			// Flushes the last, partly filled document.
			if(oElem!=null) {
				list.add(oElem.getOwnerDocument().getDocument());
			}
			return list;
		}finally {
			cat.endTimer("loadJobsFromMap");
		}
	}

	private static Map<String, Map<String,String>> loadMapFromJob(YFCDocument doc) {
		try {
			cat.beginTimer("loadJobsFromMap");
			Map<String, Map<String,String>> oMap = new HashMap<String, Map<String,String>>();
			for(YFCElement elem : doc.getDocumentElement().getChildren("I")) {
				String key = elem.getAttribute("I") + "::" + elem.getAttribute("U");
				Map<String, String> map = oMap.get(key);
				if(map == null) {
					map = new HashMap<String, String>();
					oMap.put(key, map);
				}
				for(YFCElement selem : elem.getChildren("N")) {
					map.put(selem.getAttribute("N"), selem.getAttribute("V"));
				}
			}
			return oMap;
		}finally {
			cat.endTimer("loadJobsFromMap");
		}
	}

	public void executeJob(YFSEnvironment oEnv, Document executionMessage) throws Exception {
		try {
			cat.beginTimer("executeJob");			
			YFCDocument jobDoc = YFCDocument.getDocumentFor(executionMessage);
			
			((YCPContext)oEnv).setUserID(jobDoc.getDocumentElement().getAttribute("U"));
			
			Map<String, Map<String,String>> oMap = loadMapFromJob(jobDoc);
			YCMSIMItemSyncManager.addAndUpdateItemsToSIM((YCPContext) oEnv, oMap, null);
			cat.debug("Items were added/updated succesfully to SIM");
		}finally {
			cat.endTimer("executeJob");
		}
	}

	/**
	 * Runs one full cycle locally as admin: builds the jobs, executes each in turn, then calls
	 * getJobs with the last job to end the run. On error the context is rolled back, and the JVM
	 * always exits at the end.
	 */
	public static void main(String[] args) throws Exception{
		YCPContext oEnv = null;
		try {
			oEnv = new YCPContext("admin", "admin");
			YCMSIMItemSyncAgent sisAgent = new YCMSIMItemSyncAgent();
			
			YFCDocument ac = YFCDocument.getDocumentFor("<Attribute FlowName=\"SIM_ITEM_SYNC\" DataType=\"Text-20\" Name=\"Action\" Value=\"Get\" CatalogOrganizationCode=\"Matrix\" TriggerUser=\"admin\"/>");
			List<Document> list = sisAgent.getJobs(oEnv, ac.getDocument(), null);

			Document lastDoc = null;
			for (Document doc : list) {
				sisAgent.executeJob(oEnv, doc);
				lastDoc = doc;
			}

			sisAgent.getJobs(oEnv, ac.getDocument(), lastDoc);
		}catch (Exception e) {
			if(oEnv != null)
				oEnv.rollback();
			e.printStackTrace();
		} finally {
			if(oEnv != null)
				oEnv.close();
			System.exit(0);
		}
	}
}
