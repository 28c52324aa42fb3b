/*
 * Tests saved item queries and the query input form. Before each test, catalog organization M gets
 * three published items: Q1 with alias 111 and exclusion EXPORT, Q2 with alias 222, and Q3 with
 * neither. Q1 and Q2 go in /Office/Pens, Q3 in /Office, and Q3 also gets the additional attribute
 * Color=Green by SQL. The run helper wraps Condition elements in a Query for M, passes it to
 * getItemListXMLForQuery and returns the matched ItemIDs separated by spaces. Each condition names
 * a table and its column statements, and a QryTypeId such as ' AND NOT ' or ' OR ' joins it to the
 * earlier conditions.
 */
package com.pelmevel.ycm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.ycm.YCMTestSupport;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;

/** Saved item queries (YCMQueryExecutionManager) and the query input form (YCMQueryInputManager). */
class QueryManagerTest extends YCMTestSupport {

	/**
	 * JUnit creates a new test instance for each test by default, so every test gets a fresh
	 * manager.
	 */
	private final YCMQueryExecutionManager mgr = new YCMQueryExecutionManager();

	@BeforeEach
	void catalog() throws Exception {
		catalogOrg("M");
		api("createItem", "<ItemList>"
				+ "<Item ItemID='Q1' UnitOfMeasure='EACH' OrganizationCode='M'><PrimaryInformation Status='3000'/><ItemAliasList><ItemAlias AliasName='UPC' AliasValue='111'/></ItemAliasList>"
				+ "<ItemExclusionList><ItemExclusion ExclusionCode='EXPORT'/></ItemExclusionList></Item>"
				+ "<Item ItemID='Q2' UnitOfMeasure='EACH' OrganizationCode='M'><PrimaryInformation Status='3000'/><ItemAliasList><ItemAlias AliasName='UPC' AliasValue='222'/></ItemAliasList></Item>"
				+ "<Item ItemID='Q3' UnitOfMeasure='EACH' OrganizationCode='M'><PrimaryInformation Status='3000'/></Item></ItemList>");
		api("createCategoryDomain", "<CategoryDomain OrganizationCode='M' CategoryDomain='Master'/>");
		api("createCategory", "<Category OrganizationCode='M' CategoryID='Office' CategoryDomain='Master'/>");
		api("createCategory", "<Category OrganizationCode='M' CategoryPath='/Office/Pens'/>");
		api("modifyCategoryItem", "<ModifyCategoryItems CallingOrganizationCode='M'>"
				+ "<Category CategoryPath='/Office/Pens'><CategoryItemList><CategoryItem ItemID='Q1' UnitOfMeasure='EACH'/><CategoryItem ItemID='Q2' UnitOfMeasure='EACH'/></CategoryItemList></Category>"
				+ "<Category CategoryPath='/Office'><CategoryItemList><CategoryItem ItemID='Q3' UnitOfMeasure='EACH'/></CategoryItemList></Category></ModifyCategoryItems>");
		// The additional-attribute row is tied to Q3 by selecting its generated ITEM_KEY.
		sql("INSERT INTO YFS_ADDITIONAL_ATTRIBUTE (ADDITIONAL_ATTRIBUTE_KEY, PARENT_TABLE, PARENT_KEY, ATTRIBUTE_DOMAIN_ID, ATTRIBUTE_GROUP_ID, NAME, VALUE) SELECT 'AA', 'YFS_ITEM', ITEM_KEY, 'D', 'G', 'Color', 'Green' FROM YFS_ITEM WHERE ITEM_ID='Q3'");
	}

	/**
	 * Returns IDs in document order and an empty string when nothing matches; a single Q2 match
	 * gives "Q2".
	 */
	private String run(String conditions) {
		YFCDocument out = mgr.getItemListXMLForQuery(ctx, YFCDocument.getDocumentFor("<Query OrganizationCode='M'>" + conditions + "</Query>"));
		YFCNodeList l = out.getDocumentElement().getElementsByTagName("Item");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getLength(); i++) {
			s.append(s.length() > 0 ? " " : "").append(l.item(i).getAttribute("ItemID"));
		}
		return s.toString();
	}

	private static final String ALIAS_222 = "<Condition TableName='YFS_ITEM_ALIAS'><Statement Name='ALIAS_VALUE' Value='222'/></Condition>";

	@Test
	void savedQueryListsTheItemsOfItsKey() throws Exception {
		YFCDocument q = YFCDocument.getDocumentFor("<Query QueryName='a' OrganizationCode='M'>" + ALIAS_222 + "</Query>");
		// createQuery writes the generated QueryKey back into the input document, where the next
		// line reads it.
		mgr.createQuery(ctx, q);
		String key = q.getDocumentElement().getAttribute("QueryKey");
		List<?> items = mgr.getItemListForQuery(ctx, key, "M");
		assertEquals(1, items.size());
		assertEquals("Q2", ((YFS_Item) items.get(0)).getItem_Id());
		// The same key asked for under another organization, or an unknown key, gives an empty
		// list rather than an error.
		assertEquals(0, mgr.getItemListForQuery(ctx, key, "Nobody").size());
		assertEquals(0, mgr.getItemListForQuery(ctx, "NoSuchKey", "M").size());
	}

	@Test
	void conditionsSelectByAliasCategoryExclusionAndAttribute() {
		assertEquals("Q2", run(ALIAS_222));
		// Pens holds Q1 and Q2, and AND NOT EXPORT drops Q1.
		assertEquals("Q2", run("<Condition TableName='YFS_CATEGORY'><Statement Name='CATEGORY_ID' Value='Pens'/></Condition>"
				+ "<Condition TableName='YFS_ITEM_EXCLUSION' QryTypeId=' AND NOT '><Statement Name='EXCLUSION_CODE' Value='EXPORT'/></Condition>"));
		// Q3 sits in /Office rather than Pens, so it alone passes AND NOT Pens.
		assertEquals("Q3", run("<Condition TableName='YFS_CATEGORY' QryTypeId=' AND NOT '><Statement Name='CATEGORY_ID' Value='Pens'/></Condition>"));
		assertEquals("Q3", run("<Condition TableName='YFS_ADDITIONAL_ATTRIBUTE'><Statement Name='NAME' Value='Color'/><Statement Name='VALUE' Value='Green'/></Condition>"));
		// Alias 222 OR Green matches Q2 through the alias and Q3 through the attribute.
		assertEquals("Q2 Q3", run(ALIAS_222 + "<Condition TableName='YFS_ADDITIONAL_ATTRIBUTE' QryTypeId=' OR '><Statement Name='VALUE' Value='Green'/></Condition>"));
		// With no conditions every item of M is returned. Pens OR Office also returns all three.
		assertEquals("Q1 Q2 Q3", run(""));
		assertEquals("Q1 Q2 Q3", run("<Condition TableName='YFS_CATEGORY'><Statement Name='CATEGORY_ID' Value='Pens'/></Condition>"
				+ "<Condition TableName='YFS_CATEGORY' QryTypeId=' OR '><Statement Name='CATEGORY_ID' Value='Office'/></Condition>"));
	}

	@Test
	void queryInputOffersTheOrganizationsAliasTypes() throws Exception {
		// EAN belongs to organization X and must not appear. UPC is inserted first, yet StoreSKU
		// is expected first in the output.
		sql("INSERT INTO YFS_COMMON_CODE (COMMON_CODE_KEY, ORGANIZATION_CODE, CODE_TYPE, CODE_VALUE) VALUES ('C1','M','ITEM_ALIAS_TYPE','UPC'),('C2','M','ITEM_ALIAS_TYPE','Store SKU'),('C3','X','ITEM_ALIAS_TYPE','EAN')");
		Map<String, String> in = new HashMap<>();
		in.put("OrganizationCode", "M");
		YFCElement alias = (YFCElement) new YCMQueryInputManager().getQueryInputXML(ctx, in).getDocumentElement()
				.getElementsByTagName("NameValue").item(0);
		StringBuilder s = new StringBuilder();
		// Child element names are the code values with spaces removed, while Value keeps the
		// original, as in StoreSKU=Store SKU.
		for (YFCElement e : alias.getChildren()) {
			s.append(e.getNodeName()).append('=').append(e.getAttribute("Value")).append(';');
		}
		assertEquals("StoreSKU=Store SKU;UPC=UPC;", s.toString());
	}

	@Test
	void queryInputOffersTheOrganizationsStatuses() throws Exception {
		sql("INSERT INTO YFS_COMMON_CODE (COMMON_CODE_KEY, ORGANIZATION_CODE, CODE_TYPE, CODE_VALUE, CODE_SHORT_DESCRIPTION) VALUES ('S1','M','ITEM_STATUS','3000','Published')");
		Map<String, String> in = new HashMap<>();
		in.put("OrganizationCode", "M");
		// Scans the Attribute fields for the one whose MasterDataId is ItemStatus. Its first
		// Option should carry the common code's short description.
		YFCNodeList attrs = new YCMQueryInputManager().getQueryInputXML(ctx, in).getDocumentElement().getElementsByTagName("Attribute");
		for (int i = 0; i < attrs.getLength(); i++) {
			YFCElement a = (YFCElement) attrs.item(i);
			if ("ItemStatus".equals(a.getAttribute("MasterDataId"))) {
				assertEquals("Published", a.getChildElement("Option").getAttribute("Description"));
				return;
			}
		}
		// Reached only when no ItemStatus field exists, which fails the test.
		throw new AssertionError("no ItemStatus field");
	}
}
