package com.sterlingcommerce.woodstock.util.frame.cache;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's CacheManager: named in-memory caches of serializable values, each
 * created on first use. After each change the handler registered for the cache through CacheUtil,
 * if any, is told about it.
 */
public class CacheManager {

	private static final Map<String, Map<String, Serializable>> caches =
			new ConcurrentHashMap<String, Map<String, Serializable>>();

	private CacheManager() {
	}

	/**
	 * Puts value under key in cacheName, replacing any earlier value. A null value removes key; a
	 * null key is ignored.
	 */
	public static void addToCache(String cacheName, String key, Serializable value) {
		if (key == null) {
			return;
		}
		if (value == null) {
			remove(cacheName, key);
			return;
		}
		getCache(cacheName).put(key, value);
		notifyHandler(cacheName, key, value, "put");
	}

	/** Removes key from cacheName; nothing happens when it is absent. */
	public static void remove(String cacheName, String key) {
		if (key != null && getCache(cacheName).remove(key) != null) {
			notifyHandler(cacheName, key, null, "remove");
		}
	}

	/** The value under key in cacheName, or null when absent. */
	public static Object get(String cacheName, String key) {
		Map<String, Serializable> cache = caches.get(cacheName);
		return cache == null || key == null ? null : cache.get(key);
	}

	/** Removes every entry of cacheName. */
	public static void clear(String cacheName) {
		getCache(cacheName).clear();
		notifyHandler(cacheName, null, null, "clear");
	}

	private static Map<String, Serializable> getCache(String cacheName) {
		return caches.computeIfAbsent(cacheName, n -> new ConcurrentHashMap<String, Serializable>());
	}

	private static void notifyHandler(String cacheName, String key, Serializable value, String options) {
		ICacheHandler handler = CacheUtil.getInstance().getCacheHandler(cacheName);
		if (handler != null) {
			handler.handleCache(cacheName, key, value, options);
		}
	}
}
