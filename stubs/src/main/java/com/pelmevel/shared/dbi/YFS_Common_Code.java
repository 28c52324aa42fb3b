package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Common_Code entity: the members the module calls. */
public class YFS_Common_Code extends YFCEntity {

	public static YFS_Common_Code newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Common_Code.class, ctx);
	}

	public String getCode_Value() {
		return getString("CODE_VALUE");
	}
}
