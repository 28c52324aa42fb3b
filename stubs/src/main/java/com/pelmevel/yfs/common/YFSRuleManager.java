// Stand-in for the platform's YFSRuleManager: units of measure and common codes of an organization.
package com.pelmevel.yfs.common;

import java.util.ArrayList;
import java.util.List;

import com.pelmevel.shared.dbclasses.YFS_Common_CodeDBHome;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YFS_Uom;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * Reads the units of measure (YFS_UOM) and common codes (YFS_COMMON_CODE) defined for an
 * organization. An organization that defines none uses those of the "DEFAULT" organization.
 */
public class YFSRuleManager {

	public static final String DEFAULT_ORGANIZATION = "DEFAULT";
	private static final YFCEntityDBHome<YFS_Uom> uomHome = new YFCEntityDBHome<YFS_Uom>("YFS_Uom");

	public YFSRuleManager() {
	}

	/** The UOMs of the type (DIMENSION, WEIGHT …) of the organization, ordered by UOM; never null. */
	public List<YFS_Uom> getUOMList(YFSContext ctx, String uomType, String organizationCode) {
		List<YFS_Uom> list = new ArrayList<YFS_Uom>();
		if (!YFCCommon.isVoid(organizationCode)) {
			list.addAll(uomHome.listWithWhere(ctx, where("UOM_TYPE", uomType, organizationCode, "UOM"),
					Integer.MAX_VALUE));
		}
		if (list.isEmpty() && !DEFAULT_ORGANIZATION.equals(organizationCode)) {
			list.addAll(uomHome.listWithWhere(ctx, where("UOM_TYPE", uomType, DEFAULT_ORGANIZATION, "UOM"),
					Integer.MAX_VALUE));
		}
		return list;
	}

	/** The common codes of the type of the organization, ordered by CODE_VALUE; never null. */
	public List<YFS_Common_Code> getCommonCodeList(YFSContext ctx, String codeType, String organizationCode) {
		List<YFS_Common_Code> list = new ArrayList<YFS_Common_Code>();
		if (!YFCCommon.isVoid(organizationCode)) {
			list.addAll(YFS_Common_CodeDBHome.getInstance().listWithWhere(ctx,
					where("CODE_TYPE", codeType, organizationCode, "CODE_VALUE"), Integer.MAX_VALUE));
		}
		if (list.isEmpty() && !DEFAULT_ORGANIZATION.equals(organizationCode)) {
			list.addAll(YFS_Common_CodeDBHome.getInstance().listWithWhere(ctx,
					where("CODE_TYPE", codeType, DEFAULT_ORGANIZATION, "CODE_VALUE"), Integer.MAX_VALUE));
		}
		return list;
	}

	private static PLTQueryBuilder where(String typeColumn, String type, String organizationCode, String orderBy) {
		PLTQueryBuilder where = new PLTQueryBuilder(true);
		where.appendString(typeColumn, "=", type);
		where.appendAND().appendString("ORGANIZATION_CODE", "=", organizationCode);
		where.appendOrderBy(orderBy);
		return where;
	}
}
