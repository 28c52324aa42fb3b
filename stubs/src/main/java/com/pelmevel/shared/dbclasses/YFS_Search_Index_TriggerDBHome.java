package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Search_Index_Trigger;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Search_Index_Trigger DB home. */
public class YFS_Search_Index_TriggerDBHome extends YFCEntityDBHome<YFS_Search_Index_Trigger> {

	private static final YFS_Search_Index_TriggerDBHome instance = new YFS_Search_Index_TriggerDBHome();

	private YFS_Search_Index_TriggerDBHome() {
		super("YFS_Search_Index_Trigger");
	}

	public static YFS_Search_Index_TriggerDBHome getInstance() {
		return instance;
	}
}
