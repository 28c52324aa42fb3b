/*
 * Translates barcode data into items by matching it as an item alias value. translateBarcode reads
 * flags from the input and queries getItemList with an ItemAlias filter on the requested alias
 * name. Around that call it swaps a narrow getItemList template onto the context and then restores
 * the caller's template, before handing the result to modelAPIOutput. modelAPIOutput writes one
 * Translation per Item under BarCode/Translations, adding ItemKey and a Quantity of 1 when the
 * flags ask for them. It passes the per-organization inventory organization lists to
 * YCMCommonBarcodeTranslator. The flags and the enterprise code live in instance fields that
 * translateBarcode sets and modelAPIOutput reads.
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

public class YCMItemAliasTranslator implements YCPBarcodeTranslator {
	
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMItemAliasTranslator.class);
	private String sEnterpriseCode;
	/**
	 * Set to true by translateBarcode when the input's IsItemKeyRequired is true; it makes each
	 * Translation carry ItemKey.
	 */
	private boolean isItemKeyRequired = false;
	/**
	 * Set to true for the UPCCodeWithQtyDefault translation source; it makes each Translation
	 * carry Quantity "1".
	 */
	private boolean isQtyRequired = false;
	
	public YFCDocument translateBarcode(YFSContext oEnv, YFCDocument inDoc) {
		
		YFCDocument templateDoc = null;
		String sBarCodeData = inDoc.getDocumentElement().getAttribute("BarCodeData");
		YFCElement oInElem = inDoc.getDocumentElement();
		if(oInElem.getBooleanAttribute("IsItemKeyRequired", false))
			isItemKeyRequired = true;
		// UPCCodeWithQtyDefault is rewritten in the caller's own input document to AliasName
		// UPCCode, so the alias lookup below searches UPCCode aliases.
		if(oInElem.getChildElement("BarCodeTranslation") != null
				&& "UPCCodeWithQtyDefault".equals(oInElem.getChildElement("BarCodeTranslation").getAttribute("BarCodeTranslationSource"))) {
			oInElem.getChildElement("BarCodeTranslation").setAttribute("AliasName", "UPCCode");			
			isQtyRequired = true;
		}
		
		
		// Returns null when BarCodeData is void, when no BarCodeTranslation with a non-void
		// AliasName is given, or when getItemList returns null.
		if(!YFCUtils.isVoid(sBarCodeData)) {
			sEnterpriseCode = getEnterpriseCode(inDoc);
			YFCElement oBarCodeTranslation = inDoc.getDocumentElement().getChildElement("BarCodeTranslation");
			if(oBarCodeTranslation != null && !YFCUtils.isVoid(oBarCodeTranslation.getAttribute("AliasName"))) {
				YFCDocument oListAPIinDoc = getInDocForItemListAPI(sBarCodeData,oBarCodeTranslation.getAttribute("AliasName"));
				// Keeps any template already on the context so it can be restored after the call.
				if(oEnv.getApiTemplate("getItemList") != null)
					templateDoc = YFCDocument.getDocumentFor((Document) oEnv.getApiTemplate("getItemList"));
				setItemListAPITemplate(oEnv);
				YFCDocument oAPIOutput;
				// The finally block restores the caller's template even when getItemList throws.
				try {
					oAPIOutput = YCMFactory.getInstance().getItemFactory().getItemList(oEnv, oListAPIinDoc);
				} finally {
					clearItemListAPITemplate(oEnv,templateDoc);
				}
				if(oAPIOutput != null) {
					return modelAPIOutput(oEnv,oAPIOutput);
				}
			}		
		} 
		
		return null;
		
	}
	
	/**
	 * Same shape as the GTIN translator's template, plus ItemKey, which modelAPIOutput copies when
	 * isItemKeyRequired is set.
	 */
	private void setItemListAPITemplate(YFSContext oEnv) {

		YFCDocument oTemplateDoc = YFCDocument.createDocument("ItemList");
		oTemplateDoc.getDocumentElement().setAttribute("TotalNumberOfRecords",
				" ");
		YFCElement oItemElem = oTemplateDoc.getDocumentElement().createChild(
				"Item");
		oItemElem.setAttribute("OrganizationCode", " ");
		oItemElem.setAttribute("ItemID", " ");
		oItemElem.setAttribute("ItemKey", " ");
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
	 * leaving no getItemList template on the context.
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
	 * Builds an Item filter with a single ItemAlias that requires an exact EQ match of AliasValue
	 * to the barcode data under the given alias name.
	 */
	private YFCDocument getInDocForItemListAPI(String sBarCodeData, String sAliasName){
	
		YFCDocument indoc = YFCDocument.createDocument("Item");
		
		YFCElement inElem = indoc.getDocumentElement();
		YFCElement oAliasList = inElem.createChild("ItemAliasList");
		YFCElement oAlias = oAliasList.createChild("ItemAlias");
		oAlias.setAttribute("AliasName", sAliasName);
		oAlias.setAttribute("AliasValue", sBarCodeData);
		oAlias.setAttribute("AliasValueQryType", "EQ");		
		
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
				// ItemKey is present in the response only because the template set above requests
				// it.
				if(isItemKeyRequired)
					oItemContextualElem.setAttribute("ItemKey", oItemElem.getAttribute("ItemKey"));
				oItemContextualElem.setAttribute("ItemID", oItemElem.getAttribute("ItemID"));
				oItemContextualElem.setAttribute("InventoryUOM", oItemElem.getAttribute("UnitOfMeasure"));				
				// Quantity is always written as "1" for the UPCCodeWithQtyDefault source, whatever
				// the item.
				if(isQtyRequired)
					oItemContextualElem.setAttribute("Quantity", "1");
				if(oItemElem.getChildElement("PrimaryInformation") != null)
					oItemContextualElem.setAttribute("KitCode",oItemElem.getChildElement("PrimaryInformation").getAttribute("KitCode"));
				if(oItemElem.getChildElement("InventoryParameters") != null)
					oItemContextualElem.setAttribute("IsSerialTracked",oItemElem.getChildElement("InventoryParameters").getAttribute("IsSerialTracked"));

				String sCatOrgCode = oItemElem.getAttribute("OrganizationCode");
				List invOrgCodeList =  oCommonBarcodeTran.getInventoryOrgCodeList(oEnv, sCatOrgCode);
				
				// Keyed by item OrganizationCode, keeping the first list fetched for each
				// organization. For example, items from orgs A, A and B give three Translations
				// but two map entries.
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
	
	
	/**
	 * Returns "" when ContextualInfo or its EnterpriseCode is missing, so the output omits it.
	 */
	private String getEnterpriseCode(YFCDocument indoc) {
		
		YFCElement oContextualInfo = indoc.getDocumentElement().getChildElement("ContextualInfo");
		
		if(oContextualInfo != null && !YFCUtils.isVoid(oContextualInfo.getAttribute("EnterpriseCode"))) {
			return oContextualInfo.getAttribute("EnterpriseCode");
		}
		return "";
		
	}
	
}
