package com.sterlingcommerce.woodstock.util.frame.colony;

/**
 * Stand-in for the platform's ColonyPool: one database pool of a colony, named by its pool id.
 */
public class ColonyPool {

	private final String poolId;

	public ColonyPool(String poolId) {
		this.poolId = poolId;
	}

	public String getPoolId() {
		return poolId;
	}

	@Override
	public String toString() {
		return poolId;
	}
}
