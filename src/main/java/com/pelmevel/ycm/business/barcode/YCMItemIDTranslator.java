/*
 * Looks up items for a scanned barcode by using its BarCodeData text as an ItemID in getItemList,
 * and turns each item found into a Translation. translateBarcode builds the Item input and puts a
 * narrow getItemList template on the environment. It then calls the item factory and, in a finally
 * block, restores whatever template was there before or clears the key. modelAPIOutput reshapes
 * the returned items under BarCode/Translations and passes a map of catalog organization to
 * inventory organization list to YCMCommonBarcodeTranslator to finish the document. The enterprise
 * code travels between the two methods through an instance field that translateBarcode sets before
 * modelAPIOutput reads it.
 */
package com.pelmevel.ycm.business.barcode;

import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.bct.YCPBarcodeTranslator;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class YCMItemIDTranslator implements YCPBarcodeTranslator {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMItemIDTranslator.class);
	/**
	 * Holds the ContextualInfo EnterpriseCode of the most recent translateBarcode call;
	 * modelAPIOutput reads it when it stamps each translation.
	 */
	private String sEnterpriseCode;

	@Override
	public YFCDocument translateBarcode(YFSContext oEnv, YFCDocument inDoc) {
		YFCDocument oAPIOutput = null;
		YFCDocument templateDoc = null;
		String sBarCodeData = inDoc.getDocumentElement().getAttribute(
				"BarCodeData");
		// Blank or missing BarCodeData returns null without touching the environment's template or
		// calling getItemList.
		if (!YFCUtils.isVoid(sBarCodeData)) {
			sEnterpriseCode = getEnterpriseCode(inDoc);
			YFCDocument oAPIInput = getInDocForItemListAPI(sBarCodeData, inDoc
					.getDocumentElement().getChildElement(
							"BarCodeTranslation"));
			// Captures the caller's own getItemList template before setItemListAPITemplate
			// overwrites it, so clearItemListAPITemplate can put it back.
			if (oEnv.getApiTemplate("getItemList") != null) {
				templateDoc = YFCDocument.getDocumentFor((Document) oEnv
						.getApiTemplate("getItemList"));
			}
			setItemListAPITemplate(oEnv);
			try {
				oAPIOutput = YCMFactory.getInstance().getItemFactory().getItemList(oEnv, oAPIInput);
			} finally {
				// Restores the captured template, or clears it when there was none, also when
				// getItemList fails. Without this, the narrow template set below would stay on the
				// environment for later getItemList calls.
				clearItemListAPITemplate(oEnv, templateDoc);
			}
			// Runs after the template has been restored and works only on the output getItemList
			// already returned.
			return modelAPIOutput(oEnv, oAPIOutput);
		}
		return null;
	}

	/**
	 * Asks only for what modelAPIOutput reads: the record count, OrganizationCode, ItemID and
	 * UnitOfMeasure per Item, KitCode under PrimaryInformation and IsSerialTracked under
	 * InventoryParameters.
	 */
	private void setItemListAPITemplate(YFSContext oEnv) {
		YFCDocument oTemplateDoc = YFCDocument.createDocument("ItemList");
		oTemplateDoc.getDocumentElement().setAttribute(
				"TotalNumberOfRecords", " ");
		YFCElement oItemElem = oTemplateDoc.getDocumentElement()
				.createChild("Item");
		oItemElem.setAttribute("OrganizationCode", " ");
		oItemElem.setAttribute("ItemID", " ");
		oItemElem.setAttribute("UnitOfMeasure", " ");
		YFCElement oPrimaryInfoElem = oItemElem
				.createChild("PrimaryInformation");
		oPrimaryInfoElem.setAttribute("KitCode", " ");
		YFCElement oInvParamsElem = oItemElem
				.createChild("InventoryParameters");
		oInvParamsElem.setAttribute("IsSerialTracked", " ");
		if (YFCLogUtil.isVerboseEnabled())
			cat.debug("Setting Template to getItemList API "
					+ oTemplateDoc.getString());
		oEnv.setApiTemplate("getItemList", oTemplateDoc.getDocument());
	}

	/**
	 * A non-null templateDoc is the template captured before the call and goes back on the
	 * environment; null means there was none, so the key is cleared instead.
	 */
	private void clearItemListAPITemplate(YFSContext oEnv, YFCDocument templateDoc) {
		if (templateDoc != null)
			oEnv.setApiTemplate("getItemList", templateDoc.getDocument());
		else {
			if (cat.isDebugEnabled())
				cat.debug("clearing API template set in the Env");
			oEnv.clearApiTemplate("getItemList");
		}
	}

	/**
	 * Returns "" when there is no ContextualInfo or it has no EnterpriseCode, and modelAPIOutput
	 * then leaves EnterpriseCode off each translation.
	 */
	private String getEnterpriseCode(YFCDocument indoc) {
		YFCElement oContextualInfo = indoc.getDocumentElement().getChildElement(
				"ContextualInfo");
		if (oContextualInfo != null && !YFCUtils.isVoid(oContextualInfo
				.getAttribute("EnterpriseCode"))) {
			return oContextualInfo
					.getAttribute("EnterpriseCode");
		} else {
			return "";
		}
	}

	/**
	 * The barcode text is used unchanged as the ItemID. When there is no BarCodeTranslation
	 * element, the Item input carries the ItemID alone, with no CallingOrganizationCode.
	 */
	private YFCDocument getInDocForItemListAPI(String sItemID,
			YFCElement oSourceTraslationElem) {
		YFCDocument indoc = YFCDocument.createDocument("Item");
		indoc.getDocumentElement().setAttribute("ItemID", sItemID);
		if (oSourceTraslationElem != null) {
			YFCElement inElem = indoc.getDocumentElement();
			inElem
					.setAttribute(
							"CallingOrganizationCode",
							oSourceTraslationElem
									.getAttribute("OrganizationCode"));
		}
		return indoc;
	}

	/**
	 * Returns null only when the item list has no root element; otherwise it returns a BarCode
	 * document even for zero items, whose Translations then has TotalNumberOfRecords "0".
	 */
	private YFCDocument modelAPIOutput(YFSContext oEnv,
			YFCDocument itemListDoc) {
		YFCDocument outDoc = null;
		YCMCommonBarcodeTranslator oCommonBarcodeTran = new YCMCommonBarcodeTranslator();
		YFCElement oItemListElem = itemListDoc.getDocumentElement();
		// Counts every child of the item list root, so three Item children give
		// TotalNumberOfRecords "3".
		int count = 0;
		if (oItemListElem != null) {
			outDoc = YFCDocument.createDocument("BarCode");
			YFCElement outElem = outDoc.getDocumentElement();
			YFCElement oTranslations = outElem.createChild("Translations");
			Map catOrgInvOrgMap = new HashMap();
			for (Iterator i = oItemListElem.getChildren(); i.hasNext();) {
				count++;
				YFCElement oItemElem = (YFCElement) i.next();
				YFCElement oTranslation = oTranslations
						.createChild("Translation");
				YFCElement oContextualInfoElem = oTranslation
						.createChild("ContextualInfo");
				oContextualInfoElem.setAttribute(
						"OrganizationCode", oItemElem
								.getAttribute("OrganizationCode"));
				// EnterpriseCode is written only when the input's ContextualInfo had one, while
				// OrganizationCode always comes from the item.
				if (!YFCUtils.isVoid(sEnterpriseCode))
					oContextualInfoElem.setAttribute(
							"EnterpriseCode",
							sEnterpriseCode);
				YFCElement oItemContextualElem = oTranslation
						.createChild("ItemContextualInfo");
				oItemContextualElem
						.setAttribute("ItemID", oItemElem.getAttribute("ItemID"));
				oItemContextualElem.setAttribute("InventoryUOM",
						oItemElem.getAttribute("UnitOfMeasure"));
				// KitCode and IsSerialTracked are copied only when their parent elements came back
				// in the output.
				if (oItemElem
						.getChildElement("PrimaryInformation") != null)
					oItemContextualElem
							.setAttribute(
									"KitCode",
									oItemElem
											.getChildElement("PrimaryInformation")
											.getAttribute("KitCode"));
				if (oItemElem
						.getChildElement("InventoryParameters") != null)
					oItemContextualElem
							.setAttribute(
									"IsSerialTracked",
									oItemElem
											.getChildElement("InventoryParameters")
											.getAttribute("IsSerialTracked"));
				String sCatOrgCode = oItemElem
						.getAttribute("OrganizationCode");
				// The inventory organization list is looked up for every item, but only the first
				// list for each catalog organization code is kept in the map.
				List invOrgCodeList = oCommonBarcodeTran
						.getInventoryOrgCodeList(oEnv, sCatOrgCode);
				if (!catOrgInvOrgMap.containsKey(sCatOrgCode))
					catOrgInvOrgMap.put(sCatOrgCode, invOrgCodeList);
			}

			oTranslations.setAttribute("TotalNumberOfRecords",
					Integer.toString(count));
			// Any item at all makes the map non-empty, and the document returned by
			// updateItemTranslationWithInventoryOrgCode replaces outDoc.
			if (!catOrgInvOrgMap.isEmpty())
				outDoc = oCommonBarcodeTran
						.updateItemTranslationWithInventoryOrgCode(oEnv, outDoc,
								catOrgInvOrgMap);
			return outDoc;
		} else {
			return null;
		}
	}

}
