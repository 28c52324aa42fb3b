package com.pelmevel.ycm.business.extensions.impl.ycp;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.business.search.YCMSearchIndexCacheManager;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Runs at POST_EHCACHE_INIT, once the platform's caches are up: loads the search index cache (the
 * active catalog indexes with their category and facet data), so the first catalog search does
 * not pay for it.
 */
public class YCMPostEhcacheInitEP extends YCPExtension {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMPostEhcacheInitEP.class);

	public void contribute(YFSContext ctx, String sExtensionPointName, Object data) {
		cat.beginTimer("contribute");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + sExtensionPointName + ":" + data);
			}
			if (ctx == null) {
				// Without a context there is no database to read the indexes from; the first
				// search loads the cache instead.
				cat.warn("No context at " + sExtensionPointName + ": search index cache not loaded");
				return;
			}
			YCMSearchIndexCacheManager.getInstance().loadAllSearchIndexCache(ctx);
		} finally {
			cat.endTimer("contribute");
		}
	}
}
