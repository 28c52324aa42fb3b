/*
 * Covers the item APIs end to end: create, modify, manage, details, node details, UOMs,
 * cross-references, associations, received changes and the events raised on create and modify.
 * Most tests set up the catalog organization with catalogOrg, add items through createItem or the
 * createItem API, and then read them back through getItemDetails or getItemList. Lookups made with
 * a seller organization such as MatrixSeller are expected to resolve to the owning catalog
 * organization. The event tests point yfs.event properties at Handler.on, which stores the last
 * event document and key map in static fields. The properties are cleared in finally so that later
 * tests see no handler.
 */
package com.pelmevel.ycm.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.pelmevel.ycm.YCMTestSupport;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

/** The item APIs of YCMApiImpl, one test per job. */
class ItemApiTest extends YCMTestSupport {

	/**
	 * Closes the ItemID value and opens the OrganizationCode value, so callers write ItemID=' + id
	 * + EACH + org + '. For id CAP and org Matrix this gives ItemID='CAP' UnitOfMeasure='EACH'
	 * OrganizationCode='Matrix'.
	 */
	private static final String EACH = "' UnitOfMeasure='EACH' OrganizationCode='";

	/**
	 * Returns the root of getItemDetails for an item in UOM EACH. The org argument may be a seller
	 * organization, as in the second test.
	 */
	private YFCElement details(String id, String org) throws Exception {
		return api("getItemDetails", "<Item ItemID='" + id + EACH + org + "'/>").getDocumentElement();
	}

	@Test
	void createdItemIsListed() throws Exception {
		catalogOrg("Matrix");
		createItem("Matrix", "SHIRT", "3000");
		YFCDocument out = api("getItemList", "<Item OrganizationCode='Matrix'/>");
		assertEquals("SHIRT", out.getDocumentElement().getChildElement("Item").getAttribute("ItemID"));
	}

	@Test
	void detailsOfAnItemThroughASellerOrganization() throws Exception {
		catalogOrg("Matrix");
		createItem("Matrix", "SHIRT", "3000");
		YFCElement item = details("SHIRT", "MatrixSeller");
		// Asked through MatrixSeller, the item reports its owning organization, Matrix. "SHIRT
		// desc" is the short description that createItem is expected to store.
		assertEquals("Matrix", item.getAttribute("OrganizationCode"));
		assertEquals("SHIRT desc", item.getChildElement("PrimaryInformation").getAttribute("ShortDescription"));
	}

	@Test
	void createdItemGetsItsDefaults() throws Exception {
		catalogOrg("Matrix");
		// The createItem API returns null here. The defaults are checked through details:
		// ItemGroupCode PROD and Status 2000 were not in the input.
		assertEquals(null, api("createItem", "<ItemList><Item ItemID='CAP" + EACH + "Matrix' GlobalItemID='G1'/></ItemList>"));
		YFCElement item = details("CAP", "Matrix");
		assertEquals("G1", item.getAttribute("GlobalItemID"));
		assertEquals("PROD", item.getAttribute("ItemGroupCode"));
		assertEquals("2000", item.getChildElement("PrimaryInformation").getAttribute("Status"));
	}

	@Test
	void modifiedItemShowsTheChange() throws Exception {
		catalogOrg("Matrix");
		createItem("Matrix", "SHIRT", "3000");
		api("modifyItem", "<ItemList><Item ItemID='SHIRT" + EACH + "Matrix'><PrimaryInformation Description='v2'/></Item></ItemList>");
		YFCElement info = details("SHIRT", "Matrix").getChildElement("PrimaryInformation");
		assertEquals("v2", info.getAttribute("Description"));
		// Modifying only Description leaves the status at its created value, 3000.
		assertEquals("3000", info.getAttribute("Status"));
	}

	@Test
	void manageCreatesModifiesAndDeletes() throws Exception {
		catalogOrg("Matrix");
		createItem("Matrix", "SHIRT", "3000");
		api("manageItem", "<ItemList><Item ItemID='SHIRT" + EACH + "Matrix'><PrimaryInformation Description='v2'/></Item>"
				+ "<Item ItemID='TIE" + EACH + "Matrix'/></ItemList>");
		// GetUnpublishedItems=Y makes the list count TIE as well. TIE was created with no status,
		// so it gets the default 2000 seen in the test above.
		String all = "<Item OrganizationCode='Matrix' GetUnpublishedItems='Y'/>";
		YFCElement list = api("getItemList", all).getDocumentElement();
		assertEquals("2", list.getAttribute("TotalNumberOfRecords"));
		// Assumes the first item returned is SHIRT, the one whose description was modified.
		assertEquals("v2", list.getChildren("Item").iterator().next().getChildElement("PrimaryInformation").getAttribute("Description"));
		// Action Delete in a manage batch removes TIE, leaving one record.
		api("manageItem", "<ItemList><Item Action='Delete' ItemID='TIE" + EACH + "Matrix'/></ItemList>");
		list = api("getItemList", all).getDocumentElement();
		assertEquals("1", list.getAttribute("TotalNumberOfRecords"));
		assertEquals("SHIRT", list.getChildElement("Item").getAttribute("ItemID"));
	}

	@Test
	void nodeItemDetailsCarryTheNodeDefinition() throws Exception {
		catalogOrg("Matrix");
		createItem("Matrix", "SHIRT", "3000");
		api("createItemNodeDefn", "<ItemNodeDefn Node='Store1' VelocityCode='A' ItemID='SHIRT" + EACH + "Matrix'/>");
		// Node details are asked through MatrixSeller, while the definition was created under
		// Matrix. The node definition is expected to come back as a child element.
		YFCElement item = api("getNodeItemDetails", "<Item Node='Store1' ItemID='SHIRT" + EACH + "MatrixSeller'/>")
				.getDocumentElement();
		assertEquals("Store1", item.getAttribute("Node"));
		assertEquals("A", item.getChildElement("ItemNodeDefn").getAttribute("VelocityCode"));
	}

	@Test
	void uomListGivesTheAlternateUoms() throws Exception {
		catalogOrg("Matrix");
		// An AlternateUOMList on create becomes the ItemUOM entries that getItemUOMList returns,
		// each with its quantity.
		api("createItem", "<ItemList><Item ItemID='SHIRT" + EACH + "Matrix'><AlternateUOMList>"
				+ "<AlternateUOM UnitOfMeasure='CASE' Quantity='12'/></AlternateUOMList></Item></ItemList>");
		YFCElement uom = api("getItemUOMList", "<Item ItemID='SHIRT" + EACH + "Matrix'/>").getDocumentElement()
				.getChildElement("ItemUOM");
		assertEquals("CASE", uom.getAttribute("UnitOfMeasure"));
		assertEquals("12", uom.getAttribute("Quantity"));
	}

	@Test
	void xrefFindsTheOtherCatalogsItemByGlobalItemId() throws Exception {
		catalogOrg("Matrix");
		catalogOrg("Other");
		// Both items share GlobalItemID G1 across two catalogs, which is what links them for the
		// cross-reference.
		api("createItem", "<ItemList><Item ItemID='SHIRT" + EACH + "Matrix' GlobalItemID='G1'/>"
				+ "<Item ItemID='TOP" + EACH + "Other' GlobalItemID='G1'/></ItemList>");
		// Starting from SHIRT in MatrixSeller, the lookup towards OtherSeller is expected to
		// return TOP, owned by Other.
		YFCElement item = api("getXrefItemDetails", "<Item FromOrganizationCode='MatrixSeller' FromItemID='SHIRT' "
				+ "FromUOM='EACH' ToOrganizationCode='OtherSeller'/>").getDocumentElement();
		assertEquals("TOP", item.getAttribute("ItemID"));
		assertEquals("Other", item.getAttribute("OrganizationCode"));
	}

	@Test
	void modifiedAssociationsAreListed() throws Exception {
		catalogOrg("Matrix");
		createItem("Matrix", "SHIRT", "3000");
		createItem("Matrix", "TIE", "3000");
		createItem("Matrix", "SOCK", "3000");
		String list = "<AssociationList ItemID='SHIRT" + EACH + "MatrixSeller'>";
		// The second association has no Action attribute. The next call deletes it, which is
		// expected to leave only the CrossSell association with TIE.
		api("modifyItemAssociations", list + "<Association Action='Create' AssociationType='CrossSell' Priority='1'>"
				+ "<Item ItemID='TIE' UnitOfMeasure='EACH'/></Association><Association AssociationType='Substitutions'>"
				+ "<Item ItemID='SOCK' UnitOfMeasure='EACH'/></Association></AssociationList>");
		api("modifyItemAssociations", list + "<Association Action='Delete' AssociationType='Substitutions'>"
				+ "<Item ItemID='SOCK' UnitOfMeasure='EACH'/></Association></AssociationList>");
		YFCElement out = api("getItemAssociations", list + "</AssociationList>").getDocumentElement();
		assertEquals("1", out.getAttribute("TotalNumberOfRecords"));
		YFCElement assoc = out.getChildElement("Association");
		assertEquals("CrossSell", assoc.getAttribute("AssociationType"));
		assertEquals("TIE", assoc.getChildElement("Item").getAttribute("ItemID"));
	}

	@Test
	void receivedChangesApplyToTheCatalogOrganization() throws Exception {
		catalogOrg("Matrix");
		createItem("Matrix", "SHIRT", "3000");
		// BELT has a calling organization but no OrganizationCode. It is expected to be stored
		// under Matrix and echoed with Action Manage. SHIRT is deleted, so its details then fail
		// with YCM0033.
		YFCElement out = api("receiveItemChanges", "<ItemList><Item ItemID='BELT' UnitOfMeasure='EACH' "
				+ "CallingOrganizationCode='MatrixSeller'/><Item Action='Delete' ItemID='SHIRT" + EACH + "Matrix'/></ItemList>")
				.getDocumentElement();
		assertEquals("2", out.getAttribute("TotalNumberOfRecords"));
		YFCElement first = out.getChildElement("Item");
		assertEquals("Manage", first.getAttribute("Action"));
		assertEquals("Matrix", first.getAttribute("OrganizationCode"));
		assertEquals("BELT", details("BELT", "Matrix").getAttribute("ItemID"));
		assertEquals("YCM0033", errorOf(() -> details("SHIRT", "Matrix")));
	}

	/**
	 * Static event receiver named by a system property. Its fields hold only the most recent call,
	 * so a test clears doc first to keep a value from another test from passing.
	 */
	public static class Handler {
		static YFCDocument doc;
		static Map<String, String> keys;

		public static void on(YFSEnvironment env, Document d) {
			doc = YFCDocument.getDocumentFor(d);
			// The environment is cast to YCPContext to reach its key map, so the handler works
			// only when that is the environment type passed in.
			keys = ((YCPContext) env).getKeyMap();
		}
	}

	@Test
	void createRaisesTheAfterCreateItemEvent() throws Exception {
		catalogOrg("Matrix");
		Handler.doc = null;
		String key = "yfs.event.ITEM_DEFINITION.AFTER_CREATE_ITEM";
		// The property value is the class name plus .on, naming the static method to call for this
		// event.
		YFSSystem.setProperty(key, Handler.class.getName() + ".on");
		try {
			createItem("Matrix", "SHIRT", "3000");
		} finally {
			// Cleared in finally so the handler stays registered for this call only, even if
			// createItem throws.
			YFSSystem.setProperty(key, null);
		}
		assertEquals("SHIRT", Handler.doc.getDocumentElement().getAttribute("ItemID"));
		assertEquals("AFTER_CREATE_ITEM", Handler.keys.get("EventId"));
		assertEquals("Matrix", Handler.keys.get("EnterpriseCode"));
	}

	@Test
	void eachEventCarriesOnlyItsOwnParameters() throws Exception {
		catalogOrg("Matrix");
		catalogOrg("Acme");
		// WIDGET already exists, so the manage batch below creates SHIRT and modifies WIDGET.
		createItem("Acme", "WIDGET", "3000");
		String[] keys = { "yfs.event.ITEM_DEFINITION.AFTER_CREATE_ITEM", "yfs.event.ITEM_DEFINITION.AFTER_MODIFY_ITEM" };
		for (String key : keys) {
			YFSSystem.setProperty(key, Handler.class.getName() + ".on");
		}
		try {
			api("manageItem", "<ItemList><Item ItemID='SHIRT" + EACH + "Matrix'/><Item ItemID='WIDGET" + EACH + "Acme'/></ItemList>");
		} finally {
			for (String key : keys) {
				YFSSystem.setProperty(key, null);
			}
		}
		// The batch lists SHIRT before WIDGET, so the handler's last record is expected to be
		// WIDGET's modify event. The test also expects its key map to hold no EnterpriseCode.
		assertEquals("WIDGET", Handler.doc.getDocumentElement().getAttribute("ItemID"));
		assertEquals("AFTER_MODIFY_ITEM", Handler.keys.get("EventId"));
		assertEquals(null, Handler.keys.get("EnterpriseCode"));
	}
}
