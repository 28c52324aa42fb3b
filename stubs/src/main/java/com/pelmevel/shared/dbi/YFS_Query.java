package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Query entity: the members the module calls. */
public class YFS_Query extends YFCEntity {

	public static YFS_Query newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Query.class, ctx);
	}

	public String getQuery_Definition() {
		return getString("QUERY_DEFINITION");
	}
}
