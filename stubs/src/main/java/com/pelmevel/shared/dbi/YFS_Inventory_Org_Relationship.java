package com.pelmevel.shared.dbi;

import java.util.ArrayList;
import java.util.List;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCInventoryOrgRelationshipStruct;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Inventory_Org_Relationship entity: the members the module calls. */
public class YFS_Inventory_Org_Relationship extends YFCEntity {

	public static YFS_Inventory_Org_Relationship newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Inventory_Org_Relationship.class, ctx);
	}


	public static YFS_Inventory_Org_Relationship newInstance() {
		return newInstance(YFS_Inventory_Org_Relationship.class, null);
	}

	/** The consuming organization and the organizations whose inventory it may consume. */
	public YSCInventoryOrgRelationshipStruct getDirectInventoryOrganizationRelationShips(YFSContext ctx, String org) {
		YSCInventoryOrgRelationshipStruct s = new YSCInventoryOrgRelationshipStruct();
		s.sConsumingInventoryOrg = org;
		for (YFCEntity r : new YFCEntityDBHome<YFCEntity>("YFS_Inventory_Org_Relationship").listWithWhere(ctx,
				new PLTQueryBuilder(true).appendString("CONSUMING_INVENTORY_ORG", "=", org), Integer.MAX_VALUE)) {
			s.consumableOrgList.add(r.get("CONSUMABLE_INVENTORY_ORG"));
		}
		return s;
	}

	/** The relationships in which the organization consumes inventory, one struct each, never null. */
	@SuppressWarnings("rawtypes")
	public List getInventoryOrganizationRelationships(YFSContext ctx, String org) {
		List<YSCInventoryOrgRelationshipStruct> out = new ArrayList<YSCInventoryOrgRelationshipStruct>();
		YSCInventoryOrgRelationshipStruct s = getDirectInventoryOrganizationRelationShips(ctx, org);
		if (!s.consumableOrgList.isEmpty()) {
			out.add(s);
		}
		return out;
	}
}
