// Stand-in for the platform's YCPFactory: organization look-ups.
package com.pelmevel.shared.ycp;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCTransactionCacheImpl;

/** Reads organizations (YFS_ORGANIZATION, keyed by ORGANIZATION_CODE). */
public class YCPFactory {

	private static final YCPFactory instance = new YCPFactory();

	protected YCPFactory() {
	}

	public static YCPFactory getInstance() {
		return instance;
	}

	/** The organization, or null when the code is void or unknown. */
	public YFS_Organization getOrganization(YFSContext ctx, String organizationCode) {
		if (YFCCommon.isVoid(organizationCode)) {
			return null;
		}
		return YFS_OrganizationDBHome.getInstance().selectWithPK(ctx, organizationCode);
	}

	/** The organization cache of the context's transaction (its "YCP" transaction cache). */
	public static YCPCache getCache(YFSContext ctx) {
		return new YCPCache((YFCTransactionCacheImpl) ctx.getTransactionCache("YCP"));
	}

	/** Organizations read once per transaction; the cache is emptied at commit and rollback. */
	public static class YCPCache {

		private static final String BUCKET = "YFS_ORGANIZATION";
		private final YFCTransactionCacheImpl cache;

		YCPCache(YFCTransactionCacheImpl cache) {
			this.cache = cache;
		}

		/** The organization, or null when the code is void or unknown. */
		public YFS_Organization getOrganization(YFSContext ctx, String organizationCode) {
			if (YFCCommon.isVoid(organizationCode)) {
				return null;
			}
			YFS_Organization org = (YFS_Organization) cache.getObjectFromCache(BUCKET, organizationCode);
			if (org == null) {
				org = getInstance().getOrganization(ctx, organizationCode);
				if (org != null) {
					cache.addObjectToCache(BUCKET, organizationCode, org);
				}
			}
			return org;
		}
	}
}
