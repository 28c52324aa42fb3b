package com.pelmevel.ycm.business;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Kit_Item;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Applies the bill of material given with an item (its BOMXML) to the item's kit components.
 * <p>
 * The BOM is &lt;BOMXML&gt;&lt;Component ItemID UnitOfMeasure KitQuantity/&gt;…&lt;/BOMXML&gt;.
 * A component may give ItemKey instead of ItemID and UnitOfMeasure; its OrganizationCode defaults
 * to the kit item's. KitQuantity defaults to 1, and a component named twice gets the sum of its
 * quantities.
 * <p>
 * Afterwards the item's kit component list (YFS_KIT_ITEM rows: ITEM_KEY, COMPONENT_ITEM_KEY,
 * KIT_QUANTITY) holds exactly the components of the BOM: stored components that the BOM leaves
 * out are deleted, the others get the BOM quantity, and new ones are added to the list (they are
 * saved with the item).
 */
public class YCMItemBOMManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMItemBOMManager.class);
	private static final YCMItemBOMManager instance = new YCMItemBOMManager();

	private YCMItemBOMManager() {
	}

	public static YCMItemBOMManager getInstance() {
		return instance;
	}

	public void processBomXmlChanges(YFSContext oEnv, YFS_Item oItem) {
		cat.beginTimer("processBomXmlChanges");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(oItem));
			String sBomXml = oItem.getInputBomXML();
			if (YFCCommon.isVoid(sBomXml)) {
				// nothing to parse
				return;
			}
			YFCElement eBom = YFCDocument.getDocumentFor(sBomXml).getDocumentElement();

			// component item key -> quantity, in BOM order
			Map<String, Double> bom = new LinkedHashMap<String, Double>();
			for (YFCElement eComponent : eBom.getChildren("Component")) {
				YFS_Item oComponent = getComponentItem(oEnv, oItem, eComponent);
				String sKey = oComponent.getItem_Key();
				double dQty = getQuantity(eComponent);
				Double dOld = bom.get(sKey);
				bom.put(sKey, Double.valueOf(dOld == null ? dQty : dOld.doubleValue() + dQty));
			}

			Collection colKitItems = oItem.getKit_ItemList();
			List<YFS_Kit_Item> kept = new ArrayList<YFS_Kit_Item>();
			for (Iterator i = colKitItems.iterator(); i.hasNext();) {
				YFS_Kit_Item oKitItem = (YFS_Kit_Item) i.next();
				String sComponentKey = oKitItem.getComponent_Item_Key();
				Double dQty = bom.get(sComponentKey);
				if (dQty == null || containsComponent(kept, sComponentKey)) {
					// Not in the BOM (or a second row for the same component): remove it.
					i.remove();
					if (!oKitItem.isNewRecord() && !oKitItem.isDeleted()) {
						oKitItem.delete();
					}
				} else {
					oKitItem.setKit_Quantity(dQty);
					kept.add(oKitItem);
				}
			}
			for (Map.Entry<String, Double> e : bom.entrySet()) {
				if (!containsComponent(kept, e.getKey())) {
					YFS_Kit_Item oKitItem = YFS_Kit_Item.newInstance(oEnv);
					if (!YFCCommon.isVoid(oItem.getItem_Key())) {
						oKitItem.setItem_Key(oItem.getItem_Key());
					}
					oKitItem.setComponent_Item_Key(e.getKey());
					oKitItem.setKit_Quantity(e.getValue());
					colKitItems.add(oKitItem);
					kept.add(oKitItem);
				}
			}
		} finally {
			cat.endTimer("processBomXmlChanges");
		}
	}

	private YFS_Item getComponentItem(YFSContext oEnv, YFS_Item oKit, YFCElement eComponent) {
		String sKey = eComponent.getAttribute("ItemKey");
		String sItemId = eComponent.getAttribute("ItemID");
		String sUom = eComponent.getAttribute("UnitOfMeasure");
		String sOrg = eComponent.getAttribute("OrganizationCode");
		if (YFCCommon.isVoid(sOrg)) {
			sOrg = oKit.getOrganization_Code();
		}
		YFS_Item oComponent = null;
		if (!YFCCommon.isVoid(sKey)) {
			oComponent = YFS_ItemDBHome.getInstance().selectWithPK(oEnv, sKey);
		} else if (!YFCCommon.isVoid(sItemId)) {
			oComponent = new YCMItemManager().getItemDetails(oEnv, sOrg, sItemId, "", sUom);
		} else {
			YFCException ex = new YFCException("YCM0002");
			ex.setAttribute("ErrorInfo", "Component ItemID");
			ex.setAttribute("ItemID", oKit.getItem_Id());
			throw ex;
		}
		if (oComponent == null || YFCCommon.isVoid(oComponent.getItem_Key())) {
			YFCException ex = new YFCException("YCM0033");
			ex.setAttribute("ItemKey", sKey);
			ex.setAttribute("ItemID", sItemId);
			ex.setAttribute("UnitOfMeasure", sUom);
			ex.setAttribute("OrganizationCode", sOrg);
			throw ex;
		}
		return oComponent;
	}

	private double getQuantity(YFCElement eComponent) {
		String sQty = eComponent.getAttribute("KitQuantity");
		if (YFCCommon.isVoid(sQty)) {
			return 1;
		}
		try {
			double d = Double.parseDouble(sQty.trim());
			if (d > 0) {
				return d;
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		YFCException ex = new YFCException("YCM0002");
		ex.setAttribute("KitQuantity", sQty);
		ex.setAttribute("ItemID", eComponent.getAttribute("ItemID"));
		throw ex;
	}

	private static boolean containsComponent(List<YFS_Kit_Item> list, String sComponentKey) {
		for (YFS_Kit_Item oKitItem : list) {
			if (YFCCommon.equals(oKitItem.getComponent_Item_Key(), sComponentKey)) {
				return true;
			}
		}
		return false;
	}
}
