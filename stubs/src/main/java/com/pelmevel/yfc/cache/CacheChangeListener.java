package com.pelmevel.yfc.cache;

/**
 * Stand-in for the platform's CacheChangeListener: notified when rows of a cached table change.
 */
public interface CacheChangeListener {

	void cacheChanged(CacheChangeEvent event);
}
