package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Association entity: the members the module calls. */
public class YFS_Association extends YFCEntity {

	public static YFS_Association newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Association.class, ctx);
	}

	public String getParent_Key() {
		return getString("PARENT_KEY");
	}
}
