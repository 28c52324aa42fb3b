package com.pelmevel.shared.ysc;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the platform's inventory organization relationship struct. */
public class YSCInventoryOrgRelationshipStruct {

	public String sConsumingInventoryOrg;
	@SuppressWarnings("rawtypes")
	public List consumableOrgList = new ArrayList();
}
