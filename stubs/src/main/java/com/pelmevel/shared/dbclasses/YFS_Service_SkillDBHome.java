package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Service_Skill;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Service_Skill DB home. */
public class YFS_Service_SkillDBHome extends YFCEntityDBHome<YFS_Service_Skill> {

	private static final YFS_Service_SkillDBHome instance = new YFS_Service_SkillDBHome();

	private YFS_Service_SkillDBHome() {
		super("YFS_Service_Skill");
	}

	public static YFS_Service_SkillDBHome getInstance() {
		return instance;
	}
}
