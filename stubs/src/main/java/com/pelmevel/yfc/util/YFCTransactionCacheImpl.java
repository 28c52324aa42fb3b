/** Stand-in for the platform's YFCTransactionCacheImpl: per-transaction maps of objects by bucket and key. */
package com.pelmevel.yfc.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class YFCTransactionCacheImpl {

	private final Map<String, Map<String, Object>> buckets = new HashMap<String, Map<String, Object>>();

	public YFCTransactionCacheImpl() {
	}

	public void clear() {
		buckets.clear();
	}

	public Object getObjectFromCache(String bucket, String key) {
		Map<String, Object> map = buckets.get(bucket);
		return map == null ? null : map.get(key);
	}

	/** Null values are kept (a cached "not found"). */
	public void addObjectToCache(String bucket, String key, Object value) {
		Map<String, Object> map = buckets.get(bucket);
		if (map == null) {
			map = new LinkedHashMap<String, Object>();
			buckets.put(bucket, map);
		}
		map.put(key, value);
	}

	/** The live map of the bucket, or null until something was added to it. */
	public Map<String, Object> getEntityMap(String bucket) {
		return buckets.get(bucket);
	}
}
