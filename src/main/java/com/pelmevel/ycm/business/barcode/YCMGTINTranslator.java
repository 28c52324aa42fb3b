/*
 * Translates barcode data, treated as a GTIN, into item translations. translateBarcode queries
 * getItemList by GlobalItemID, scoped by the BarCodeTranslation organization when one is given.
 * Around that call it swaps a narrow getItemList template onto the context and then restores the
 * caller's template. modelAPIOutput turns each returned Item into a Translation under
 * BarCode/Translations and stamps the EnterpriseCode taken from the input's ContextualInfo. It
 * also gathers inventory organization lists per item organization for YCMCommonBarcodeTranslator
 * to merge in. The enterprise code is kept in an instance field, written by translateBarcode
 * before modelAPIOutput reads it.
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

public class YCMGTINTranslator implements YCPBarcodeTranslator {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMGTINTranslator.class);
	/**
	 * Set by translateBarcode on each call with barcode data and read by modelAPIOutput. An empty
	 * string means no EnterpriseCode is written to the output.
	 */
	private String sEnterpriseCode;

	/**
	 * Returns null when BarCodeData is void; otherwise returns whatever modelAPIOutput builds from
	 * the item list.
	 */
	public YFCDocument translateBarcode(YFSContext oEnv, YFCDocument inDoc) {
		
		YFCDocument templateDoc = null;
		String sBarCodeData = inDoc.getDocumentElement().getAttribute("BarCodeData");
		if(!YFCUtils.isVoid(sBarCodeData)) {
			sEnterpriseCode = getEnterpriseCode(inDoc);
			YFCDocument oAPIInput = getInDocForItemListAPI(sBarCodeData,inDoc.getDocumentElement().getChildElement("BarCodeTranslation"));
			// Keeps any template already on the context so it can be put back after the call.
			if(oEnv.getApiTemplate("getItemList") != null)
				templateDoc = YFCDocument.getDocumentFor((Document) oEnv.getApiTemplate("getItemList"));
			setItemListAPITemplate(oEnv);
			YFCDocument oAPIOutput;
			// The finally block restores the caller's template even when getItemList throws, so
			// the narrow template set here does not remain for later getItemList calls on this
			// context.
			try {
				oAPIOutput = YCMFactory.getInstance().getItemFactory().getItemList(oEnv, oAPIInput);
			} finally {
				clearItemListAPITemplate(oEnv,templateDoc);
			}
			return modelAPIOutput(oEnv,oAPIOutput);
		} else {
			return null;
		}
		
	}

	/**
	 * Builds the template so that getItemList returns only what modelAPIOutput reads:
	 * organization, item ID, UOM, KitCode and IsSerialTracked, plus the record count.
	 */
	private void setItemListAPITemplate(YFSContext oEnv) {

		YFCDocument oTemplateDoc = YFCDocument.createDocument("ItemList");
		oTemplateDoc.getDocumentElement().setAttribute("TotalNumberOfRecords",
				" ");
		YFCElement oItemElem = oTemplateDoc.getDocumentElement().createChild(
				"Item");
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
	 * Puts back the saved template if there was one. Otherwise it removes the template set here,
	 * so the context again holds no getItemList template, as before the call.
	 */
	private void clearItemListAPITemplate(YFSContext oEnv, YFCDocument templateDoc) {
		if(templateDoc != null){
			oEnv.setApiTemplate("getItemList" , templateDoc.getDocument());
		} else {
			if(cat.isDebugEnabled())
				cat.debug("clearing API template set in the Env");
			oEnv.clearApiTemplate("getItemList");
		}		
	}	
	
	/**
	 * Returns "" when ContextualInfo or its EnterpriseCode is missing. Callers then leave
	 * EnterpriseCode off the output.
	 */
	private String getEnterpriseCode(YFCDocument indoc) {
		
		YFCElement oContextualInfo = indoc.getDocumentElement().getChildElement("ContextualInfo");
		
		if(oContextualInfo != null && !YFCUtils.isVoid(oContextualInfo.getAttribute("EnterpriseCode"))) {
			return oContextualInfo.getAttribute("EnterpriseCode");
		}
		return "";
		
	}
	
	/**
	 * Without a BarCodeTranslation element, the Item input carries the GTIN alone, with no
	 * CallingOrganizationCode.
	 */
	private YFCDocument getInDocForItemListAPI(String sGTIN, YFCElement oSourceTraslationElem) {
		
		YFCDocument indoc = YFCDocument.createDocument("Item");
		indoc.getDocumentElement().setAttribute("GlobalItemID", sGTIN);
		
		if(oSourceTraslationElem != null) {
			YFCElement inElem = indoc.getDocumentElement();
			inElem.setAttribute("CallingOrganizationCode", oSourceTraslationElem.getAttribute("OrganizationCode"));
		}		
		
		return indoc;
	}
	
	/**
	 * Returns null when the list document has no root element. An empty list yields a BarCode with
	 * empty Translations and TotalNumberOfRecords "0".
	 */
	private YFCDocument modelAPIOutput(YFSContext oEnv, YFCDocument itemListDoc) {
		
		YFCDocument outDoc = null;
		YCMCommonBarcodeTranslator oCommonBarcodeTran = new YCMCommonBarcodeTranslator();
		YFCElement oItemListElem = itemListDoc.getDocumentElement();
		int count = 0;
		
		if(oItemListElem != null) {
		
			outDoc = YFCDocument.createDocument("BarCode");
			YFCElement outElem = outDoc.getDocumentElement();
			YFCElement oTranslations = outElem.createChild("Translations");
			
			// Keyed by item OrganizationCode, keeping the first list fetched for each
			// organization. For example, two items from org A and one from B give three
			// Translations, TotalNumberOfRecords "3" and two map entries.
			Map catOrgInvOrgMap = new HashMap();
			
			for(Iterator i = oItemListElem.getChildren(); i.hasNext(); ) {
				count++;
				YFCElement oItemElem = (YFCElement)i.next();
				YFCElement oTranslation = oTranslations.createChild("Translation");
				YFCElement oContextualInfoElem = oTranslation.createChild("ContextualInfo");
				oContextualInfoElem.setAttribute("OrganizationCode", oItemElem.getAttribute("OrganizationCode"));
				if(!YFCUtils.isVoid(sEnterpriseCode))
					oContextualInfoElem.setAttribute("EnterpriseCode", sEnterpriseCode);
				YFCElement oItemContextualElem = oTranslation.createChild("ItemContextualInfo");
				oItemContextualElem.setAttribute("ItemID", oItemElem.getAttribute("ItemID"));
				oItemContextualElem.setAttribute("InventoryUOM", oItemElem.getAttribute("UnitOfMeasure"));
				// KitCode and IsSerialTracked are copied only when their parent elements came back
				// in the response.
				if(oItemElem.getChildElement("PrimaryInformation") != null)
					oItemContextualElem.setAttribute("KitCode",oItemElem.getChildElement("PrimaryInformation").getAttribute("KitCode"));
				if(oItemElem.getChildElement("InventoryParameters") != null)
					oItemContextualElem.setAttribute("IsSerialTracked",oItemElem.getChildElement("InventoryParameters").getAttribute("IsSerialTracked"));

				String sCatOrgCode = oItemElem.getAttribute("OrganizationCode");
				List invOrgCodeList =  oCommonBarcodeTran.getInventoryOrgCodeList(oEnv, sCatOrgCode);
				
				if(!catOrgInvOrgMap.containsKey(sCatOrgCode)) {
					catOrgInvOrgMap.put(sCatOrgCode, invOrgCodeList);
				}
				
			}
			
			oTranslations.setAttribute("TotalNumberOfRecords",Integer.toString(count));
		
			// Skipped when no items were returned, which leaves outDoc as built here.
			if(!catOrgInvOrgMap.isEmpty())
				outDoc = oCommonBarcodeTran.updateItemTranslationWithInventoryOrgCode(oEnv, outDoc, catOrgInvOrgMap);
			return outDoc;
		
		}
		
		return null;
	}
	
}
