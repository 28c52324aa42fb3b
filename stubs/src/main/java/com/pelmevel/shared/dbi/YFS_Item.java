package com.pelmevel.shared.dbi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

/** Stand-in for the platform's YFS_Item entity: the members the module calls. */
public class YFS_Item extends YFCEntity {

	public static YFS_Item newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Item.class, ctx);
	}

	public String getCapacity_Quantity_Strategy() {
		return getString("CAPACITY_QUANTITY_STRATEGY");
	}

	public String getCapacity_UOM() {
		return getString("CAPACITY_UOM");
	}

	public double getComputed_Unit_Cost() {
		return getDouble("COMPUTED_UNIT_COST");
	}

	public String getConfig_Model_Name() {
		return getString("CONFIG_MODEL_NAME");
	}

	public String getConfiguration_Key() {
		return getString("CONFIGURATION_KEY");
	}

	public String getConfigured_Model_Key() {
		return getString("CONFIGURED_MODEL_KEY");
	}

	public String getCredit_WO_Receipt() {
		return getString("CREDIT_WO_RECEIPT");
	}

	public String getDefault_Product_Class() {
		return getString("DEFAULT_PRODUCT_CLASS");
	}

	public Double getFuture_Safety_Factor_Pct() {
		return getDoubleObj("FUTURE_SAFETY_FACTOR_PCT");
	}

	public String getGlobal_Item_Id() {
		return getString("GLOBAL_ITEM_ID");
	}

	public String getIs_Configurable() {
		return getString("IS_CONFIGURABLE");
	}

	public String getIs_Delivery_Allowed() {
		return getString("IS_DELIVERY_ALLOWED");
	}

	public String getIs_Model_Item() {
		return getString("IS_MODEL_ITEM");
	}

	public String getIs_Pickup_Allowed() {
		return getString("IS_PICKUP_ALLOWED");
	}

	public String getIs_Pre_Configured() {
		return getString("IS_PRE_CONFIGURED");
	}

	public String getIs_Serial_Tracked() {
		return getString("IS_SERIAL_TRACKED");
	}

	public String getIs_Shipping_Allowed() {
		return getString("IS_SHIPPING_ALLOWED");
	}

	public String getItem_Group_Code() {
		return getString("ITEM_GROUP_CODE");
	}

	public String getItem_Id() {
		return getString("ITEM_ID");
	}

	public String getItem_Key() {
		return getString("ITEM_KEY");
	}

	public String getKit_Code() {
		return getString("KIT_CODE");
	}

	public String getMaster_Catalog_Id() {
		return getString("MASTER_CATALOG_ID");
	}

	public YTimestamp getMax_ModifyTS() {
		return getTimestamp("MAX_MODIFYTS");
	}

	public String getModel() {
		return getString("MODEL");
	}

	public Double getOnhand_Safety_Factor_Pct() {
		return getDoubleObj("ONHAND_SAFETY_FACTOR_PCT");
	}

	public Double getOnhand_Safety_Factor_Qty() {
		return getDoubleObj("ONHAND_SAFETY_FACTOR_QTY");
	}

	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	public String getPosting_Classification() {
		return getString("POSTING_CLASSIFICATION");
	}

	public String getPricing_UOM_Strategy() {
		return getString("PRICING_UOM_STRATEGY");
	}

	public String getPrimary_Supplier() {
		return getString("PRIMARY_SUPPLIER");
	}

	public String getService_Type_Id() {
		return getString("SERVICE_TYPE_ID");
	}

	public String getStatus() {
		return getString("STATUS");
	}

	public YTimestamp getSyncTS() {
		return getTimestamp("SYNCTS");
	}

	public String getTag_Control_Flag() {
		return getString("TAG_CONTROL_FLAG");
	}

	public String getTaxable_Flag() {
		return getString("TAXABLE_FLAG");
	}

	public String getTime_Sensitive() {
		return getString("TIME_SENSITIVE");
	}

	public String getUnit_Height_Uom() {
		return getString("UNIT_HEIGHT_UOM");
	}

	public String getUnit_Length_Uom() {
		return getString("UNIT_LENGTH_UOM");
	}

	public double getUnit_Weight() {
		return getDouble("UNIT_WEIGHT");
	}

	public String getUnit_Weight_Uom() {
		return getString("UNIT_WEIGHT_UOM");
	}

	public String getUnit_Width_Uom() {
		return getString("UNIT_WIDTH_UOM");
	}

	public String getUom() {
		return getString("UOM");
	}

	public String getVelocity_Code() {
		return getString("VELOCITY_CODE");
	}

	public void setComputed_Unit_Cost(double value) {
		set("COMPUTED_UNIT_COST", value);
	}

	public void setCredit_WO_Receipt(String value) {
		set("CREDIT_WO_RECEIPT", value);
	}

	public void setInvoice_Based_On_Actuals(String value) {
		set("INVOICE_BASED_ON_ACTUALS", value);
	}

	public void setItem_Group_Code(String value) {
		set("ITEM_GROUP_CODE", value);
	}

	public void setItem_Id(String value) {
		set("ITEM_ID", value);
	}

	public void setItem_Key(String value) {
		set("ITEM_KEY", value);
	}

	public void setMax_ModifyTS(YFCDate value) {
		set("MAX_MODIFYTS", value);
	}

	public void setModel(String value) {
		set("MODEL", value);
	}

	public void setModel_Item_UOM(String value) {
		set("MODEL_ITEM_UOM", value);
	}

	public void setOrganization_Code(String value) {
		set("ORGANIZATION_CODE", value);
	}

	public void setPricing_UOM(String value) {
		set("PRICING_UOM", value);
	}

	public void setRequires_Prod_Association(String value) {
		set("REQUIRES_PROD_ASSOCIATION", value);
	}

	public void setSerialized_Flag(String value) {
		set("SERIALIZED_FLAG", value);
	}

	public void setStatus(String value) {
		set("STATUS", value);
	}

	public void setTag_Control_Flag(String value) {
		set("TAG_CONTROL_FLAG", value);
	}

	public void setTaxable_Flag(String value) {
		set("TAXABLE_FLAG", value);
	}

	public void setTime_Sensitive(String value) {
		set("TIME_SENSITIVE", value);
	}

	public void setUom(String value) {
		set("UOM", value);
	}

	/** The item's category links, as YFS_CATEGORY_ITEM rows. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getCategory_ItemList() {
		return getList("CategoryItemList");
	}

	public boolean isCategory_ItemListLoaded() {
		return isListLoaded("CategoryItemList");
	}

	@SuppressWarnings("rawtypes")
	public void setCategory_ItemList(List list) {
		setList("CategoryItemList", list);
	}

	/** The categories the item is linked to. */
	public List<YFS_Category> getCategoryList() {
		List<YFS_Category> categories = new ArrayList<YFS_Category>();
		for (Object o : getCategory_ItemList()) {
			YFS_Category c = ((YFS_Category_Item) o).getCategory();
			if (c != null) {
				categories.add(c);
			}
		}
		return categories;
	}

	@SuppressWarnings("rawtypes")
	public List getAdditional_AttributeList() {
		return getList("AdditionalAttributeList");
	}

	public boolean isAdditional_AttributeListLoaded() {
		return isListLoaded("AdditionalAttributeList");
	}

	@SuppressWarnings("rawtypes")
	public void setAdditional_AttributeList(List list) {
		setList("AdditionalAttributeList", list);
	}

	@SuppressWarnings("rawtypes")
	public List getAssetList() {
		return getList("AssetList");
	}

	public boolean isAssetListLoaded() {
		return isListLoaded("AssetList");
	}

	@SuppressWarnings("rawtypes")
	public void setAssetList(List list) {
		setList("AssetList", list);
	}

	/** The item's assets of one type. */
	public List<YFS_Asset> getAssetsByType(String type) {
		List<YFS_Asset> assets = new ArrayList<YFS_Asset>();
		for (Object o : getAssetList()) {
			if (YFCCommon.equals(((YFS_Asset) o).getType(), type)) {
				assets.add((YFS_Asset) o);
			}
		}
		return assets;
	}

	@SuppressWarnings("rawtypes")
	public List getItem_AliasList() {
		return getList("ItemAliasList");
	}

	public boolean isItem_AliasListLoaded() {
		return isListLoaded("ItemAliasList");
	}

	@SuppressWarnings("rawtypes")
	public void setItem_AliasList(List list) {
		setList("ItemAliasList", list);
	}

	@SuppressWarnings("rawtypes")
	public List getItem_Node_DefnList() {
		return getList("ItemNodeDefnList");
	}

	/** The item's definition at a node, or null. */
	public YFS_Item_Node_Defn getItem_Node_Defn(String node) {
		for (Object o : getItem_Node_DefnList()) {
			if (YFCCommon.equals(((YFS_Item_Node_Defn) o).getNode(), node)) {
				return (YFS_Item_Node_Defn) o;
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public List getItem_Service_AssocList() {
		return getList("ItemServiceAssocList");
	}

	@SuppressWarnings("rawtypes")
	public List getItem_Service_SkillList() {
		return getList("ItemServiceSkillList");
	}

	@SuppressWarnings("rawtypes")
	public List getItem_UOMList() {
		return getList("AlternateUOMList");
	}

	@SuppressWarnings("rawtypes")
	public Collection getKit_ItemList() {
		return getList("Components");
	}

	/** The item's inventory tag attributes row, or null. */
	public YFS_Item_Tag getInventoryTagAttributes() {
		List<YFCEntity> l = getList("InventoryTagAttributes");
		return l.isEmpty() ? null : (YFS_Item_Tag) l.get(0);
	}

	public void setInventoryTagAttributes(YFS_Item_Tag tag) {
		List<YFCEntity> l = new ArrayList<YFCEntity>();
		if (tag != null) {
			l.add(tag);
		}
		setList("InventoryTagAttributes", l);
	}

	/** The model item of a variant: the item of the same organization whose ITEM_ID is MODEL. */
	public YFS_Item getModelItem() {
		if (!isRelationLoaded("ModelItem")) {
			YFS_Item model = null;
			if (!YFCCommon.isVoid(getModel())) {
				model = YFS_ItemDBHome.getInstance().selectWithWhere(ctx, new PLTQueryBuilder(true)
						.appendString("ORGANIZATION_CODE", "=", getOrganization_Code()).appendAND()
						.appendString("ITEM_ID", "=", getModel()).appendAND()
						.appendString("UOM", "=", YFCEntityDBHome.fixDBString(getString("MODEL_ITEM_UOM"))));
			}
			setRelation("ModelItem", model);
		}
		return (YFS_Item) getRelation("ModelItem");
	}

	/** The variants of a model item (the items whose MODEL is this item's ID), never null. */
	public List<YFS_Item> getChildOfModelItemList(boolean includeModel) {
		List<YFS_Item> children = YFS_ItemDBHome.getInstance().listWithWhere(ctx, new PLTQueryBuilder(true)
				.appendString("ORGANIZATION_CODE", "=", getOrganization_Code()).appendAND()
				.appendString("MODEL", "=", getItem_Id()), Integer.MAX_VALUE);
		if (includeModel) {
			children.add(this);
		}
		return children;
	}

	public YFS_Organization getOrganization() {
		return YFS_OrganizationDBHome.getInstance().selectWithPK(ctx, getOrganization_Code());
	}

	/** Whether attributes are inherited from the classification; a transient value, "Y" by default. */
	public String getInherit_Attrs_From_Classification() {
		Object v = getAttribute("InheritAttrsFromClassification");
		return v == null ? "Y" : v.toString();
	}

	public void setInherit_Attrs_From_Classification(String value) {
		setAttribute("InheritAttrsFromClassification", value);
	}

	/**
	 * Fills the attributes the item inherits from its classification. This stand-in keeps no
	 * classification attribute values, so there is nothing to copy.
	 */
	public void loadDataFromClassification() {
	}

	public void setIsUEItem(boolean ueItem) {
		setAttribute("IsUEItem", ueItem ? "Y" : "N");
	}

	public void setIs_Item_Superseded(String value) {
		setAttribute("IsItemSuperseded", value);
	}

	/** The BOM XML given with the item (its BOMXML child), or null when there was none. */
	public String getInputBomXML() {
		return (String) getAttribute("InputBomXML");
	}

	public YFS_Item readXML(YFCElement elem) {
		if (elem != null && elem.getChildElement("BOMXML") != null) {
			setAttribute("InputBomXML", elem.getChildElement("BOMXML").getString());
		}
		YFCElement components = elem == null ? null : elem.getChildElement("Components");
		if (components != null) {
			// A component named by ComponentItemID (+ ComponentUnitOfMeasure, ComponentOrganizationCode
			// defaulting to the kit's) is stored by its item key: resolve it on a copy of the input.
			elem = YFCDocument.getDocumentFor(elem.getString()).getDocumentElement();
			String org = YFCCommon.isVoid(elem.getAttribute("OrganizationCode")) ? getOrganization_Code() : elem.getAttribute("OrganizationCode");
			for (YFCElement c : elem.getChildElement("Components").getChildren("Component")) {
				if (YFCCommon.isVoid(c.getAttribute("ComponentItemKey")) && !YFCCommon.isVoid(c.getAttribute("ComponentItemID"))) {
					YFS_Item component = YFS_ItemDBHome.getInstance().selectWithWhere(ctx, new PLTQueryBuilder(true)
							.appendString("ORGANIZATION_CODE", "=", YFCCommon.isVoid(c.getAttribute("ComponentOrganizationCode")) ? org : c.getAttribute("ComponentOrganizationCode"))
							.appendAND().appendString("ITEM_ID", "=", c.getAttribute("ComponentItemID"))
							.appendAND().appendString("UOM", "=", YFCEntityDBHome.fixDBString(c.getAttribute("ComponentUnitOfMeasure"))));
					if (component == null) {
						YFCException ex = new YFCException("YCM0033");
						ex.setAttribute("ComponentItemID", c.getAttribute("ComponentItemID"));
						ex.setAttribute("ComponentUnitOfMeasure", c.getAttribute("ComponentUnitOfMeasure"));
						ex.setAttribute("ComponentOrganizationCode", c.getAttribute("ComponentOrganizationCode"));
						throw ex;
					}
					c.setAttribute("ComponentItemKey", component.getItem_Key());
				}
			}
		}
		return (YFS_Item) super.readXML(elem);
	}

	/** Null for an unpublished item unless unpublished items were asked for (bGetUnpublishedItems). */
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName, YFCElement attrGroupTypeList) {
		if (!"3000".equals(getStatus()) && "N".equals(getAttribute("bGetUnpublishedItems"))) {
			return null;
		}
		YFCElement e = getXML(doc, template, elementName);
		if (getAttribute("IsItemSuperseded") != null && (template == null || template.hasAttribute("IsItemSuperseded"))) {
			e.setAttribute("IsItemSuperseded", (String) getAttribute("IsItemSuperseded"));
		}
		return e;
	}

	/** An item equals an Item element with the same OrganizationCode, ItemID and UnitOfMeasure. */
	public boolean equals(Object o) {
		if (o instanceof YFCElement) {
			YFCElement e = (YFCElement) o;
			return YFCCommon.equals(e.getAttribute("OrganizationCode"), getOrganization_Code())
					&& YFCCommon.equals(e.getAttribute("ItemID"), getItem_Id())
					&& YFCCommon.equals(YFCEntityDBHome.fixDBString(e.getAttribute("UnitOfMeasure")), YFCEntityDBHome.fixDBString(getUom()));
		}
		return super.equals(o);
	}

	public int hashCode() {
		return super.hashCode();
	}
}
