package com.sterlingcommerce.woodstock.util.frame.colony;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's Colony: a named set of data, with one pool per pool type (such as
 * "MASTER").
 */
public class Colony {

	private final String colonyId;
	private final Map<String, ColonyPool> pools = new ConcurrentHashMap<String, ColonyPool>();

	public Colony(String colonyId) {
		this.colonyId = colonyId;
	}

	public String getColonyId() {
		return colonyId;
	}

	/** Sets the pool used for poolType. */
	public void addColonyPool(String poolType, ColonyPool pool) {
		pools.put(poolType, pool);
	}

	/** The pool used for poolType, or null when the colony has none. */
	public ColonyPool getColonyPool(String poolType) {
		return poolType == null ? null : pools.get(poolType);
	}

	@Override
	public String toString() {
		return colonyId;
	}
}
