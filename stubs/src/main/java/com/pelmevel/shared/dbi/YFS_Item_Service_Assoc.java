package com.pelmevel.shared.dbi;

import java.util.List;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Item_Service_Assoc entity: the members the module calls. */
public class YFS_Item_Service_Assoc extends YFCEntity {

	@SuppressWarnings("rawtypes")
	public List getItem_Service_Assoc_SkillList() {
		return getList("ItemServiceAssocSkillList");
	}
}
