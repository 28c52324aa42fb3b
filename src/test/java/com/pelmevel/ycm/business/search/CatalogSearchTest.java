/*
 * Tests the catalog search index from build to query. Setup points the index root at a temporary
 * directory and builds a small catalog: /Office with Pens (RED, BLUE) and Paper (PAD, unpublished
 * DRAFT), plus a filterable Color attribute. It then runs the build agent and adds a Color facet
 * for the built index. The search, ids and list helpers send searchCatalogIndex and flatten the
 * results into "value:Count" strings. The tests cover term and category queries, category and
 * facet counts, rebuilds and trigger deletion. They also check that no file is left open and how
 * YCMSearchIndexCacheManager handles readers and failed loads.
 */
package com.pelmevel.ycm.business.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;

import org.apache.lucene.index.IndexReader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pelmevel.ycm.YCMTestSupport;
import com.pelmevel.ycm.agent.YCMCatalogIndexBuildAgent;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.ysc.business.locale.YSCLocaleCodeUtil;

/** The catalog index build agent, searchCatalogIndex and the search index cache it reads. */
class CatalogSearchTest extends YCMTestSupport {

	/**
	 * JUnit creates a fresh directory for each test; the built index and the asset file are
	 * written under it.
	 */
	@TempDir
	Path dir;

	@BeforeEach
	void catalog() throws Exception {
		YFSSystem.setProperty("yfs.searchIndex.rootDirectory", dir + "/");
		catalogOrg("M");
		api("createCategoryDomain", "<CategoryDomain OrganizationCode='M' CategoryDomain='Master'/>");
		api("createCategory", "<Category OrganizationCode='M' CategoryID='Office' CategoryDomain='Master'/>");
		// Created by path alone, as a child of the /Office category created above.
		api("createCategory", "<Category OrganizationCode='M' CategoryPath='/Office/Pens'/>");
		api("createCategory", "<Category OrganizationCode='M' CategoryPath='/Office/Paper'/>");
		createItem("M", "RED", "3000");
		createItem("M", "BLUE", "3000");
		createItem("M", "PAD", "3000");
		// Status 2000 keeps DRAFT out of every search result, while the 3000 items appear.
		createItem("M", "DRAFT", "2000");
		api("modifyCategoryItem", "<ModifyCategoryItems CallingOrganizationCode='M'>" + link("Pens", "RED", "BLUE")
				+ link("Paper", "PAD", "DRAFT") + "</ModifyCategoryItems>");
		// Adds attribute Color with allowed values Red, Blue and Green, sets RED to Red and every
		// other listed item (BLUE) to Blue through CASEWHEN, and makes Color a FOR_FILTER
		// attribute of /Office/Pens.
		sql("INSERT INTO YFS_ATTRIBUTE (ATTRIBUTE_KEY, ORGANIZATION_CODE, ATTRIBUTE_DOMAIN_ID, ATTRIBUTE_GROUP_ID, ATTRIBUTE_ID, DATA_TYPE) VALUES ('AC','M','D','G','Color','TEXT')",
				"INSERT INTO YFS_ATTR_ALLOWED_VALUE (ATTR_ALLOWED_VALUE_KEY, ATTRIBUTE_KEY, VALUE, SEQUENCE_NO) VALUES ('AR','AC','Red',1),('AB','AC','Blue',2),('AG','AC','Green',3)",
				"INSERT INTO YFS_ADDITIONAL_ATTRIBUTE (ADDITIONAL_ATTRIBUTE_KEY, PARENT_TABLE, PARENT_KEY, ATTRIBUTE_DOMAIN_ID, ATTRIBUTE_GROUP_ID, NAME, VALUE) SELECT ITEM_ID, 'YFS_ITEM', ITEM_KEY, 'D', 'G', 'Color', CASEWHEN(ITEM_ID='RED','Red','Blue') FROM YFS_ITEM WHERE ITEM_ID IN ('RED','BLUE')",
				"INSERT INTO YFS_ITEM_ATTR (ITEM_ATTR_KEY, CATEGORY_KEY, ITEM_ATTR_GROUP_TYPE, ATTRIBUTE_DOMAIN_ID, ATTRIBUTE_GROUP_ID, ITEM_ATTR_NAME, SEQUENCE_NO) SELECT 'IA', CATEGORY_KEY, 'FOR_FILTER', 'D', 'G', 'Color', 1 FROM YFS_CATEGORY WHERE CATEGORY_PATH='/Office/Pens'");
		// The build must run first: the facet row selects its trigger key from YFS_SEARCH_INDEX,
		// which has no row before the build.
		build();
		sql("INSERT INTO YFS_SEARCH_INDEX_FACET (SEARCH_INDEX_FACET_KEY, SEARCH_INDEX_TRIGGER_KEY, ATTRIBUTE_DOMAIN_ID, ATTRIBUTE_GROUP_ID, ATTRIBUTE_ID, SEQUENCE_NO) SELECT 'F', SEARCH_INDEX_TRIGGER_KEY, 'D', 'G', 'Color', 1 FROM YFS_SEARCH_INDEX");
	}

	@AfterEach
	void resetRoot() {
		// Cleared so that later tests do not resolve index paths under this test's deleted
		// temporary directory.
		YFSSystem.setProperty("yfs.searchIndex.rootDirectory", null);
	}

	/**
	 * Builds one Category element for /Office/<category> holding each item with UOM EACH, e.g.
	 * link("Pens", "RED", "BLUE").
	 */
	private static String link(String category, String... items) {
		StringBuilder s = new StringBuilder("<Category CategoryPath='/Office/" + category + "'><CategoryItemList>");
		for (String i : items) {
			s.append("<CategoryItem ItemID='").append(i).append("' UnitOfMeasure='EACH'/>");
		}
		return s + "</CategoryItemList></Category>";
	}

	private void build() throws Exception {
		new YCMCatalogIndexBuildAgent().run(ctx, YFCDocument.getDocumentFor("<CatalogIndexBuild OrganizationCode='M'/>").getDocument());
	}

	private String indexPath() throws Exception {
		// Returns the first INDEX_PATH, or null if no index has been built; after one build there
		// is a single row.
		try (ResultSet rs = ctx.getConnection().createStatement().executeQuery("SELECT INDEX_PATH FROM YFS_SEARCH_INDEX")) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private YFCDocument search(String attrs, String children) throws Exception {
		return api("searchCatalogIndex", "<SearchCatalogIndex " + attrs + ">" + children + "</SearchCatalogIndex>");
	}

	private String ids(String attrs, String children) throws Exception {
		return list(search(attrs, children), "Item", "ItemID");
	}

	/**
	 * Joins attr of every tag element with spaces, adding ":Count" when that attribute is present,
	 * e.g. "/Office/Paper:1 /Office/Pens:2".
	 */
	private static String list(YFCDocument doc, String tag, String attr) {
		YFCNodeList l = doc.getDocumentElement().getElementsByTagName(tag);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getLength(); i++) {
			String count = l.item(i).getAttribute("Count");
			s.append(s.length() > 0 ? " " : "").append(l.item(i).getAttribute(attr)).append(count == null ? "" : ":" + count);
		}
		return s.toString();
	}

	@Test
	void builtIndexIsSearchedByTermAndCategory() throws Exception {
		// The seller code MSeller finds the index built for M.
		YFCDocument byTerm = search("OrganizationCode='MSeller'", "<Terms><Term Value='red'/></Terms>");
		assertEquals("RED", list(byTerm, "Item", "ItemID"));
		assertEquals("1", byTerm.getDocumentElement().getAttribute("TotalHits"));
		assertEquals("RED BLUE", ids("OrganizationCode='M' CategoryPath='/Office/Pens'", ""));
		// PAD and DRAFT are both under Paper, but only the published PAD is returned.
		assertEquals("RED BLUE PAD", ids("OrganizationCode='M'", ""));
	}

	@Test
	void termConditionsCombine() throws Exception {
		String m = "OrganizationCode='M'";
		// MUST_NOT excludes RED and leaves the other two published items.
		assertEquals("BLUE PAD", ids(m, "<Terms><Term Value='red' Condition='MUST_NOT'/></Terms>"));
		// Terms without a condition are combined as alternatives: an item matching either one is
		// returned.
		assertEquals("RED BLUE", ids(m, "<Terms><Term Value='red'/><Term Value='blue'/></Terms>"));
		// MUST on both terms returns nothing, because no item matches red and blue at once.
		assertEquals("", ids(m, "<Terms><Term Value='red' Condition='MUST'/><Term Value='blue' Condition='MUST'/></Terms>"));
		assertEquals("YCM0002", errorOf(() -> search("OrganizationCode='M'", "<Terms><Term Value='red' Condition='MAYBE'/></Terms>")));
	}

	@Test
	void cacheCountsChildCategoriesAndFacetValuesOfTheHits() throws Exception {
		// With no category given, only the top category is counted, with all 3 published hits.
		assertEquals("/Office:3", list(search("OrganizationCode='M'", ""), "Category", "CategoryPath"));
		// Under /Office, the child categories are counted: Paper has 1 hit because DRAFT is
		// unpublished.
		assertEquals("/Office/Paper:1 /Office/Pens:2",
				list(search("OrganizationCode='M' CategoryPath='/Office'", ""), "Category", "CategoryPath"));
		// Only facet values that have hits are listed, so Green does not appear.
		assertEquals("Red:1 Blue:1",
				list(search("OrganizationCode='M' CategoryPath='/Office/Pens'", ""), "ItemAttributeValue", "Value"));
		// IndexFieldName is domain.group.attribute, matching the D, G and Color values seeded in
		// setup.
		YFCDocument filtered = search("OrganizationCode='M' CategoryPath='/Office/Pens'",
				"<ItemAttributeFilterList><ItemAttributeFilter IndexFieldName='D.G.Color' Value='Blue'/></ItemAttributeFilterList>");
		assertEquals("BLUE", list(filtered, "Item", "ItemID"));
		// Facet counts are taken after the filter, so only Blue:1 remains.
		assertEquals("Blue:1", list(filtered, "ItemAttributeValue", "Value"));
	}

	@Test
	void rebuildActivatesTheNewIndexOnly() throws Exception {
		String first = search("OrganizationCode='M'", "").getDocumentElement().getAttribute("SearchIndexKey");
		// Unpublishing PAD before the rebuild shows that searches read the new index: PAD
		// disappears.
		api("modifyItem", "<ItemList><Item ItemID='PAD' UnitOfMeasure='EACH' OrganizationCode='M'><PrimaryInformation Status='2000'/></Item></ItemList>");
		build();
		YFCDocument out = search("OrganizationCode='M'", "");
		assertNotEquals(first, out.getDocumentElement().getAttribute("SearchIndexKey"));
		assertEquals("RED BLUE", list(out, "Item", "ItemID"));
		// Both index rows remain; sorting ACTIVE_FLAG in descending order puts Y first, so exactly
		// one row is active and one is inactive.
		try (ResultSet rs = ctx.getConnection().createStatement()
				.executeQuery("SELECT ACTIVE_FLAG FROM YFS_SEARCH_INDEX ORDER BY ACTIVE_FLAG DESC")) {
			assertEquals("Y", rs.next() ? rs.getString(1) : null);
			assertEquals("N", rs.next() ? rs.getString(1) : null);
			assertFalse(rs.next());
		}
		// An organization with no index gives YCM0091; a build request without OrganizationCode
		// gives YCM0002.
		assertEquals("YCM0091", errorOf(() -> search("OrganizationCode='Nobody'", "")));
		assertEquals("YCM0002", errorOf(() -> new YCMCatalogIndexBuildAgent().run(ctx,
				YFCDocument.getDocumentFor("<CatalogIndexBuild/>").getDocument())));
	}

	@Test
	void deletingTheTriggerDeletesItsIndex() throws Exception {
		String key = api("getSearchIndexTriggerList", "<SearchIndexTrigger OrganizationCode='M'/>").getDocumentElement()
				.getChildElement("SearchIndexTrigger").getAttribute("SearchIndexTriggerKey");
		api("manageSearchIndexTrigger", "<SearchIndexTrigger SearchIndexTriggerKey='" + key + "' Operation='Delete'/>");
		// After the trigger is deleted, search fails with the same code as for an organization
		// that has no index.
		assertEquals("YCM0091", errorOf(() -> search("OrganizationCode='M'", "")));
	}

	@Test
	void buildLeavesNoAssetFileOpen() throws Exception {
		// On Linux, /proc/self/fd lists the process's open descriptors as links; the test is
		// skipped where it does not exist.
		File fds = new File("/proc/self/fd");
		assumeTrue(fds.isDirectory());
		// The real path is used so that it can be compared with the canonical path each descriptor
		// link resolves to.
		String sheet = Files.writeString(dir.resolve("pad.pdf"), "lined pad").toRealPath().toString();
		// Attaches pad.pdf in the temporary directory to PAD as an ITEM_DATA_SHEET asset, so the
		// build reads the file.
		sql("INSERT INTO YFS_ASSET (ASSET_KEY, PARENT_TABLE, PARENT_KEY, TYPE, ASSET_ID, CONTENT_ID, CONTENT_LOCATION) SELECT 'A', 'YFS_ITEM', ITEM_KEY, 'ITEM_DATA_SHEET', 'DS', 'pad.pdf', '"
				+ dir + "/' FROM YFS_ITEM WHERE ITEM_ID='PAD'");
		build();
		// After the build, no open descriptor may still point at the data sheet.
		for (File fd : fds.listFiles()) {
			assertNotEquals(sheet, fd.getCanonicalPath());
		}
	}

	@Test
	void reloadClosesTheReaderOfTheFormerLoad() throws Exception {
		search("OrganizationCode='M'", "");
		// Gets the reader the cache holds for this index's directory in the base locale.
		IndexReader reader = YCMSearchIndexCacheManager.getInstance()
				.getSearcher(YCMCatalogIndexSetBuilderUtility.getIndexDirectory(indexPath(), YSCLocaleCodeUtil.getBaseLocaleCode(ctx)))
				.getIndexReader();
		// The test gives back one reference here; the assertion below then expects the reload
		// caused by the next search to release the rest, bringing the count to 0.
		reader.decRef();
		search("OrganizationCode='M'", "");
		assertEquals(0, reader.getRefCount());
	}

	@Test
	void cachedLoadThatFailedIsRetried() throws Exception {
		// Forces caching on, whatever the configuration says, so that loadAllSearchIndexCache does
		// load.
		YCMSearchIndexCacheManager mgr = new YCMSearchIndexCacheManager() {
			public boolean isCachingEnabled() {
				return true;
			}
		};
		Path facets = YCMCatalogIndexSetBuilderUtility.getFacetFile(indexPath()).toPath();
		byte[] saved = Files.readAllBytes(facets);
		// Emptying the facet file makes the first load fail; after the bytes are restored, the
		// second load must retry and succeed rather than keep the failed result.
		Files.write(facets, new byte[0]);
		mgr.loadAllSearchIndexCache(ctx);
		Files.write(facets, saved);
		mgr.loadAllSearchIndexCache(ctx);
		assertNotNull(mgr.getActiveLoadedIndex(ctx, "M", "Master"));
	}
}
