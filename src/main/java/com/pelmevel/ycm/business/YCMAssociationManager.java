package com.pelmevel.ycm.business;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import com.pelmevel.shared.dbclasses.YFS_AssociationDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbi.YFS_Association;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

/**
 * The associations of an item with other items (substitutions, cross-sells, accessories …): rows of
 * YFS_ASSOCIATION with PARENT_TABLE = 'YFS_ITEM', PARENT_KEY = the item's key, ASSOCIATED_KEY = the
 * associated item's key (with its ORGANIZATION_CODE, ITEM_ID and UOM copied beside it),
 * ASSOCIATION_TYPE, EFFECTIVE_FROM_DATE, EFFECTIVE_TO_DATE (a void date is open), PRIORITY and
 * ASSOCIATED_QUANTITY.
 * <p>
 * The item is given on the root (AssociationList, or Item) by ItemKey, or by ItemID, UnitOfMeasure
 * and OrganizationCode (or CallingOrganizationCode), which may be any organization whose catalog
 * organization holds the item. An associated item is given the same way on the Item child of its
 * Association; its organization defaults to the root's.
 */
public class YCMAssociationManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMAssociationManager.class);

	public YCMAssociationManager() {
	}

	/**
	 * Input: &lt;AssociationList ItemKey|ItemID UnitOfMeasure OrganizationCode [AssociationType]/&gt;.
	 * Output: &lt;AssociationList ItemKey ItemID UnitOfMeasure OrganizationCode&gt; with one
	 * &lt;Association AssociationKey AssociationType EffectiveFromDate EffectiveToDate Priority
	 * AssociatedQuantity …&gt;&lt;Item
	 * ItemKey ItemID UnitOfMeasure OrganizationCode/&gt;&lt;/Association&gt; per row, ordered by type
	 * and priority. The getItemAssociations template (root AssociationList, child Association)
	 * shapes the Association elements when there is one. An unknown item gives YCM0033.
	 */
	public YFCDocument getItemAssociations(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("getItemAssociations");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			YFCElement eRoot = copyRoot(inDoc);
			YFS_Item oItem = getItem(oEnv, eRoot, null);

			YFCElement eAssocTemplate = null;
			YFCDocument templateDoc = YCMUtils.getTemplateXML(oEnv, "getItemAssociations", inDoc);
			if (templateDoc != null && templateDoc.getDocumentElement() != null) {
				YFCElement eTmplRoot = templateDoc.getDocumentElement();
				eAssocTemplate = YFCCommon.equals(eTmplRoot.getNodeName(), "Association") ? eTmplRoot
						: eTmplRoot.getChildElement("Association");
			}
			return buildOutput(oEnv, oItem, eRoot.getAttribute("AssociationType"), eAssocTemplate);
		} finally {
			cat.endTimer("getItemAssociations");
		}
	}

	/**
	 * Input: &lt;AssociationList ItemKey|ItemID UnitOfMeasure OrganizationCode&gt;&lt;Association
	 * Action="Create|Modify|Delete" [AssociationKey] AssociationType EffectiveFromDate
	 * EffectiveToDate Priority AssociatedQuantity&gt;&lt;Item ItemKey|ItemID UnitOfMeasure [OrganizationCode]/&gt;&lt;/Association&gt;…
	 * <p>
	 * An association is found by AssociationKey, else by its type and associated item. Create adds
	 * it (or updates it when it exists), Modify updates it, Delete removes it, and no Action does
	 * whichever of create and modify applies. Modify and Delete of a missing association give
	 * YCM0021; an unknown item gives YCM0033; another Action gives YFS10423. Returns the item's
	 * associations afterwards, in the getItemAssociations form.
	 */
	public YFCDocument modifyItemAssociations(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("modifyItemAssociations");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			YFCElement eRoot = copyRoot(inDoc);
			YFS_Item oItem = getItem(oEnv, eRoot, null);
			String sParentOrg = !YFCCommon.isVoid(eRoot.getAttribute("OrganizationCode"))
					? eRoot.getAttribute("OrganizationCode")
					: (!YFCCommon.isVoid(eRoot.getAttribute("CallingOrganizationCode"))
							? eRoot.getAttribute("CallingOrganizationCode")
							: oItem.getOrganization_Code());

			for (YFCElement eAssoc : eRoot.getChildren("Association")) {
				processAssociation(oEnv, oItem, sParentOrg, eAssoc);
			}
			return buildOutput(oEnv, oItem, null, null);
		} finally {
			cat.endTimer("modifyItemAssociations");
		}
	}

	private void processAssociation(YFSContext oEnv, YFS_Item oItem, String sParentOrg, YFCElement eAssoc) {
		String sAction = eAssoc.getAttribute("Action");
		boolean isCreate = "Create".equalsIgnoreCase(sAction);
		boolean isModify = "Modify".equalsIgnoreCase(sAction);
		boolean isDelete = "Delete".equalsIgnoreCase(sAction);
		if (!YFCCommon.isVoid(sAction) && !isCreate && !isModify && !isDelete) {
			YFCException ex = new YFCException("YFS10423");
			ex.setAttribute("Action", sAction);
			throw ex;
		}
		String sType = eAssoc.getAttribute("AssociationType");
		String sAssocKey = eAssoc.getAttribute("AssociationKey");
		YFCElement eAssocItem = eAssoc.getChildElement("Item");

		YFS_Association oAssoc = null;
		YFS_Item oAssocItem = null;
		if (!YFCCommon.isVoid(sAssocKey)) {
			oAssoc = YFS_AssociationDBHome.getInstance().selectWithPK(oEnv, sAssocKey);
			if (oAssoc != null && !YFCCommon.equals(oAssoc.getParent_Key(), oItem.getItem_Key())) {
				// the key names an association of another item
				oAssoc = null;
			}
		}
		if (eAssocItem != null) {
			oAssocItem = getItem(oEnv, eAssocItem, sParentOrg);
		}
		if (oAssoc == null && YFCCommon.isVoid(sAssocKey)) {
			if (YFCCommon.isVoid(sType)) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("AssociationType", sType);
				ex.setAttribute("ItemID", oItem.getItem_Id());
				throw ex;
			}
			if (oAssocItem == null) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("ErrorInfo", "Association/Item");
				ex.setAttribute("AssociationType", sType);
				ex.setAttribute("ItemID", oItem.getItem_Id());
				throw ex;
			}
			PLTQueryBuilder oWhere = new PLTQueryBuilder(true);
			oWhere.appendString("PARENT_KEY", "=", oItem.getItem_Key());
			oWhere.appendAND().appendString("ASSOCIATION_TYPE", "=", sType);
			oWhere.appendAND().appendString("ASSOCIATED_KEY", "=", oAssocItem.getItem_Key());
			oAssoc = YFS_AssociationDBHome.getInstance().selectWithWhere(oEnv, oWhere);
		}

		if (oAssoc == null && (isModify || isDelete || !YFCCommon.isVoid(sAssocKey))) {
			YFCException ex = new YFCException("YCM0021");
			ex.setAttribute("AssociationKey", sAssocKey);
			ex.setAttribute("AssociationType", sType);
			ex.setAttribute("ItemID", oItem.getItem_Id());
			ex.setAttribute("UnitOfMeasure", oItem.getUom());
			ex.setAttribute("OrganizationCode", oItem.getOrganization_Code());
			if (oAssocItem != null) {
				ex.setAttribute("AssociatedItemID", oAssocItem.getItem_Id());
				ex.setAttribute("AssociatedUnitOfMeasure", oAssocItem.getUom());
			}
			throw ex;
		}
		if (isDelete) {
			oAssoc.delete();
			return;
		}
		if (oAssoc == null) {
			oAssoc = YFS_Association.newInstance(oEnv);
		}
		// The keys and the associated item's identity come from the items, never from the input's
		// attributes.
		YFCElement eValues = eAssoc.cloneNode(true);
		for (String sName : new String[] { "ParentTable", "ParentKey", "AssociatedKey", "OrganizationCode", "ItemID",
				"UnitOfMeasure" }) {
			eValues.removeAttribute(sName);
		}
		oAssoc.readXML(eValues);
		oAssoc.setParent_Table("YFS_ITEM");
		oAssoc.setParent_Key(oItem.getItem_Key());
		if (oAssocItem != null) {
			oAssoc.setAssociated_Key(oAssocItem.getItem_Key());
			oAssoc.setOrganization_Code(oAssocItem.getOrganization_Code());
			oAssoc.setItem_Id(oAssocItem.getItem_Id());
			oAssoc.setUom(oAssocItem.getUom());
		}
		oAssoc.updateRecursive();
	}

	/**
	 * The associations of the type whose PARENT_KEY is one of the item keys and that are in effect
	 * on the asOf day (EFFECTIVE_FROM_DATE not after it and EFFECTIVE_TO_DATE not before it; void
	 * dates are open). Never null. The one caller (YCMItemManager.pushIsItemSupersededToItems) gives
	 * the keys of mItems, a date and sIgnoreEffectiveDates "N"; mItems and sIgnoreEffectiveDates are
	 * not read.
	 */
	public List<YFS_Association> getItemAssociationsForMultipleItems(YFSContext oEnv, Map<String, YFS_Item> mItems,
			String[] itemKeys, String sAssociationType, YFCDate asOf, String sIgnoreEffectiveDates) {
		cat.beginTimer("getItemAssociationsForMultipleItems");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
						+ (itemKeys == null ? null : java.util.Arrays.asList(itemKeys)) + ":" + sAssociationType + ":"
						+ asOf + ":" + sIgnoreEffectiveDates);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(asOf.getTime());
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			YTimestamp dayStart = new YTimestamp(c.getTimeInMillis());
			c.add(Calendar.DAY_OF_MONTH, 1);
			YTimestamp dayEnd = new YTimestamp(c.getTimeInMillis() - 1);
			PLTQueryBuilder oWhere = new PLTQueryBuilder(true);
			oWhere.appendStringForIN("PARENT_KEY", itemKeys);
			if (!YFCCommon.isVoid(sAssociationType)) {
				oWhere.appendAND().appendString("ASSOCIATION_TYPE", "=", sAssociationType);
			}
			oWhere.appendAND().append("(EFFECTIVE_FROM_DATE IS NULL OR ")
					.appendYTimestamp("EFFECTIVE_FROM_DATE", "<=", dayEnd).append(")");
			oWhere.appendAND().append("(EFFECTIVE_TO_DATE IS NULL OR ")
					.appendYTimestamp("EFFECTIVE_TO_DATE", ">=", dayStart).append(")");
			return YFS_AssociationDBHome.getInstance().listWithWhere(oEnv, oWhere, Integer.MAX_VALUE);
		} finally {
			cat.endTimer("getItemAssociationsForMultipleItems");
		}
	}

	private YFCDocument buildOutput(YFSContext oEnv, YFS_Item oItem, String sAssociationType, YFCElement eAssocTemplate) {
		YFCDocument outDoc = YFCDocument.createDocument("AssociationList");
		YFCElement eOutRoot = outDoc.getDocumentElement();
		setItemAttributes(eOutRoot, oItem);

		PLTQueryBuilder oWhere = new PLTQueryBuilder(true);
		oWhere.appendString("PARENT_KEY", "=", oItem.getItem_Key());
		if (!YFCCommon.isVoid(sAssociationType)) {
			oWhere.appendAND().appendString("ASSOCIATION_TYPE", "=", sAssociationType);
		}
		oWhere.appendOrderBy("ASSOCIATION_TYPE, PRIORITY, ASSOCIATION_KEY");
		List<YFS_Association> rows = YFS_AssociationDBHome.getInstance().listWithWhere(oEnv, oWhere, Integer.MAX_VALUE);
		boolean bWithItem = eAssocTemplate == null || eAssocTemplate.getChildElement("Item") != null;
		for (YFS_Association oAssoc : rows) {
			YFCElement eAssoc = eOutRoot.appendChild(oAssoc.getXML(outDoc, eAssocTemplate, "Association"));
			if (bWithItem) {
				String sAssocItemKey = oAssoc.getAssociated_Key();
				YFS_Item oAssocItem = YFS_ItemDBHome.getInstance().selectWithPK(oEnv, sAssocItemKey);
				YFCElement eItem = eAssoc.createChild("Item");
				if (oAssocItem != null) {
					setItemAttributes(eItem, oAssocItem);
				} else if (!YFCCommon.isVoid(sAssocItemKey)) {
					eItem.setAttribute("ItemKey", sAssocItemKey);
				}
			}
		}
		eOutRoot.setAttribute("TotalNumberOfRecords", Integer.toString(rows.size()));
		return outDoc;
	}

	private static void setItemAttributes(YFCElement e, YFS_Item oItem) {
		e.setAttribute("ItemKey", oItem.getItem_Key());
		e.setAttribute("ItemID", oItem.getItem_Id());
		e.setAttribute("UnitOfMeasure", oItem.getUom());
		e.setAttribute("OrganizationCode", oItem.getOrganization_Code());
	}

	/** The root of a copy of the input: AssociationList, or Item (else YCP0073). */
	private static YFCElement copyRoot(YFCDocument inDoc) {
		YFCElement eRoot = inDoc == null ? null : inDoc.getDocumentElement();
		boolean bItem = eRoot != null && YFCCommon.equals(eRoot.getNodeName(), "Item");
		return YCMUtils.copyInput(inDoc, bItem ? "Item" : "AssociationList").getDocumentElement();
	}

	/**
	 * The stored item the element names (ItemKey, or ItemID + UnitOfMeasure + OrganizationCode or
	 * CallingOrganizationCode, else sDefaultOrg). YCM0002 when it names none, YCM0033 when it is
	 * unknown.
	 */
	private static YFS_Item getItem(YFSContext oEnv, YFCElement e, String sDefaultOrg) {
		String sItemKey = e.getAttribute("ItemKey");
		String sItemId = e.getAttribute("ItemID");
		String sUom = e.getAttribute("UnitOfMeasure");
		String sOrg = e.getAttribute("OrganizationCode");
		if (YFCCommon.isVoid(sOrg)) {
			sOrg = e.getAttribute("CallingOrganizationCode");
		}
		if (YFCCommon.isVoid(sOrg)) {
			sOrg = sDefaultOrg;
		}
		YFS_Item oItem = null;
		if (!YFCCommon.isVoid(sItemKey)) {
			oItem = YFS_ItemDBHome.getInstance().selectWithPK(oEnv, sItemKey);
		} else {
			if (YFCCommon.isVoid(sItemId) || YFCCommon.isVoid(sOrg)) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("ItemID", sItemId);
				ex.setAttribute("OrganizationCode", sOrg);
				throw ex;
			}
			oItem = new YCMItemManager().getItemDetails(oEnv, sOrg, sItemId, "", sUom);
		}
		if (oItem == null || YFCCommon.isVoid(oItem.getItem_Key())) {
			YFCException ex = new YFCException("YCM0033");
			ex.setAttribute("ItemKey", sItemKey);
			ex.setAttribute("ItemID", sItemId);
			ex.setAttribute("UnitOfMeasure", sUom);
			ex.setAttribute("OrganizationCode", sOrg);
			throw ex;
		}
		return oItem;
	}
}
