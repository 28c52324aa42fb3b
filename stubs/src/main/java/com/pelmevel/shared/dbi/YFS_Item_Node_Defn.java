package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Item_Node_Defn entity: the members the module calls. */
public class YFS_Item_Node_Defn extends YFCEntity {

	public String getNode() {
		return getString("NODE");
	}

	public String getVelocity_Code() {
		return getString("VELOCITY_CODE");
	}
}
