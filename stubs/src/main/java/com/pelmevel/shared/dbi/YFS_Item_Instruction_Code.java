package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Item_Instruction_Code entity: the members the module calls. */
public class YFS_Item_Instruction_Code extends YFCEntity {

	public static String getTableCode() {
		return "YFS_ITEM_INSTRUCTION_CODE";
	}
}
