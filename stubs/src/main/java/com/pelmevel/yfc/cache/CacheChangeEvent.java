package com.pelmevel.yfc.cache;

/**
 * Stand-in for the platform's CacheChangeEvent: names the table (or entity) whose cached rows
 * changed and the key of the changed row.
 */
public class CacheChangeEvent {

	private final String tableName;
	private final String key;

	public CacheChangeEvent(String tableName, String key) {
		this.tableName = tableName;
		this.key = key;
	}

	public String getTableName() {
		return tableName;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return tableName + ":" + key;
	}
}
