package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/** Stand-in for the platform's YFS_Kit_Item entity: the members the module calls. */
public class YFS_Kit_Item extends YFCEntity {

	public static YFS_Kit_Item newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Kit_Item.class, ctx);
	}

	public String getComponent_Item_Key() {
		return getString("COMPONENT_ITEM_KEY");
	}

	public double getKit_Quantity() {
		return getDouble("KIT_QUANTITY");
	}

	public void setComponent_Item_Key(String value) {
		set("COMPONENT_ITEM_KEY", value);
	}

	public void setItem_Key(String value) {
		set("ITEM_KEY", value);
	}

	public void setKit_Quantity(double value) {
		set("KIT_QUANTITY", value);
	}

	/** The component item. */
	public YFS_Item getItem() {
		return YFS_ItemDBHome.getInstance().selectWithPK(ctx, getString("COMPONENT_ITEM_KEY"));
	}

	public String getItemID() {
		YFS_Item component = getItem();
		return component == null ? "" : component.getItem_Id();
	}

	public String getUom() {
		YFS_Item component = getItem();
		return component == null ? "" : component.getUom();
	}

	/** The row, with the component's ComponentItemID, ComponentUnitOfMeasure and ComponentOrganizationCode. */
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {
		YFCElement e = super.getXML(doc, template, elementName);
		YFS_Item component = getItem();
		if (component != null) {
			boolean all = template == null || template.getAttributes().isEmpty();
			if (all || template.hasAttribute("ComponentItemID")) {
				e.setAttribute("ComponentItemID", component.getItem_Id());
			}
			if (all || template.hasAttribute("ComponentUnitOfMeasure")) {
				e.setAttribute("ComponentUnitOfMeasure", component.getUom());
			}
			if (all || template.hasAttribute("ComponentOrganizationCode")) {
				e.setAttribute("ComponentOrganizationCode", component.getOrganization_Code());
			}
		}
		return e;
	}
}
