package com.sterlingcommerce.woodstock.util.frame.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's CacheUtil: the registry of handlers for the named in-memory caches
 * kept by CacheManager.
 */
public class CacheUtil {

	private static final CacheUtil INSTANCE = new CacheUtil();

	private final Map<String, ICacheHandler> handlers = new ConcurrentHashMap<String, ICacheHandler>();

	private CacheUtil() {
	}

	public static CacheUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers handler for cacheName, replacing any earlier one; CacheManager then tells it about
	 * every change to that cache.
	 */
	public void registerCache(String cacheName, ICacheHandler handler) {
		if (handler == null) {
			handlers.remove(cacheName);
		} else {
			handlers.put(cacheName, handler);
		}
	}

	/** The handler registered for cacheName, or null. */
	public ICacheHandler getCacheHandler(String cacheName) {
		return handlers.get(cacheName);
	}
}
