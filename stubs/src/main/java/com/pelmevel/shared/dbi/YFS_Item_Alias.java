package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Item_Alias entity: the members the module calls. */
public class YFS_Item_Alias extends YFCEntity {

	public String getItem_Key() {
		return getString("ITEM_KEY");
	}
}
