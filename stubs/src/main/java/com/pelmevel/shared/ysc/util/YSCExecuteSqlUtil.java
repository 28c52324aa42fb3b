package com.pelmevel.shared.ysc.util;

import java.sql.Connection;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's SQL helper: the context's own (transactional) connection. */
public class YSCExecuteSqlUtil {

	public static Connection getConnectionForEntity(YFSContext ctx, YFCEntityDBHome<?> home) {
		return ctx.getConnection();
	}
}
