package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Person_Info entity: the members the module calls. */
public class YFS_Person_Info extends YFCEntity {

	public static YFS_Person_Info newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Person_Info.class, ctx);
	}

}
