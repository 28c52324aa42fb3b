// Stand-in for the platform's YCMItemPropertiesCache: the JVM-wide cache of item properties.
package com.pelmevel.shared.ycm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The item properties (additional attributes, category links …) cached per item key across
 * transactions. Writers of those properties remove the item's entry so that it is read again.
 */
public class YCMItemPropertiesCache {

	private static final YCMItemPropertiesCache instance = new YCMItemPropertiesCache();
	private final Map<String, Object> properties = new ConcurrentHashMap<String, Object>();

	private YCMItemPropertiesCache() {
	}

	public static YCMItemPropertiesCache getInstance() {
		return instance;
	}

	/** The cached properties of the item, or null when none are cached. */
	public Object get(String itemKey) {
		return itemKey == null ? null : properties.get(itemKey);
	}

	/** Caches the item's properties; a null value removes the entry. */
	public void put(String itemKey, Object itemProperties) {
		if (itemKey == null) {
			return;
		}
		if (itemProperties == null) {
			properties.remove(itemKey);
		} else {
			properties.put(itemKey, itemProperties);
		}
	}

	/** Drops the item's cached properties; returns what was cached, or null. */
	public Object remove(String itemKey) {
		return itemKey == null ? null : properties.remove(itemKey);
	}

	public boolean contains(String itemKey) {
		return itemKey != null && properties.containsKey(itemKey);
	}

	public int size() {
		return properties.size();
	}

	public void clear() {
		properties.clear();
	}
}
