package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Uom entity: the members the module calls. */
public class YFS_Uom extends YFCEntity {

	public static YFS_Uom newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Uom.class, ctx);
	}

	public String getUom() {
		return getString("UOM");
	}
}
