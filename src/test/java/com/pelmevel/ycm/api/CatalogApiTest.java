/*
 * Runs the catalog APIs of YCMApiImpl end to end on the per-test database that the base class
 * opens. Each test starts from two catalog organizations, a Master category domain and the tree
 * /Root/Tools. Tests write through one API and read back through another. Expected failures are
 * checked by error code through errorOf. Many calls name the seller MatrixSeller or pass
 * CallingOrganizationCode, yet the assertions expect the data under Matrix, so the tests fix that
 * a seller code resolves to its catalog organization. Results are compared through all, which
 * makes them independent of row order.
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
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;

/** Category domains, categories, master catalogs, attribute groups, classification purposes and search index APIs. */
class CatalogApiTest extends YCMTestSupport {

	@BeforeEach
	void data() throws Exception {
		catalogOrg("Matrix");
		catalogOrg("Other");
		// Created through the seller code, but createdDomainIsKeptOnTheCatalogOrganization expects
		// it to be stored on Matrix.
		api("createCategoryDomain", "<CategoryDomain OrganizationCode='MatrixSeller' CategoryDomain='Master' Description='M'/>");
		api("createCategory", "<Category OrganizationCode='MatrixSeller' CategoryDomain='Master' CategoryID='Root'/>");
		// Root was created through MatrixSeller and Tools through Matrix, yet both must land in
		// the same tree.
		api("createCategory", "<Category OrganizationCode='Matrix' ParentCategoryPath='/Root' CategoryID='Tools'/>");
	}

	/**
	 * Reads attr from every descendant element named tag, sorts the values and joins them with
	 * commas, so the result does not depend on output order; for example SAW and HAMMER give
	 * "HAMMER,SAW", and an empty list gives "".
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

	private YFCElement category(String path) throws Exception {
		return api("getCategoryDetails", "<Category OrganizationCode='Matrix' CategoryPath='" + path + "'/>").getDocumentElement();
	}

	private YFCElement domain(String xml) throws Exception {
		return api("getCategoryDomainDetail", xml).getDocumentElement();
	}

	@Test
	void createdDomainIsKeptOnTheCatalogOrganization() throws Exception {
		// Looked up through the seller but reported under Matrix; IsClassification was not given
		// at creation, so N is the expected default.
		YFCElement d = domain("<CategoryDomain OrganizationCode='MatrixSeller' CategoryDomain='Master'/>");
		assertEquals("Matrix", d.getAttribute("OrganizationCode"));
		assertEquals("N", d.getAttribute("IsClassification"));
		assertEquals("M", d.getAttribute("Description"));
	}

	@Test
	void modifyCategoryDomain() throws Exception {
		api("modifyCategoryDomain", "<CategoryDomain OrganizationCode='MatrixSeller' CategoryDomain='Master' Description='New'/>");
		// Changed through the seller code and read back through the catalog code, so both must
		// reach the same record.
		assertEquals("New", domain("<CategoryDomain OrganizationCode='Matrix' CategoryDomain='Master'/>").getAttribute("Description"));
	}

	@Test
	void getCategoryDomainListOfTheCallersCatalog() throws Exception {
		// A domain on Other must not leak into MatrixSeller's list, so only Master is expected.
		api("createCategoryDomain", "<CategoryDomain OrganizationCode='Other' CategoryDomain='OtherDomain'/>");
		assertEquals("Master", all(api("getCategoryDomainList", "<CategoryDomain CallingOrganizationCode='MatrixSeller'/>"),
				"CategoryDomain", "CategoryDomain"));
	}

	@Test
	void createdCategoryHangsBelowItsParent() throws Exception {
		YFCElement c = category("/Root/Tools");
		// The parent link is checked by key against /Root; 3000 is the status expected when
		// creation gives none.
		assertEquals(category("/Root").getAttribute("CategoryKey"), c.getAttribute("ParentCategoryKey"));
		assertEquals("Tools", c.getAttribute("CategoryID"));
		assertEquals("3000", c.getAttribute("Status"));
	}

	@Test
	void modifyCategory() throws Exception {
		api("modifyCategory", "<Category OrganizationCode='MatrixSeller' CategoryPath='/Root/Tools' ShortDescription='T'/>");
		assertEquals("T", category("/Root/Tools").getAttribute("ShortDescription"));
	}

	@Test
	void categoryPathsFollowTheParent() throws Exception {
		// Created from a full path alone, with no ParentCategoryPath.
		api("createCategory", "<Category OrganizationCode='Matrix' CategoryPath='/Root/Tools/Hammers'/>");
		// Renames the middle node; the path of the descendant Hammers must follow to
		// /Root/Tooling/Hammers.
		api("modifyCategory", "<Category OrganizationCode='Matrix' CategoryPath='/Root/Tools' CategoryID='Tooling'/>");
		YFCElement hammers = category("/Root/Tooling/Hammers");
		assertEquals("/Root/Tooling/Hammers", hammers.getAttribute("CategoryPath"));
		String key = category("/Root/Tooling").getAttribute("CategoryKey");
		// Moving Tooling below its own child Hammers would make a cycle and must fail with
		// YCM0036.
		assertEquals("YCM0036", errorOf(() -> api("modifyCategory",
				"<Category CategoryKey='" + key + "' ParentCategoryPath='/Root/Tooling/Hammers'/>")));
		// ParentCategoryPath /Root contradicts CategoryPath /Root/X/Y, whose parent would be
		// /Root/X, and this is also YCM0036.
		assertEquals("YCM0036", errorOf(() -> api("createCategory",
				"<Category OrganizationCode='Matrix' ParentCategoryPath='/Root' CategoryPath='/Root/X/Y'/>")));
	}

	@Test
	void manageCategoryCreatesAndDeletesTheTree() throws Exception {
		// The input root is a CategoryList here, but a single Category in the delete call below;
		// the API must take both forms.
		api("manageCategory", "<CategoryList><Category OrganizationCode='Matrix' CategoryPath='/Root/Paint'/></CategoryList>");
		assertEquals("Paint", category("/Root/Paint").getAttribute("CategoryID"));
		api("manageCategory", "<Category Operation='Delete' OrganizationCode='Matrix' CategoryPath='/Root'/>");
		// Deleting /Root must also remove Tools and Paint, so the list is empty and all returns
		// "".
		assertEquals("", all(api("getCategoryList", "<Category OrganizationCode='Matrix'/>"), "Category", "CategoryPath"));
	}

	@Test
	void getCategoryListByParentPath() throws Exception {
		api("createCategory", "<Category OrganizationCode='Matrix' CategoryPath='/Root/Tools/Hammers'/>");
		// Only the direct children of /Root are expected: the grandchild /Root/Tools/Hammers is
		// left out.
		assertEquals("/Root/Tools", all(api("getCategoryList", "<Category CallingOrganizationCode='MatrixSeller' ParentCategoryPath='/Root'/>"),
				"Category", "CategoryPath"));
	}

	@Test
	void modifyCategoryItemLinksTheItem() throws Exception {
		// Two items are created but only HAMMER is linked, so the category filter must exclude
		// SAW.
		createItem("Matrix", "HAMMER", "3000");
		createItem("Matrix", "SAW", "3000");
		api("modifyCategoryItem", "<ModifyCategoryItems CallingOrganizationCode='MatrixSeller'><Category CategoryPath='/Root/Tools'>"
				+ "<CategoryItemList><CategoryItem ItemID='HAMMER' UnitOfMeasure='EACH'/></CategoryItemList></Category></ModifyCategoryItems>");
		assertEquals("HAMMER", all(api("getItemList", "<Item OrganizationCode='Matrix'><CategoryFilter CategoryPath='/Root/Tools'/></Item>"),
				"Item", "ItemID"));
	}

	@Test
	void createdMasterCatalogHasDetails() throws Exception {
		// Created with CallingOrganizationCode and fetched through the seller, yet it is expected
		// to be owned by Matrix.
		api("createMasterCatalog", "<MasterCatalog CallingOrganizationCode='MatrixSeller' MasterCatalogID='MC2' Description='Two'/>");
		YFCElement mc = api("getMasterCatalogDetails", "<MasterCatalog OrganizationCode='MatrixSeller' MasterCatalogID='MC2'/>")
				.getDocumentElement();
		assertEquals("Matrix", mc.getAttribute("OrganizationCode"));
		assertEquals("Two", mc.getAttribute("Description"));
	}

	@Test
	void modifyMasterCatalog() throws Exception {
		// The change is read back through getCategoryDomainDetail, so the test expects master
		// catalog Master and the domain from setup to be one record.
		api("modifyMasterCatalog", "<MasterCatalog OrganizationCode='Matrix' MasterCatalogID='Master' Description='Changed'/>");
		assertEquals("Changed", domain("<CategoryDomain OrganizationCode='Matrix' CategoryDomain='Master'/>").getAttribute("Description"));
	}

	@Test
	void getMasterCatalogListLeavesOutClassifications() throws Exception {
		// A classification domain is added; the master catalog list must still show only Master.
		api("createCategoryDomain", "<CategoryDomain OrganizationCode='Matrix' CategoryDomain='Classif' IsClassification='Y'/>");
		assertEquals("Master", all(api("getMasterCatalogList", "<MasterCatalog OrganizationCode='MatrixSeller'/>"),
				"MasterCatalog", "MasterCatalogID"));
	}

	@Test
	void manageItemAttributeGroupsForCategory() throws Exception {
		YFCDocument out = api("manageItemAttributeGroupsForCategory", "<Category OrganizationCode='Matrix' CategoryPath='/Root/Tools'>"
				+ "<ItemAttributeGroupTypeList><ItemAttributeGroupType ItemAttributeGroupType='FILTER'><ItemAttributeList>"
				+ "<ItemAttribute ItemAttributeName='Weight' AttributeDomainID='D' AttributeGroupID='G'/>"
				+ "</ItemAttributeList></ItemAttributeGroupType></ItemAttributeGroupTypeList></Category>");
		// The output is expected to echo the attributes that were saved.
		assertEquals("Weight", all(out, "ItemAttribute", "ItemAttributeName"));
	}

	@Test
	void getItemAttributeGroupsForCategoryByType() throws Exception {
		// Saves one attribute under each of two group types, so the type filter below has
		// something to exclude (FILTERA).
		for (String type : new String[] { "FILTER", "COMPARE" }) {
			api("manageItemAttributeGroupsForCategory", "<Category OrganizationCode='Matrix' CategoryPath='/Root/Tools'>"
					+ "<ItemAttributeGroupTypeList><ItemAttributeGroupType ItemAttributeGroupType='" + type + "'><ItemAttributeList>"
					+ "<ItemAttribute ItemAttributeName='" + type + "A' AttributeDomainID='D' AttributeGroupID='G'/>"
					+ "</ItemAttributeList></ItemAttributeGroupType></ItemAttributeGroupTypeList></Category>");
		}
		YFCDocument out = api("getItemAttributeGroupsForCategory", "<Category CallingOrganizationCode='MatrixSeller' CategoryPath='/Root/Tools'>"
				+ "<ItemAttributeGroupTypeList><ItemAttributeGroupType ItemAttributeGroupType='COMPARE'/></ItemAttributeGroupTypeList></Category>");
		assertEquals("COMPAREA", all(out, "ItemAttribute", "ItemAttributeName"));
	}

	@Test
	void manageItemAttributeGroupType() throws Exception {
		api("manageItemAttributeGroupType", "<ItemAttributeGroupType OrganizationCode='Matrix' ItemAttributeGroupType='FILTER' Description='F'/>");
		assertEquals("F", all(api("getItemAttributeGroupTypeList", "<ItemAttributeGroupType OrganizationCode='Matrix'/>"),
				"ItemAttributeGroupType", "Description"));
	}

	@Test
	void manageClassificationPurpose() throws Exception {
		YFCDocument out = api("manageClassificationPurpose", "<ClassificationPurposeList>"
				+ "<ClassificationPurpose OrganizationCode='Matrix' ClassificationPurposeCode='SEARCH'/>"
				+ "<ClassificationPurpose OrganizationCode='Matrix' ClassificationPurposeCode='TAX'/></ClassificationPurposeList>");
		// One ClassificationPurpose is expected in the output for each of the two input entries.
		assertEquals(2, out.getDocumentElement().getElementsByTagName("ClassificationPurpose").getLength());
		assertEquals("SEARCH,TAX", all(api("getClassificationPurposeList", "<ClassificationPurpose OrganizationCode='Matrix'/>"),
				"ClassificationPurpose", "ClassificationPurposeCode"));
	}

	@Test
	void getClassificationPurposeListByDomainOfTheCatalogOrganization() throws Exception {
		// Each organization now has exactly one domain (Matrix has Master, Other has O), so all
		// returns a single key that can be used as is.
		api("createCategoryDomain", "<CategoryDomain OrganizationCode='Other' CategoryDomain='O'/>");
		for (String org : new String[] { "Matrix", "Other" }) {
			String key = all(api("getCategoryDomainList", "<CategoryDomain OrganizationCode='" + org + "'/>"), "CategoryDomain", "CategoryDomainKey");
			api("manageClassificationPurpose", "<ClassificationPurposeList><ClassificationPurpose OrganizationCode='" + org
					+ "' ClassificationPurposeCode='P" + org + "' CategoryDomainKey='" + key + "'/></ClassificationPurposeList>");
		}
		// The nested domain filter names the seller, which resolves to Matrix, so PMatrix matches
		// and POther does not.
		assertEquals("PMatrix", all(api("getClassificationPurposeList",
				"<ClassificationPurpose><CategoryDomain OrganizationCode='MatrixSeller'/></ClassificationPurpose>"),
				"ClassificationPurpose", "ClassificationPurposeCode"));
	}

	@Test
	void manageSearchIndexTriggerOnTheCatalogOrganization() throws Exception {
		// Requested through the seller, but the trigger is expected to be stored on Matrix.
		api("manageSearchIndexTrigger", "<SearchIndexTrigger CallingOrganizationCode='MatrixSeller' BuildType='FULL'/>");
		assertEquals("FULL", all(api("getSearchIndexTriggerList", "<SearchIndexTrigger OrganizationCode='Matrix'/>"),
				"SearchIndexTrigger", "BuildType"));
	}

	@Test
	void getSearchIndexFieldListFiltered() throws Exception {
		// Both the Name and the Index filter apply, and exactly one field is expected to match.
		assertEquals("CatalogSearch.ItemIDText", all(api("getSearchIndexFieldList", "<SearchIndexField Name='ItemID' Index='TOKENIZED'/>"),
				"SearchIndexField", "IndexFieldName"));
	}
}
