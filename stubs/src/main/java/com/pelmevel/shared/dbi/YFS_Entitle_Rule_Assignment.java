package com.pelmevel.shared.dbi;

import java.util.Set;
import com.pelmevel.shared.dbclasses.YFS_Entitlement_Rule_HdrDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Entitle_Rule_Assignment entity: the members the module calls. */
public class YFS_Entitle_Rule_Assignment extends YFCEntity {

	public static YFS_Entitle_Rule_Assignment newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Entitle_Rule_Assignment.class, ctx);
	}

	public String getAssign_To_Organization_Code() {
		return getString("ASSIGN_TO_ORGANIZATION_CODE");
	}

	public String getCustomer_Id() {
		return getString("CUSTOMER_ID");
	}

	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	public String getPurpose() {
		return getString("PURPOSE");
	}

	public static YFS_Entitle_Rule_Assignment newInstance() {
		return newInstance(YFS_Entitle_Rule_Assignment.class, null);
	}

	/** The rule header of the assignment; none is read while data security is on and hides it. */
	public YFS_Entitlement_Rule_Hdr getEntitlementRule() {
		if (!isRelationLoaded("EntitlementRule")) {
			setRelation("EntitlementRule",
					YFS_Entitlement_Rule_HdrDBHome.getInstance().selectWithPK(ctx, getString("ENTITLEMENT_RULE_HDR_KEY")));
		}
		return (YFS_Entitlement_Rule_Hdr) getRelation("EntitlementRule");
	}

	public Set<String> getXMLAttributeNames() {
		return getXMLAttributeNameSet();
	}

	public void setPurpose(String value) {
		set("PURPOSE", value);
	}

	public void setOrganization_Code(String value) {
		set("ORGANIZATION_CODE", value);
	}

	public String getEntitlement_Rule_Hdr_Key() {
		return getString("ENTITLEMENT_RULE_HDR_KEY");
	}
}
