package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Customer entity: the members the module calls. */
public class YFS_Customer extends YFCEntity {

	public static YFS_Customer newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Customer.class, ctx);
	}

}
