package com.pelmevel.shared.ycp;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the platform's pool resolver: partitions and facts that pick a database pool. */
public class YFSPoolResolver {

	private final Deque<String> partitions = new ArrayDeque<String>();
	private final Map<String, String> facts = new HashMap<String, String>();

	public String pushPartition(String name) {
		partitions.push(name);
		return name;
	}

	public void addFact(String name, String value) {
		facts.put(name, value);
	}

	public void popPartition(String name) {
		partitions.remove(name);
		if (partitions.isEmpty()) {
			facts.clear();
		}
	}
}
