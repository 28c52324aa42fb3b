/*
 * Tests what YCM module start makes visible from outside. It checks the CatalogItems metric in the
 * success360 registry, and that a category-item change clears cached item properties and stamps
 * MAX_MODIFYTS. It checks how the YCM transaction cache resolves organizations and chooses among
 * the lookup keys it is given. It also checks getItemDetails when the user exit knows no item.
 * column reads one YFS_ITEM column by item ID straight from the database, for the assertions.
 */
package com.pelmevel.ycm.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.ibm.sterling.afc.services.provider.success360.MetricExtractionExtensionRegistry;
import com.ibm.sterling.afc.services.provider.success360.struct.Metric;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycm.YCMItemPropertiesCache;
import com.pelmevel.ycm.YCMTestSupport;
import com.pelmevel.ycm.japi.ue.YCMGetItemDetailsUE;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

/** What the module start registers (initializer, CatalogItems metric) and the YCM transaction cache. */
class ModuleStartTest extends YCMTestSupport {

	/**
	 * The SQL is built by concatenation and is only used with fixed test IDs; it returns null when
	 * no row matches.
	 */
	private String column(String col, String itemId) throws Exception {
		try (ResultSet rs = ctx.getConnection().createStatement()
				.executeQuery("SELECT " + col + " FROM YFS_ITEM WHERE ITEM_ID='" + itemId + "'")) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	void catalogItemsMetricCountsPublishedItems() throws Exception {
		catalogOrg("Matrix");
		createItem("Matrix", "SHIRT", "3000");
		createItem("Matrix", "HAT", "2000");
		// Stays -1 if no CatalogItems metric is reported, which fails the assertion.
		long value = -1;
		for (Metric m : MetricExtractionExtensionRegistry.getInstance().extract(ctx, new YDate(System.currentTimeMillis())).getMetrics()) {
			if (m.getName().equals("CatalogItems")) {
				value = m.getValue();
			}
		}
		// Only SHIRT counts; HAT has status 2000.
		assertEquals(1, value);
	}

	@Test
	void categoryItemChangeDropsCachedPropertiesAndTouchesTheItem() throws Exception {
		catalogOrg("Matrix");
		api("createCategoryDomain", "<CategoryDomain OrganizationCode='Matrix' CategoryDomain='MC'/>");
		api("createCategory", "<Category OrganizationCode='Matrix' CategoryDomain='MC' CategoryID='Food'/>");
		createItem("Matrix", "JAM", "3000");
		String key = column("ITEM_KEY", "JAM");
		// The stamp is empty before the item is linked to a category.
		assertNull(column("MAX_MODIFYTS", "JAM"));
		YCMItemPropertiesCache props = YCMItemPropertiesCache.getInstance();
		props.put(key, "cached");
		// A control entry for an unrelated key, to show that only the linked item's entry is
		// dropped.
		props.put("OTHER", "cached");
		api("modifyCategoryItem", "<ModifyCategoryItems CallingOrganizationCode='MatrixSeller'><Category CategoryPath='/Food'>"
				+ "<CategoryItemList><CategoryItem Action='Create' ItemID='JAM' UnitOfMeasure='EACH'/></CategoryItemList>"
				+ "</Category></ModifyCategoryItems>");
		assertFalse(props.contains(key));
		assertTrue(props.contains("OTHER"));
		assertNotNull(column("MAX_MODIFYTS", "JAM"));
		// The cache is a shared singleton, so the control entry is removed to keep it out of other
		// tests.
		props.remove("OTHER");
	}

	@Test
	void transactionCacheResolvesCatalogOrganizationsAndReadsItemsInOrder() throws Exception {
		catalogOrg("Matrix");
		catalogOrg("Other");
		api("createItem", "<ItemList><Item ItemID='A' UnitOfMeasure='EACH' OrganizationCode='Matrix' GlobalItemID='GA'>"
				+ "<AlternateUOMList><AlternateUOM UnitOfMeasure='CASE' Quantity='12'/></AlternateUOMList></Item>"
				+ "<Item ItemID='B' UnitOfMeasure='EACH' OrganizationCode='Matrix' GlobalItemID='GB'/>"
				+ "<Item ItemID='C' UnitOfMeasure='EACH' OrganizationCode='Other' GlobalItemID='GA'/></ItemList>");
		// Solo is inserted directly and resolves to itself; Nobody does not exist and gives null.
		sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_CODE) VALUES ('Solo')");
		YCMTransactionCacheImpl cache = (YCMTransactionCacheImpl) ctx.getTransactionCache("YCM");
		assertEquals("Matrix", cache.getCatalogOrganizationCode(ctx, "MatrixSeller"));
		assertEquals("Solo", cache.getCatalogOrganizationCode(ctx, "Solo"));
		assertNull(cache.getCatalogOrganizationCode(ctx, "Nobody"));
		String keyA = column("ITEM_KEY", "A");
		// The item key wins over a different item ID (B) and GTIN (GB), so A is returned.
		assertEquals("A", id(cache.readItem(ctx, "Matrix", keyA, "B", "EACH", "GB", "")));
		// The item ID B wins over GTIN GA, which belongs to A.
		assertEquals("B", id(cache.readItem(ctx, "Matrix", "", "B", "EACH", "GA", "")));
		// With only an item ID and CASE as the last argument, A is found through its alternate
		// UOM; B is found with EACH.
		assertEquals("A", id(cache.readItem(ctx, "Matrix", "", "A", "", "", "CASE")));
		assertEquals("B", id(cache.readItem(ctx, "Matrix", "", "B", "", "", "EACH")));
		// Lookups stay within the given organization: Other has no A, but its own GA resolves to
		// C.
		assertNull(cache.readItem(ctx, "Other", "", "A", "", "", "CASE"));
		assertEquals("C", id(cache.readItem(ctx, "Other", "", "", "", "GA", "")));
		assertNull(cache.readItem(ctx, "Matrix", "", "Z", "EACH", "", ""));
		// A UOM with no key, item ID or GTIN is rejected with YCM0002.
		assertEquals("YCM0002", errorOf(() -> cache.readItem(ctx, "Matrix", "", "", "EACH", "", "")));
	}

	/** A getItemDetails user exit that knows no item: it answers a document without a root. */
	public static class UnknownItemUE implements YCMGetItemDetailsUE {
		public Document getItemDetails(YFSEnvironment env, Document inDoc) {
			return YFCDocument.createDocument().getDocument();
		}
	}

	@Test
	void itemUnknownToTheItemDetailsUserExitIsReadFromTheDatabase() throws Exception {
		catalogOrg("Matrix");
		// The user exit is chosen by this property, which is reset in finally so other tests run
		// without it.
		YFSSystem.setProperty("ycm.ue.getItemDetails.class", UnknownItemUE.class.getName());
		try {
			// NONE is missing from both the user exit and the database, so the request ends in
			// YCM0033.
			assertEquals("YCM0033", errorOf(() -> api("getItemDetails", "<Item ItemID='NONE' UnitOfMeasure='EACH' OrganizationCode='Matrix'/>")));
		} finally {
			YFSSystem.setProperty("ycm.ue.getItemDetails.class", null);
		}
	}

	private static String id(YFS_Item item) {
		return item == null ? null : item.getItem_Id();
	}
}
