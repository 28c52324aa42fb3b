// Stand-in for the platform's YCMFactory: the catalog module's entry points (transaction cache, item factory, UOM factory).
package com.pelmevel.shared.ycm;

import java.util.List;

import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_UOMDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Item_UOM;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * The factory of the catalog module. The transaction cache is the context's "YCM" cache, the item
 * factory is the module's YCMItemManager (loaded by name, so this class does not depend on the
 * module at compile time), and the UOM factory lists an item's YFS_ITEM_UOM rows.
 */
public class YCMFactory {

	private static final String ITEM_FACTORY_CLASS = "com.pelmevel.ycm.business.YCMItemManager";
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMFactory.class);
	private static final YCMFactory instance = new YCMFactory();
	private final YCMUomFactory uomFactory = new YCMUomFactory();

	protected YCMFactory() {
	}

	public static YCMFactory getInstance() {
		return instance;
	}

	/** The per-transaction catalog cache: the context's transaction cache named "YCM". */
	public YCMTransactionCache getCache(YFSContext ctx) {
		return (YCMTransactionCache) ctx.getTransactionCache("YCM");
	}

	/** A new instance of the module's item manager. */
	public YCMItemFactory getItemFactory() {
		try {
			return (YCMItemFactory) Class.forName(ITEM_FACTORY_CLASS).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new YFCException(e);
		}
	}

	public YCMUomFactory getUomFactory() {
		return uomFactory;
	}

	/** Lists the alternate units of measure (YFS_ITEM_UOM rows) of one item. */
	public static class YCMUomFactory {

		/**
		 * Input: Item@ItemKey, or Item@ItemID + @OrganizationCode (an organization whose catalog
		 * organization owns the item also works) + @UnitOfMeasure. Output:
		 * ItemUOMList[@ItemKey @ItemID @UnitOfMeasure @OrganizationCode] with one ItemUOM per row,
		 * shaped by the ItemUOMList/ItemUOM element of the getItemUOMList template when there is
		 * one (all attributes otherwise). An unknown item gives YCM0033.
		 */
		public YFCDocument getItemUOMList(YFSContext ctx, YFCDocument inDoc) {
			cat.beginTimer("getItemUOMList");
			try {
				YFCElement in = inDoc == null ? null : inDoc.getDocumentElement();
				if (in == null) {
					throw new YFCException("YCM0039");
				}
				YFS_Item item = findItem(ctx, in);
				if (item == null) {
					YFCException ex = new YFCException("YCM0033");
					ex.setAttribute("ItemKey", in.getAttribute("ItemKey"));
					ex.setAttribute("ItemID", in.getAttribute("ItemID"));
					ex.setAttribute("UnitOfMeasure", in.getAttribute("UnitOfMeasure"));
					ex.setAttribute("OrganizationCode", in.getAttribute("OrganizationCode"));
					throw ex;
				}
				YFCElement itemUomTemplate = null;
				YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(ctx, "getItemUOMList", inDoc,
						null);
				if (template != null && template.getDocumentElement() != null) {
					itemUomTemplate = template.getDocumentElement().getChildElement("ItemUOM");
				}
				YFCDocument out = YFCDocument.createDocument("ItemUOMList");
				YFCElement root = out.getDocumentElement();
				root.setAttribute("ItemKey", item.getItem_Key());
				root.setAttribute("ItemID", item.getItem_Id());
				root.setAttribute("UnitOfMeasure", item.getUom());
				root.setAttribute("OrganizationCode", item.getOrganization_Code());
				PLTQueryBuilder where = new PLTQueryBuilder(true);
				where.appendString("ITEM_KEY", "=", item.getItem_Key());
				where.appendOrderBy("UOM");
				List<YFS_Item_UOM> rows = YFS_Item_UOMDBHome.getInstance().listWithWhere(ctx, where, Integer.MAX_VALUE);
				for (YFS_Item_UOM row : rows) {
					root.appendChild(row.getXML(out, itemUomTemplate, "ItemUOM"));
				}
				return out;
			} finally {
				cat.endTimer("getItemUOMList");
			}
		}

		private static YFS_Item findItem(YFSContext ctx, YFCElement in) {
			String key = in.getAttribute("ItemKey");
			if (!YFCCommon.isVoid(key)) {
				return YFS_ItemDBHome.getInstance().selectWithPK(ctx, key);
			}
			String itemId = in.getAttribute("ItemID");
			String org = in.getAttribute("OrganizationCode");
			if (YFCCommon.isVoid(itemId) || YFCCommon.isVoid(org)) {
				return null;
			}
			String uom = in.getAttribute("UnitOfMeasure");
			YFS_Item item = selectItem(ctx, org, itemId, uom);
			if (item == null) {
				// The organization may be an enterprise or node whose catalog organization owns the item.
				YFS_Organization o = YFS_OrganizationDBHome.getInstance().selectWithPK(ctx, org);
				if (o != null && !YFCCommon.isVoid(o.getCatalog_Organization_Code())
						&& !org.equals(o.getCatalog_Organization_Code())) {
					item = selectItem(ctx, o.getCatalog_Organization_Code(), itemId, uom);
				}
			}
			return item;
		}

		private static YFS_Item selectItem(YFSContext ctx, String org, String itemId, String uom) {
			PLTQueryBuilder where = new PLTQueryBuilder(true);
			where.appendString("ORGANIZATION_CODE", "=", org);
			where.appendAND().appendString("ITEM_ID", "=", itemId);
			where.appendAND().appendString("UOM", "=", YFCEntityDBHome.fixDBString(uom));
			return YFS_ItemDBHome.getInstance().selectWithWhere(ctx, where);
		}
	}
}
