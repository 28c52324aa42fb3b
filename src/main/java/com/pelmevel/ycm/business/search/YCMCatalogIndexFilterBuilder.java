package com.pelmevel.ycm.business.search;

import java.util.Locale;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.QueryWrapperFilter;
import org.apache.lucene.search.TermQuery;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.business.search.YCPSearchIndexQueryManager;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * Sub-component building the Lucene filters of catalog search.
 */
public class YCMCatalogIndexFilterBuilder {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCMCatalogIndexFilterBuilder.class);

	private YCMCatalogIndexFilterBuilder() {
	}

	/**
	 * The items of a category and of all its descendants. YCMCatalogIndexCategoryBuilder indexes
	 * every leading sub-path of an item's category path in the field CatalogSearch.CategoryPath
	 * ("/A/B/C" gives "_A_", "_A_B_" and "_A_B_C_"), so one exact term, the category's own path in
	 * that form, matches the category and everything below it: "/A/B" gives the term "_A_B_". The
	 * term is not analyzed; it is lowercased only when the configuration indexes the field
	 * tokenized (StandardAnalyzer lowercases "_A_B_" to "_a_b_"). A void path matches every item.
	 */
	public static Filter buildCategoryFilter(YFSContext ctx, String sLocale, String sDBCategoryPath) {
		cat.beginTimer("buildCategoryFilter");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + sLocale + ":" + sDBCategoryPath);
			}
			if (YFCCommon.isVoid(sDBCategoryPath)) {
				return new QueryWrapperFilter(new MatchAllDocsQuery());
			}
			String sPath = sDBCategoryPath.trim();
			while (sPath.length() > 1 && sPath.endsWith("/")) {
				sPath = sPath.substring(0, sPath.length() - 1);
			}
			String sTerm = YCPSearchIndexQueryManager.replaceSlashForParsing(sPath + "_");
			if (YCMSearchIndexConfigManager.getInstance(ctx).isTokenizedField(
					YCMSearchIndexConfigManager.CATEGORY_PATH_INDEX_FIELD)) {
				sTerm = sTerm.toLowerCase(Locale.ROOT);
			}
			cat.debug("Category filter: %s:%s", YCMSearchIndexConfigManager.CATEGORY_PATH_INDEX_FIELD, sTerm);
			return new QueryWrapperFilter(new TermQuery(new Term(
					YCMSearchIndexConfigManager.CATEGORY_PATH_INDEX_FIELD, sTerm)));
		} finally {
			cat.endTimer("buildCategoryFilter");
		}
	}
}
