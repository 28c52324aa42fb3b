package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Additional_Attribute entity: the members the module calls. */
public class YFS_Additional_Attribute extends YFCEntity {

	public String getAttrDomainID() {
		return getString("ATTRIBUTE_DOMAIN_ID");
	}

	public String getAttrGroupID() {
		return getString("ATTRIBUTE_GROUP_ID");
	}

	public Double getDoubleValue() {
		return getDoubleObj("DOUBLE_VALUE");
	}

	public Long getIntegerValue() {
		return getLongObj("INTEGER_VALUE");
	}

	public String getName() {
		return getString("NAME");
	}

	public String getParent_Key() {
		return getString("PARENT_KEY");
	}

	public String getParent_Table() {
		return getString("PARENT_TABLE");
	}

	public String getValue() {
		return getString("VALUE");
	}
}
