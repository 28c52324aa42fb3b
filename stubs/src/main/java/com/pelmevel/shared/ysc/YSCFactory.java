// Stand-in for the platform's YSCFactory: customer look-ups.
package com.pelmevel.shared.ysc;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCCommon;

/** Reads customers (YFS_CUSTOMER by ORGANIZATION_CODE and CUSTOMER_ID). */
public class YSCFactory {

	private static final YSCFactory instance = new YSCFactory();
	private final YFCEntityDBHome<YFS_Customer> customerHome = new YFCEntityDBHome<YFS_Customer>("YFS_Customer");

	protected YSCFactory() {
	}

	public static YSCFactory getInstance() {
		return instance;
	}

	/**
	 * The customer of the organization, or null when either code is void or no such customer
	 * exists. The last argument (look-up options) is not used.
	 */
	public YFS_Customer getCustomer(YFSContext ctx, String organizationCode, String customerId, Object options) {
		if (YFCCommon.isVoid(organizationCode) || YFCCommon.isVoid(customerId)) {
			return null;
		}
		PLTQueryBuilder where = new PLTQueryBuilder(true);
		where.appendString("ORGANIZATION_CODE", "=", organizationCode);
		where.appendAND().appendString("CUSTOMER_ID", "=", customerId);
		return customerHome.selectWithWhere(ctx, where);
	}
}
