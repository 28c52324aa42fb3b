/*
 * Runs the entitlement APIs of YCMApiImpl on the per-test database from the base class. Setup
 * builds the catalogs Matrix and Other with their sellers, a Master domain holding /Root, and the
 * rules SELL (purpose SELLING) and BUY (purpose BUYING), each with one detail on /Root. assign
 * sends either a rule assignment by rule ID or a sub-catalog assignment that always uses SELL's
 * key. key resolves a rule's key through the seller code. Failures are checked by error code
 * through errorOf.
 */
package com.pelmevel.ycm.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.ycm.YCMTestSupport;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCNodeList;

/** Entitlement rules, their assignments and sub-catalog organization assignments. */
class EntitlementApiTest extends YCMTestSupport {

	/**
	 * The category must exist before the rules, because each rule detail points at /Root.
	 */
	@BeforeEach
	void data() throws Exception {
		catalogOrg("Matrix");
		catalogOrg("Other");
		api("createCategoryDomain", "<CategoryDomain OrganizationCode='Matrix' CategoryDomain='Master'/>");
		api("createCategory", "<Category OrganizationCode='Matrix' CategoryDomain='Master' CategoryID='Root'/>");
		rule("SELL", "SELLING");
		rule("BUY", "BUYING");
	}

	/**
	 * Every rule made here belongs to Matrix and has exactly one detail, on /Root.
	 */
	private void rule(String id, String purpose) throws Exception {
		api("manageEntitlementRule", "<EntitlementRule OrganizationCode='Matrix' EntitlementRuleID='" + id + "' Purpose='" + purpose
				+ "'><EntitlementRuleDetails><EntitlementRuleDetail CategoryPath='/Root'/></EntitlementRuleDetails></EntitlementRule>");
	}

	/**
	 * "sub" is a marker, not a rule ID, and calls the sub-catalog API with SELL's key; any other
	 * value is sent as EntitlementRuleID on Matrix. attrs is pasted into the element as is, so
	 * assign("BUY", "AssignedToOrganizationCode='OtherSeller'") sends EntitlementRuleID='BUY'
	 * OrganizationCode='Matrix' AssignedToOrganizationCode='OtherSeller'.
	 */
	private YFCDocument assign(String api, String attrs) throws Exception {
		return api.equals("sub") ? api("manageSubCatalogOrganizationAssignment", "<SubCatalogOrganizationAssignmentList>"
				+ "<SubCatalogOrganizationAssignment EntitlementRuleKey='" + key("SELL") + "' " + attrs + "/></SubCatalogOrganizationAssignmentList>")
				: api("manageEntitlementRuleAssignment", "<EntitlementRuleAssignment EntitlementRuleID='" + api
						+ "' OrganizationCode='Matrix' " + attrs + "/>");
	}

	/**
	 * Looks the rule up through the seller code, which must resolve to Matrix; each call is a full
	 * API round trip.
	 */
	private String key(String id) throws Exception {
		return api("getEntitlementRuleDetails", "<EntitlementRule EntitlementRuleID='" + id + "' OrganizationCode='MatrixSeller'/>")
				.getDocumentElement().getAttribute("EntitlementRuleKey");
	}

	/**
	 * Same as in the catalog tests: the values are sorted and joined with commas, and an empty
	 * list gives "".
	 */
	private static String all(YFCDocument d, String tag, String attr) {
		List<String> v = new ArrayList<>();
		YFCNodeList l = d.getDocumentElement().getElementsByTagName(tag);
		for (int i = 0; i < l.getLength(); i++) {
			v.add(l.item(i).getAttribute(attr));
		}
		Collections.sort(v);
		return String.join(",", v);
	}

	@Test
	void manageEntitlementRuleCreatesAndDeletes() throws Exception {
		rule("TMP", "BUYING");
		assertEquals("BUY,SELL,TMP", all(api("getEntitlementRuleList", "<EntitlementRule OrganizationCode='Matrix'/>"),
				"EntitlementRule", "EntitlementRuleID"));
		// A delete needs only the ID and the organization, not the details.
		api("manageEntitlementRule", "<EntitlementRule Operation='Delete' OrganizationCode='Matrix' EntitlementRuleID='TMP'/>");
		assertEquals("BUY,SELL", all(api("getEntitlementRuleList", "<EntitlementRule OrganizationCode='Matrix'/>"),
				"EntitlementRule", "EntitlementRuleID"));
	}

	@Test
	void getEntitlementRuleListOfCatalogAndPurpose() throws Exception {
		// The seller resolves to Matrix and the Purpose filter drops SELL.
		assertEquals("BUY", all(api("getEntitlementRuleList", "<EntitlementRule OrganizationCode='MatrixSeller' Purpose='BUYING'/>"),
				"EntitlementRule", "EntitlementRuleID"));
	}

	@Test
	void getEntitlementRuleDetailsByIdOrKey() throws Exception {
		YFCDocument out = api("getEntitlementRuleDetails", "<EntitlementRule EntitlementRuleKey='" + key("BUY") + "'/>");
		assertEquals("BUY", out.getDocumentElement().getAttribute("EntitlementRuleID"));
		// The one detail is expected to hold the key of /Root, the category named in rule().
		assertEquals(api("getCategoryDetails", "<Category OrganizationCode='Matrix' CategoryPath='/Root'/>").getDocumentElement()
				.getAttribute("CategoryKey"), all(out, "EntitlementRuleDetail", "CategoryKey"));
		// The ID without an organization, and the organization without an ID, are both YCM0002; an
		// unknown ID under a valid organization gives YFS10001 instead.
		assertEquals("YCM0002", errorOf(() -> api("getEntitlementRuleDetails", "<EntitlementRule EntitlementRuleID='BUY'/>")));
		assertEquals("YCM0002", errorOf(() -> api("getEntitlementRuleDetails", "<EntitlementRule OrganizationCode='Matrix'/>")));
		assertEquals("YFS10001", errorOf(() -> api("getEntitlementRuleDetails",
				"<EntitlementRule EntitlementRuleID='NONE' OrganizationCode='Matrix'/>")));
	}

	@Test
	void getEntitlementRuleDetailItemList() throws Exception {
		// Puts one detail item row under each rule directly in SQL, so filtering by BUY's key must
		// leave out SAW.
		sql("INSERT INTO YFS_ENTITLEMENT_RULE_DTL_ITEM (ENTITLEMENT_RULE_DTL_ITEM_KEY, ENTITLEMENT_RULE_HDR_KEY, ITEM_ID) VALUES ('D1','"
				+ key("BUY") + "','HAMMER')", "INSERT INTO YFS_ENTITLEMENT_RULE_DTL_ITEM (ENTITLEMENT_RULE_DTL_ITEM_KEY, "
						+ "ENTITLEMENT_RULE_HDR_KEY, ITEM_ID) VALUES ('D2','" + key("SELL") + "','SAW')");
		assertEquals("HAMMER", all(api("getEntitlementRuleDetailItemList", "<EntitlementRuleDetailItem EntitlementRuleKey='"
				+ key("BUY") + "'/>"), "EntitlementRuleDetailItem", "ItemID"));
	}

	@Test
	void manageEntitlementRuleAssignment() throws Exception {
		YFCDocument out = assign("BUY", "AssignedToOrganizationCode='OtherSeller'");
		// The input gives no Purpose; the output is expected to carry BUY's purpose, BUYING.
		assertEquals("BUYING", out.getDocumentElement().getAttribute("Purpose"));
		assertEquals("OtherSeller", all(api("getEntitlementRuleDetails", "<EntitlementRule EntitlementRuleKey='" + key("BUY") + "'/>"),
				"EntitlementRuleAssignment", "AssignedToOrganizationCode"));
	}

	@Test
	void getEntitlementAssignmentListOfOneRule() throws Exception {
		assign("BUY", "AssignedToOrganizationCode='OtherSeller'");
		// This sub-catalog assignment sits on SELL and must not appear in BUY's list.
		assign("sub", "AssignedToOrganizationCode='MatrixSeller'");
		assertEquals("OtherSeller", all(api("getEntitlementAssignmentList",
				"<EntitlementRuleAssignment EntitlementRuleID='BUY' OrganizationCode='MatrixSeller'/>"),
				"EntitlementRuleAssignment", "AssignedToOrganizationCode"));
	}

	@Test
	void getAssignedEntitlementListOfTheOrganization() throws Exception {
		assign("BUY", "AssignedToOrganizationCode='OtherSeller'");
		assign("sub", "AssignedToOrganizationCode='MatrixSeller'");
		assertEquals("BUY", all(api("getAssignedEntitlementList", "<EntitlementRule OrganizationCode='OtherSeller'/>"),
				"EntitlementRule", "EntitlementRuleID"));
		// With no organization given, the call fails with YCM0002.
		assertEquals("YCM0002", errorOf(() -> api("getAssignedEntitlementList", "<EntitlementRule/>")));
	}

	@Test
	void manageSubCatalogOrganizationAssignment() throws Exception {
		YFCDocument out = assign("sub", "AssignedToOrganizationCode='MatrixSeller'");
		// No Purpose is sent, so SELLING is expected to come from the SELL rule.
		assertEquals("SELLING", all(out, "SubCatalogOrganizationAssignment", "Purpose"));
		assertEquals("MatrixSeller", all(api("getSubCatalogOrganizationAssignmentList",
				"<SubCatalogOrganizationAssignment OrganizationCode='Matrix' Purpose='SELLING'/>"),
				"SubCatalogOrganizationAssignment", "AssignedToOrganizationCode"));
	}

	@Test
	void assignmentChecks() throws Exception {
		// An explicit Purpose of LEND on the BUY rule is rejected with YCM83_006.
		assertEquals("YCM83_006", errorOf(() -> assign("BUY", "AssignedToOrganizationCode='OtherSeller' Purpose='LEND'")));
		// A sub-catalog assignment to the other catalog's seller, and one to an unknown code, both
		// fail with YCM83_007.
		assertEquals("YCM83_007", errorOf(() -> assign("sub", "AssignedToOrganizationCode='OtherSeller'")));
		assertEquals("YCM83_007", errorOf(() -> assign("sub", "AssignedToOrganizationCode='NOPE'")));
		// A CustomerID on a SELL rule assignment is rejected with YCM83_009.
		assertEquals("YCM83_009", errorOf(() -> assign("SELL", "AssignedToOrganizationCode='MatrixSeller' CustomerID='C1'")));
		// Once /Root carries SubCatOrgCode MatrixSeller, the same sub-catalog assignment fails
		// with YCM83_010.
		api("modifyCategory", "<Category OrganizationCode='Matrix' CategoryPath='/Root' SubCatOrgCode='MatrixSeller'/>");
		assertEquals("YCM83_010", errorOf(() -> assign("sub", "AssignedToOrganizationCode='MatrixSeller'")));
		// None of the failed calls may leave an assignment behind, so the list is empty.
		assertEquals("", all(api("getEntitlementAssignmentList", "<EntitlementRuleAssignment OrganizationCode='Matrix'/>"),
				"EntitlementRuleAssignment", "Purpose"));
	}
}
