/*
 * Checks the item validation errors and the where-clause that getItemList builds, and also calls
 * YCMItemManager directly. The catalog helper builds a fixed data set under Matrix: the categories
 * /Apparel, /Apparel/Shirts and /Food, and four items. TEE is in Shirts, JAM is in Food, and CAP
 * and HAT carry exclusion EX1, with HAT left at status 2000. The list helpers turn a getItemList
 * result into the returned ItemIDs followed by # and TotalNumberOfRecords. Each assertion
 * therefore checks the rows and the count together, as in "CAP JAM TEE #3".
 */
package com.pelmevel.ycm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.pelmevel.ycm.YCMTestSupport;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/** The item validations and the item list where-clause of YCMItemManager. */
class ItemRulesTest extends YCMTestSupport {

	private void catalog() throws Exception {
		catalogOrg("Matrix");
		api("createCategoryDomain", "<CategoryDomain OrganizationCode='Matrix' CategoryDomain='MC'/>");
		api("createCategory", "<Category OrganizationCode='Matrix' CategoryDomain='MC' CategoryID='Apparel'/>");
		api("createCategory", "<Category OrganizationCode='Matrix' CategoryPath='/Apparel/Shirts'/>");
		api("createCategory", "<Category OrganizationCode='Matrix' CategoryDomain='MC' CategoryID='Food'/>");
		api("createItem", "<ItemList>" + item("TEE", "3000", "<CategoryAssociations><Category CategoryPath='/Apparel/Shirts'/></CategoryAssociations>")
				+ item("JAM", "3000", "<CategoryAssociations><Category CategoryPath='/Food'/></CategoryAssociations>")
				+ item("CAP", "3000", "<ItemExclusionList><ItemExclusion ExclusionCode='EX1'/></ItemExclusionList>")
				+ item("HAT", "2000", "<ItemExclusionList><ItemExclusion ExclusionCode='EX1'/></ItemExclusionList>") + "</ItemList>");
	}

	/**
	 * Builds item XML in UOM EACH under Matrix with the given status. The raw child elements are
	 * inserted after PrimaryInformation.
	 */
	private static String item(String id, String status, String children) {
		return "<Item ItemID='" + id + "' UnitOfMeasure='EACH' OrganizationCode='Matrix'><PrimaryInformation Status='" + status
				+ "'/>" + children + "</Item>";
	}

	/**
	 * Each ID is followed by a space, so two items give "CAP HAT #2" and no items give "#0".
	 */
	private String list(String input) throws Exception {
		YFCElement out = api("getItemList", input).getDocumentElement();
		StringBuilder b = new StringBuilder();
		for (YFCElement e : out.getChildren("Item")) {
			b.append(e.getAttribute("ItemID")).append(' ');
		}
		return b + "#" + out.getAttribute("TotalNumberOfRecords");
	}

	/**
	 * Wraps the attributes and children in an Item element for Matrix. list("", "") lists Matrix
	 * with no filter.
	 */
	private String list(String attrs, String children) throws Exception {
		return list("<Item OrganizationCode='Matrix' " + attrs + ">" + children + "</Item>");
	}

	@Test
	void itemValidationsAndTheirErrors() throws Exception {
		catalogOrg("Matrix");
		createItem("Matrix", "SHIRT", "3000");
		// The LastItemKey of this one-item list is SHIRT's key, which is used below to try to
		// rename it.
		String key = api("getItemList", "<Item OrganizationCode='Matrix'/>").getDocumentElement().getAttribute("LastItemKey");
		// A missing ItemID and a missing OrganizationCode are both expected to give YCM0002.
		// Creating SHIRT a second time is expected to give YCM0003.
		assertEquals("YCM0002", errorOf(() -> api("createItem", "<ItemList><Item UnitOfMeasure='EACH' OrganizationCode='Matrix'/></ItemList>")));
		assertEquals("YCM0002", errorOf(() -> api("createItem", "<ItemList><Item ItemID='X' UnitOfMeasure='EACH'/></ItemList>")));
		assertEquals("YCM0003", errorOf(() -> createItem("Matrix", "SHIRT", "3000")));
		// Modify, delete and details of the unknown item NONE all give YCM0033. Action Copy in
		// manageItem gives YFS10423, and changing ItemID by ItemKey gives YCM0040.
		assertEquals("YCM0033", errorOf(() -> api("modifyItem", "<ItemList>" + item("NONE", "3000", "") + "</ItemList>")));
		assertEquals("YCM0033", errorOf(() -> api("manageItem", "<ItemList><Item Action='Delete' ItemID='NONE' UnitOfMeasure='EACH' OrganizationCode='Matrix'/></ItemList>")));
		assertEquals("YFS10423", errorOf(() -> api("manageItem", "<ItemList><Item Action='Copy' ItemID='SHIRT' UnitOfMeasure='EACH' OrganizationCode='Matrix'/></ItemList>")));
		assertEquals("YCM0040", errorOf(() -> api("modifyItem", "<ItemList><Item ItemKey='" + key + "' ItemID='SHIRT2'/></ItemList>")));
		assertEquals("YCM0033", errorOf(() -> api("getItemDetails", "<Item ItemID='NONE' UnitOfMeasure='EACH' OrganizationCode='Matrix'/>")));
		// None of the failed calls left a row behind, so only SHIRT is listed.
		assertEquals("SHIRT #1", list("", ""));
	}

	@Test
	void kitIsNotCostedFromAComponentDeletedEarlierInTheCall() throws Exception {
		catalogOrg("Matrix");
		// Left open so that each use can add its own children before </Item>.
		String bolt = "<Item Action='Create' ItemID='BOLT' UnitOfMeasure='EACH' OrganizationCode='Matrix'>";
		// Tail shared by both kits. It closes ItemID, sets ComputeUnitCost=Y and lists BOLT as a
		// component with KitQuantity 2.
		String kit = "' UnitOfMeasure='EACH' OrganizationCode='Matrix' ComputeUnitCost='Y'><PrimaryInformation KitCode='PK'/>"
				+ "<Components><Component ComponentItemID='BOLT' ComponentUnitOfMeasure='EACH' KitQuantity='2'/></Components></Item>";
		// Batch order: BOLT with cost 4, KIT-A, delete BOLT, BOLT again with no cost, then KIT-B.
		// KIT-B must be costed from the recreated BOLT, giving 0 rather than 2 × 4 = 8 from the
		// deleted one.
		api("manageItem", "<ItemList>" + bolt + "<PrimaryInformation ComputedUnitCost='4'/></Item><Item Action='Create' ItemID='KIT-A" + kit
				+ "<Item Action='Delete' ItemID='BOLT' UnitOfMeasure='EACH' OrganizationCode='Matrix'/>" + bolt
				+ "</Item><Item Action='Create' ItemID='KIT-B" + kit + "</ItemList>");
		assertEquals("0", api("getItemDetails", "<Item ItemID='KIT-B' UnitOfMeasure='EACH' OrganizationCode='Matrix'/>")
				.getDocumentElement().getChildElement("PrimaryInformation").getAttribute("ComputedUnitCost"));
	}

	@Test
	void categoryFilterTakesThePathAndItsDescendants() throws Exception {
		catalog();
		// FLIKE matches /Apparel and everything beneath it, so TEE in /Apparel/Shirts is found.
		// Without the qualifier, /Apparel finds nothing. A filter naming another organization also
		// finds nothing.
		assertEquals("TEE #1", list("", "<CategoryFilter CategoryPath='/Apparel' CategoryPathQryType='FLIKE'/>"));
		assertEquals("TEE #1", list("", "<CategoryFilter OrganizationCode='Matrix' CategoryPath='/Apparel/Shirts'/>"));
		assertEquals("#0", list("", "<CategoryFilter CategoryPath='/Apparel'/>"));
		assertEquals("#0", list("", "<CategoryFilter OrganizationCode='Other' CategoryPath='/Food'/>"));
	}

	@Test
	void unpublishedItemsAreHiddenUnlessAsked() throws Exception {
		catalog();
		// HAT has status 2000 and is dropped by default. GetUnpublishedItems=Y brings it back, and
		// a status filter of 2000 then selects it alone.
		assertEquals("CAP JAM TEE #3", list("", ""));
		assertEquals("CAP HAT JAM TEE #4", list("GetUnpublishedItems='Y'", ""));
		assertEquals("HAT #1", list("GetUnpublishedItems='Y'", "<PrimaryInformation Status='2000'/>"));
	}

	@Test
	void exclusionFilterAgreesWithItsCount() throws Exception {
		catalog();
		String ex = "<ItemExclusionList><ItemExclusion ExclusionCode='EX1' ExclusionCodeQryType='";
		// NEQ on EX1 keeps items without that exclusion; HAT is also hidden as unpublished. EQ
		// with GetUnpublishedItems=Y keeps CAP and HAT, and in each case the count must match the
		// listed rows.
		assertEquals("JAM TEE #2", list("", ex + "NEQ'/></ItemExclusionList>"));
		assertEquals("CAP HAT #2", list("GetUnpublishedItems='Y'", ex + "EQ'/></ItemExclusionList>"));
	}

	@Test
	void modelFilterAgreesWithItsCount() throws Exception {
		catalogOrg("Matrix");
		api("createItem", "<ItemList>" + item("P1", "3000", "<ClassificationCodes Model='M1'/>") + item("P2", "3000", "") + "</ItemList>");
		// P2 has no classification codes, so the count must be 1 rather than the unfiltered 2.
		assertEquals("P1 #1", list("", "<ClassificationCodes Model='M1'/>"));
	}

	@Test
	void modelOrServiceTypeAloneMakesAValidWhereClause() throws Exception {
		catalogOrg("Matrix");
		api("createItem", "<ItemList>" + item("P1", "3000", "<ClassificationCodes Model='M1'/>") + "</ItemList>");
		// This input has no OrganizationCode and only a classification or service-type child, yet
		// it must still form a valid query. No item has an in-store service type, so the second
		// result is empty.
		assertEquals("P1 #1", list("<Item><ClassificationCodes Model='M1'/></Item>"));
		assertEquals("#0", list("<Item><ServiceType IsInStoreService='Y'/></Item>"));
	}

	@Test
	void listChildWithoutCriteriaAddsNoDanglingAnd() throws Exception {
		catalogOrg("Matrix");
		api("createItem", "<ItemList>" + item("P1", "3000", "<ItemAliasList><ItemAlias AliasName='UPC' AliasValue='1'/></ItemAliasList>"
				+ "<ItemLocaleList><ItemLocale LocaleCode='fr_FR'/></ItemLocaleList>") + item("P2", "3000", "") + "</ItemList>");
		// The language description row is tied to P1 by selecting its generated ITEM_KEY in the
		// insert.
		sql("INSERT INTO YFS_LANGUAGE_DESCRIPTION (LANGUAGE_DESCRIPTION_KEY, TABLE_NAME, TABLE_KEY, COLUMN_NAME, LOCALE_CODE) "
				+ "SELECT 'L1', 'YFS_ITEM', ITEM_KEY, 'DESCRIPTION', 'fr_FR' FROM YFS_ITEM WHERE ITEM_ID='P1'");
		// Each list ends with an empty child. That child must add no condition or trailing AND, so
		// the result matches the first child alone.
		assertEquals("P1 #1", list("", "<ItemAliasList><ItemAlias AliasValue='1'/><ItemAlias/></ItemAliasList>"));
		assertEquals("P1 #1", list("", "<LanguageDescriptionList><LanguageDescription LocaleCode='fr_FR'/><LanguageDescription/></LanguageDescriptionList>"));
		assertEquals("P1 #1", list("", "<ItemLocaleList><ItemLocale LocaleCode='fr_FR'/><ItemLocale/></ItemLocaleList>"));
	}

	@Test
	void itemObjectsKeepToTheGivenMaximum() throws Exception {
		catalogOrg("Matrix");
		api("createItem", "<ItemList>" + item("P1", "3000", "") + item("P2", "3000", "") + "</ItemList>");
		// The last argument caps the returned objects at 1, even though P1 and P2 both match.
		assertEquals(1, new YCMItemManager().getItemListObjects(ctx,
				YFCDocument.getDocumentFor("<Item OrganizationCode='Matrix'/>").getDocumentElement(), null, 1).size());
	}

	@Test
	void sellerSeesOnlyItsEntitledCategories() throws Exception {
		catalog();
		String seller = "<Item CallingOrganizationCode='MatrixSeller'/>";
		// With no entitlement rule, the seller sees all three published items.
		assertEquals("CAP JAM TEE #3", list(seller));
		// A SELLING rule on /Apparel assigned to MatrixSeller is expected to narrow the seller's
		// list to TEE. The catalog's own list stays unchanged.
		api("manageEntitlementRule", "<EntitlementRule OrganizationCode='Matrix' EntitlementRuleID='R' Purpose='SELLING'>"
				+ "<EntitlementRuleDetails><EntitlementRuleDetail CategoryPath='/Apparel'/></EntitlementRuleDetails></EntitlementRule>");
		api("manageEntitlementRuleAssignment", "<EntitlementRuleAssignment EntitlementRuleID='R' OrganizationCode='Matrix' "
				+ "AssignedToOrganizationCode='MatrixSeller'/>");
		assertEquals("TEE #1", list(seller));
		assertEquals("CAP JAM TEE #3", list("", ""));
	}

	@Test
	void pagingByMaximumRecordsAndStartItemKey() throws Exception {
		catalog();
		// A first page of two is expected to hold CAP and JAM. LastRecordSet N and a total of 3
		// report that more rows remain.
		YFCElement page = api("getItemList", "<Item OrganizationCode='Matrix' MaximumRecords='2'/>").getDocumentElement();
		assertEquals("N", page.getAttribute("LastRecordSet"));
		assertEquals("3", page.getAttribute("TotalNumberOfRecords"));
		assertEquals("CAP JAM #3", list("MaximumRecords='2'", ""));
		// StartItemKey taken from LastItemKey continues after JAM. The next page holds TEE alone,
		// counts 1 and reports LastRecordSet Y.
		String next = "StartItemKey='" + page.getAttribute("LastItemKey") + "'";
		assertEquals("TEE #1", list(next, ""));
		assertEquals("Y", api("getItemList", "<Item OrganizationCode='Matrix' " + next + "/>").getDocumentElement()
				.getAttribute("LastRecordSet"));
	}
}
