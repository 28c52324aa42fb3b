package com.pelmevel.ycm.business.search;

import com.pelmevel.shared.dbclasses.YFS_Search_IndexDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * manageSearchIndexTrigger: creates, modifies or deletes a search index trigger
 * (YFS_SEARCH_INDEX_TRIGGER), the request to build the catalog index of an organization and the
 * owner of the index's facets. A delete also deletes the indexes built for the trigger.
 * <p>
 * Input: &lt;SearchIndexTrigger [SearchIndexTriggerKey] OrganizationCode|CallingOrganizationCode
 * [CategoryDomain] [Operation="Create|Modify|Delete"] …/&gt;. The organization is replaced by its
 * catalog organization, which must exist. A new trigger (no key, not a delete) needs the
 * organization; a modify or delete needs the key or the organization. Missing values raise
 * YCM0002. Output: the trigger as stored.
 */
public class YCMSearchIndexTriggerManager {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMSearchIndexTriggerManager.class);

	public static final String ENTITY_API = "manageSearchIndexTrigger";

	private YCMSearchIndexTriggerManager() {
	}

	public static YFCDocument manageSearchIndexTrigger(YFSContext ctx, YFCDocument inDoc) {
		cat.beginTimer("manageSearchIndexTrigger");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(ctx) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCElement eInput = inDoc == null ? null : inDoc.getDocumentElement();
			if (eInput == null) {
				throw new YFCException("YCM0002");
			}
			// Work on a copy named as the entity, so the caller's document is not changed.
			YFCDocument entityDoc = YFCDocument.createDocument("SearchIndexTrigger");
			YFCElement eTrigger = entityDoc.getDocumentElement();
			for (java.util.Map.Entry<String, String> a : eInput.getAttributes().entrySet()) {
				eTrigger.setAttribute(a.getKey(), a.getValue());
			}
			for (YFCElement eChild : eInput.getChildren()) {
				eTrigger.importNode(eChild);
			}

			String sKey = eTrigger.getAttribute("SearchIndexTriggerKey");
			String sOperation = eTrigger.getAttribute("Operation");
			String sOrgCode = eTrigger.getAttribute("OrganizationCode");
			if (YFCCommon.isVoid(sOrgCode)) {
				sOrgCode = eTrigger.getAttribute("CallingOrganizationCode");
			}
			eTrigger.removeAttribute("CallingOrganizationCode");

			boolean bNew = YFCCommon.isVoid(sKey) && !YFCCommon.equals(sOperation, "Delete")
					&& !YFCCommon.equals(sOperation, "Modify");
			if ((bNew && YFCCommon.isVoid(sOrgCode)) || (YFCCommon.isVoid(sKey) && YFCCommon.isVoid(sOrgCode))) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("SearchIndexTriggerKey", sKey);
				ex.setAttribute("OrganizationCode", sOrgCode);
				ex.setAttribute("Operation", sOperation);
				throw ex;
			}
			if (!YFCCommon.isVoid(sOrgCode)) {
				eTrigger.setAttribute("OrganizationCode", YCMUtils.getValidCatalogOrganizationCode(ctx, sOrgCode));
			}
			cat.debug("Search index trigger input: %s", eTrigger.getString());

			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "manageSearchIndexTrigger", entityDoc, ENTITY_API);
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, ENTITY_API, entityDoc, null);
			if (YFCCommon.equals(sOperation, "Delete")) {
				// The search index cache reads each index's trigger, so no index may outlive it
				PLTQueryBuilder query = new PLTQueryBuilder(YFS_Search_IndexDBHome.getInstance(), true);
				query.appendString("SEARCH_INDEX_TRIGGER_KEY", "=", sKey);
				YFS_Search_IndexDBHome.getInstance().deleteWithWhere(ctx, query);
			}
			return outDoc;
		} finally {
			cat.endTimer("manageSearchIndexTrigger");
		}
	}

}
