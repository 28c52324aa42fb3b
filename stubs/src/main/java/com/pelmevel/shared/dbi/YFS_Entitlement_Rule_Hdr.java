package com.pelmevel.shared.dbi;

import java.util.List;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Entitlement_Rule_Hdr entity: the members the module calls. */
public class YFS_Entitlement_Rule_Hdr extends YFCEntity {

	public static YFS_Entitlement_Rule_Hdr newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Entitlement_Rule_Hdr.class, ctx);
	}

	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	public String getPurpose() {
		return getString("PURPOSE");
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getEntitlementRuleDetailList() {
		return getList("EntitlementRuleDetails");
	}
}
