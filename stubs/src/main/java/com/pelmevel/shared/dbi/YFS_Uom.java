package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Uom entity: the members the module calls. */
public class YFS_Uom extends YFCEntity {

	public String getUom() {
		return getString("UOM");
	}
}
