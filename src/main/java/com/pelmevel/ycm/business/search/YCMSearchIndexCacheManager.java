/*
 * Caches, for each search index, Lucene bit sets of the documents that match every category with
 * status 3000 in the index's category domain and every allowed value of the index's facet
 * attributes; the bit sets go into the shared named cache "SearchIndexCache", and in-memory
 * category structs hold their cache keys. A change event from the cached search index table stamps
 * tsCacheChanged. loadAllSearchIndexCache then visits one colony per master pool. In each it
 * flushes indexes marked inactive once their deadline has passed, and reloads every index modified
 * since the stamp through loadSearchIndexCacheIfNecessary, flushStaleElements and
 * loadSearchResultsForIndex. Index searchers are kept one per path and reference counted through
 * getSearcher and releaseSearcher. Outside the app server, or when the index table is not cached,
 * caching is off and getActiveLoadedIndex queries the database instead.
 */
package com.pelmevel.ycm.business.search;

import com.sterlingcommerce.woodstock.util.frame.cache.CacheManager;
import com.sterlingcommerce.woodstock.util.frame.cache.CacheUtil;
import com.sterlingcommerce.woodstock.util.frame.cache.ICacheHandler;
import com.sterlingcommerce.woodstock.util.frame.colony.Colony;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyPool;
import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_CategoryDBHome;
import com.pelmevel.shared.dbclasses.YFS_Category_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Item_AttrDBHome;
import com.pelmevel.shared.dbclasses.YFS_Search_IndexDBHome;
import com.pelmevel.shared.dbclasses.YFS_Search_Index_FacetDBHome;
import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.shared.dbi.YFS_Category;
import com.pelmevel.shared.dbi.YFS_Category_Domain;
import com.pelmevel.shared.dbi.YFS_Item_Attr;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Search_Index;
import com.pelmevel.shared.dbi.YFS_Search_Index_Facet;
import com.pelmevel.shared.ycm.YCMConstants;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.struct.YSCComputedAttributeAllowedValueStruct;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.ycm.agent.YCMCatalogIndexBuildAgent;
import com.pelmevel.ycm.business.search.structs.YCMOpenBitSet;
import com.pelmevel.ycm.business.search.structs.YCMSearchCategoryStruct;
import com.pelmevel.ycm.business.search.structs.YCMSearchItemAttributeStruct;
import com.pelmevel.ycp.business.search.YCPSearchIndexFilterManager;
import com.pelmevel.ycp.business.search.YCPSearchIndexManager;
import com.pelmevel.ycp.business.search.YCPSearchIndexQueryManager;
import com.pelmevel.ycp.core.YCPAppSingleTon;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.cache.CacheChangeEvent;
import com.pelmevel.yfc.cache.CacheChangeListener;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.ysc.business.locale.YSCLocaleCodeUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.util.OpenBitSet;

/**
 * Eager singleton that listens for changes on the search index table and registers as the handler
 * of "SearchIndexCache". Its maps and timestamps are shared by every thread that loads or reads
 * through it.
 */
public class YCMSearchIndexCacheManager implements CacheChangeListener,
		ICacheHandler {
	/**
	 * Key in the inner map of mapOrgToCategoryDomainToActiveSearchIndexKey under which an
	 * organization's most recently loaded index is also stored, so a lookup with a void category
	 * domain still finds an index.
	 */
	private static final String EMPTY_CATEGORY_DOMAIN = " ";

	/**
	 * Logger used for debug traces and for the named timers that bracket each load step.
	 */
	private static YFCLogCategory LOG = YFCLogCategory
			.instance(YCMSearchIndexCacheManager.class);

	/**
	 * Built when the class loads, so the constructor's listener registration and shutdown hook run
	 * once per JVM.
	 */
	private static YCMSearchIndexCacheManager _instance = new YCMSearchIndexCacheManager();

	/**
	 * Starts at the low timestamp, not null, so the first refresh selects every index (MODIFYTS >=
	 * low) and loads all active ones. Null means no change is pending.
	 */
	private YTimestamp tsCacheChanged = YTimestamp.getLowTimestamp();

	// time after which the search indexes marked for flushing may be flushed
	private YTimestamp tsClearAfterThisTime = null;

	// Should the cache be used at all?
	private boolean bCachingEnabled = true;

	/**
	 * Minutes to add to a change stamp so it lines up with the database clock. Computed once in
	 * loadAllSearchIndexCache, and applied only after bDiffMinsLoaded is set.
	 */
	private long lDiffMins = 0;

	private boolean bDiffMinsLoaded = false;

	// set when loading a colony fails, so the change stays pending for the next refresh
	private boolean bLoadFailed = false;

	// maps SearchIndexKey -> Locale -> CategoryPath -> ResultStruct
	private Map<String, Map<String, Map<String, YCMSearchCategoryStruct>>> mapCategoryPathToResult = Collections
			.synchronizedMap(new HashMap<String, Map<String, Map<String, YCMSearchCategoryStruct>>>());

	/**
	 * Per search index key, true while one thread is loading that index; other threads poll it
	 * until the key is removed.
	 */
	private Map<String, Boolean> mapSearchIndexLoadingInProgress = Collections
			.synchronizedMap(new HashMap<String, Boolean>());

	// holds one searcher for each index path; read and changed only in synchronized methods
	private Map<String, IndexSearcher> _mapIndexPathToIndexSearcher = new HashMap<String, IndexSearcher>();

	// maps the active index for any organization, Category Domain
	// 1st level: Organization Code
	// 2nd level: Category Domain
	// value at 2nd level: search index
	private Map<String, Map<String, String>> mapOrgToCategoryDomainToActiveSearchIndexKey = Collections
			.synchronizedMap(new HashMap<String, Map<String, String>>());

	// Map of Colony -> List<SearchIndex> : Keeps track of Search Indexes marked
	// for flushing during next cache refresh
	private Map<String, List<String>> mapIndexKeysToFlush = Collections
			.synchronizedMap(new HashMap<String, List<String>>());

	/**
	 * Returns the single instance that was created when the class was loaded.
	 */
	public static YCMSearchIndexCacheManager getInstance() {
		return _instance;
	}

	/**
	 * With caching on, answers from the in-memory map and returns null if the organization has no
	 * loaded index. With caching off, it asks the database for an active index of the
	 * organization, newest MODIFYTS first, and leaves out the domain filter when the domain is
	 * void.
	 */
	public String getActiveLoadedIndex(YFSContext ctx,
			String sOrganizationCode, String sCategoryDomain) {
		if (isCachingEnabled()) {
			LOG.debug("Determining active index for Org=%s; CatDom=%s",
					sOrganizationCode, sCategoryDomain);
			if (mapOrgToCategoryDomainToActiveSearchIndexKey
					.containsKey(sOrganizationCode)) {
				// A void domain maps to the EMPTY_CATEGORY_DOMAIN entry, which holds whichever
				// index of this organization loadSearchResultsForIndex loaded last.
				if (YFCCommon.isVoid(sCategoryDomain)) {
					return mapOrgToCategoryDomainToActiveSearchIndexKey
							.get(sOrganizationCode).get(EMPTY_CATEGORY_DOMAIN);
				}
				return mapOrgToCategoryDomainToActiveSearchIndexKey
						.get(sOrganizationCode).get(sCategoryDomain);
			}
		} else {
			PLTQueryBuilder queryWhere = new PLTQueryBuilder(
					YFS_Search_IndexDBHome.getInstance(), true);
			queryWhere.appendString("ORGANIZATION_CODE", "=", sOrganizationCode);
			queryWhere.appendAND().appendString("ACTIVE_FLAG", "=", "Y");
			if (!YFCCommon.isVoid(sCategoryDomain)) {
				queryWhere.appendAND().appendString("CATEGORY_DOMAIN", "=",
						sCategoryDomain);
			}
			queryWhere.appendOrderBy("MODIFYTS DESC");
			YFS_Search_Index oIndex = YFS_Search_IndexDBHome
					.getInstance().selectWithWhere(ctx, queryWhere);
			if (oIndex != null) {
				return oIndex.getPrimaryKey();
			}
		}
		return null;
	}

	/**
	 * Registers the shutdown hook first, then decides whether caching can be used at all.
	 */
	protected YCMSearchIndexCacheManager() {
		addShutdownHook();
		// Returning here also skips registerCache below, so outside the app server this object is
		// never the handler of "SearchIndexCache".
		if (!YCPAppSingleTon.isInAppServer()) {
			bCachingEnabled = false;// runs outside app server. no caching
			return;
		}

		// registering with the cacheChanged listener
		if (YFS_Search_IndexDBHome.getInstance().isBeingCached()) {
			// Change events arrive only when the search index table is cached; without them a
			// stale cache could never be detected, so caching is switched off in that case.
			YFS_Search_IndexDBHome.getInstance()
					.registerCacheChangeListener(this);
			LOG.debug("YCMSearchIndexCacheManager has been registered with CacheListener.");
		} else {
			bCachingEnabled = false;// not cached. no caching
		}

		// The cache is registered under the same name that addToCache, removeFromCache,
		// restoreFromCache and clearCache use.
		CacheUtil.getInstance().registerCache("SearchIndexCache", this);
	}

	public boolean isCachingEnabled() {
		return bCachingEnabled;
	}

	/**
	 * True when caching is off (every call must load), when a change stamp is pending, or when
	 * indexes are waiting to be flushed.
	 */
	public boolean isCacheLoadingRequired() {
		return !isCachingEnabled() || (tsCacheChanged != null)
				|| !mapIndexKeysToFlush.isEmpty();
	}

	/**
	 * Only records that a reload is needed; the reload itself happens in loadAllSearchIndexCache
	 * or loadSearchIndexCacheIfNecessary.
	 */
	public void cacheChanged(CacheChangeEvent event) {
		// have to clear the cache. update the timestamp and something else has
		// to re-initialize the cache
		LOG.warn("Search Index Cache needs to be cleared.");
		// Only the first event after a refresh sets the stamp. Later events keep the earlier time,
		// so indexes changed in between still satisfy MODIFYTS >= stamp.
		if (tsCacheChanged == null) {
			generateCacheChangedTime();
		}
	}

	private void generateCacheChangedTime() {
		tsCacheChanged = YTimestamp.newTimestamp();
		LOG.debug("Cache change time: %s", tsCacheChanged.getString());
		if (bDiffMinsLoaded) {
			LOG.debug("Offset: %s", String.valueOf(lDiffMins));
			// Moves the stamp by the signed offset. For example, when the measured difference is 0
			// and the app clock is ahead, lDiffMins ends at -2, so a stamp of 10:05 becomes 10:03
			// and the query also catches rows the database wrote slightly earlier by its own
			// clock.
			YFCDateUtils.addMinutes(tsCacheChanged, (int) lDiffMins);
			LOG.debug("Offset Cache change time :%s", tsCacheChanged
					.getString());
		}
	}

	/**
	 * Loads the index if needed, then reads the base-locale category map. A void path returns
	 * every category struct. An unknown path returns a one-element list holding null. An index
	 * with nothing cached returns null.
	 */
	public List getSearchResultForCategoryPath(YFS_Search_Index oIndex,
			String sCategoryPath) {
		loadSearchIndexCacheIfNecessary((YFSContext) oIndex.getDBContext(),
				oIndex);
		Map mapCategory = getCategoryPathMap(
				oIndex,
				YSCLocaleCodeUtil.getBaseLocaleCode((YFSContext) oIndex
						.getDBContext()), false);
		if (mapCategory == null) {
			return null;
		}
		List colReturn = new ArrayList();
		if (YFCCommon.isVoid(sCategoryPath)) {
			colReturn.addAll(mapCategory.values());
		} else {
			colReturn.add(mapCategory.get(sCategoryPath));
		}
		return colReturn;
	}

	/**
	 * Serializes loading per index key. A second caller waits until the first caller has finished
	 * and then returns without loading. The first caller loads only when caching needs it, the
	 * index needs refreshing and the index is active.
	 */
	public void loadSearchIndexCacheIfNecessary(YFSContext oCtx,
			YFS_Search_Index oIndex) {
		String sSearchIndexKey = oIndex.getPrimaryKey();
		Boolean bAlreadyInProgress = mapSearchIndexLoadingInProgress
				.get(sSearchIndexKey);
		// Polls once a second rather than blocking on a lock; an interrupt aborts the wait as a
		// YFCException.
		if ((bAlreadyInProgress != null) && bAlreadyInProgress.booleanValue()) {
			LOG.debug("Index already being loaded for %s", sSearchIndexKey);
			LOG.beginTimer("waitForLoadToFinish");
			try {
				while ((bAlreadyInProgress != null)
						&& bAlreadyInProgress.booleanValue()) {
					Thread.sleep(1000L);
					bAlreadyInProgress = mapSearchIndexLoadingInProgress
							.get(sSearchIndexKey);
				}
			} catch (InterruptedException e) {
				throw new YFCException(e);
			} finally {
				LOG.endTimer("waitForLoadToFinish");
			}
			// After waiting, the caller relies on the load the other thread just did and does not
			// check again.
			return;
		}

		// Marks the key as loading before any work, so concurrent callers for the same key go into
		// the wait loop above.
		mapSearchIndexLoadingInProgress.put(sSearchIndexKey, new Boolean(true));
		try {
			if (isCacheLoadingRequired()
					&& needsRefreshing(oIndex)
					&& (YFCCommon.equals(oIndex.getActive_Flag(), "Y"))) {
				// Flushing first removes the previous load's cache entries, closes its searchers
				// and drops its active-index entries, so the new load does not mix with old data.
				flushStaleElements(oIndex);
				try {
					loadSearchResultsForIndex(oCtx, oIndex);
				} catch (RuntimeException e) {
					// A failed load leaves no partial entries, so a later refresh loads it again.
					flushStaleElements(oIndex);
					throw e;
				}
			}
		} finally {
			// Removing the flag in finally releases waiting threads even when the load throws.
			mapSearchIndexLoadingInProgress.remove(sSearchIndexKey);
		}
	}

	/**
	 * Undoes everything a load stored for one index. Synchronized, like getSearcher and
	 * closeAllReaders, because all three touch _mapIndexPathToIndexSearcher.
	 */
	private synchronized void flushStaleElements(YFS_Search_Index oSearchIndex) {
		LOG.beginTimer("flushStaleElements");
		String sSearchIndexKey = oSearchIndex.getPrimaryKey();
		String sOrgCode = oSearchIndex.getOrganization_Code();
		String sCatDomain = oSearchIndex.getCategory_Domain();
		Map<String, Map<String, YCMSearchCategoryStruct>> localeToCategoryPathToStructMap = mapCategoryPathToResult
				.remove(sSearchIndexKey);

		if (localeToCategoryPathToStructMap != null) {
			// The same allowed-value cache key can be referenced by several category structs
			// through the shared value-to-key maps, so each key is removed only once.
			Set<String> removedAttrCacheKeySet = new HashSet<String>();
			Collection<YCMSearchItemAttributeStruct> colAttrStruct = null;
			for (Map<String, YCMSearchCategoryStruct> categoryPathToStructMap : localeToCategoryPathToStructMap
					.values()) {
				for (YCMSearchCategoryStruct catStruct : categoryPathToStructMap
						.values()) {
					colAttrStruct = catStruct.getItemAttributeStructs();
					for (YCMSearchItemAttributeStruct attrStruct : colAttrStruct) {
						for (String cacheKey : attrStruct.getCacheKeys()) {
							if (!removedAttrCacheKeySet.contains(cacheKey)) {
								removeFromCache(cacheKey);
								removedAttrCacheKeySet.add(cacheKey);
							}
						}
					}
					// Each category's own bit set is cached under the struct's key and removed
					// here.
					removeFromCache(catStruct.getCacheKey());
				}
			}
		}
		String sFullPathWithoutLocale = YFSSystem
				.getProperty("yfs.searchIndex.rootDirectory")
				+ oSearchIndex.getIndex_Path() + "/";
		// Searchers are closed only when one exists for the base locale path; in that case it
		// closes one for each locale of the organization, at root + index path + "/" + locale.
		if (_mapIndexPathToIndexSearcher
				.containsKey(sFullPathWithoutLocale
						+ YSCLocaleCodeUtil
								.getBaseLocaleCode((YFSContext) oSearchIndex
										.getDBContext()))) {
			for (String sLocale : YCMCatalogIndexBuildAgent.getLocales(
					(YFSContext) oSearchIndex.getDBContext(), sOrgCode)) {
				String sIndexPath = sFullPathWithoutLocale + sLocale;
				IndexSearcher searcher = _mapIndexPathToIndexSearcher
						.get(sIndexPath);
				if (searcher != null) {
					try {
						// Closing the reader and removing the entry means the next getSearcher for
						// this path opens a new searcher.
						searcher.getIndexReader().close();
					} catch (IOException e) {
						LOG
								.warn("Failed closing searcher for index: "
										+ sIndexPath);
						LOG.error(e);
					}
					_mapIndexPathToIndexSearcher.remove(sIndexPath);
				}
			}
		}
		// The domain entry is cleared only if it still names this index, so a newer index loaded
		// for the same organization and domain is kept.
		if (mapOrgToCategoryDomainToActiveSearchIndexKey.containsKey(sOrgCode)) {
			if (YFCCommon
					.equals(
							sSearchIndexKey,
							mapOrgToCategoryDomainToActiveSearchIndexKey
									.get(sOrgCode).get(sCatDomain))) {
				LOG.debug("Removing from active1 %s, %s", sOrgCode, sCatDomain);
				mapOrgToCategoryDomainToActiveSearchIndexKey
						.get(sOrgCode).remove(sCatDomain);
			}
		}
		// Same check for the void-domain entry, which loadSearchResultsForIndex also points at the
		// last loaded index.
		if (mapOrgToCategoryDomainToActiveSearchIndexKey.containsKey(sOrgCode)
				&& YFCCommon
						.equals(
								sSearchIndexKey,
								mapOrgToCategoryDomainToActiveSearchIndexKey
										.get(sOrgCode)
										.get(EMPTY_CATEGORY_DOMAIN))) {
			LOG.debug("Removing from active2 %s, %s", sOrgCode, sCatDomain);
			mapOrgToCategoryDomainToActiveSearchIndexKey.get(sOrgCode)
					.remove(EMPTY_CATEGORY_DOMAIN);
		}
		LOG.endTimer("flushStaleElements");
	}

	/**
	 * Called from the shutdown hook. The first reader that fails to close stops the loop and is
	 * rethrown as a YFCException that carries only the message.
	 */
	public synchronized void closeAllReaders() {
		LOG.info("Closing IndexReaders");
		try {
			Iterator<Map.Entry<String, IndexSearcher>> i = _mapIndexPathToIndexSearcher
					.entrySet().iterator();
			while (i.hasNext()) {
				i.next().getValue()
						.getIndexReader().close();
			}
		} catch (Exception e) {
			throw new YFCException("Falied closing searcher:" + e.getMessage());
		}
	}

	/**
	 * Refreshes the cache for the whole server: it loads once per master pool, then clears the
	 * change stamp only if no colony failed.
	 */
	public void loadAllSearchIndexCache(YFSContext oCtx) {
		LOG.beginTimer("loadSearchResults");

		// The offset to the database clock is measured once per JVM, on the first refresh.
		if (!bDiffMinsLoaded) {
			lDiffMins = YFCDateUtils.diffInMinutes(YTimestamp.newTimestamp(),
					oCtx.getDBDate());
			// Worked example: when the whole-minute difference is 0 but the app clock is ahead,
			// one minute is taken off here and one more below, so lDiffMins = -2. When the
			// difference is already nonzero, only the second minute is subtracted.
			if ((lDiffMins == 0L)
					&& (YTimestamp.newTimestamp().gt(oCtx.getDBDate()))) {
				lDiffMins -= 1L;
			}
			lDiffMins -= 1L;
			bDiffMinsLoaded = true;
			LOG.debug("Offset mins :%s", String.valueOf(lDiffMins));
		}

		// Load the cache once per master pool
		List<Colony> colonyList = YSCMultiSchemaHelper
				.getColonyListForVersion(oCtx);
		if ((colonyList != null) && !colonyList.isEmpty()) {
			// Colonies that share a master pool id collapse to one entry (the last one wins), so
			// each pool's tables are read once. Colonies without a master pool are skipped.
			HashMap<String, Colony> mapPoolIdToColony = new HashMap<String, Colony>();
			for (Colony c : colonyList) {
				ColonyPool cp = c.getColonyPool("MASTER");
				if (cp != null) {
					mapPoolIdToColony.put(cp.getPoolId(), c);
				}
			}

			for (Colony colony : mapPoolIdToColony.values()) {
				loadAllSearchIndexCachePerColony(oCtx, colony);
			}

		} else {
			// no colonies
			loadAllSearchIndexCachePerColony(oCtx, null);
		}

		// Clear cacheChanged time AFTER all the Colony caches for the server
		// are refreshed, unless one failed.
		if (!bLoadFailed) {
			// Clearing the stamp only after every colony has loaded keeps one colony from hiding
			// changes another still needs; a failure keeps it for the next refresh.
			tsCacheChanged = null;
		}
		// Reset for every run, so one failure affects only the stamp of this run.
		bLoadFailed = false;

		YCMSearchIndexConfigManager.clearInstance();

		LOG.endTimer("loadSearchResults");
	}

	/**
	 * Loads one colony. It routes database calls to that colony, flushes the indexes marked for
	 * this colony if their deadline has passed, and loads the indexes modified since the change
	 * stamp.
	 */
	public void loadAllSearchIndexCachePerColony(YFSContext oCtx, Colony colony) {
		LOG.beginTimer("loadAllSearchIndexCachePerColony");
		LOG.debug("Loading all search results for colony: %s",
				colony != null ? colony.getColonyId() : "null");
		String partitionID = null;
		String sColonyID = " ";
		try {
			if (colony != null) {
				// Set partition
				partitionID = oCtx.getPoolResolver().pushPartition(
						"YCMSearchIndexCacheManager.loadAllSearchIndexCachePerColony");
				oCtx.getPoolResolver().addFact("ColonyId", colony.getColonyId());
				sColonyID = colony.getColonyId();
			}

			// Free up Indexes from Cache
			if (mapIndexKeysToFlush.containsKey(sColonyID)
					&& isReadyToFlush(oCtx.getDBDate())) {
				List<String> listKeys = mapIndexKeysToFlush.get(sColonyID);
				LOG.debug("Clearing Search Indexes from cache");
				for (String sKey : listKeys) {
					// Each marked key is read again by primary key to get the organization, domain
					// and path that flushStaleElements needs.
					YFS_Search_Index oIndex = YFS_Search_IndexDBHome
							.getInstance().selectWithPK(oCtx, sKey);
					flushStaleElements(oIndex);
				}
				mapIndexKeysToFlush.remove(sColonyID);
				tsClearAfterThisTime = null;
			}

			if (tsCacheChanged != null) {
				PLTQueryBuilder query = new PLTQueryBuilder(
						YFS_Search_IndexDBHome.getInstance(), true);
				// Selects indexes modified at or after the stamp, with at most 1000 rows per
				// colony.
				query.appendYTimestamp("MODIFYTS", ">=", tsCacheChanged);
				List<YFS_Search_Index> listSearchIndices = YFS_Search_IndexDBHome
						.getInstance().listWithWhere(oCtx, query, 1000);
				LOG.debug("Building cache active");
				// Inactive indexes pass through here too; the active check inside
				// loadSearchIndexCacheIfNecessary leaves them unloaded.
				for (YFS_Search_Index oIndex : listSearchIndices) {
					// try cache load for all indexes that may become active
					loadSearchIndexCacheIfNecessary(oCtx, oIndex);
				}
				LOG.debug("Determining indexes to clear in next run");
				// Indexes now inactive but still cached are not flushed at once. They are marked
				// for this colony and flushed by a later refresh after the deadline.
				for (YFS_Search_Index oIndex : listSearchIndices) {
					if (YFCCommon.equals(oIndex.getActive_Flag(), "N")
							&& mapCategoryPathToResult.containsKey(oIndex
									.getPrimaryKey())) {
						List listKeys = mapIndexKeysToFlush
								.get(sColonyID);
						if (listKeys == null) {
							listKeys = new ArrayList();
							mapIndexKeysToFlush.put(sColonyID, listKeys);
						}
						listKeys.add(oIndex.getPrimaryKey());
						LOG.debug("Clearing %s", oIndex.getPrimaryKey());
						// Only the first mark sets the deadline, measured from the database date.
						calculateTimeToFlush(oCtx.getDBDate());
					}
				}
			}
		} catch (YFCException ex) {
			// YFCException is logged and swallowed, so other colonies still load; the caller
			// keeps tsCacheChanged, so the next refresh loads the failed index again.
			LOG.warn("Expection thrown: " + ex);
			// Records the failure so loadAllSearchIndexCache keeps tsCacheChanged.
			bLoadFailed = true;
		} finally {
			if (partitionID != null) {
				oCtx.getPoolResolver().popPartition(partitionID);
			}
		}
		LOG.endTimer("loadAllSearchIndexCachePerColony");
	}

	/**
	 * Sets the time after which the search indexes marked for flushing may be
	 * flushed, unless it is already set.
	 */
	private void calculateTimeToFlush(YTimestamp tsCurrent) {
		// Set only once until the marked indexes are flushed; later marks reuse the first deadline.
		if (tsClearAfterThisTime == null) {
			tsClearAfterThisTime = YTimestamp.newTimestamp(tsCurrent, 120);
		}
	}

	/**
	 * Returns true if time to flush the indexes currently marked for flush
	 */
	private boolean isReadyToFlush(YTimestamp dbDate) {
		// No deadline means ready. Otherwise the database date must be past the deadline.
		return (tsClearAfterThisTime == null)
				|| YFCDateUtils.GT(dbDate, tsClearAfterThisTime, true);
	}

	/**
	 * With caching off, every index needs loading. With caching on, it needs loading only when a
	 * change is pending, its MODIFYTS is at or after the stamp, and nothing is cached for it yet.
	 * For example, with a stamp of 10:00, an index modified at 10:05 and not yet cached gives
	 * true; once loaded in this cycle, later calls give false.
	 */
	private boolean needsRefreshing(YFS_Search_Index oIndex) {
		boolean bRetVal = (!isCachingEnabled())
				|| ((tsCacheChanged != null)
						&& YFCDateUtils.GTE(oIndex.getModifyts(),
								tsCacheChanged, true) && !mapCategoryPathToResult
						.containsKey(oIndex.getSearch_Index_Key()));
		if (LOG.isDebugEnabled()) {
			if (bRetVal) {
				LOG.debug("Index needs refreshing: %s", oIndex.getIndex_Path());
			} else {
				LOG.debug("Index doesn't need refreshing: %s", oIndex
						.getIndex_Path());
			}
			LOG.debug("CacheChanged: " + tsCacheChanged + " Index ModifyTS: "
					+ oIndex.getModifyts());
		}
		return bRetVal;
	}

	/**
	 * Loads every locale of the index, then makes it the organization's active index for its own
	 * domain and for the void domain.
	 */
	private void loadSearchResultsForIndex(YFSContext ctx,
			YFS_Search_Index index) {
		LOG.beginTimer("loadSearchResultsForIndex");
		LOG.debug(
				"IndexPath being loaded: %s, PrimaryKey: %s",
				index.getIndex_Path(),
				index.getPrimaryKey());

		// Only the base locale is returned, so one locale is loaded per index.
		Iterator iterLocales = getLanguageCodes(ctx).iterator();
		while (iterLocales.hasNext()) {
			String sLocale = (String) iterLocales.next();
			loadSearchResultsForLocale(index, sLocale);
		}
		Map mapCatDomainToIndexKey = new HashMap();
		mapCatDomainToIndexKey.put(index.getCategory_Domain(), index
				.getPrimaryKey());
		mapCatDomainToIndexKey.put(EMPTY_CATEGORY_DOMAIN, index
				.getPrimaryKey());
		LOG.debug("ActiveIndex: Org=%s; CatDom=%s; PrimaryKey=%s",
				index.getOrganization_Code(),
				index.getCategory_Domain(),
				index.getPrimaryKey());
		// Replaces the organization's whole inner map, so active entries for the organization's
		// other domains are dropped.
		mapOrgToCategoryDomainToActiveSearchIndexKey.put(index
				.getOrganization_Code(), mapCatDomainToIndexKey);
		LOG.endTimer("loadSearchResultsForIndex");
	}

	/**
	 * Builds a one-element list holding the context's base locale code.
	 */
	private List<String> getLanguageCodes(YFSContext ctx) {
		List<String> listRet = new ArrayList<String>();
		listRet.add(YSCLocaleCodeUtil.getBaseLocaleCode(ctx));
		return listRet;
	}

	/**
	 * Returns the category path map for the index and locale, creating it
	 * when bCreateIfNotFound is set.
	 */
	private Map getCategoryPathMap(YFS_Search_Index oIndex,
			String sLocale, boolean bCreateIfNotFound) {
		// Two-level lookup, index key then locale. Creation happens only for callers that store
		// results.
		Map mapLocaleToCategoryToResult = mapCategoryPathToResult
				.get(oIndex.getPrimaryKey());
		if (mapLocaleToCategoryToResult == null) {
			if (!bCreateIfNotFound) {
				return null;
			}
			mapLocaleToCategoryToResult = new HashMap();
			mapCategoryPathToResult.put(oIndex.getPrimaryKey(),
					mapLocaleToCategoryToResult);
		}
		Map mapCategoryToResult = (Map) mapLocaleToCategoryToResult
				.get(sLocale);
		if (mapCategoryToResult == null) {
			if (!bCreateIfNotFound) {
				return null;
			}
			mapCategoryToResult = new HashMap();
			mapLocaleToCategoryToResult.put(sLocale, mapCategoryToResult);
		}
		return mapCategoryToResult;
	}

	/**
	 * Returns the cached category struct for a path, or null when the index, locale or path has
	 * nothing cached.
	 */
	private Object getResult(YFS_Search_Index oIndex, String sLocale,
			String sCategoryPath) {
		Map mapCategoryToResult = getCategoryPathMap(oIndex, sLocale,
				false);
		if (mapCategoryToResult != null) {
			return mapCategoryToResult.get(sCategoryPath);
		}
		return null;
	}

	private void putResultForCategoryPath(YFS_Search_Index oIndex,
			String sLocale, String sCategoryPath, Object oResult) {
		// Creates the index and locale levels on first use, so the first category stored for a
		// locale builds the maps.
		Map mapCategoryToResult = getCategoryPathMap(oIndex, sLocale, true);
		mapCategoryToResult.put(sCategoryPath, oResult);
	}

	/**
	 * Builds the cache for one locale in three steps that must stay in order: category bit sets,
	 * then facet attribute bit sets, then linking structs to children and attributes, which needs
	 * both earlier results.
	 */
	private void loadSearchResultsForLocale(YFS_Search_Index index,
			String sLocale) {
		LOG.beginTimer("loadSearchResultsForLocale");

		try {
			YFSContext ctx = ((YFSContext) index.getDBContext());
			String sCategoryDomain = index.getCategory_Domain();
			YFS_Organization oOrg = YCPFactory.getInstance().getOrganization(
					ctx, index.getOrganization_Code());
			// Categories, domains and attributes are read under the catalog organization of the
			// index's organization, while the active-index map is keyed by the index's own
			// organization code.
			String sOrgCode = oOrg.getCatalog_Organization_Code();
			String sSearchPath = YFSSystem
					.getProperty("yfs.searchIndex.rootDirectory")
					+ index.getIndex_Path() + "/" + sLocale;

			PLTQueryBuilder queryDomain = new PLTQueryBuilder(
					YFS_Category_DomainDBHome.getInstance(), true);
			queryDomain.appendString("ORGANIZATION_CODE", "=", sOrgCode);
			queryDomain.appendAND().appendString("CATEGORY_DOMAIN", "=",
					sCategoryDomain);
			YFS_Category_Domain oCategoryDomain = YFS_Category_DomainDBHome
					.getInstance().selectWithWhere(ctx, queryDomain);
			// Without a matching category domain nothing is cached for this locale, and the
			// linking step is never reached.
			if (oCategoryDomain == null) {
				return; // no category Domain found
			}

			YCPSearchIndexFilterManager mgrFilter = new YCPSearchIndexFilterManager();
			YCPSearchIndexQueryManager mgrQuery = new YCMCatalogIndexQueryManager(
					ctx, sLocale);

			PLTQueryBuilder queryCategories = new PLTQueryBuilder(
					YFS_CategoryDBHome.getInstance(), true);
			queryCategories.appendString("CATEGORY_DOMAIN_KEY", "=",
					oCategoryDomain.getCategory_Domain_Key());
			queryCategories.appendAND().appendString("ORGANIZATION_CODE", "=",
					sOrgCode);
			queryCategories.appendAND().appendString("STATUS", "=", "3000");
			List<YFS_Category> listCategories = YFS_CategoryDBHome
					.getInstance().listWithWhere(((YFSContext) index
							.getDBContext()), queryCategories, Integer.MAX_VALUE);

			for (Iterator i = listCategories.iterator(); i.hasNext();) {
				loadCategoryResults(index, sLocale, sSearchPath,
						(YFS_Category) i.next(), mgrFilter, mgrQuery);
				// Drops each processed row from the list, so the list no longer holds rows already
				// turned into cache entries.
				i.remove();
			}
			// load attribute results
			PLTQueryBuilder queryFacets = new PLTQueryBuilder(
					YFS_Search_Index_FacetDBHome.getInstance(), true);
			// Facets come from the index's trigger, so every index with that trigger shares the
			// same facet attributes.
			queryFacets.appendString("SEARCH_INDEX_TRIGGER_KEY", "=",
					index.getSearch_Index_Trigger()
							.getSearch_Index_Trigger_Key());
			List listFacets = YFS_Search_Index_FacetDBHome.getInstance()
					.listWithWhere(ctx, queryFacets, Integer.MAX_VALUE);
			// Maps attribute field name to an ordered map of allowed value to cache key.
			// loadAdditionalAttributeData fills it and updateCategoryCacheData reads it.
			Map<String, Map<YSCComputedAttributeAllowedValueStruct, String>> mapAttributeToValueToCacheKey = new HashMap<String, Map<YSCComputedAttributeAllowedValueStruct, String>>(
					listFacets.size());
			YFS_Search_Index_Facet facet = null;
			for (Iterator iterFacets = listFacets.iterator(); iterFacets
					.hasNext();) {
				facet = (YFS_Search_Index_Facet) iterFacets.next();
				loadAdditionalAttributeData(mapAttributeToValueToCacheKey,
						index.getPrimaryKey(), sLocale, sSearchPath, facet,
						sOrgCode);
				iterFacets.remove();
			}
			// categories are now in a map in the datastructure.
			updateCategoryCacheData(index, sLocale,
					mapAttributeToValueToCacheKey);
		} finally {
			LOG.endTimer("loadSearchResultsForLocale");
		}
	}

	/**
	 * Links each cached category struct to the structs of its child categories with status 3000,
	 * looked up by path in the same map. It also attaches a struct for each FOR_FILTER item
	 * attribute that has cached values, and then sorts the children.
	 */
	private void updateCategoryCacheData(
			YFS_Search_Index index,
			String sLocale,
			Map<String, Map<YSCComputedAttributeAllowedValueStruct, String>> mapAttrToValueToCacheKey) {
		LOG.beginTimer("updateCategoryCacheData");
		try {
			Map<String, YCMSearchCategoryStruct> mapCategories = getCategoryPathMap(
					index, sLocale, false);
			if (mapCategories == null) {
				return;
			}

			YFS_Category oChildCategory;

			YFSContext ctx = ((YFSContext) index.getDBContext());
			// The facet data read from the file at the index path is handed to every item
			// attribute struct built below.
			Map<String, Map<String, Collection<String>>> mapFacets = YCMCatalogIndexSetBuilderUtility
					.readHashMapFromFile(index.getIndex_Path());
			Iterator iterCatPath = mapCategories.keySet().iterator();
			String sCategoryPath;
			while (iterCatPath.hasNext()) {
				sCategoryPath = (String) iterCatPath.next();
				YCMSearchCategoryStruct structParent = mapCategories
						.get(sCategoryPath);

				PLTQueryBuilder queryChildCategories = new PLTQueryBuilder(
						YFS_CategoryDBHome.getInstance(), true);
				queryChildCategories.appendString("PARENT_CATEGORY_KEY", "=",
						structParent.getCategoryKey());
				queryChildCategories.appendAND().appendString("STATUS", "=",
						"3000");
				List listChildCategories = YFS_CategoryDBHome.getInstance()
						.listWithWhere(ctx, queryChildCategories, Integer.MAX_VALUE);
				YCMSearchCategoryStruct structChild = null;
				for (Iterator iterChildren = listChildCategories.iterator(); iterChildren
						.hasNext();) {
					oChildCategory = (YFS_Category) iterChildren.next();
					structChild = mapCategories
							.get(oChildCategory.getCategory_Path());
					structParent.addChildCategoryStruct(structChild);
					iterChildren.remove();
				}

				PLTQueryBuilder queryItemAttr = new PLTQueryBuilder(
						YFS_Item_AttrDBHome.getInstance(), true);
				queryItemAttr.appendString("CATEGORY_KEY", "=", structParent
						.getCategoryKey());
				queryItemAttr.appendAND().appendString(
						"ITEM_ATTR_GROUP_TYPE",
						"=",
						"FOR_FILTER");
				// Attributes come back ordered by sequence and name, so structs are added to the
				// category in that order.
				queryItemAttr.appendOrderBy("SEQUENCE_NO,ITEM_ATTR_NAME");
				List listItemAttributes = YFS_Item_AttrDBHome.getInstance()
						.listWithWhere(ctx, queryItemAttr,
								Integer.MAX_VALUE);

				for (Iterator iterAttr = listItemAttributes.iterator(); iterAttr
						.hasNext();) {
					YFS_Item_Attr attr = (YFS_Item_Attr) iterAttr.next();
					String sIndexFieldName = getAttributeIndexFieldName(attr);
					// Matching uses the dotted field name. For example, domain D, group G and item
					// attr name Color give "D.G.Color", which must equal the name built from the
					// attribute's own ID in loadAdditionalAttributeData.
					if (mapAttrToValueToCacheKey.containsKey(sIndexFieldName)) {
						Map<YSCComputedAttributeAllowedValueStruct, String> mapValueToCacheKey = mapAttrToValueToCacheKey
								.get(sIndexFieldName);
						YCMSearchItemAttributeStruct structItemAttr = new YCMSearchItemAttributeStruct(
								attr, mapValueToCacheKey, structParent,
								mapFacets);
						structParent.addItemAttributeStruct(structItemAttr);
					}
					iterAttr.remove();
				}
			}
			Iterator iterCatStruct = mapCategories.values().iterator();
			while (iterCatStruct.hasNext()) {
				LOG.beginTimer("SortCategoryCacheData");
				YCMSearchCategoryStruct struct = (YCMSearchCategoryStruct) iterCatStruct
						.next();
				// Children are sorted by the natural order of YCMSearchCategoryStruct; each
				// category is sorted once after all links are in place.
				Collections.sort(struct.getChildCategoryStructs());
				LOG.endTimer("SortCategoryCacheData");
			}
		} finally {
			LOG.endTimer("updateCategoryCacheData");
		}
	}

	/**
	 * For each attribute matching the facet's domain, group and ID in the catalog organization,
	 * caches a bit set for each allowed value, in sequence order, that matches at least one
	 * document, and records the cache key in the value map.
	 */
	private void loadAdditionalAttributeData(
			Map<String, Map<YSCComputedAttributeAllowedValueStruct, String>> mapAttributeToValueToCacheKey,
			String indexKey, String sLocale, String sSearchPath,
			YFS_Search_Index_Facet oFacet, String sCatOrgCode) {
		LOG.beginTimer("loadAdditionalAttributeData");
		try {
			String attributeDocIdCacheKey = null;
			PLTQueryBuilder query = new PLTQueryBuilder(
					YFS_AttributeDBHome.getInstance(), true);
			query.appendString("ATTRIBUTE_DOMAIN_ID", "=", oFacet
					.getAttribute_Domain_Id());
			query.appendAND().appendString("ATTRIBUTE_GROUP_ID", "=",
					oFacet.getAttribute_Group_ID());
			query.appendAND().appendString("ATTRIBUTE_ID", "=",
					oFacet.getAttribute_Id());
			query.appendAND().appendString("ORGANIZATION_CODE", "=", sCatOrgCode);
			List<YFS_Attribute> listAttributes = YFS_AttributeDBHome
					.getInstance().listWithWhere(oFacet.getDBContext(), query,
							1000);

			for (Iterator iterAttr = listAttributes.iterator(); iterAttr
					.hasNext();) {
				YFS_Attribute oAttr = (YFS_Attribute) iterAttr.next();
				// Attributes with no derived-from key give null, and the value is copied onto each
				// allowed value below.
				String sDerivedFromAttributeID = (YFCCommon.isVoid(oAttr
						.getDerived_From_Attr_Key())) ? null : oAttr
						.getDerived_From_Attribute().getAttribute_ID();
				// Every value map put into this map by this method is a LinkedHashMap, so the cast
				// holds and the keys keep the sorted sequence order.
				LinkedHashMap<YSCComputedAttributeAllowedValueStruct, String> mapValueToCacheKey = (LinkedHashMap<YSCComputedAttributeAllowedValueStruct, String>) mapAttributeToValueToCacheKey
						.get(getAttributeIndexFieldName(oAttr));
				if (mapValueToCacheKey == null) {
					mapValueToCacheKey = new LinkedHashMap();
					mapAttributeToValueToCacheKey.put(
							getAttributeIndexFieldName(oAttr),
							mapValueToCacheKey);
				}

				List<YSCComputedAttributeAllowedValueStruct> colComputedAllowedValue = oAttr
						.getComputedAllowedValueList(null);
				LOG
						.debug(
								"Adding attribute to the cache: %s Number of computed allowed value: %d",
								oAttr.getPrimaryKey(), Integer
										.valueOf(colComputedAllowedValue.size()));

				// The sort compares sSequenceNo as strings, so "10" sorts before "9".
				sortAllowedValueList(colComputedAllowedValue);
				Iterator iterAllowedValues = colComputedAllowedValue.iterator();
				YSCComputedAttributeAllowedValueStruct oAllowedValue = null;
				while (iterAllowedValues.hasNext()) {
					oAllowedValue = (YSCComputedAttributeAllowedValueStruct) iterAllowedValues
							.next();
					oAllowedValue.sDerivedFromAttributeID = sDerivedFromAttributeID;
					OpenBitSet oResult = fetchResultForAttributeAllowedValue(
							sSearchPath, oAttr, oAllowedValue);

					// Only values that match some document are cached.
					if ((oResult != null) && (oResult.cardinality() > 0L)) {
						// For example, index key IDX1, locale en_US, allowed value key AV1 and
						// value Red give "IDX1:en_US:AV1:Red", so each index and locale has its
						// own keys.
						attributeDocIdCacheKey = prepareCacheKey(indexKey,
								sLocale, oAllowedValue.sAttrAllowedValueKey
										+ ":" + oAllowedValue.sValue);
						mapValueToCacheKey.put(oAllowedValue,
								attributeDocIdCacheKey);
						addToCache(attributeDocIdCacheKey, oResult);
					}
				}
				iterAttr.remove();
			}
		} finally {
			LOG.endTimer("loadAdditionalAttributeData");
		}
	}

	/**
	 * Joins index key, locale and sub-identifier with ":", the key format for both category and
	 * attribute entries.
	 */
	private String prepareCacheKey(String indexKey, String sLocale,
			String subIdentifier) {
		StringBuilder cacheKey = new StringBuilder(indexKey);
		cacheKey.append(":").append(sLocale);
		cacheKey.append(":").append(subIdentifier);
		return cacheKey.toString();

	}

	/**
	 * Looks up the documents whose attribute field holds the given value and returns them as a bit
	 * set.
	 */
	private OpenBitSet fetchResultForAttributeAllowedValue(String sSearchPath,
			YFS_Attribute oAttr, YSCComputedAttributeAllowedValueStruct oAllowedValue) {
		LOG.beginTimer("fetchResultForAttributeAllowedValue");
		OpenBitSet oSearchResult = null;
		YCPSearchIndexFilterManager mgrFilter = new YCPSearchIndexFilterManager();
		String sValue = oAllowedValue.sValue;
		if (YFCCommon.equals(oAttr.getData_Type(),
				YCMConstants.YCM_ATTRIBUTE_DATA_TYPE_DECIMAL)
				|| YFCCommon
						.equals(
								oAttr.getData_Type(),
								YCMConstants.YCM_ATTRIBUTE_DATA_TYPE_INTEGER)) {
			// Decimal and integer values are padded the way the pricing builder pads them, so the
			// lookup matches the indexed form.
			sValue = YCMCatalogIndexPricingBuilder.padNumber(sValue);
		}
		// Each getSearcher call adds a reference to the reader, released once the value is read.
		IndexSearcher searcher = getSearcher(sSearchPath);
		try {
			oSearchResult = mgrFilter.getOpenBitSet(getAttributeIndexFieldName(oAttr), sValue,
					searcher.getIndexReader());
		} finally {
			// Releasing in finally balances the incRef in getSearcher even when the lookup throws.
			releaseSearcher(searcher);
		}

		LOG.endTimer("fetchResultForAttributeAllowedValue");
		return oSearchResult;
	}

	/**
	 * The field name is domain.group.attributeID, the key that links facet data to item
	 * attributes.
	 */
	public static String getAttributeIndexFieldName(YFS_Attribute oAttr) {
		return new StringBuilder()
				.append(oAttr.getAttribute_Domain_ID()).append(".")
				.append(oAttr.getAttribute_Group_ID()).append(".")
				.append(oAttr.getAttribute_ID()).toString();
	}

	/**
	 * Built from the item attr name where the other overload uses the attribute ID, so both give
	 * the same name only when those two match.
	 */
	public static String getAttributeIndexFieldName(YFS_Item_Attr oAttr) {
		return new StringBuilder().append(oAttr.getAttribute_Domain_ID())
				.append(".").append(oAttr.getAttribute_Group_ID()).append(".")
				.append(oAttr.getItem_Attr_Name()).toString();
	}

	/**
	 * Fetches the category's bit set and stores its struct under the category path for this index
	 * and locale.
	 */
	private void loadCategoryResults(YFS_Search_Index oIndex, String sLocale,
			String sSearchPath, YFS_Category oCategory,
			YCPSearchIndexFilterManager mgrFilter,
			YCPSearchIndexQueryManager mgrQuery) {
		LOG.beginTimer("loadCategoryResults");
		Object oStruct = fetchResultForCategoryPath(oIndex, sLocale,
				sSearchPath, oCategory, mgrFilter, mgrQuery);
		putResultForCategoryPath(oIndex, sLocale, oCategory
				.getCategory_Path(), oStruct);
		LOG.endTimer("loadCategoryResults");
	}

	/**
	 * Builds the category filter, reads the matching documents as a bit set and caches it under
	 * indexKey:locale:categoryPath. It returns a struct that carries only that key, so the bit set
	 * itself lives only in the shared cache.
	 */
	private Object fetchResultForCategoryPath(YFS_Search_Index oIndex,
			String sLocale, String sFullIndexPath, YFS_Category oCategory,
			YCPSearchIndexFilterManager mgrFilter,
			YCPSearchIndexQueryManager mgrQuery) {
		LOG.beginTimer("fetchResultForCategoryPath");
		OpenBitSet oSearchResult = null;
		YFSContext ctx = (YFSContext) oIndex.getDBContext();
		String sDBCategoryPath = oCategory.getCategory_Path();
		String searchIndexKey = oIndex.getPrimaryKey();
		Filter filter = YCMCatalogIndexFilterBuilder.buildCategoryFilter(ctx,
				sLocale, sDBCategoryPath);
		try {
			IndexSearcher searcher = getSearcher(sFullIndexPath);
			try {
				oSearchResult = mgrFilter.getOpenBitSet(filter, searcher
						.getIndexReader());
			} finally {
				releaseSearcher(searcher);
			}
		} catch (Exception e) {
			// Any failure, checked or not, is wrapped as a YFCException, which
			// loadAllSearchIndexCachePerColony logs and counts as a failed load.
			throw new YFCException(e);
		}

		String cacheKey = prepareCacheKey(searchIndexKey, sLocale,
				sDBCategoryPath);
		YCMSearchCategoryStruct struct = new YCMSearchCategoryStruct(oCategory,
				cacheKey);
		addToCache(struct.getCacheKey(), oSearchResult);
		LOG.endTimer("fetchResultForCategoryPath");
		return struct;
	}

	/**
	 * One searcher per full path is opened and kept; every call, including the first, increments
	 * the reader's reference count, which the caller releases with decRef.
	 */
	public synchronized IndexSearcher getSearcher(String sFullIndexPath) {
		// Opened lazily on the first request for a path; later requests reuse the same searcher
		// until flushStaleElements removes it.
		if (!_mapIndexPathToIndexSearcher.containsKey(sFullIndexPath)) {
			_mapIndexPathToIndexSearcher.put(sFullIndexPath,
					YCPSearchIndexManager.getSearcher(sFullIndexPath));
		}
		IndexSearcher searcher = _mapIndexPathToIndexSearcher
				.get(sFullIndexPath);
		// Taking a reference keeps the reader open while the caller uses it, even if another
		// thread closes the cached reader.
		searcher.getIndexReader().incRef();
		return searcher;
	}

	/** Gives back the reader reference that getSearcher took. */
	public void releaseSearcher(IndexSearcher searcher) {
		try {
			// Failures are logged rather than thrown, so a caller's finally block never replaces
			// the result or exception of its try block.
			searcher.getIndexReader().decRef();
		} catch (IOException | RuntimeException e) {
			LOG.warn("Failed releasing searcher");
			LOG.error(e);
		}
	}

	private void addToCache(String key, OpenBitSet obs) {
		// Bit sets are wrapped in YCMOpenBitSet before they are stored.
		CacheManager.addToCache("SearchIndexCache", key, new YCMOpenBitSet(obs));
	}

	private void removeFromCache(String key) {
		CacheManager.remove("SearchIndexCache", key);
	}

	/**
	 * Returns the cached value for a key, or null when it is absent, for example after a flush or
	 * before the first load.
	 */
	public Serializable restoreFromCache(String key) {
		LOG.beginTimer("restoreFromCache");
		try {
			Serializable result = (Serializable) CacheManager.get(
					"SearchIndexCache", key);
			if (result == null) {
				LOG.debug("No result found for key: %s", key);
			}
			return result;
		} finally {
			LOG.endTimer("restoreFromCache");
		}
	}

	private void clearCache() {
		// Empties every entry of the named cache, both category and attribute keys.
		CacheManager.clear("SearchIndexCache");
	}

	private void sortAllowedValueList(
			List<YSCComputedAttributeAllowedValueStruct> colAllowedValues) {
		// Null or single-element lists are left as they are.
		if ((colAllowedValues == null) || (colAllowedValues.size() <= 1)) {
			return;
		}
		Collections.sort(colAllowedValues,
				new Comparator() {
					public int compare(Object o1, Object o2) {
						return ((YSCComputedAttributeAllowedValueStruct) o1).sSequenceNo
								.compareTo(((YSCComputedAttributeAllowedValueStruct) o2).sSequenceNo);
					}
				});
	}

	/**
	 * ICacheHandler interface
	 */
	public void handleCache(String cacheName, Serializable key,
			Serializable value, String options) {
	}

	/**
	 * Registered from the constructor. A registration failure is thrown from there, so creating
	 * the singleton fails with it.
	 */
	private void addShutdownHook() {
		try {
			// closes all index readers when the runtime shuts down
			YCPExtensionPointRegistry.getInstance().registerExtension(
					"RuntimeShutdownEP", new YCPExtension() {
						@SuppressWarnings("unchecked")
						public void contribute(YFSContext oEnv,
								String sExtensionPoint, Object oExtension) {
							LOG.info("YCMSearchIndexCacheManager shutdown hook invoked");
							closeAllReaders();
						}
					});
		} catch (Exception e) {
			throw new YFCException(
					"YCMCloseSearcher shutdown hook registration failed:"
							+ e.getMessage());
		}
	}
}
