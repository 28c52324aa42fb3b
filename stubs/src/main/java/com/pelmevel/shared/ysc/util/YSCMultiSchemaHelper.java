package com.pelmevel.shared.ysc.util;

import java.util.ArrayList;
import java.util.List;

import com.pelmevel.shared.ycp.YFSContext;
import com.sterlingcommerce.woodstock.util.frame.colony.Colony;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyPool;

/**
 * Stand-in for the platform's YSCMultiSchemaHelper: the stand-in has a single schema, so there is
 * one colony, "DEFAULT", whose MASTER pool is "DEFAULT".
 */
public class YSCMultiSchemaHelper {

	public static final String DEFAULT_COLONY_ID = "DEFAULT";
	public static final String DEFAULT_POOL_ID = "DEFAULT";
	public static final String MASTER_POOL_TYPE = "MASTER";

	private static final Colony DEFAULT_COLONY = createDefaultColony();

	private YSCMultiSchemaHelper() {
	}

	/** The colonies of the running version: a new list holding the one default colony. */
	public static List<Colony> getColonyListForVersion(YFSContext ctx) {
		List<Colony> colonies = new ArrayList<Colony>();
		colonies.add(DEFAULT_COLONY);
		return colonies;
	}

	private static Colony createDefaultColony() {
		Colony colony = new Colony(DEFAULT_COLONY_ID);
		colony.addColonyPool(MASTER_POOL_TYPE, new ColonyPool(DEFAULT_POOL_ID));
		return colony;
	}
}
