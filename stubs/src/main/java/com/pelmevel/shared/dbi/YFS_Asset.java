package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Asset entity: the members the module calls. */
public class YFS_Asset extends YFCEntity {

	public String getAsset_ID() {
		return getString("ASSET_ID");
	}

	public String getContent_ID() {
		return getString("CONTENT_ID");
	}

	public String getContent_Location() {
		return getString("CONTENT_LOCATION");
	}

	public String getParent_Key() {
		return getString("PARENT_KEY");
	}

	public String getType() {
		return getString("TYPE");
	}
}
