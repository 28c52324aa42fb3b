/*
 * Looks up an item given in one organization and returns its details as seen by another
 * organization, as an Item document shaped by the getXrefItemDetails template. It checks the
 * required inputs and resolves each organization's catalog organization through the cache. When
 * both share a catalog organization it reads the item straight from the source organization;
 * otherwise it bridges the two through the source item's global item ID. A missing piece raises a
 * YFCException carrying a message code and the attributes that identify what was not found.
 */
package com.pelmevel.ycm.business;

import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class YCMXrefManager {

	private YFCLogCategory cat = YFCLogCategory.instance(YCMXrefManager.class);

	public YFCDocument getXrefItemDetails(YFSContext ctx, YFCDocument inDoc) {
		cat.beginTimer("getXrefItemDetails");
		YFCDocument outDoc = YFCDocument.createDocument();
		try {
			YFCElement inElem = inDoc.getDocumentElement();
			String fromOrg = inElem.getAttribute("FromOrganizationCode");
			String fromItemId = inElem.getAttribute("FromItemID");
			String fromUOM = inElem.getAttribute("FromUOM");
			String toOrg = inElem.getAttribute("ToOrganizationCode");
			String sInheritAttrs = inElem.getAttribute("InheritAttributesFromClassification");
			YFS_Item oRetItem = null;

			// Checks run in this order, so input missing several values reports only the first of
			// FromOrganizationCode, FromItemID and ToOrganizationCode. FromUOM is not required and
			// passes through to the lookup as given.
			if (YFCCommon.isVoid(fromOrg)) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("FromOrganizationCode", "");
				throw ex;
			}

			if (YFCCommon.isVoid(fromItemId)) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("FromItemID", "");
				throw ex;
			}

			if (YFCCommon.isVoid(toOrg)) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("ToOrganizationCode", "");
				throw ex;
			}

			String fromCatOrg = YCMFactory.getInstance().getCache(ctx)
					.getCatalogOrganizationCode(ctx, fromOrg);
			String toCatOrg = YCMFactory.getInstance().getCache(ctx)
					.getCatalogOrganizationCode(ctx, toOrg);
			YCMItemManager oItemManager = new YCMItemManager();
			// Both organizations map to one catalog organization, so the item is read under
			// FromOrganizationCode with the given ID and UOM, and no translation is needed.
			if (fromCatOrg.equals(toCatOrg)) {
				oRetItem = oItemManager.getItemDetails(ctx, fromOrg,
						fromItemId, "", fromUOM,sInheritAttrs);
				if (oRetItem == null) {
					YFCException ex = new YFCException("YCM0033");
					ex.setAttribute("FromOrganizationCode", fromOrg);
					ex.setAttribute("FromItemID", fromItemId);
					ex.setAttribute("FromUOM", fromUOM);
					throw ex;
				}
			} else {
				YFS_Item oItem = oItemManager.getItemDetails(ctx, fromOrg,
						fromItemId, "", fromUOM,sInheritAttrs);
				if (oItem == null) {
					YFCException ex = new YFCException("YCM0033");
					ex.setAttribute("FromOrganizationCode", fromOrg);
					ex.setAttribute("FromItemID", fromItemId);
					ex.setAttribute("FromUOM", fromUOM);
					throw ex;
				}
				// With different catalog organizations the item ID alone does not carry over. The
				// global item ID is the shared key, so a source item without one cannot be
				// cross-referenced and raises YCM0056.
				String globalItemId = oItem.getGlobal_Item_Id();
				if (YFCCommon.isVoid(globalItemId)) {
					YFCException ex = new YFCException("YCM0056");
					ex.setAttribute("FromOrganizationCode", fromOrg);
					ex.setAttribute("FromUOM", fromUOM);
					ex.setAttribute("FromItemID", fromItemId);
					throw ex;
				}
				// The target lookup in ToOrganizationCode uses the global item ID alone, with item
				// ID and UOM passed empty.
				oRetItem = oItemManager.getItemDetails(ctx, toOrg, "", "", "",
						"", globalItemId, "", sInheritAttrs);
				if (oRetItem == null) {
					YFCException ex = new YFCException("YCM0033");
					ex.setAttribute("ToOrganizationCode", toOrg);
					ex.setAttribute("GlobalItemID", globalItemId);
					throw ex;
				}
			}
			YFCDocument templateDoc = YCMUtils.getTemplateXML(ctx,
					"getXrefItemDetails", inDoc);
			if (templateDoc == null) {
				throw new YFCException("YCM0038", "getXrefItemDetails");
			}
			// The template's root element selects the attributes written, and the input's
			// ItemAttributeGroupTypeList, when present, is handed to getXML.
			outDoc.appendChild(oRetItem.getXML(outDoc, templateDoc
					.getDocumentElement(), "Item", inElem
					.getChildElement("ItemAttributeGroupTypeList")));
		} finally {
			// This runs on every exit, including the YFCExceptions thrown above, so the timer
			// started at entry is ended.
			cat.endTimer("getXrefItemDetails");
		}
		return outDoc;
	}
}
