package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Entitle_Rule_Assignment;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Entitle_Rule_Assignment DB home. */
public class YFS_Entitle_Rule_AssignmentDBHome extends YFCEntityDBHome<YFS_Entitle_Rule_Assignment> {

	private static final YFS_Entitle_Rule_AssignmentDBHome instance = new YFS_Entitle_Rule_AssignmentDBHome();

	private YFS_Entitle_Rule_AssignmentDBHome() {
		super("YFS_Entitle_Rule_Assignment");
	}

	public static YFS_Entitle_Rule_AssignmentDBHome getInstance() {
		return instance;
	}
}
