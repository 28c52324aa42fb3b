package com.pelmevel.ycm.business.entitlement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.pelmevel.shared.dbclasses.YFS_CategoryDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entitle_Rule_AssignmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entitlement_Rule_HdrDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Category;
import com.pelmevel.shared.dbi.YFS_Entitle_Rule_Assignment;
import com.pelmevel.shared.dbi.YFS_Entitlement_Rule_Dtl;
import com.pelmevel.shared.dbi.YFS_Entitlement_Rule_Hdr;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.business.YCMCategoryManager;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Entitlement rules and their assignments.
 * <p>
 * A rule (YFS_ENTITLEMENT_RULE_HDR, XML EntitlementRule) belongs to a catalog organization, has a
 * purpose, SELLING or BUYING, and lists categories in its lines (YFS_ENTITLEMENT_RULE_DTL, XML
 * EntitlementRuleDetails/EntitlementRuleDetail). A rule is assigned (YFS_ENTITLE_RULE_ASSIGNMENT)
 * to organizations: a SELLING rule to the sub-catalog organizations that may sell the items of
 * its categories, a BUYING rule to the organizations that may buy them. A rule entitles the
 * active categories it lists and the active categories below them. When a rule has StartDate or
 * EndDate, it applies only between them.
 * <p>
 * Rules are kept through the entity API; assignments through the YFS_Entitle_Rule_Assignment
 * entity, whose custom class validates each one.
 */
public class YFSEntitlementManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFSEntitlementManager.class);

	public static final String PURPOSE_SELLING = "SELLING";
	public static final String PURPOSE_BUYING = "BUYING";

	/** The status of an active category. */
	private static final String STATUS_ACTIVE = "3000";

	/** The buying entitlement strategy of an organization that names none: no buying entitlements. */
	private static final String BUYING_STRATEGY_NONE = "00";

	/** The XML names of the keys of a rule line and of an assignment. */
	private static final String DETAIL_KEY = "EntitlementRuleDtlKey";
	private static final String ASSIGNMENT_KEY = "EntitlementRuleAssignmentKey";

	public YFSEntitlementManager() {
		super();
	}

	// ------------------------------------------------------------------------------------------
	// Rules
	// ------------------------------------------------------------------------------------------

	/**
	 * Creates, modifies or deletes a rule by @Operation (Create, Modify, Delete; otherwise create
	 * when the rule does not exist, else modify). The rule is EntitlementRuleKey, or
	 * EntitlementRuleID in OrganizationCode (read as its catalog organization). Each
	 * EntitlementRuleDetails/EntitlementRuleDetail names a category by CategoryKey or CategoryPath;
	 * one with Operation="Delete" is removed from the rule. Deleting a rule deletes its lines and
	 * assignments. The database keeps an EntitlementRuleID unique within the organization. Returns
	 * the rule.
	 */
	public YFCDocument manageEntitlementRule(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("manageEntitlementRule");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCDocument docInput = YCMUtils.copyInput(inDoc, "EntitlementRule");
			YFCElement eRule = docInput.getDocumentElement();
			String sOperation = eRule.getAttribute("Operation");
			YFS_Entitlement_Rule_Hdr oRule = readRule(oEnv, eRule);
			YFCElement eTemplate = getRuleTemplate(oEnv, "manageEntitlementRule", docInput);

			if (YFCCommon.equals(sOperation, "Delete")) {
				if (oRule == null) {
					throw ruleNotFound(eRule);
				}
				if (cat.isDebugEnabled()) {
					cat.debug("Deleting entitlement rule " + oRule.getPrimaryKey());
				}
				return YCPEntityApi.getInstance().invoke(oEnv, "deleteEntitlementRule", keyDocument(oRule), eTemplate);
			}

			boolean bCreate = YFCCommon.equals(sOperation, "Create") || (!YFCCommon.equals(sOperation, "Modify") && oRule == null);
			String sRuleOrg;
			if (bCreate) {
				if (YFCCommon.isVoid(eRule.getAttribute("EntitlementRuleID"))
						|| YFCCommon.isVoid(eRule.getAttribute("OrganizationCode"))
						|| YFCCommon.isVoid(eRule.getAttribute("Purpose"))) {
					YFCException ex = new YFCException("YCM0002");
					ex.setAttribute("EntitlementRuleID", eRule.getAttribute("EntitlementRuleID"));
					ex.setAttribute("OrganizationCode", eRule.getAttribute("OrganizationCode"));
					ex.setAttribute("Purpose", eRule.getAttribute("Purpose"));
					throw ex;
				}
				sRuleOrg = YCMUtils.getValidCatalogOrganizationCode(oEnv, eRule.getAttribute("OrganizationCode"));
				// A key given for a new rule is not used
				eRule.removeAttribute("EntitlementRuleKey");
			} else {
				if (oRule == null) {
					throw ruleNotFound(eRule);
				}
				sRuleOrg = oRule.getOrganization_Code().trim();
				eRule.setAttribute("EntitlementRuleKey", oRule.getPrimaryKey());
			}
			eRule.setAttribute("OrganizationCode", sRuleOrg);
			if (!YFCCommon.isVoid(eRule.getAttribute("Purpose"))) {
				validatePurpose(eRule.getAttribute("Purpose"));
			}

			processRuleDetails(oEnv, eRule, bCreate ? null : oRule, sRuleOrg);

			if (cat.isDebugEnabled()) {
				cat.debug((bCreate ? "Creating" : "Modifying") + " entitlement rule " + eRule.getAttribute("EntitlementRuleID")
						+ " of organization " + sRuleOrg);
			}
			return YCPEntityApi.getInstance().invoke(oEnv, bCreate ? "createEntitlementRule" : "modifyEntitlementRule",
					docInput, eTemplate);
		} finally {
			cat.endTimer("manageEntitlementRule");
		}
	}

	/**
	 * The rules matching the input's attributes (EntitlementRule root); OrganizationCode is read
	 * as its catalog organization. Never null.
	 */
	public YFCDocument getEntitlementRuleList(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("getEntitlementRuleList");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCDocument docInput = YCMUtils.copyInput(inDoc, "EntitlementRule");
			YFCElement eRule = docInput.getDocumentElement();
			if (!YFCCommon.isVoid(eRule.getAttribute("OrganizationCode"))) {
				eRule.setAttribute("OrganizationCode", YCMUtils.getCatalogOrganizationCodeOrSelf(oEnv, eRule.getAttribute("OrganizationCode")));
			}
			YFCDocument docTemplate = YCPTemplateManager.getInstance().getAPITemplate(oEnv, "getEntitlementRuleList", docInput, null);
			YFCElement eTemplate = null;
			if (docTemplate != null) {
				eTemplate = docTemplate.getDocumentElement();
				YFCElement eRuleTemplate = YFCCommon.equals(eTemplate.getNodeName(), "EntitlementRuleList")
						? eTemplate.getChildElement("EntitlementRule", true) : eTemplate;
				completeAssignmentTemplate(eRuleTemplate);
			}
			return YCPEntityApi.getInstance().invoke(oEnv, "listEntitlementRule", docInput, eTemplate);
		} finally {
			cat.endTimer("getEntitlementRuleList");
		}
	}

	/**
	 * The rule by EntitlementRuleKey, or EntitlementRuleID in OrganizationCode, with its lines and
	 * assignments (unless the API template says otherwise); null when there is no such rule.
	 */
	public YFCDocument getEntitlementRuleDetails(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("getEntitlementRuleDetails");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCDocument docInput = YCMUtils.copyInput(inDoc, "EntitlementRule");
			YFS_Entitlement_Rule_Hdr oRule = readRule(oEnv, docInput.getDocumentElement());
			if (oRule == null) {
				cat.debug("No entitlement rule found");
				return null;
			}
			return YCPEntityApi.getInstance().invoke(oEnv, "getEntitlementRule", keyDocument(oRule),
					getRuleTemplate(oEnv, "getEntitlementRuleDetails", docInput));
		} finally {
			cat.endTimer("getEntitlementRuleDetails");
		}
	}

	// ------------------------------------------------------------------------------------------
	// Assignments
	// ------------------------------------------------------------------------------------------

	/**
	 * Creates, modifies or deletes rule assignments: an EntitlementRuleAssignment, or an
	 * EntitlementRuleAssignmentList of them, each with EntitlementRuleKey (or EntitlementRuleID and
	 * OrganizationCode), AssignedToOrganizationCode and/or CustomerID, Purpose, and @Operation
	 * (Create, Modify, Delete; otherwise create when no such assignment exists, else modify). Each
	 * one is validated by the assignment entity (purpose, direct sub-catalog assignment for
	 * SELLING ...). Returns the assignments in the input's form.
	 */
	public YFCDocument manageEntitlementRuleAssignment(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("manageEntitlementRuleAssignment");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCElement eRoot = inDoc == null ? null : inDoc.getDocumentElement();
			boolean bList = eRoot != null && YFCCommon.equals(eRoot.getNodeName(), "EntitlementRuleAssignmentList");
			eRoot = YCMUtils.copyInput(inDoc, bList ? "EntitlementRuleAssignmentList" : "EntitlementRuleAssignment")
					.getDocumentElement();
			YFCElement eTemplate = getAssignmentTemplate(oEnv, "manageEntitlementRuleAssignment", inDoc);

			YFCDocument outDoc;
			if (bList) {
				outDoc = YFCDocument.createDocument("EntitlementRuleAssignmentList");
				for (YFCElement eAssignment : eRoot.getChildren("EntitlementRuleAssignment")) {
					YFS_Entitle_Rule_Assignment oAssignment = manageOneAssignment(oEnv, eAssignment);
					outDoc.getDocumentElement().appendChild(
							oAssignment.getXML(outDoc, eTemplate, "EntitlementRuleAssignment"));
				}
			} else {
				outDoc = YFCDocument.createDocument();
				YFS_Entitle_Rule_Assignment oAssignment = manageOneAssignment(oEnv, eRoot);
				outDoc.appendChild(oAssignment.getXML(outDoc, eTemplate, "EntitlementRuleAssignment"));
			}
			return outDoc;
		} finally {
			cat.endTimer("manageEntitlementRuleAssignment");
		}
	}

	/**
	 * The assignments matching the input's attributes (EntitlementRuleAssignment root). A rule may
	 * be given by EntitlementRuleID and OrganizationCode instead of EntitlementRuleKey. Never null.
	 */
	public static YFCDocument getEntitlementAssignmentList(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("getEntitlementAssignmentList");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCDocument docInput = YCMUtils.copyInput(inDoc, "EntitlementRuleAssignment");
			YFCElement eAssignment = docInput.getDocumentElement();
			if (YFCCommon.isVoid(eAssignment.getAttribute("EntitlementRuleKey"))
					&& !YFCCommon.isVoid(eAssignment.getAttribute("EntitlementRuleID"))) {
				YFS_Entitlement_Rule_Hdr oRule = readRule(oEnv, eAssignment);
				if (oRule == null) {
					cat.debug("No entitlement rule found; no assignments");
					return YFCDocument.createDocument("EntitlementRuleAssignmentList");
				}
				eAssignment.setAttribute("EntitlementRuleKey", oRule.getPrimaryKey());
				eAssignment.setAttribute("OrganizationCode", oRule.getOrganization_Code().trim());
			}
			YFCElement eTemplate = getAssignmentTemplate(oEnv, "getEntitlementAssignmentList", docInput);
			return YCPEntityApi.getInstance().invoke(oEnv, "listEntitlementRuleAssignment", docInput, eTemplate);
		} finally {
			cat.endTimer("getEntitlementAssignmentList");
		}
	}

	/**
	 * The rules assigned to the organization of root@OrganizationCode (as the
	 * AssignedToOrganizationCode of an assignment), optionally of one Purpose and in effect at
	 * EntitlementDate: EntitlementRuleList/EntitlementRule with the rule lines. Never null.
	 */
	public static YFCDocument getAssignedEntitlementList(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("getAssignedEntitlementList");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCElement eRoot = inDoc == null ? null : inDoc.getDocumentElement();
			String sOrg = eRoot == null ? null : eRoot.getAttribute("OrganizationCode");
			if (YFCCommon.isVoid(sOrg)) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("OrganizationCode", sOrg);
				throw ex;
			}
			String sPurpose = eRoot.getAttribute("Purpose");
			if (!YFCCommon.isVoid(sPurpose)) {
				validatePurpose(sPurpose);
			}
			YTimestamp tsDate = eRoot.getYTimestampAttribute("EntitlementDate");

			YFCDocument docTemplate = YCPTemplateManager.getInstance().getAPITemplate(oEnv, "getAssignedEntitlementList", inDoc, null);
			String sListName = "EntitlementRuleList";
			YFCElement eRuleTemplate;
			if (docTemplate == null) {
				eRuleTemplate = defaultRuleTemplate(false);
			} else {
				YFCElement eTemplate = docTemplate.getDocumentElement();
				if (YFCCommon.equals(eTemplate.getNodeName(), "EntitlementRule")) {
					eRuleTemplate = eTemplate;
				} else {
					sListName = eTemplate.getNodeName();
					eRuleTemplate = eTemplate.getChildElement("EntitlementRule", true);
				}
			}
			completeAssignmentTemplate(eRuleTemplate);

			YFCDocument outDoc = YFCDocument.createDocument(sListName);
			for (YFS_Entitlement_Rule_Hdr oRule : getAssignedRules(oEnv, sOrg, null, sPurpose, tsDate)) {
				outDoc.getDocumentElement().appendChild(oRule.getXML(outDoc, eRuleTemplate, "EntitlementRule"));
			}
			return outDoc;
		} finally {
			cat.endTimer("getAssignedEntitlementList");
		}
	}

	// ------------------------------------------------------------------------------------------
	// Entitlements in the item search
	// ------------------------------------------------------------------------------------------

	/**
	 * The entitlement condition of the item search for an organization.
	 * <ul>
	 * <li>SELLING: a condition on YFS_CATEGORY_ITEM rows (the caller puts it in
	 * <code>YFS_ITEM.ITEM_KEY IN (SELECT ITEM_KEY FROM YFS_CATEGORY_ITEM WHERE &lt;it&gt;)</code>):
	 * the link is to a category the SELLING rules assigned to the organization entitle. Null when
	 * no SELLING rule is assigned to it: the organization is not restricted.</li>
	 * <li>BUYING: a condition on the YFS_ITEM row: the item is in a category the BUYING rules
	 * assigned to the organization entitle. Null when no BUYING rule is assigned to it: it may buy
	 * nothing.</li>
	 * </ul>
	 * Rules assigned that entitle no active category give a condition no row meets.
	 *
	 * @param eItem                  the item search input, or null; its CustomerID stands in for
	 *                               sCustomerID when that is null
	 * @param sOrgCode               the organization the rules are assigned to
	 * @param sPurpose               SELLING or BUYING
	 * @param sCustomerID            a customer whose assignments also count (CUSTOMER_ID of the
	 *                               assignment), or null
	 * @param bDirectCategoriesOnly  true: the categories of the rule lines only, not those below
	 * @param tsEntitlementDate      the rules must be in effect then; null: the database date
	 */
	public static PLTQueryBuilder getEntitlementWhereClause(YFSContext oEnv, YFCElement eItem, String sOrgCode,
			String sPurpose, String sCustomerID, boolean bDirectCategoriesOnly, YTimestamp tsEntitlementDate) {
		cat.beginTimer("getEntitlementWhereClause");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(eItem) + ":" + sOrgCode
						+ ":" + sPurpose + ":" + sCustomerID + ":" + bDirectCategoriesOnly + ":"
						+ YFCLogUtil.toString(tsEntitlementDate));
			}
			validatePurpose(sPurpose);
			if (YFCCommon.isVoid(sCustomerID) && eItem != null) {
				sCustomerID = eItem.getAttribute("CustomerID");
			}
			if (YFCCommon.isVoid(sOrgCode) && YFCCommon.isVoid(sCustomerID)) {
				return null;
			}
			YTimestamp tsDate = tsEntitlementDate != null ? tsEntitlementDate : oEnv.getDBDate();
			List<YFS_Entitlement_Rule_Hdr> colRules = getAssignedRules(oEnv, sOrgCode, sCustomerID, sPurpose, tsDate);
			if (colRules.isEmpty()) {
				if (cat.isDebugEnabled()) {
					cat.debug("No " + sPurpose + " entitlement rule is assigned to " + sOrgCode);
				}
				return null;
			}
			Set<String> setCategoryKeys = getEntitledCategoryKeys(oEnv, colRules, bDirectCategoriesOnly);
			String[] aCategoryKeys = setCategoryKeys.toArray(new String[setCategoryKeys.size()]);

			PLTQueryBuilder oWhere = new PLTQueryBuilder(false);
			if (PURPOSE_SELLING.equals(sPurpose)) {
				oWhere.appendStringForIN("YFS_CATEGORY_ITEM.CATEGORY_KEY", aCategoryKeys);
			} else {
				oWhere.append("(YFS_ITEM.ITEM_KEY IN (SELECT YFS_CATEGORY_ITEM.ITEM_KEY FROM YFS_CATEGORY_ITEM WHERE ");
				oWhere.appendStringForIN("YFS_CATEGORY_ITEM.CATEGORY_KEY", aCategoryKeys);
				oWhere.append("))");
			}
			if (cat.isDebugEnabled()) {
				cat.debug(sPurpose + " entitlement clause: " + oWhere.getReadableWhereClause());
			}
			return oWhere;
		} finally {
			cat.endTimer("getEntitlementWhereClause");
		}
	}

	/**
	 * The buying entitlement strategy of the organization, from its BUYING_ENTITLEMENT_STRATEGY
	 * (else that of its catalog organization): "01" and "03" apply the BUYING rules to the item
	 * search, "00" (the default) and "02" do not. Never null.
	 */
	public static String getBuyingEntitlementStrategy(YFSContext oEnv, YFS_Organization oCallingOrg) {
		cat.beginTimer("getBuyingEntitlementStrategy");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(oCallingOrg));
			}
			if (oCallingOrg == null) {
				return BUYING_STRATEGY_NONE;
			}
			String sStrategy = oCallingOrg.getBuying_Entitlement_Strategy().trim();
			String sCatalogOrg = oCallingOrg.getCatalog_Organization_Code();
			if (YFCCommon.isVoid(sStrategy) && !YFCCommon.isVoid(sCatalogOrg)
					&& !YFCCommon.equals(sCatalogOrg, oCallingOrg.getOrganization_Code())) {
				YFS_Organization oCatalogOrg = YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv, sCatalogOrg);
				sStrategy = oCatalogOrg == null ? "" : oCatalogOrg.getBuying_Entitlement_Strategy().trim();
			}
			return YFCCommon.isVoid(sStrategy) ? BUYING_STRATEGY_NONE : sStrategy;
		} finally {
			cat.endTimer("getBuyingEntitlementStrategy");
		}
	}

	// ------------------------------------------------------------------------------------------
	// Rule work
	// ------------------------------------------------------------------------------------------

	/**
	 * Resolves the category of each rule line (CategoryKey, else CategoryPath in the line's
	 * OrganizationCode or the rule's), removes the lines to delete, and gives the lines already on
	 * the rule their keys so that they are updated rather than added again.
	 */
	private void processRuleDetails(YFSContext oEnv, YFCElement eRule, YFS_Entitlement_Rule_Hdr oRule, String sRuleOrg) {
		YFCElement eDetails = eRule.getChildElement("EntitlementRuleDetails");
		if (eDetails == null) {
			return;
		}
		List<YFS_Entitlement_Rule_Dtl> colExisting = new ArrayList<YFS_Entitlement_Rule_Dtl>();
		if (oRule != null) {
			for (Object o : oRule.getEntitlementRuleDetailList()) {
				colExisting.add((YFS_Entitlement_Rule_Dtl) o);
			}
		}
		YCMCategoryManager oCategoryMgr = new YCMCategoryManager();
		for (YFCElement eDetail : eDetails.getChildren("EntitlementRuleDetail")) {
			String sDetailKey = eDetail.getAttribute(DETAIL_KEY);
			boolean bDelete = YFCCommon.equals(eDetail.getAttribute("Operation"), "Delete");
			String sCategoryKey = null;
			if (!YFCCommon.isVoid(eDetail.getAttribute("CategoryKey")) || !YFCCommon.isVoid(eDetail.getAttribute("CategoryPath"))
					|| !bDelete || YFCCommon.isVoid(sDetailKey)) {
				YFCElement eLookup = YFCDocument.createDocument("Category").getDocumentElement();
				eLookup.setAttribute("CategoryKey", eDetail.getAttribute("CategoryKey"));
				eLookup.setAttribute("CategoryPath", eDetail.getAttribute("CategoryPath"));
				String sOrg = eDetail.getAttribute("OrganizationCode");
				eLookup.setAttribute("OrganizationCode", YFCCommon.isVoid(sOrg) ? sRuleOrg : sOrg);
				YFS_Category oCategory = oCategoryMgr.readCategoryFromDB(oEnv, eLookup, true);
				// The categories of a rule are those of its catalog organization
				if (!YFCCommon.equals(oCategory.getOrganization_Code().trim(), sRuleOrg)) {
					YFCException ex = new YFCException("YCM0034");
					ex.setAttribute("CategoryKey", oCategory.getCategory_Key());
					ex.setAttribute("CategoryPath", oCategory.getCategory_Path());
					ex.setAttribute("OrganizationCode", sRuleOrg);
					throw ex;
				}
				sCategoryKey = oCategory.getCategory_Key();
				eDetail.setAttribute("CategoryKey", sCategoryKey);
			}

			YFS_Entitlement_Rule_Dtl oExisting = null;
			for (YFS_Entitlement_Rule_Dtl oDetail : colExisting) {
				if (!YFCCommon.isVoid(sDetailKey) ? YFCCommon.equals(sDetailKey, oDetail.getPrimaryKey())
						: YFCCommon.equals(sCategoryKey, oDetail.getCategory_Key())) {
					oExisting = oDetail;
					break;
				}
			}
			if (bDelete) {
				if (oExisting == null) {
					YFCException ex = new YFCException("YCM0021");
					ex.setAttribute("EntitlementRuleKey", oRule == null ? null : oRule.getPrimaryKey());
					ex.setAttribute(DETAIL_KEY, sDetailKey);
					ex.setAttribute("CategoryKey", sCategoryKey);
					throw ex;
				}
				if (cat.isDebugEnabled()) {
					cat.debug("Removing category " + oExisting.getCategory_Key() + " from entitlement rule");
				}
				oExisting.delete();
				colExisting.remove(oExisting);
				eDetails.removeChild(eDetail);
			} else if (oExisting != null) {
				eDetail.setAttribute(DETAIL_KEY, oExisting.getPrimaryKey());
			} else if (!YFCCommon.isVoid(sDetailKey)) {
				// A line key that is not one of the rule's
				YFCException ex = new YFCException("YCM0021");
				ex.setAttribute("EntitlementRuleKey", oRule == null ? null : oRule.getPrimaryKey());
				ex.setAttribute(DETAIL_KEY, sDetailKey);
				throw ex;
			}
		}
	}

	/** The rule by EntitlementRuleKey, else by EntitlementRuleID in OrganizationCode; null when none. */
	private static YFS_Entitlement_Rule_Hdr readRule(YFSContext oEnv, YFCElement eInput) {
		String sKey = eInput.getAttribute("EntitlementRuleKey");
		if (!YFCCommon.isVoid(sKey)) {
			return YFS_Entitlement_Rule_HdrDBHome.getInstance().selectWithPK(oEnv, sKey);
		}
		String sRuleId = eInput.getAttribute("EntitlementRuleID");
		String sOrg = eInput.getAttribute("OrganizationCode");
		if (YFCCommon.isVoid(sRuleId) || YFCCommon.isVoid(sOrg)) {
			return null;
		}
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("ORGANIZATION_CODE", "=", YCMUtils.getCatalogOrganizationCodeOrSelf(oEnv, sOrg));
		oWhere.appendAND().appendString("ENTITLEMENT_RULE_ID", "=", sRuleId);
		return YFS_Entitlement_Rule_HdrDBHome.getInstance().selectWithWhere(oEnv, oWhere);
	}

	// ------------------------------------------------------------------------------------------
	// Assignment work
	// ------------------------------------------------------------------------------------------

	private YFS_Entitle_Rule_Assignment manageOneAssignment(YFSContext oEnv, YFCElement eAssignment) {
		String sOperation = eAssignment.getAttribute("Operation");
		YFS_Entitlement_Rule_Hdr oRule = readRule(oEnv, eAssignment);
		if (oRule == null) {
			if (YFCCommon.isVoid(eAssignment.getAttribute("EntitlementRuleKey"))
					&& (YFCCommon.isVoid(eAssignment.getAttribute("EntitlementRuleID"))
							|| YFCCommon.isVoid(eAssignment.getAttribute("OrganizationCode")))) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("EntitlementRuleKey", eAssignment.getAttribute("EntitlementRuleKey"));
				ex.setAttribute("EntitlementRuleID", eAssignment.getAttribute("EntitlementRuleID"));
				ex.setAttribute("OrganizationCode", eAssignment.getAttribute("OrganizationCode"));
				throw ex;
			}
			throw ruleNotFound(eAssignment);
		}
		eAssignment.setAttribute("EntitlementRuleKey", oRule.getPrimaryKey());
		if (!YFCCommon.isVoid(eAssignment.getAttribute("EntitlementRuleID"))) {
			// The organization was the rule's; the assignment takes it from the rule
			eAssignment.removeAttribute("OrganizationCode");
		}

		YFS_Entitle_Rule_Assignment oAssignment = readAssignment(oEnv, eAssignment, oRule.getPrimaryKey());
		if (YFCCommon.equals(sOperation, "Delete")) {
			if (oAssignment == null) {
				throw assignmentNotFound(eAssignment);
			}
			if (cat.isDebugEnabled()) {
				cat.debug("Deleting entitlement rule assignment " + oAssignment.getPrimaryKey());
			}
			oAssignment.delete();
			return oAssignment;
		}
		if (YFCCommon.equals(sOperation, "Modify") && oAssignment == null) {
			throw assignmentNotFound(eAssignment);
		}
		// No unique key stops a second assignment: without this check, Create would modify this one
		if (YFCCommon.equals(sOperation, "Create") && oAssignment != null) {
			YFCException ex = new YFCException("YCM0035");
			ex.setAttribute("EntitlementRuleKey", oRule.getPrimaryKey());
			ex.setAttribute("AssignedToOrganizationCode", eAssignment.getAttribute("AssignedToOrganizationCode"));
			ex.setAttribute("CustomerID", eAssignment.getAttribute("CustomerID"));
			throw ex;
		}

		String sAssignedTo = eAssignment.getAttribute("AssignedToOrganizationCode");
		if (!YFCCommon.isVoid(sAssignedTo) && YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv, sAssignedTo) == null) {
			YFCException ex = new YFCException("YCP0040");
			ex.setAttribute("AssignedToOrganizationCode", sAssignedTo);
			throw ex;
		}

		boolean bNew = oAssignment == null;
		if (bNew) {
			oAssignment = YFS_Entitle_Rule_Assignment.newInstance(oEnv);
		}
		oAssignment.readXML(eAssignment);
		// The assignment entity checks the rule, the purpose and the organizations on insert and update
		if (bNew) {
			oAssignment.insert();
		} else if (oAssignment.hasChanged()) {
			oAssignment.update();
		}
		return oAssignment;
	}

	/**
	 * The assignment of the input: by its key, else the rule's assignment to the same
	 * AssignedToOrganizationCode and CustomerID (at least one given); null when none.
	 */
	private static YFS_Entitle_Rule_Assignment readAssignment(YFSContext oEnv, YFCElement eAssignment, String sRuleKey) {
		String sKey = eAssignment.getAttribute(ASSIGNMENT_KEY);
		if (!YFCCommon.isVoid(sKey)) {
			return YFS_Entitle_Rule_AssignmentDBHome.getInstance().selectWithPK(oEnv, sKey);
		}
		String sAssignedTo = eAssignment.getAttribute("AssignedToOrganizationCode");
		String sCustomerId = eAssignment.getAttribute("CustomerID");
		if (YFCCommon.isVoid(sAssignedTo) && YFCCommon.isVoid(sCustomerId)) {
			return null;
		}
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("ENTITLEMENT_RULE_HDR_KEY", "=", sRuleKey);
		oWhere.appendAND();
		appendEqualsOrVoid(oWhere, "ASSIGN_TO_ORGANIZATION_CODE", sAssignedTo);
		oWhere.appendAND();
		appendEqualsOrVoid(oWhere, "CUSTOMER_ID", sCustomerId);
		return YFS_Entitle_Rule_AssignmentDBHome.getInstance().selectWithWhere(oEnv, oWhere);
	}

	/** COLUMN = value; for a void value, the column is void (null or blank). */
	private static void appendEqualsOrVoid(PLTQueryBuilder oWhere, String sColumn, String sValue) {
		if (YFCCommon.isVoid(sValue)) {
			oWhere.appendOpenParenthesis().append(sColumn + " IS NULL").appendOR()
					.appendString(sColumn, "=", YFCEntityDBHome.fixDBString(sValue)).appendCloseParenthesis();
		} else {
			oWhere.appendString(sColumn, "=", sValue);
		}
	}

	/**
	 * The rules of the purpose (any when void) assigned to the organization (or to the customer),
	 * in effect at the date (any when null), each once, in the order of their assignments.
	 */
	private static List<YFS_Entitlement_Rule_Hdr> getAssignedRules(YFSContext oEnv, String sOrgCode, String sCustomerID,
			String sPurpose, YTimestamp tsDate) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendOpenParenthesis();
		if (!YFCCommon.isVoid(sOrgCode)) {
			oWhere.appendString("ASSIGN_TO_ORGANIZATION_CODE", "=", sOrgCode);
		}
		if (!YFCCommon.isVoid(sCustomerID)) {
			if (!YFCCommon.isVoid(sOrgCode)) {
				oWhere.appendOR();
			}
			oWhere.appendString("CUSTOMER_ID", "=", sCustomerID);
		}
		oWhere.appendCloseParenthesis();
		if (!YFCCommon.isVoid(sPurpose)) {
			oWhere.appendAND().appendString("PURPOSE", "=", sPurpose);
		}
		Map<String, YFS_Entitlement_Rule_Hdr> mapRules = new LinkedHashMap<String, YFS_Entitlement_Rule_Hdr>();
		for (YFS_Entitle_Rule_Assignment oAssignment : YFS_Entitle_Rule_AssignmentDBHome.getInstance().listWithWhere(oEnv,
				oWhere, Integer.MAX_VALUE)) {
			String sRuleKey = oAssignment.getEntitlement_Rule_Hdr_Key();
			if (mapRules.containsKey(sRuleKey)) {
				continue;
			}
			YFS_Entitlement_Rule_Hdr oRule = YFS_Entitlement_Rule_HdrDBHome.getInstance().selectWithPK(oEnv, sRuleKey);
			if (oRule == null || (!YFCCommon.isVoid(sPurpose) && !YFCCommon.equals(oRule.getPurpose().trim(), sPurpose))
					|| !isInEffect(oRule, tsDate)) {
				continue;
			}
			mapRules.put(sRuleKey, oRule);
		}
		return new ArrayList<YFS_Entitlement_Rule_Hdr>(mapRules.values());
	}

	/** True when the rule has no StartDate after the date and no EndDate before it. */
	private static boolean isInEffect(YFS_Entitlement_Rule_Hdr oRule, YTimestamp tsDate) {
		if (tsDate == null) {
			return true;
		}
		YTimestamp tsStart = oRule.getStart_Date();
		YTimestamp tsEnd = oRule.getEnd_Date();
		if (tsStart != null && tsStart.gt(tsDate)) {
			return false;
		}
		return !(tsEnd != null && tsEnd.lt(tsDate));
	}

	/**
	 * The keys of the active categories the rules' lines name and, unless bDirectCategoriesOnly,
	 * of the active categories below them.
	 */
	private static Set<String> getEntitledCategoryKeys(YFSContext oEnv, List<YFS_Entitlement_Rule_Hdr> colRules,
			boolean bDirectCategoriesOnly) {
		Set<String> setKeys = new LinkedHashSet<String>();
		List<String> colLevel = new ArrayList<String>();
		for (YFS_Entitlement_Rule_Hdr oRule : colRules) {
			for (Object o : oRule.getEntitlementRuleDetailList()) {
				String sCategoryKey = ((YFS_Entitlement_Rule_Dtl) o).getCategory_Key();
				YFS_Category oCategory = YFCCommon.isVoid(sCategoryKey) || setKeys.contains(sCategoryKey) ? null
						: YFS_CategoryDBHome.getInstance().selectWithPK(oEnv, sCategoryKey);
				if (oCategory != null && YFCCommon.equals(oCategory.getStatus().trim(), STATUS_ACTIVE)) {
					setKeys.add(sCategoryKey);
					colLevel.add(sCategoryKey);
				}
			}
		}
		// Down the tree one level at a time, through active categories
		while (!bDirectCategoriesOnly && !colLevel.isEmpty()) {
			PLTQueryBuilder oWhere = new PLTQueryBuilder();
			oWhere.appendStringForIN("PARENT_CATEGORY_KEY", colLevel.toArray(new String[colLevel.size()]));
			oWhere.appendAND().appendString("STATUS", "=", STATUS_ACTIVE);
			colLevel = new ArrayList<String>();
			for (YFS_Category oChild : YFS_CategoryDBHome.getInstance().listWithWhere(oEnv, oWhere, Integer.MAX_VALUE)) {
				if (setKeys.add(oChild.getCategory_Key())) {
					colLevel.add(oChild.getCategory_Key());
				}
			}
		}
		return setKeys;
	}

	// ------------------------------------------------------------------------------------------
	// Templates
	// ------------------------------------------------------------------------------------------

	/** The API's rule template (the EntitlementRule element), else the rule with its lines and assignments. */
	private static YFCElement getRuleTemplate(YFSContext oEnv, String sApiName, YFCDocument docInput) {
		YFCDocument docTemplate = YCPTemplateManager.getInstance().getAPITemplate(oEnv, sApiName, docInput, null);
		YFCElement eTemplate = docTemplate == null ? defaultRuleTemplate(true) : docTemplate.getDocumentElement();
		completeAssignmentTemplate(eTemplate);
		return eTemplate;
	}

	private static YFCElement defaultRuleTemplate(boolean bWithAssignments) {
		YFCElement eTemplate = YFCDocument.createDocument("EntitlementRule").getDocumentElement();
		eTemplate.createChild("EntitlementRuleDetails").createChild("EntitlementRuleDetail");
		if (bWithAssignments) {
			eTemplate.createChild("EntitlementRuleAssignments").createChild("EntitlementRuleAssignment");
		}
		return eTemplate;
	}

	/**
	 * The assignment entity renders itself only from a template element; an assignment list in a
	 * rule template gets an empty (all attributes) one when it has none.
	 */
	private static void completeAssignmentTemplate(YFCElement eRuleTemplate) {
		YFCElement eAssignments = eRuleTemplate.getChildElement("EntitlementRuleAssignments");
		if (eAssignments != null) {
			eAssignments.getChildElement("EntitlementRuleAssignment", true);
		}
	}

	/** The API's assignment template as an EntitlementRuleAssignment element (all attributes when none). */
	private static YFCElement getAssignmentTemplate(YFSContext oEnv, String sApiName, YFCDocument docInput) {
		YFCDocument docTemplate = YCPTemplateManager.getInstance().getAPITemplate(oEnv, sApiName, docInput, null);
		if (docTemplate == null) {
			return YFCDocument.createDocument("EntitlementRuleAssignment").getDocumentElement();
		}
		YFCElement eTemplate = docTemplate.getDocumentElement();
		if (YFCCommon.equals(eTemplate.getNodeName(), "EntitlementRuleAssignment")) {
			return eTemplate;
		}
		return eTemplate.getChildElement("EntitlementRuleAssignment", true);
	}

	// ------------------------------------------------------------------------------------------
	// Helpers
	// ------------------------------------------------------------------------------------------

	private static void validatePurpose(String sPurpose) {
		if (!PURPOSE_BUYING.equals(sPurpose) && !PURPOSE_SELLING.equals(sPurpose)) {
			YFCException ex = new YFCException("YCM83_006");
			ex.setAttribute("Purpose", sPurpose);
			throw ex;
		}
	}

	private static YFCDocument keyDocument(YFS_Entitlement_Rule_Hdr oRule) {
		YFCDocument docKey = YFCDocument.createDocument("EntitlementRule");
		docKey.getDocumentElement().setAttribute("EntitlementRuleKey", oRule.getPrimaryKey());
		return docKey;
	}

	private static YFCException ruleNotFound(YFCElement eInput) {
		YFCException ex = new YFCException("YCM0021");
		ex.setAttribute("EntitlementRuleKey", eInput.getAttribute("EntitlementRuleKey"));
		ex.setAttribute("EntitlementRuleID", eInput.getAttribute("EntitlementRuleID"));
		ex.setAttribute("OrganizationCode", eInput.getAttribute("OrganizationCode"));
		return ex;
	}

	private static YFCException assignmentNotFound(YFCElement eAssignment) {
		YFCException ex = new YFCException("YCM0021");
		ex.setAttribute("EntitlementRuleKey", eAssignment.getAttribute("EntitlementRuleKey"));
		ex.setAttribute("AssignedToOrganizationCode", eAssignment.getAttribute("AssignedToOrganizationCode"));
		ex.setAttribute("CustomerID", eAssignment.getAttribute("CustomerID"));
		return ex;
	}
}
