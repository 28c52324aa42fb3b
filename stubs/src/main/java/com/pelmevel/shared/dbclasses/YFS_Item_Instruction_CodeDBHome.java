package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Item_Instruction_Code;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Item_Instruction_Code DB home. */
public class YFS_Item_Instruction_CodeDBHome extends YFCEntityDBHome<YFS_Item_Instruction_Code> {

	private static final YFS_Item_Instruction_CodeDBHome instance = new YFS_Item_Instruction_CodeDBHome();

	private YFS_Item_Instruction_CodeDBHome() {
		super("YFS_Item_Instruction_Code");
	}

	public static YFS_Item_Instruction_CodeDBHome getInstance() {
		return instance;
	}
}
