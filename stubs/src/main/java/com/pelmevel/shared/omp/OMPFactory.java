// Stand-in for the platform's OMPFactory: the pricing manager.
package com.pelmevel.shared.omp;

import java.util.List;

import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;

/** Gives the pricing manager, which reads unit prices from the YFS_PRICE table. */
public class OMPFactory {

	private static YFCLogCategory cat = YFCLogCategory.instance(OMPFactory.class);
	private static final OMPFactory instance = new OMPFactory();

	protected OMPFactory() {
	}

	public static OMPFactory getInstance() {
		return instance;
	}

	/**
	 * The pricing manager. The rule (the USE_DEPRECATED_PRICING_ENGINE value) names the pricing
	 * engine; both engines read the same price table here, so the rule picks nothing.
	 */
	public OMPPricingManager getPricingManager(YFSContext ctx, String pricingRule) {
		return new OMPPricingManager();
	}

	/** Unit prices by seller organization, price program, item, UOM and currency. */
	public static class OMPPricingManager {

		private final YFCEntityDBHome<YFCEntity> priceHome = new YFCEntityDBHome<YFCEntity>("YFS_Price");

		OMPPricingManager() {
		}

		/**
		 * UNIT_PRICE × quantity of the YFS_PRICE row of the enterprise (ORGANIZATION_CODE), price
		 * program, item and UOM, in the currency when one is given; 0 when there is no such row.
		 * The date, item group, product class, person and options do not select rows here.
		 */
		public double determinePriceForItem(YFSContext ctx, String enterpriseCode, String priceProgramKey,
				String currency, YFCDate date, String itemGroupCode, String itemId, String uom, String productClass,
				double quantity, YFS_Person_Info personInfo, Object options) {
			cat.beginTimer("determinePriceForItem");
			try {
				PLTQueryBuilder where = new PLTQueryBuilder(true);
				where.appendString("ORGANIZATION_CODE", "=", enterpriseCode);
				if (!YFCCommon.isVoid(priceProgramKey)) {
					where.appendAND().appendString("PRICE_PROGRAM_KEY", "=", priceProgramKey);
				}
				where.appendAND().appendString("ITEM_ID", "=", itemId);
				where.appendAND().appendString("UOM", "=", YFCEntityDBHome.fixDBString(uom));
				if (!YFCCommon.isVoid(currency)) {
					where.appendAND().appendString("CURRENCY", "=", currency);
				}
				List<YFCEntity> rows = priceHome.listWithWhere(ctx, where, 1);
				if (rows.isEmpty()) {
					cat.debug("No price for " + enterpriseCode + "/" + priceProgramKey + "/" + itemId + "/" + uom);
					return 0d;
				}
				Object price = rows.get(0).get("UNIT_PRICE");
				double unitPrice = price instanceof Number ? ((Number) price).doubleValue()
						: price == null || price.toString().trim().length() == 0 ? 0d
								: Double.parseDouble(price.toString().trim());
				return unitPrice * quantity;
			} finally {
				cat.endTimer("determinePriceForItem");
			}
		}
	}
}
