/*
 * Tests how item velocity codes reach the YFS_SIM_PRODUCT table: through the sync agent, the
 * manager's full sync and event methods, and sync on commit. Setup creates catalog org M.
 * catalog() seeds items, a node override and stale SIM rows, commits them, and only then enables
 * SIM. store() renders the table as sorted "product[/store]=code" text for comparison. The SIM,
 * event and listener properties are cleared after each test so they do not reach other tests.
 */
package com.pelmevel.ycm.business.sim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.pelmevel.ycm.YCMTestSupport;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.core.YFSSystem;

/** The SIM item sync: agent, full sync service, event handler and pre-commit sync. */
class SIMSyncTest extends YCMTestSupport {

	/**
	 * Property naming the handler for the item create event; set only in
	 * createEventHandlerSendsTheItem.
	 */
	private static final String EVENT = "yfs.event.ITEM_DEFINITION.AFTER_CREATE_ITEM";
	/**
	 * Set to Y with EVENT; in that test the row appears without a commit, unlike in
	 * commitSendsTheTransactionsItemChanges, where nothing appears until commit.
	 */
	private static final String NO_LISTENERS = "yfs.sim.sync.item.disablecommitlisteners";

	@BeforeEach
	void org() throws Exception {
		catalogOrg("M");
	}

	@AfterEach
	void reset() {
		for (String p : new String[] { "yfs.sim.enabled", EVENT, NO_LISTENERS }) {
			YFSSystem.setProperty(p, null);
		}
	}

	private void item(String id, String status, String vc) throws Exception {
		api("createItem", "<ItemList><Item ItemID='" + id + "' UnitOfMeasure='EACH' OrganizationCode='M'><PrimaryInformation Status='"
				+ status + "'/><ClassificationCodes VelocityCode='" + vc + "'/></Item></ItemList>");
	}

	private void catalog() throws Exception {
		// A1 and A2 are published with codes; A3 has an empty code and A4 is unpublished, and
		// neither appears in any expected store.
		item("A1", "3000", "A");
		item("A2", "3000", "B");
		item("A3", "3000", "");
		item("A4", "2000", "C");
		// A node override for A2 at S1, which shows up as A2/S1=X.
		api("createItemNodeDefn", "<ItemNodeDefn OrganizationCode='M' ItemID='A2' UnitOfMeasure='EACH' Node='S1' VelocityCode='X'/>");
		// OLD matches no item and must be removed; A1's stale code Z must become A. A single-space
		// STORE_ID marks an item-level row.
		sql("INSERT INTO YFS_SIM_PRODUCT (SIM_PRODUCT_KEY, PRODUCT_ID, UNIT_OF_MEASURE, STORE_ID, VELOCITY_CODE) VALUES ('P1','OLD','EACH',' ','Z'),('P2','A1','EACH',' ','Z')");
		// Committed before SIM is enabled so that this seeding is not synced at commit.
		ctx.commit();
		YFSSystem.setProperty("yfs.sim.enabled", "Y");
	}

	private String store() throws Exception {
		StringBuilder s = new StringBuilder();
		try (ResultSet rs = ctx.getConnection().createStatement().executeQuery(
				"SELECT PRODUCT_ID, STORE_ID, VELOCITY_CODE FROM YFS_SIM_PRODUCT ORDER BY 1, 2")) {
			while (rs.next()) {
				// A blank store ID adds no suffix, so the item row renders as "A2=B" and the
				// override as "A2/S1=X".
				s.append(s.length() > 0 ? " " : "").append(rs.getString(1)).append(rs.getString(2).trim().isEmpty() ? "" : "/" + rs.getString(2))
						.append('=').append(rs.getString(3));
			}
		}
		return s.toString();
	}

	/** The SIM store after the API call is committed. */
	private String committed(String name, String xml) throws Exception {
		api(name, xml);
		ctx.commit();
		return store();
	}

	private static Document doc(String xml) {
		return YFCDocument.getDocumentFor(xml).getDocument();
	}

	private static String list(YFCElement root, String tag, String attr) {
		java.util.List<String> values = new java.util.ArrayList<String>();
		for (int i = 0; i < root.getElementsByTagName(tag).getLength(); i++) {
			values.add(root.getElementsByTagName(tag).item(i).getAttribute(attr));
		}
		// Sorted so that the comparison does not depend on the order the manager lists items.
		java.util.Collections.sort(values);
		return String.join(" ", values);
	}

	@Test
	void agentPutsPublishedItemsAndNodeCodesIntoSIM() throws Exception {
		catalog();
		assertEquals(1, new YCMSIMItemSyncAgent().run(ctx, doc("<Attribute CatalogOrganizationCode='M' TriggerUser='admin'/>")));
		// The agent also drops the stale OLD row and replaces A1's Z.
		assertEquals("A1=A A2=B A2/S1=X", store());
	}

	@Test
	void fullSyncListsAddsAndDeletesOnlyStaleProducts() throws Exception {
		catalog();
		YFCElement out = YFCDocument.getDocumentFor(new YCMSIMItemSyncManager().syncItemDataForSIM(ctx,
				doc("<Item CatalogOrganizationCode='M'/>"))).getDocumentElement();
		// Only items with a non-empty code that are published are listed for add or update; OLD is
		// the only product listed for deletion.
		assertEquals("A1 A2", list(out.getChildElement("AddUpdateList"), "Item", "ItemID"));
		assertEquals("OLD", list(out.getChildElement("DeleteList"), "Item", "ItemID"));
		assertEquals("A1=A A2=B A2/S1=X", store());
	}

	@Test
	void createEventHandlerSendsTheItem() throws Exception {
		YFSSystem.setProperty("yfs.sim.enabled", "Y");
		YFSSystem.setProperty(NO_LISTENERS, "Y");
		YFSSystem.setProperty(EVENT, YCMSIMItemSyncManager.class.getName() + ".updateSIMItemDataForEvent");
		item("B1", "3000", "D");
		assertEquals("B1=D", store());
	}

	@Test
	void commitSendsTheTransactionsItemChanges() throws Exception {
		YFSSystem.setProperty("yfs.sim.enabled", "Y");
		item("C1", "3000", "G");
		// Nothing reaches SIM before the transaction commits.
		assertEquals("", store());
		ctx.commit();
		assertEquals("C1=G", store());
		// C2 is created and deleted in one request, so the commit leaves only C1.
		api("createItem", "<ItemList><Item ItemID='C2' UnitOfMeasure='EACH' OrganizationCode='M'><PrimaryInformation Status='3000'/>"
				+ "<ClassificationCodes VelocityCode='H'/></Item><Item Action='Delete' ItemID='C2' UnitOfMeasure='EACH' OrganizationCode='M'/></ItemList>");
		ctx.commit();
		assertEquals("C1=G", store());
	}

	@Test
	void commitSendsModifiedCodesAndNodeOverridesAndDropsUnpublished() throws Exception {
		YFSSystem.setProperty("yfs.sim.enabled", "Y");
		item("E1", "3000", "A");
		item("E2", "3000", "B");
		ctx.commit();
		api("createItemNodeDefn", "<ItemNodeDefn OrganizationCode='M' ItemID='E1' UnitOfMeasure='EACH' Node='S1' VelocityCode='X'/>");
		ctx.commit();
		api("modifyItem", "<ItemList><Item ItemID='E2' UnitOfMeasure='EACH' OrganizationCode='M'><ClassificationCodes VelocityCode='C'/></Item></ItemList>");
		ctx.commit();
		assertEquals("E1=A E1/S1=X E2=C", store());
		// Clearing the node code removes the S1 row, and status 2000 removes E2.
		api("modifyItemNodeDefn", "<ItemNodeDefn OrganizationCode='M' ItemID='E1' UnitOfMeasure='EACH' Node='S1' VelocityCode=''/>");
		api("modifyItem", "<ItemList><Item ItemID='E2' UnitOfMeasure='EACH' OrganizationCode='M'><PrimaryInformation Status='2000'/></Item></ItemList>");
		ctx.commit();
		assertEquals("E1=A", store());
	}

	@Test
	void commitSendsItemChangesGivenByItemKeyOnly() throws Exception {
		YFSSystem.setProperty("yfs.sim.enabled", "Y");
		item("K1", "3000", "A");
		ctx.commit();
		// Uses the key of the last item listed (only K1 exists), so the requests below name the
		// item by ItemKey alone.
		String key = "<ItemList><Item ItemKey='" + api("getItemList", "<Item OrganizationCode='M'/>").getDocumentElement().getAttribute("LastItemKey");
		assertEquals("K1=B", committed("modifyItem", key + "'><ClassificationCodes VelocityCode='B'/></Item></ItemList>"));
		assertEquals("", committed("manageItem", key + "' Action='Delete'/></ItemList>"));
	}

	@Test
	void commitSendsNodeDefinitionChangesGivenByKeyOnly() throws Exception {
		YFSSystem.setProperty("yfs.sim.enabled", "Y");
		item("N1", "3000", "A");
		// The override is created before the first commit, so the item row and the override are
		// synced together.
		String key = "<ItemNodeDefn ItemNodeDefnKey='" + api("createItemNodeDefn", "<ItemNodeDefn OrganizationCode='M' ItemID='N1' "
				+ "UnitOfMeasure='EACH' Node='S1' VelocityCode='X'/>").getDocumentElement().getAttribute("ItemNodeDefnKey");
		ctx.commit();
		assertEquals("N1=A N1/S1=Y", committed("modifyItemNodeDefn", key + "' VelocityCode='Y'/>"));
		assertEquals("N1=A", committed("deleteItemNodeDefn", key + "'/>"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void agentJobsCloseAtHundredNodeEntriesWithoutSplittingAnItem() throws Exception {
		// Inserts 40 published items P1 to P40, each with overrides at S1 and S2. The jobs below
		// hold 120 N elements in total, three per item.
		sql("INSERT INTO YFS_ITEM (ITEM_KEY, ORGANIZATION_CODE, ITEM_ID, UOM, STATUS, VELOCITY_CODE) SELECT 'K'||X, 'M', 'P'||X, 'EACH', '3000', 'V' FROM SYSTEM_RANGE(1, 40)",
				"INSERT INTO YFS_ITEM_NODE_DEFN (ITEM_NODE_DEFN_KEY, ORGANIZATION_CODE, ITEM_ID, UOM, NODE, VELOCITY_CODE) SELECT 'N'||X||N, 'M', 'P'||X, 'EACH', 'S'||N, 'W' FROM SYSTEM_RANGE(1, 40), (VALUES 1, 2) T(N)");
		YFSSystem.setProperty("yfs.sim.enabled", "Y");
		YCMSIMItemSyncAgent agent = new YCMSIMItemSyncAgent();
		Document criteria = doc("<Attribute CatalogOrganizationCode='M' TriggerUser='admin'/>");
		List<Document> jobs = agent.getJobs(ctx, criteria, null);
		assertEquals(2, jobs.size());
		YFCElement first = YFCDocument.getDocumentFor(jobs.get(0)).getDocumentElement();
		// A job closes once it reaches 100 N elements but only after finishing an item: 33 items
		// give 99, so the 34th is added, giving 102. The remaining 6 items give 18.
		assertEquals(102, first.getElementsByTagName("N").getLength());
		assertEquals(34, first.getElementsByTagName("I").getLength());
		assertEquals(18, YFCDocument.getDocumentFor(jobs.get(1)).getDocumentElement().getElementsByTagName("N").getLength());
		// Passing the last job back as the previous one yields null, meaning no further jobs.
		assertNull(agent.getJobs(ctx, criteria, jobs.get(1)));
		assertEquals("Missing CatalogOrganizationCode/TriggerUser in criteria.",
				errorOf(() -> agent.getJobs(ctx, doc("<Attribute CatalogOrganizationCode='M'/>"), null)));
		YFSSystem.setProperty("yfs.sim.enabled", null);
		// With SIM disabled, the agent, the full sync and the event method each fail with the same
		// message.
		assertEquals("Not SIM Enabled", errorOf(() -> agent.getJobs(ctx, criteria, null)));
		assertEquals("Not SIM Enabled", errorOf(() -> new YCMSIMItemSyncManager().syncItemDataForSIM(ctx, criteria)));
		assertEquals("Not SIM Enabled", errorOf(() -> new YCMSIMItemSyncManager().updateSIMItemDataForEvent(ctx, criteria)));
	}
}
