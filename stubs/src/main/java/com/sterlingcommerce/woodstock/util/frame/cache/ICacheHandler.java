package com.sterlingcommerce.woodstock.util.frame.cache;

import java.io.Serializable;

/**
 * Stand-in for the platform's ICacheHandler: told about changes to the named cache it is
 * registered for through CacheUtil.
 */
public interface ICacheHandler {

	/**
	 * Called after a change to cacheName. options is "put" (key and value set), "remove" (key
	 * set) or "clear" (key and value null).
	 */
	void handleCache(String cacheName, Serializable key, Serializable value, String options);
}
