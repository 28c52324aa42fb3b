// Stand-in for the platform's INVFactory: the cost manager.
package com.pelmevel.shared.inv;

import java.util.List;

import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

/** Gives the cost manager, which applies the cost factors of the YFS_COST_FACTOR table. */
public class INVFactory {

	private static YFCLogCategory cat = YFCLogCategory.instance(INVFactory.class);
	private static final INVFactory instance = new INVFactory();
	private final INVCostManager costManager = new INVCostManager();

	protected INVFactory() {
	}

	public static INVFactory getInstance() {
		return instance;
	}

	public INVCostManager getCostManager() {
		return costManager;
	}

	/** Cost factors by enterprise, purpose (LANDED, STANDARD, WIP …) and supplier. */
	public static class INVCostManager {

		private final YFCEntityDBHome<YFCEntity> costFactorHome = new YFCEntityDBHome<YFCEntity>("YFS_Cost_Factor");

		/**
		 * The amount that the cost factors add to the price: over the YFS_COST_FACTOR rows of the
		 * enterprise (ORGANIZATION_CODE) and purpose (COST_FACTOR_PURPOSE) whose
		 * SUPPLIER_ORGANIZATION_CODE is the supplier or blank, the sum of price × PERCENTAGE / 100
		 * + AMOUNT × quantity. 0 when there is none.
		 */
		public double applyCostFactorsOnPrice(YFSContext ctx, YFS_Item item, String enterpriseCode, double price,
				String purpose, String supplier, double quantity) {
			cat.beginTimer("applyCostFactorsOnPrice");
			try {
				PLTQueryBuilder where = new PLTQueryBuilder(true);
				where.appendString("ORGANIZATION_CODE", "=", enterpriseCode);
				where.appendAND().appendString("COST_FACTOR_PURPOSE", "=", purpose);
				where.appendAND().appendOpenParenthesis();
				if (!YFCCommon.isVoid(supplier)) {
					where.appendString("SUPPLIER_ORGANIZATION_CODE", "=", supplier).appendOR();
				}
				where.appendString("SUPPLIER_ORGANIZATION_CODE", "=", " ").appendOR()
						.append("SUPPLIER_ORGANIZATION_CODE IS NULL").appendCloseParenthesis();
				List<YFCEntity> factors = costFactorHome.listWithWhere(ctx, where, Integer.MAX_VALUE);
				double amount = 0d;
				for (YFCEntity factor : factors) {
					amount += price * number(factor.get("PERCENTAGE")) / 100d + number(factor.get("AMOUNT")) * quantity;
				}
				cat.debug("Cost factors " + purpose + " for " + enterpriseCode + "/" + supplier + ": " + amount);
				return amount;
			} finally {
				cat.endTimer("applyCostFactorsOnPrice");
			}
		}

		private static double number(Object v) {
			if (v instanceof Number) {
				return ((Number) v).doubleValue();
			}
			return v == null || v.toString().trim().length() == 0 ? 0d : Double.parseDouble(v.toString().trim());
		}
	}
}
