package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Locale entity: the members the module calls. */
public class YFS_Locale extends YFCEntity {

	public String getCurrency() {
		return getString("CURRENCY");
	}
}
