package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Common_Code entity: the members the module calls. */
public class YFS_Common_Code extends YFCEntity {

	public String getCode_Short_Description() {
		return getString("CODE_SHORT_DESCRIPTION");
	}

	public String getCode_Value() {
		return getString("CODE_VALUE");
	}
}
