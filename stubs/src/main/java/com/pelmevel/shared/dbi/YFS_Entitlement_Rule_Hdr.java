package com.pelmevel.shared.dbi;

import java.util.List;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Entitlement_Rule_Hdr entity: the members the module calls. */
public class YFS_Entitlement_Rule_Hdr extends YFCEntity {

	public YTimestamp getEnd_Date() {
		return getTimestamp("END_DATE");
	}

	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	public String getPurpose() {
		return getString("PURPOSE");
	}

	public YTimestamp getStart_Date() {
		return getTimestamp("START_DATE");
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getEntitlementRuleDetailList() {
		return getList("EntitlementRuleDetails");
	}
}
