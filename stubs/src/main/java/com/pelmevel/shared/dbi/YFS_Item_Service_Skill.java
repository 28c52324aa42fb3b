package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Item_Service_Skill entity: the members the module calls. */
public class YFS_Item_Service_Skill extends YFCEntity {

	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	public String getService_Skill_Id() {
		return getString("SERVICE_SKILL_ID");
	}
}
