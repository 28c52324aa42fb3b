package com.pelmevel.shared.ycp;

/**
 * Stand-in for the platform's pool resolver: partitions and facts that pick a database pool.
 * There is one database here (the context's connection), so they pick nothing and none is kept.
 */
public class YFSPoolResolver {

	/** Returns the partition's name, the id to pop it with. */
	public String pushPartition(String name) {
		return name;
	}

	public void addFact(String name, String value) {
	}

	public void popPartition(String name) {
	}
}
