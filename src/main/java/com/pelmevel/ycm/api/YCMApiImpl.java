/*
 * Exposes the catalog API as XML-document calls. Each public method wraps the incoming DOM
 * Document in a YFCDocument and casts the environment to YFSContext through getContext. It then
 * hands both either to a business manager or factory, or to YCPEntityApi.invoke under an entity
 * API name, and unwraps the resulting YFCDocument back to DOM. Entity calls are preceded by
 * template setup, either setEntityTemplate pairing the public API name with the entity name, or
 * getAPITemplate whose root element is passed to invoke. The item node definition writes add
 * validation, safety-factor stripping, identity filling, event raising and SIM sync, in that
 * order. The only state shared between calls is the static logger category and its timers.
 */
package com.pelmevel.ycm.api;

import com.pelmevel.api.YCMApi;
import com.pelmevel.shared.dbclasses.YFS_Hazmat_ComplianceDBHome;
import com.pelmevel.shared.dbi.YFS_Hazmat_Compliance;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycm.YCMItemFactory;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.business.YCMAssociationManager;
import com.pelmevel.ycm.business.YCMCategoryManager;
import com.pelmevel.ycm.business.YCMItemAttrGroupManager;
import com.pelmevel.ycm.business.YCMItemManager;
import com.pelmevel.ycm.business.YCMItemSyncManager;
import com.pelmevel.ycm.business.YCMMasterCatalogManager;
import com.pelmevel.ycm.business.YCMXrefManager;
import com.pelmevel.ycm.business.entitlement.YFSEntitlementManager;
import com.pelmevel.ycm.business.search.YCMSearchCatalogIndexManager;
import com.pelmevel.ycm.business.search.YCMSearchIndexConfigManager;
import com.pelmevel.ycm.business.search.YCMSearchIndexTriggerManager;
import com.pelmevel.ycm.business.sim.YCMSIMItemSyncManager;
import com.pelmevel.ycm.business.skill.YCMGetServiceSkillDetails;
import com.pelmevel.ycm.business.skill.YCMGetServiceSkillList;
import com.pelmevel.ycm.business.skill.YCMManageServiceSkill;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSEventManager;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Hashtable;

import org.w3c.dom.Document;

/**
 * Holds no instance fields; every call builds its own manager objects or uses singletons, so
 * nothing carries over from one request to the next except the static logger.
 */
public class YCMApiImpl implements YCMApi {

	/**
	 * Together with PARAMETERS this builds the verbose log prefix, giving lines shaped like
	 * "Parameters:<env>:<input xml>".
	 */
	private static final String COLON = ":";
	private static final String PARAMETERS = "Parameters";

	/**
	 * Used for verbose parameter logging and for the beginTimer/endTimer pairs that each public
	 * method keys by its own name.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMApiImpl.class);

	/**
	 * Returns the environment as a YFSContext, or null when it is another implementation; no
	 * caller checks the result, so a null context is passed straight on to the managers and entity
	 * APIs.
	 */
	private YFSContext getContext(YFSEnvironment env) {
		cat.beginTimer("getContext");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env));

			// instanceof is also false for a null env, so a null environment takes this branch and
			// yields null.
			if (!(env instanceof YFSContext)) { // env is not a YFSContext. bail out
				return null;
			}

			return (YFSContext) env;
		} finally {
			// Sits in finally so the timer is closed on the early null return as well as on the
			// cast.
			cat.endTimer("getContext");
		}
	}

	/**
	 * Reads one item through YCMItemManager rather than the entity layer, and turns an empty
	 * answer into an error instead of returning an empty document.
	 */
	public Document getItemDetails(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getItemDetails");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		// Bypass the EntityApi and call the manager directly.
		try {
			// Wraps the caller's DOM so the manager and the exception code below can read
			// attributes through the YFC element API.
			YFCDocument oDoc = YFCDocument.getDocumentFor(inDoc);

			YCMItemManager oItemMgr = new YCMItemManager();
			// The third argument is passed as null; the context may itself be null if env is not a
			// YFSContext.
			YFCDocument outDoc = oItemMgr.getItemDetails(getContext(env), oDoc, null);
			YFCElement root = outDoc.getDocumentElement();
			// A result document with no root element means the manager found no item, and YCM0033
			// is raised instead of returning it.
			if (root == null) {

				YFCException ex = new YFCException("YCM0033");
				// Copy off the inputs
				YFCElement inElem = oDoc.getDocumentElement();
				// An input with no root still gets the exception, just without the identifying
				// attributes, so the caller always sees YCM0033 on an empty result.
				if (inElem != null) {
					// These seven input attributes are copied onto the exception so the error
					// reports which key, organization, ID, class, unit and alternate unit were
					// asked for.
					ex.setAttribute("ItemKey", inElem.getAttribute("ItemKey"));
					ex.setAttribute("OrganizationCode", inElem.getAttribute("OrganizationCode"));
					ex.setAttribute("ItemID", inElem.getAttribute("ItemID"));
					ex.setAttribute("ProductClass", inElem.getAttribute("ProductClass"));
					ex.setAttribute("UnitOfMeasure", inElem.getAttribute("UnitOfMeasure"));
					ex.setAttribute("GlobalItemID", inElem.getAttribute("GlobalItemID"));
					ex.setAttribute("AlternateUOM", inElem.getAttribute("AlternateUOM"));
				}
				throw ex;
			}
			// Only reached with a non-empty result document.
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getItemDetails");
		}

	}

	/**
	 * Validates the input's root tag and, for a Delete, the existence of the target row, then runs
	 * the manageHazmatCompliance entity API.
	 */
	public Document manageHazmatCompliance(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageHazmatCompliance");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement inpDocElem = inpDoc.getDocumentElement();
			// Rejects both a missing root and any root other than HazmatCompliance with YCP0073
			// before any database work.
			if ((inpDocElem == null) || (!inpDocElem.getTagName().equals("HazmatCompliance"))) {
				throw new YFCException("YCP0073");
			}

			// For a Delete, the record to delete must exist
			String sOperation = inpDocElem.getAttribute("Operation");
			// Read for every operation, but only consulted by the Delete branch.
			String sHazmatComplianceKey = inpDocElem.getAttribute("HazmatComplianceKey");
			// Only the operation value "Delete" triggers the primary-key lookup; creates and
			// modifies go straight to the entity API.
			if (YFCObject.equals(sOperation, "Delete")) {
				YFS_Hazmat_Compliance oHazmatCompliance = YFS_Hazmat_ComplianceDBHome.getInstance()
						.selectWithPK(ctx, sHazmatComplianceKey);
				// For example Operation="Delete" with HazmatComplianceKey="K1" and no stored row
				// gives YCP0045 carrying HazmatComplianceKey="K1".
				if (oHazmatCompliance == null) {
					YFCException ex = new YFCException("YCP0045");
					ex.setAttribute("HazmatComplianceKey", sHazmatComplianceKey);
					throw ex;
				}
			}

			// The hazmat compliance api
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "manageHazmatCompliance", inpDoc,
					"manageHazmatCompliance");
			// setEntityTemplate just above registers the template under the public name and the
			// entity name before the entity API of that same name is invoked; the fourth argument
			// is null.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "manageHazmatCompliance", inpDoc,
					null);
			// A null entity result is handed back as a null Document rather than raised as an
			// error.
			if (outDoc == null) {
				return null;
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("manageHazmatCompliance");
		}
	}

	/**
	 * Lists hazmat compliance rows with no input validation; the public name
	 * getHazmatComplianceList is paired with the entity API listHazmatCompliance.
	 */
	public Document getHazmatComplianceList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getHazmatComplianceList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getHazmatComplianceList", inpDoc,
					"listHazmatCompliance");
			// Invokes the same entity name that setEntityTemplate was given as its last argument.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listHazmatCompliance", inpDoc,
					null);
			if (outDoc == null) {
				return null;
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getHazmatComplianceList");
		}
	}

	/**
	 * Lists items through YCMItemManager.getItemList and returns its document as DOM.
	 */
	public Document getItemList(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getItemList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMItemManager oItemMgr = new YCMItemManager();
			YFCDocument outDoc = oItemMgr.getItemList(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getItemList");
		}

	}

	/**
	 * Creates an item through YCMItemManager; the manager's result is not used and the method only
	 * ever returns null.
	 */
	public Document createItem(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("createItem");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMItemManager oItemMgr = new YCMItemManager();
			oItemMgr.createItem(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return null;
		} finally {
			cat.endTimer("createItem");
		}

	}

	/**
	 * Modifies an item through YCMItemManager; like createItem it returns null after the manager
	 * call completes.
	 */
	public Document modifyItem(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("modifyItem");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMItemManager oItemMgr = new YCMItemManager();
			oItemMgr.modifyItem(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return null;
		} finally {
			cat.endTimer("modifyItem");
		}

	}

	/**
	 * Passes the literal mode "Manage" as the third argument, so the manager receives the mode
	 * from here rather than from the input document.
	 */
	public Document manageItem(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("manageItem");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMItemManager oItemMgr = new YCMItemManager();
			oItemMgr.manageItem(getContext(env), YFCDocument.getDocumentFor(inDoc), "Manage");
			return null;
		} finally {
			cat.endTimer("manageItem");
		}

	}

	/**
	 * Reads an item's associations through YCMAssociationManager.
	 */
	public Document getItemAssociations(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getItemAssociations");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMAssociationManager oAssocnMgr = new YCMAssociationManager();
			YFCDocument outDoc = oAssocnMgr.getItemAssociations(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getItemAssociations");
		}

	}

	/**
	 * Updates item associations; the return value is always null and failures surface only as
	 * exceptions from the manager.
	 */
	public Document modifyItemAssociations(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("modifyItemAssociations");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMAssociationManager oAssocnMgr = new YCMAssociationManager();
			oAssocnMgr.modifyItemAssociations(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return null;
		} finally {
			cat.endTimer("modifyItemAssociations");
		}

	}

	/**
	 * Category-domain writes follow the same pattern as the item writes: delegate to
	 * YCMCategoryManager and return null.
	 */
	public Document createCategoryDomain(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("createCategoryDomain");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMCategoryManager oCategoryMgr = new YCMCategoryManager();
			oCategoryMgr.createCategoryDomain(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return null;
		} finally {
			cat.endTimer("createCategoryDomain");
		}
	}

	/**
	 * Modifies a category domain through the category manager and returns null.
	 */
	public Document modifyCategoryDomain(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("modifyCategoryDomain");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMCategoryManager oCategoryMgr = new YCMCategoryManager();
			oCategoryMgr.modifyCategoryDomain(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return null;
		} finally {
			cat.endTimer("modifyCategoryDomain");
		}

	}

	/**
	 * Reads one category domain; unlike getItemDetails no empty-result check is made here.
	 */
	public Document getCategoryDomainDetail(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getCategoryDomainDetail");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMCategoryManager oCategoryMgr = new YCMCategoryManager();
			YFCDocument outDoc = oCategoryMgr.getCategoryDomainDetail(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getCategoryDomainDetail");
		}

	}

	/**
	 * Lists category domains through the category manager.
	 */
	public Document getCategoryDomainList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getCategoryDomainList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMCategoryManager oCategoryMgr = new YCMCategoryManager();
			YFCDocument outDoc = oCategoryMgr.getCategoryDomainList(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getCategoryDomainList");
		}

	}

	/**
	 * Creates a category through YCMCategoryManager; returns null.
	 */
	public Document createCategory(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("createCategory");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMCategoryManager oCategoryMgr = new YCMCategoryManager();
			oCategoryMgr.createCategory(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return null;
		} finally {
			cat.endTimer("createCategory");
		}

	}

	/**
	 * Modifies a category through YCMCategoryManager; returns null.
	 */
	public Document modifyCategory(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("modifyCategory");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMCategoryManager oCategoryMgr = new YCMCategoryManager();
			oCategoryMgr.modifyCategory(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return null;
		} finally {
			cat.endTimer("modifyCategory");
		}

	}

	/**
	 * Manages a category through YCMCategoryManager; no mode string is passed, unlike manageItem.
	 */
	public Document manageCategory(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("manageCategory");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMCategoryManager oCategoryMgr = new YCMCategoryManager();
			oCategoryMgr.manageCategory(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return null;
		} finally {
			cat.endTimer("manageCategory");
		}

	}

	/**
	 * Returns the category manager's detail document as DOM.
	 */
	public Document getCategoryDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getCategoryDetails");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMCategoryManager oCategoryMgr = new YCMCategoryManager();
			YFCDocument outDoc = oCategoryMgr.getCategoryDetails(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getCategoryDetails");
		}

	}

	/**
	 * Returns the category manager's list document as DOM.
	 */
	public Document getCategoryList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getCategoryList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMCategoryManager oCategoryMgr = new YCMCategoryManager();
			YFCDocument outDoc = oCategoryMgr.getCategoryList(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getCategoryList");
		}

	}

	/**
	 * Changes the item membership of a category through the category manager; returns null.
	 */
	public Document modifyCategoryItem(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("modifyCategoryItem");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMCategoryManager oCategoryMgr = new YCMCategoryManager();
			oCategoryMgr.modifyCategoryItem(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return null;
		} finally {
			cat.endTimer("modifyCategoryItem");
		}

	}

	/**
	 * Master catalog reads and writes go through YCMMasterCatalogManager, built fresh for each
	 * call.
	 */
	public Document getMasterCatalogDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getMasterCatalogDetails");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMMasterCatalogManager oMasterCatalogMgr = new YCMMasterCatalogManager();

			YFCDocument outDoc = oMasterCatalogMgr.getMasterCatalogDetails(getContext(env),
					YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getMasterCatalogDetails");
		}

	}

	/**
	 * Lists master catalogs; the manager's document is returned unchanged.
	 */
	public Document getMasterCatalogList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getMasterCatalogList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMMasterCatalogManager oMasterCatalogMgr = new YCMMasterCatalogManager();

			YFCDocument outDoc = oMasterCatalogMgr.getMasterCatalogList(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getMasterCatalogList");
		}

	}

	/**
	 * Creates a master catalog; returns null.
	 */
	public Document createMasterCatalog(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("createMasterCatalog");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMMasterCatalogManager oMasterCatalogMgr = new YCMMasterCatalogManager();
			oMasterCatalogMgr.createMasterCatalog(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return null;
		} finally {
			cat.endTimer("createMasterCatalog");
		}

	}

	/**
	 * Modifies a master catalog; returns null.
	 */
	public Document modifyMasterCatalog(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("modifyMasterCatalog");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMMasterCatalogManager oMasterCatalogMgr = new YCMMasterCatalogManager();
			oMasterCatalogMgr.modifyMasterCatalog(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return null;
		} finally {
			cat.endTimer("modifyMasterCatalog");
		}

	}

	/**
	 * Lists unit-of-measure master rows through the entity layer, pairing getItemUOMMasterList
	 * with listItemUOMMaster.
	 */
	public Document getItemUOMMasterList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getItemUOMMasterList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getItemUOMMasterList", inpDoc,
					"listItemUOMMaster");
			// This invoke overload takes no template argument, unlike the four-argument calls that
			// pass null.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listItemUOMMaster", inpDoc);

			return outDoc.getDocument();
		} finally {
			cat.endTimer("getItemUOMMasterList");

		}

	}

	/**
	 * Cross-reference item lookup through YCMXrefManager.
	 */
	public Document getXrefItemDetails(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getXrefItemDetails");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMXrefManager xrefMgr = new YCMXrefManager();
			YFCDocument outDoc = xrefMgr.getXrefItemDetails(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getXrefItemDetails");
		}

	}

	/**
	 * Lists item node definitions after checking only the root tag; the key and organization rules
	 * applied by the other item node definition methods are not applied here.
	 */
	public Document getItemNodeDefnList(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getItemNodeDefnList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement root = inpDoc.getDocumentElement();

			// For example a root of <Item> raises YCP0073 with Element="Item"; a missing root
			// raises it with Element set to null.
			if ((root == null) || (!YFCCommon.equals(root.getTagName(), "ItemNodeDefn"))) {
				YFCException ex = new YFCException("YCP0073");
				ex.setAttribute("Element", root == null ? null : root.getTagName());
				throw ex;
			}

			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getItemNodeDefnList", inpDoc, "listItemNodeDefn");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listItemNodeDefn", inpDoc);

			return outDoc.getDocument();
		} finally {
			cat.endTimer("getItemNodeDefnList");
		}

	}

	/**
	 * Creates an item node definition, then strips safety-factor attributes from the input, raises
	 * an event and syncs to SIM. Event and sync both use the input document, not the entity
	 * result.
	 */
	public Document createItemNodeDefn(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("createItemNodeDefn");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			// Runs before any template or entity work, so bad input never reaches the entity API.
			validateCreateAndModifyItemNodeDefnInput(inpDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "createItemNodeDefn", inpDoc, "createItemNodeDefn");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "createItemNodeDefn", inpDoc);
			// Stripping happens after invoke, so the entity API still received the attributes;
			// only the event payload and SIM sync see the trimmed input.
			massageSafetyFactorXML(inpDoc.getDocumentElement());
			// Raised before the null check on outDoc, so the event and sync run whether or not the
			// entity API returned a document.
			raiseEvent(ctx, inpDoc, "AFTER_CREATE_ITEM_NODE_DEFN");
			YCMSIMItemSyncManager.processForSIM(ctx, inpDoc.getDocumentElement(), "AFTER_CREATE_ITEM_NODE_DEFN");

			if (outDoc == null)
				return null;
			else
				return outDoc.getDocument();
		} finally {
			cat.endTimer("createItemNodeDefn");
		}

	}

	/**
	 * Modifies an item node definition; unlike create it also copies the stored identity into the
	 * input before the event and SIM sync.
	 */
	public Document modifyItemNodeDefn(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("modifyItemNodeDefn");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			// Shares the create validator: root must be ItemNodeDefn and either a key or the
			// organization, node and item trio must be present.
			validateCreateAndModifyItemNodeDefnInput(inpDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "modifyItemNodeDefn", inpDoc, "modifyItemNodeDefn");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "modifyItemNodeDefn", inpDoc);
			massageSafetyFactorXML(inpDoc.getDocumentElement());
			// Must follow invoke, because it reads the stored values from outDoc, and precede
			// raiseEvent so a key-only input reaches the event with its item, unit, organization
			// and node filled.
			addItemNodeDefnIdentity(inpDoc.getDocumentElement(), outDoc);
			raiseEvent(ctx, inpDoc, "AFTER_MODIFY_ITEM_NODE_DEFN");
			YCMSIMItemSyncManager.processForSIM(ctx, inpDoc.getDocumentElement(), "AFTER_MODIFY_ITEM_NODE_DEFN");

			if (outDoc == null)
				return null;
			else
				return outDoc.getDocument();

		} finally {
			cat.endTimer("modifyItemNodeDefn");
		}
	}

	/**
	 * Shared by create and modify; it throws on bad input and returns nothing otherwise.
	 */
	private void validateCreateAndModifyItemNodeDefnInput(YFCDocument inpDoc) {

		YFCElement root = inpDoc.getDocumentElement();
		if ((root == null) || (!YFCCommon.equals(root.getTagName(), "ItemNodeDefn"))) {
			YFCException ex = new YFCException("YCP0073");
			ex.setAttribute("Element", root == null ? null : root.getTagName());
			throw ex;
		}
		/*
		 * Either an ItemNodeDefnKey or an OrganizationCode, Node, ItemID combination
		 * needs to be passed in
		 */
		if (((YFCCommon.isVoid(root.getAttribute("OrganizationCode"))) || (YFCCommon.isVoid(root.getAttribute("Node")))
				|| (YFCCommon.isVoid(root.getAttribute("ItemID"))))
				&& (YFCCommon.isVoid(root.getAttribute("ItemNodeDefnKey")))) {
			// For example ItemNodeDefnKey empty with OrganizationCode="O1", Node="N1" and ItemID
			// empty fails, while ItemNodeDefnKey="K1" alone passes whatever else is empty.
			YFCException ex = new YFCException("YFS10364");
			ex.setAttribute("ItemNodeDefnKey", root.getAttribute("ItemNodeDefnKey"));
			ex.setAttribute("OrganizationCode", root.getAttribute("OrganizationCode"));
			ex.setAttribute("Node", root.getAttribute("Node"));
			ex.setAttribute("ItemID", root.getAttribute("ItemID"));
			ex.setAttribute("UnitOfMeasure", root.getAttribute("UnitOfMeasure"));
			throw ex;
		}
	}

	/**
	 * Fills the ItemID, UnitOfMeasure, OrganizationCode and Node that the input lacks (e.g. an
	 * ItemNodeDefnKey-only input) from the stored definition, so the event and the SIM sync carry
	 * them.
	 */
	private static void addItemNodeDefnIdentity(YFCElement root, YFCDocument storedDoc) {
		// Input values already present win; with input ItemID="I1" and a stored ItemID="I2", the
		// input keeps "I1" and only the missing attributes are copied from the stored root.
		for (String sName : new String[] { "ItemID", "UnitOfMeasure", "OrganizationCode", "Node" }) {
			if (YFCCommon.isVoid(root.getAttribute(sName)))
				root.setAttribute(sName, storedDoc.getDocumentElement().getAttribute(sName));
		}
	}

	/**
	 * Reads one item node definition and turns a null entity result into YFS10001 carrying the
	 * full input XML.
	 */
	public Document getItemNodeDefnDetails(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getItemNodeDefnDetails");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			// Uses the same key-or-trio rule as create and modify, via its own copy of the checks.
			validateGetItemNodeDefnInput(inpDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getItemNodeDefnDetails", inpDoc, "getItemNodeDefn");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getItemNodeDefn", inpDoc);
			if (outDoc == null) {
				// The whole input is serialized under "Input XML" so the error shows exactly what
				// was looked up.
				YFCException ex = new YFCException("YFS10001");
				ex.setAttribute("Input XML", inpDoc.getString());
				throw ex;
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getItemNodeDefnDetails");
		}
	}

	/**
	 * Holds the same tag and key-or-trio checks as validateCreateAndModifyItemNodeDefnInput; it
	 * serves the details and delete paths.
	 */
	private void validateGetItemNodeDefnInput(YFCDocument inpDoc) {

		YFCElement root = inpDoc.getDocumentElement();
		if ((root == null) || (!YFCCommon.equals(root.getTagName(), "ItemNodeDefn"))) {
			YFCException ex = new YFCException("YCP0073");
			ex.setAttribute("Element", root == null ? null : root.getTagName());
			throw ex;
		}
		/*
		 * Either an ItemNodeDefnKey or an OrganizationCode, Node, ItemID combination
		 * needs to be passed in
		 */
		if (((YFCCommon.isVoid(root.getAttribute("OrganizationCode"))) || (YFCCommon.isVoid(root.getAttribute("Node")))
				|| (YFCCommon.isVoid(root.getAttribute("ItemID"))))
				&& (YFCCommon.isVoid(root.getAttribute("ItemNodeDefnKey")))) {
			YFCException ex = new YFCException("YFS10364");
			ex.setAttribute("ItemNodeDefnKey", root.getAttribute("ItemNodeDefnKey"));
			ex.setAttribute("OrganizationCode", root.getAttribute("OrganizationCode"));
			ex.setAttribute("Node", root.getAttribute("Node"));
			ex.setAttribute("ItemID", root.getAttribute("ItemID"));
			ex.setAttribute("UnitOfMeasure", root.getAttribute("UnitOfMeasure"));
			throw ex;
		}
	}

	/**
	 * Deletes an item node definition by entity API, then raises the delete event and SIM sync
	 * with the input filled from the deleted record.
	 */
	public Document deleteItemNodeDefn(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("deleteItemNodeDefn");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			// Delete uses the get validator, so the same key-or-trio rule applies before anything
			// is removed.
			validateGetItemNodeDefnInput(inpDoc);
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "deleteItemNodeDefn", inpDoc);
			// The delete uses the validated input, with the deleted definition's identity, for the
			// event and sync. No safety factor stripping or template registration is done here.
			addItemNodeDefnIdentity(inpDoc.getDocumentElement(), outDoc);
			// Event and sync run after the delete succeeds; an exception from the entity API stops
			// them.
			raiseEvent(ctx, inpDoc, "AFTER_DELETE_ITEM_NODE_DEFN");
			YCMSIMItemSyncManager.processForSIM(ctx, inpDoc.getDocumentElement(), "AFTER_DELETE_ITEM_NODE_DEFN");
			return outDoc.getDocument();
		} finally {
			cat.endTimer("deleteItemNodeDefn");
		}

	}

	/**
	 * Reads a node-level item through the item factory from YCMFactory instead of the item
	 * manager.
	 */
	public Document getNodeItemDetails(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getNodeItemDetails");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMItemFactory oItemFactory = YCMFactory.getInstance().getItemFactory();
			YFCDocument outDoc = oItemFactory.getNodeItemDetails(getContext(env), YFCDocument.getDocumentFor(inDoc));
			YFCElement root = outDoc.getDocumentElement();
			if (root == null) {

				// Unlike getItemDetails, the exception carries no input attributes.
				throw new YFCException("YCM0033");
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getNodeItemDetails");
		}

	}

	/**
	 * Has no verbose parameter logging, unlike the other public methods; it only times the UOM
	 * factory call.
	 */
	public Document getItemUOMList(YFSEnvironment env, Document inDoc) {
		// Bypass the EntityApi and call the factory directly.
		cat.beginTimer("getItemUOMList");
		try {
			YFCDocument outDoc = YCMFactory.getInstance().getUomFactory()
					.getItemUOMList(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getItemUOMList");
		}
	}

	/**
	 * Lists service activities through the entity layer, returning null when the entity API does.
	 */
	public Document getServiceActivityList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getServiceActivityList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getServiceActivityList", inpDoc,
					"listServiceActivity");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listServiceActivity", inpDoc);
			if (outDoc == null) {
				return null;
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getServiceActivityList");
		}
	}

	/**
	 * Service skill writes go through a fresh YCMManageServiceSkill, whose result document is
	 * returned.
	 */
	public Document manageServiceSkill(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageServiceSkill");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMManageServiceSkill oManageSkill = new YCMManageServiceSkill();
			YFCDocument outDoc = oManageSkill.manageServiceSkill(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("manageServiceSkill");
		}

	}

	/**
	 * Lists service skills through YCMGetServiceSkillList.
	 */
	public Document getServiceSkillList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getServiceSkillList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMGetServiceSkillList oGetSkillList = new YCMGetServiceSkillList();
			YFCDocument outDoc = oGetSkillList.getServiceSkillList(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getServiceSkillList");
		}
	}

	/**
	 * Reads one service skill through YCMGetServiceSkillDetails.
	 */
	public Document getServiceSkillDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getServiceSkillDetails");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMGetServiceSkillDetails oGetSkillDetails = new YCMGetServiceSkillDetails();
			YFCDocument outDoc = oGetSkillDetails.getServiceSkillDetails(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getServiceSkillDetails");
		}

	}

	/**
	 * Lists service types, pairing getServiceTypeList with the entity API listServiceType.
	 */
	public Document getServiceTypeList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getServiceTypeList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getServiceTypeList", inpDoc, "listServiceType");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listServiceType", inpDoc);
			if (outDoc == null) {
				return null;
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getServiceTypeList");
		}
	}

	/**
	 * Lists classification purposes after pointing any CategoryDomain filter at the caller's
	 * catalog organization.
	 */
	public Document getClassificationPurposeList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getClassificationPurposeList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement root = inpDoc.getDocumentElement();
			// The CategoryDomain child is optional; without it the input goes to the entity API
			// unchanged.
			YFCElement categoryDomainElement = root.getChildElement("CategoryDomain");

			// Category domains are owned by the catalog organization of the caller
			if (!YFCObject.isNull(categoryDomainElement)) {
				String sCallingOrgCode = categoryDomainElement.getAttribute("OrganizationCode");
				// For example OrganizationCode="SELLER1" whose organization record names catalog
				// organization "CAT1" makes the query filter on "CAT1"; an empty code is replaced
				// with "".
				String sCatalogOrgCode = getCatalogOrg(ctx, sCallingOrgCode);
				categoryDomainElement.setAttribute("OrganizationCode", sCatalogOrgCode);
			}

			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getClassificationPurposeList", inpDoc,
					"listClassificationPurpose");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listClassificationPurpose", inpDoc);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getClassificationPurposeList");
		}

	}

	/**
	 * Delegates to a static method of YCMItemAttrGroupManager; no template is set at this layer.
	 */
	public Document getItemAttributeGroupsForCategory(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getItemAttributeGroupsForCategory");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCDocument outDoc = YCMItemAttrGroupManager.getItemAttributeGroupsForCategory(ctx, inpDoc);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getItemAttributeGroupsForCategory");
		}
	}

	/**
	 * Updates the attribute groups tied to a category through the same static manager.
	 */
	public Document manageItemAttributeGroupsForCategory(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageItemAttributeGroupsForCategory");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCDocument outDoc = YCMItemAttrGroupManager.manageItemAttributeGroupsForCategory(ctx, inpDoc);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("manageItemAttributeGroupsForCategory");
		}
	}

	/**
	 * Maps an organization code to its catalog organization using the organization cache for the
	 * context.
	 */
	private String getCatalogOrg(YFSContext ctx, String sCallingOrgCode) {
		if (YFCObject.isVoid(sCallingOrgCode)) {
			// An empty calling code skips the cache lookup and yields "", so the filter is cleared
			// rather than filled.
			return "";
		}

		YFS_Organization oOrg = YCPFactory.getCache(ctx).getOrganization(ctx, sCallingOrgCode);
		return oOrg.getCatalog_Organization_Code();
	}

	/**
	 * Strips AttributeName, AttributeValue, ParentKey and ParentTable from every
	 * SafetyFactorDefinition under SafetyFactorDefinitions, tolerating a missing root, container
	 * or list at each level.
	 */
	private void massageSafetyFactorXML(YFCElement root) {
		// Strip the attribute related fields from every SafetyFactorDefinition
		if (null != root) {
			YFCElement eSafetyFactorDefinitions = root.getChildElement("SafetyFactorDefinitions");
			if (eSafetyFactorDefinitions != null) {
				YFCNodeList sfList = eSafetyFactorDefinitions.getElementsByTagName("SafetyFactorDefinition");
				if (sfList != null) {
					// Removing attributes does not change the element list, so a plain index loop
					// visits each definition once.
					for (int i = 0; i < sfList.getLength(); i++) {
						YFCElement sfNode = sfList.item(i);
						sfNode.removeAttribute("AttributeName");
						sfNode.removeAttribute("AttributeValue");
						sfNode.removeAttribute("ParentKey");
						sfNode.removeAttribute("ParentTable");
					}
				}
			}
		}
	}

	/**
	 * Raises an ITEM_DEFINITION event only when the event manager says one is required; the return
	 * value is always 0.
	 */
	public int raiseEvent(YFSContext oEnv, YFCDocument inDoc, String eventName) {

		if (cat.isVerboseEnabled()) {
			// Serializes the whole input only when verbose logging is on, since getString builds
			// the full XML text.
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + inDoc.getString() + "Event Name:" + eventName);
		}
		int rc = 0;
		YFSEventManager oEventManager = new YFSEventManager();

		Hashtable hTable = new Hashtable();

		// When no listener needs the event, nothing is raised and the call is a no-op apart from
		// logging.
		if (oEventManager.isRaiseEventReqd(oEnv, "ITEM_DEFINITION", eventName)) {

			try {
				// The event name is also placed under EventId in the table passed to the event
				// manager.
				hTable.put("EventId", eventName);
				oEventManager.raiseEvent(oEnv, hTable, inDoc, "ITEM_DEFINITION", eventName, "");
			} catch (Exception e) {
				// Any failure from the event manager is wrapped as YCM0023, with the serialized
				// input as ErrorInfo, so the calling write fails with it.
				YFCException ex = new YFCException(e, "YCM0023");
				// Copy off the inputs
				ex.setAttribute("ErrorInfo", inDoc.getString());
				throw ex;
			}

		}

		return rc;
	}

	/**
	 * Applies incoming item changes through YCMItemSyncManager and passes a null result through as
	 * null.
	 */
	public Document receiveItemChanges(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("receiveItemChanges");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YCMItemSyncManager oItemMgr = new YCMItemSyncManager();
			YFCDocument outDoc = oItemMgr.receiveItemChanges(getContext(env), YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			else
				return outDoc.getDocument();

		} finally {
			cat.endTimer("receiveItemChanges");
		}

	}

	/**
	 * Builds the template with getAPITemplate and a fresh YFCDataBuf, then hands that template's
	 * root element straight to invoke instead of registering it with setEntityTemplate.
	 */
	public Document manageItemAttributeGroupType(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("manageItemAttributeGroupType");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {

			YFSContext ctx = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			YFCDataBuf dataBuf = new YFCDataBuf();
			YFCDocument docTemplate = YCPTemplateManager.getInstance().getAPITemplate(ctx, "manageItemAttributeGroupType",
					docInput, dataBuf);

			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "manageItemAttributeGroupType", docInput,
					docTemplate.getDocumentElement());
			if (outDoc == null)
				return null;
			else
				return outDoc.getDocument();

		} finally {
			cat.endTimer("manageItemAttributeGroupType");
		}

	}

	/**
	 * Fetches the template under the public name getItemAttributeGroupTypeList but invokes the
	 * entity API listItemAttributeGroupType.
	 */
	public Document getItemAttributeGroupTypeList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getItemAttributeGroupTypeList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {

			YFSContext ctx = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			YFCDataBuf dataBuf = new YFCDataBuf();
			YFCDocument docTemplate = YCPTemplateManager.getInstance().getAPITemplate(ctx, "getItemAttributeGroupTypeList",
					docInput, dataBuf);

			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listItemAttributeGroupType", docInput,
					docTemplate.getDocumentElement());

			return outDoc.getDocument();
		} finally {
			cat.endTimer("getItemAttributeGroupTypeList");
		}

	}

	/**
	 * Processes each ClassificationPurpose child of a ClassificationPurposeList root separately
	 * and collects the results under a new ClassificationPurposeList. No verbose log is written,
	 * and the timer is ended only when no exception is thrown.
	 */
	public Document manageClassificationPurpose(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("manageClassificationPurpose");

		YFCDocument outDoc = YFCDocument.createDocument();
		YFCElement outListElem = outDoc.createElement("ClassificationPurposeList");
		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement inDocElem = yfcInDoc.getDocumentElement();
		if (inDocElem != null && inDocElem.getTagName().equals("ClassificationPurposeList")) {
			YFCIterable<YFCElement> inElemList = inDocElem.getChildren("ClassificationPurpose");
			// One template is fetched for the whole list, and its ClassificationPurpose child
			// element is reused for every per-item invoke.
			YFCDocument docTempl = YCPTemplateManager.getInstance().getAPITemplate(getContext(oEnv),
					"manageClassificationPurpose", yfcInDoc, null);
			YFCElement eTempl = docTempl.getDocumentElement().getChildElement("ClassificationPurpose", true);
			// Each ClassificationPurpose is processed as a separate call
			for (YFCElement inElem : inElemList) {
				// Serializing and reparsing each child gives every invoke a standalone document
				// whose root is that single ClassificationPurpose.
				YFCDocument inClassificationPurposeDoc = YFCDocument.getDocumentFor(inElem.toString());
				YFCDocument outClassificationPurposeDoc = YCPEntityApi.getInstance().invoke(getContext(oEnv), "manageClassificationPurpose",
						inClassificationPurposeDoc, eTempl);
				// For example three children where one invoke returns null give a result list with
				// two entries.
				if (outClassificationPurposeDoc != null)
					outListElem.importNode(outClassificationPurposeDoc.getDocumentElement());
			}
			// The list is attached only after the loop, so an empty input list still returns an
			// empty ClassificationPurposeList root.
			outDoc.appendChild(outListElem);
		} else {
			// A missing root or any other root tag is rejected with YCP0073 before any template or
			// entity work.
			throw new YFCException("YCP0073");
		}
		cat.endTimer("manageClassificationPurpose");
		return outDoc.getDocument();
	}

	/**
	 * Entitlement rule writes go through a fresh YFSEntitlementManager; a null result is returned
	 * as null.
	 */
	public Document manageEntitlementRule(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("manageEntitlementRule");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSEntitlementManager oEntitlementMgr = new YFSEntitlementManager();
			YFCDocument outDoc = oEntitlementMgr.manageEntitlementRule(getContext(oEnv), YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			else
				return outDoc.getDocument();

		} finally {
			cat.endTimer("manageEntitlementRule");
		}

	}

	/**
	 * Lists entitlement rules through the entitlement manager.
	 */
	public Document getEntitlementRuleList(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("getEntitlementRuleList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSEntitlementManager oEntitlementMgr = new YFSEntitlementManager();
			YFCDocument outDoc = oEntitlementMgr.getEntitlementRuleList(getContext(oEnv), YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			else
				return outDoc.getDocument();

		} finally {
			cat.endTimer("getEntitlementRuleList");
		}

	}

	/**
	 * Requires the rule key, or the rule ID together with the organization code, before asking the
	 * entitlement manager for details.
	 */
	public Document getEntitlementRuleDetails(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("getEntitlementRuleDetails");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSEntitlementManager oEntitlementMgr = new YFSEntitlementManager();
			YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement yfcInElem = yfcInDoc.getDocumentElement();
			// Either the EntitlementRuleKey or the EntitlementRuleID with OrganizationCode is required
			if (YFCCommon.isVoid(yfcInElem.getAttribute("EntitlementRuleKey"))
					&& (YFCCommon.isVoid(yfcInElem.getAttribute("EntitlementRuleID"))
							|| YFCCommon.isVoid(yfcInElem.getAttribute("OrganizationCode")))) {
				// For example an empty key with EntitlementRuleID="R1" and no OrganizationCode
				// raises YCM0002, while EntitlementRuleKey="K1" alone passes.
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("EntitlementRuleKey", yfcInElem.getAttribute("EntitlementRuleKey"));
				ex.setAttribute("OrganizationCode", yfcInElem.getAttribute("OrganizationCode"));
				ex.setAttribute("EntitlementRuleID", yfcInElem.getAttribute("EntitlementRuleID"));
				throw ex;
			}
			YFCDocument outDoc = oEntitlementMgr.getEntitlementRuleDetails(getContext(oEnv), yfcInDoc);
			if (outDoc == null) {
				// A null manager result becomes YFS10001 with the serialized input attached as
				// "Input XML".
				YFCException ex = new YFCException("YFS10001");
				if (yfcInDoc != null) {
					ex.setAttribute("Input XML", yfcInDoc.getString());
					throw ex;
				}
			}
			return outDoc.getDocument();

		} finally {
			cat.endTimer("getEntitlementRuleDetails");
		}
	}

	/**
	 * Template comes from getAPITemplate under getEntitlementRuleDetailItemList, and its root is
	 * passed to the entity API listEntitlementRuleDetailItem.
	 */
	public Document getEntitlementRuleDetailItemList(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("getEntitlementRuleDetailItemList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {

			YFSContext ctx = getContext(oEnv);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			YFCDataBuf dataBuf = new YFCDataBuf();
			YFCDocument docTemplate = YCPTemplateManager.getInstance().getAPITemplate(ctx,
					"getEntitlementRuleDetailItemList", docInput, dataBuf);

			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listEntitlementRuleDetailItem", docInput,
					docTemplate.getDocumentElement());
			if (outDoc == null)
				return null;
			else
				return outDoc.getDocument();

		} finally {
			cat.endTimer("getEntitlementRuleDetailItemList");
		}
	}

	/**
	 * Calls a static method of YFSEntitlementManager, so no manager instance is created here.
	 */
	public Document getEntitlementAssignmentList(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("getEntitlementAssignmentList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFCDocument outDoc = YFSEntitlementManager.getEntitlementAssignmentList(getContext(oEnv), YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			else
				return outDoc.getDocument();

		} finally {
			cat.endTimer("getEntitlementAssignmentList");
		}
	}

	/**
	 * Requires OrganizationCode on the root, raising YCM0002 when it is empty, before listing
	 * assigned entitlements.
	 */
	public Document getAssignedEntitlementList(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("getAssignedEntitlementList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement yfcInElem = yfcInDoc.getDocumentElement();
			if (YFCCommon.isVoid(yfcInElem.getAttribute("OrganizationCode"))) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("OrganizationCode", yfcInElem.getAttribute("OrganizationCode"));
				throw ex;
			}
			// The manager receives a second wrapper built from the same inDoc, not the yfcInDoc
			// used for the check.
			YFCDocument outDoc = YFSEntitlementManager.getAssignedEntitlementList(getContext(oEnv),
					YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			else
				return outDoc.getDocument();

		} finally {
			cat.endTimer("getAssignedEntitlementList");
		}

	}

	/**
	 * This method is used to define the Sub-Catalog Organization Assignments
	 * 
	 * @param oEnv the environment of the call
	 * @param inDoc The document object complying with the
	 *              SubCatalogOrganizationAssignmentList input XML format
	 * @return the document object complying with
	 *         SubCatalogOrganizationAssignmentList output XML format.
	 */

	public Document manageSubCatalogOrganizationAssignment(YFSEnvironment oEnv, Document inDoc) {
		// Handles each SubCatalogOrganizationAssignment child of a
		// SubCatalogOrganizationAssignmentList root in its own entity call, as
		// manageClassificationPurpose does; the timer ends only on normal return.
		cat.beginTimer("manageSubCatalogOrganizationAssignment");

		YFCDocument outDoc = YFCDocument.createDocument();
		YFCElement outElem = null;
		YFCElement outListElem = outDoc.createElement("SubCatalogOrganizationAssignmentList");
		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement inDocElem = yfcInDoc.getDocumentElement();
		// Any other root tag, or none, is rejected with YCP0073 before templates are fetched.
		if (inDocElem != null && inDocElem.getTagName().equals("SubCatalogOrganizationAssignmentList")) {
			YFCIterable<YFCElement> inElemList = inDocElem.getChildren("SubCatalogOrganizationAssignment");
			YFCDocument docTempl = YCPTemplateManager.getInstance().getAPITemplate(getContext(oEnv),
					"manageSubCatalogOrganizationAssignment", yfcInDoc, null);
			// The template's SubCatalogOrganizationAssignment child is the one passed to every
			// per-item invoke.
			YFCElement eTempl = docTempl.getDocumentElement().getChildElement("SubCatalogOrganizationAssignment", true);
			for (YFCElement inElem : inElemList) {
				// Each child is reparsed from its string form so the entity API sees it as a
				// standalone root.
				YFCDocument inSubCatOrgAssignDoc = YFCDocument.getDocumentFor(inElem.toString());

				YFCDocument outSubCatOrgAssignDoc = YCPEntityApi.getInstance().invoke(getContext(oEnv),
						"manageSubCatalogOrganizationAssignment", inSubCatOrgAssignDoc, eTempl);
				// Null results are skipped, as in manageClassificationPurpose.
				if (outSubCatOrgAssignDoc == null)
					continue;
				outElem = outDoc.createElement("SubCatalogOrganizationAssignment");
				outElem = outSubCatOrgAssignDoc.getDocumentElement();
				// The result root is imported into outDoc with its subtree so it can be appended
				// to the list element there.
				outElem = outDoc.importNode(outElem, true);
				outListElem.appendChild(outElem);
			}
			// Appended after the loop, so an input list with no children returns an empty
			// SubCatalogOrganizationAssignmentList.
			outDoc.appendChild(outListElem);
		} else {
			throw new YFCException("YCP0073");
		}
		cat.endTimer("manageSubCatalogOrganizationAssignment");
		if (outDoc == null)
			return null;
		else
			return outDoc.getDocument();
	}

	/**
	 * This method is used to get the Sub-Catalog Organization Assignments
	 * 
	 * @param oEnv the environment of the call
	 * @param inDoc The document object complying with the
	 *              SubCatalogOrganizationAssignment input XML format
	 * @return the document object holding the matching Sub-Catalog Organization
	 *         Assignments.
	 */
	public Document getSubCatalogOrganizationAssignmentList(YFSEnvironment oEnv, Document inDoc) {
		// Accepts a single SubCatalogOrganizationAssignment root as the filter, unlike the manage
		// call, which takes the List wrapper.
		cat.beginTimer("getSubCatalogOrganizationAssignmentList");
		YFCDocument outDoc = null;

		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement inDocElem = yfcInDoc.getDocumentElement();
		if (inDocElem != null && inDocElem.getTagName().equals("SubCatalogOrganizationAssignment")) {

			// Registers the template under getSubCatalogOrganizationAssignmentList against the
			// entity API listSubCatalogOrganizationAssignment invoked next; getContext is
			// evaluated separately for each call.
			YCPTemplateManager.getInstance().setEntityTemplate(getContext(oEnv), "getSubCatalogOrganizationAssignmentList",
					yfcInDoc, "listSubCatalogOrganizationAssignment");
			outDoc = YCPEntityApi.getInstance().invoke(getContext(oEnv), "listSubCatalogOrganizationAssignment", yfcInDoc,
					null);
		} else {
			throw new YFCException("YCP0073");
		}
		// Ended only when no exception escapes, since there is no finally block here.
		cat.endTimer("getSubCatalogOrganizationAssignmentList");
		if (outDoc == null)
			return null;
		else
			return outDoc.getDocument();
	}

	/**
	 * Lists item instruction codes through the entity layer, pairing getItemInstructionCodeList
	 * with listItemInstructionCode.
	 */
	public Document getItemInstructionCodeList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getItemInstructionCodeList");

		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getItemInstructionCodeList", inpDoc,
					"listItemInstructionCode");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listItemInstructionCode", inpDoc,
					null);
			if (outDoc == null) {
				return null;
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getItemInstructionCodeList");
		}
	}

	/**
	 * Manages search index triggers through a static call on YCMSearchIndexTriggerManager.
	 */
	public Document manageSearchIndexTrigger(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageSearchIndexTrigger");
		if (cat.isVerboseEnabled())
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument outDoc = YCMSearchIndexTriggerManager.manageSearchIndexTrigger(ctx, YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			else
				return outDoc.getDocument();

		} finally {
			cat.endTimer("manageSearchIndexTrigger");
		}
	}

	/**
	 * Lists search index triggers, registering the template for the entity API
	 * listSearchIndexTrigger first.
	 */
	public Document getSearchIndexTriggerList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getSearchIndexTriggerList");

		if (cat.isVerboseEnabled())
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getSearchIndexTriggerList", inpDoc,
					"listSearchIndexTrigger");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listSearchIndexTrigger", inpDoc,
					null);
			if (outDoc == null) {
				return null;
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getSearchIndexTriggerList");
		}
	}

	/**
	 * Obtains the search index config manager for this context and releases it after use.
	 */
	public Document getSearchIndexFieldList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getSearchIndexFieldList");
		if (cat.isVerboseEnabled())
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument outDoc = null;

			outDoc = YCMSearchIndexConfigManager.getInstance(ctx).getSearchIndexFieldList(ctx, YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			else
				return outDoc.getDocument();
		} finally {
			// clearInstance runs in finally, so whatever getInstance(ctx) set up is cleared after
			// both a return and an exception.
			YCMSearchIndexConfigManager.clearInstance();
			cat.endTimer("getSearchIndexFieldList");
		}
	}

	/**
	 * Searches the catalog index through a static call and clears the search index config manager
	 * instance afterwards.
	 */
	public Document searchCatalogIndex(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("searchCatalogIndex");
		if (cat.isVerboseEnabled())
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(env) + COLON + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument outDoc = null;

			outDoc = YCMSearchCatalogIndexManager.searchCatalogIndex(ctx, YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			else
				return outDoc.getDocument();
		} finally {
			// Runs on both return and exception, the same cleanup as in getSearchIndexFieldList.
			YCMSearchIndexConfigManager.clearInstance();
			cat.endTimer("searchCatalogIndex");
		}
	}

	/**
	 * Manages entitlement rule assignments through a fresh YFSEntitlementManager; a null result is
	 * returned as null.
	 */
	public Document manageEntitlementRuleAssignment(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("manageEntitlementRuleAssignment");
		if (cat.isVerboseEnabled()) {
			cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSEntitlementManager oEntitlementMgr = new YFSEntitlementManager();
			YFCDocument outDoc = oEntitlementMgr.manageEntitlementRuleAssignment(getContext(oEnv), YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			else
				return outDoc.getDocument();

		} finally {
			cat.endTimer("manageEntitlementRuleAssignment");
		}

	}
}
