package com.pelmevel.ycm.business;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Receives item changes sent by another system and applies them to the catalog.
 * <p>
 * Input: &lt;ItemList&gt;&lt;Item Action="Create|Modify|Delete|Manage" …/&gt;…&lt;/ItemList&gt;, or
 * a single &lt;Item&gt;. An item without an Action is created or modified (Manage). An item
 * addressed by CallingOrganizationCode, or by an organization that is not a catalog organization,
 * is applied to that organization's catalog organization. The changes go through
 * YCMItemManager.manageItem, with all its validations, events and syncs.
 * <p>
 * Output: &lt;ItemList TotalNumberOfRecords="n"&gt; with one &lt;Item Action OrganizationCode
 * ItemID UnitOfMeasure [ItemKey]/&gt; per item applied.
 */
public class YCMItemSyncManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMItemSyncManager.class);

	public YCMItemSyncManager() {
	}

	public YFCDocument receiveItemChanges(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("receiveItemChanges");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			YFCElement eRoot = inDoc == null ? null : inDoc.getDocumentElement();
			if (eRoot == null) {
				throw new YFCException("YCM0039");
			}
			YFCDocument itemListDoc;
			if (YFCCommon.equals(eRoot.getNodeName(), "ItemList")) {
				itemListDoc = inDoc;
			} else if (YFCCommon.equals(eRoot.getNodeName(), "Item")) {
				itemListDoc = YFCDocument.createDocument("ItemList");
				itemListDoc.getDocumentElement().importNode(eRoot);
			} else {
				throw new YFCException("YCM0039", inDoc.getString());
			}

			YFCDocument outDoc = YFCDocument.createDocument("ItemList");
			YFCElement eOutRoot = outDoc.getDocumentElement();
			int count = 0;
			for (YFCElement eItem : itemListDoc.getDocumentElement().getChildren("Item")) {
				// OrganizationCode (else CallingOrganizationCode) is applied to its catalog organization;
				// an unknown organization is left as given, for the item validations to report.
				String sOrg = eItem.getAttribute("OrganizationCode");
				if (YFCCommon.isVoid(sOrg)) {
					sOrg = eItem.getAttribute("CallingOrganizationCode");
				}
				if (!YFCCommon.isVoid(sOrg)) {
					eItem.setAttribute("OrganizationCode", YCMUtils.getCatalogOrganizationCodeOrSelf(oEnv, sOrg));
				}
				if (YFCCommon.isVoid(eItem.getAttribute("Action"))) {
					eItem.setAttribute("Action", "Manage");
				}
				YFCElement eOut = eOutRoot.createChild("Item");
				eOut.setAttribute("Action", eItem.getAttribute("Action"));
				eOut.setAttribute("OrganizationCode", eItem.getAttribute("OrganizationCode"));
				eOut.setAttribute("ItemID", eItem.getAttribute("ItemID"));
				eOut.setAttribute("UnitOfMeasure", eItem.getAttribute("UnitOfMeasure"));
				if (!YFCCommon.isVoid(eItem.getAttribute("ItemKey"))) {
					eOut.setAttribute("ItemKey", eItem.getAttribute("ItemKey"));
				}
				count++;
			}
			new YCMItemManager().manageItem(oEnv, itemListDoc, "Manage");
			eOutRoot.setAttribute("TotalNumberOfRecords", Integer.toString(count));
			return outDoc;
		} finally {
			cat.endTimer("receiveItemChanges");
		}
	}
}
