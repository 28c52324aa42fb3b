/*
 * Tests three barcode translators (GTIN, item ID and item alias) against a catalog set up fresh
 * for each test. The translate helper wraps the scanned data in a BarCode request for the seller
 * organization and enterprise Matrix, and returns the Translations element, or null when no
 * document comes back. assertTee checks the two translations expected for item TEE. The tests then
 * check misses, a request with no BarCodeTranslation element, and the alias name and source
 * options.
 */
package com.pelmevel.ycm.business.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.shared.ycp.bct.YCPBarcodeTranslator;
import com.pelmevel.ycm.YCMTestSupport;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/** The GTIN, item ID and item alias barcode translators. */
class BarcodeTranslatorTest extends YCMTestSupport {

	@BeforeEach
	void items() throws Exception {
		catalogOrg("Matrix");
		// TEE has GlobalItemID 00012 and aliases UPC=012 and UPCCode=555, so each translator has a
		// value to match; assertTee checks its KitCode BUNDLE.
		api("createItem", "<ItemList><Item ItemID='TEE' UnitOfMeasure='EACH' OrganizationCode='Matrix' GlobalItemID='00012'>"
				+ "<PrimaryInformation Status='3000' KitCode='BUNDLE'/><ItemAliasList><ItemAlias AliasName='UPC' AliasValue='012'/><ItemAlias AliasName='UPCCode' AliasValue='555'/>"
				+ "</ItemAliasList></Item></ItemList>");
		// A second published item that none of the barcodes below should resolve to.
		createItem("Matrix", "JAM", "3000");
	}

	/**
	 * translation is pasted raw into the BarCodeTranslation tag, so it must start with a space, as
	 * in " AliasName='UPC'"; an empty string leaves only OrganizationCode.
	 */
	private YFCElement translate(YCPBarcodeTranslator translator, String data, String translation) {
		YFCDocument out = translator.translateBarcode(ctx, YFCDocument.getDocumentFor("<BarCode BarCodeData='" + data
				+ "'><BarCodeTranslation OrganizationCode='MatrixSeller'" + translation
				+ "/><ContextualInfo EnterpriseCode='Matrix'/></BarCode>"));
		// translateBarcode can return null (empty barcode data, see gtinTranslatesToItsItem), so
		// null is passed on for assertNull.
		return out == null ? null : out.getDocumentElement().getChildElement("Translations");
	}

	private static void assertTee(YFCElement translations) {
		assertEquals("2", translations.getAttribute("TotalNumberOfRecords"));
		StringBuilder b = new StringBuilder();
		for (YFCElement t : translations.getChildren("Translation")) {
			YFCElement info = t.getChildElement("ContextualInfo");
			YFCElement item = t.getChildElement("ItemContextualInfo");
			// Builds one "org/inventoryOrg/enterprise:item/uom/kit " entry per translation, in the
			// order returned, so a change in order also fails the comparison.
			b.append(info.getAttribute("OrganizationCode")).append('/').append(info.getAttribute("InventoryOrganizationCode"))
					.append('/').append(info.getAttribute("EnterpriseCode")).append(':').append(item.getAttribute("ItemID"))
					.append('/').append(item.getAttribute("InventoryUOM")).append('/').append(item.getAttribute("KitCode")).append(' ');
		}
		// The two translations differ only in inventory organization: Matrix and MatrixStore.
		assertEquals("Matrix/Matrix/Matrix:TEE/EACH/BUNDLE Matrix/MatrixStore/Matrix:TEE/EACH/BUNDLE ", b.toString());
	}

	@Test
	void gtinTranslatesToItsItem() throws Exception {
		assertTee(translate(new YCMGTINTranslator(), "00012", ""));
		// An unknown GTIN still returns a Translations element, with a count of 0 rather than
		// null.
		assertEquals("0", translate(new YCMGTINTranslator(), "99999", "").getAttribute("TotalNumberOfRecords"));
		// Translating leaves no getItemList template set on the context.
		assertNull(ctx.getApiTemplate("getItemList"));
		assertNull(translate(new YCMGTINTranslator(), "", ""));
	}

	@Test
	void itemIdTranslatesToItsItem() throws Exception {
		assertTee(translate(new YCMItemIDTranslator(), "TEE", ""));
		// The item ID translator does not match a GTIN value.
		assertEquals("0", translate(new YCMItemIDTranslator(), "00012", "").getAttribute("TotalNumberOfRecords"));
	}

	@Test
	void barcodeWithoutTranslationElementTranslatesToItsItemAlone() throws Exception {
		String in = "<BarCode BarCodeData='%s'><ContextualInfo EnterpriseCode='Matrix'/></BarCode>";
		assertTee(new YCMItemIDTranslator().translateBarcode(ctx, YFCDocument.getDocumentFor(String.format(in, "TEE")))
				.getDocumentElement().getChildElement("Translations"));
		assertTee(new YCMGTINTranslator().translateBarcode(ctx, YFCDocument.getDocumentFor(String.format(in, "00012")))
				.getDocumentElement().getChildElement("Translations"));
	}

	@Test
	void aliasTranslatesToItsItem() throws Exception {
		assertTee(translate(new YCMItemAliasTranslator(), "012", " AliasName='UPC'"));
		// An alias value matches only under its own alias name, so SKU finds nothing for 012.
		assertEquals("0", translate(new YCMItemAliasTranslator(), "012", " AliasName='SKU'").getAttribute("TotalNumberOfRecords"));
		// With this source, 555 is found through the UPCCode alias and the translation has
		// Quantity 1.
		YFCElement qty = translate(new YCMItemAliasTranslator(), "555", " BarCodeTranslationSource='UPCCodeWithQtyDefault'");
		assertEquals("1", qty.getChildElement("Translation").getChildElement("ItemContextualInfo").getAttribute("Quantity"));
	}
}
