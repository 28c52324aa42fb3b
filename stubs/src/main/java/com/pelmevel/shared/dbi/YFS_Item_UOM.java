package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Item_UOM entity: the members the module calls. */
public class YFS_Item_UOM extends YFCEntity {

	public String getUom() {
		return getString("UOM");
	}
}
