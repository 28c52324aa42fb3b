// Stand-in for the platform's YSCRuleCacheManager: rule values of the YFS_RULES table.
package com.pelmevel.ycp.business.cache;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;

/**
 * Reads rule values: YFS_RULES.RULE_SET_VALUE of the row whose RULE_SET_FIELD_NAME is the rule
 * and whose ORGANIZATION_CODE is the enterprise of the data buffer ("EnterpriseCode"), else of the
 * "DEFAULT" organization's row.
 */
public class YSCRuleCacheManager {

	public static final String DEFAULT_ORGANIZATION = "DEFAULT";
	private static final YSCRuleCacheManager instance = new YSCRuleCacheManager();
	private final YFCEntityDBHome<YFCEntity> rulesHome = new YFCEntityDBHome<YFCEntity>("YFS_Rules");

	protected YSCRuleCacheManager() {
	}

	public static YSCRuleCacheManager getInstance() {
		return instance;
	}

	/**
	 * The value of the rule for the buffer's EnterpriseCode, else the DEFAULT organization's value,
	 * else null. The third argument (the rule set) does not select rows here.
	 */
	public String getRuleValue(YFSContext ctx, YFCDataBuf buf, String ruleSet, String ruleName) {
		String enterprise = buf == null ? null : buf.get("EnterpriseCode");
		String value = null;
		if (!YFCCommon.isVoid(enterprise)) {
			value = read(ctx, enterprise, ruleName);
		}
		if (value == null && !DEFAULT_ORGANIZATION.equals(enterprise)) {
			value = read(ctx, DEFAULT_ORGANIZATION, ruleName);
		}
		return value;
	}

	private String read(YFSContext ctx, String organizationCode, String ruleName) {
		PLTQueryBuilder where = new PLTQueryBuilder(true);
		where.appendString("RULE_SET_FIELD_NAME", "=", ruleName);
		where.appendAND().appendString("ORGANIZATION_CODE", "=", organizationCode);
		YFCEntity rule = rulesHome.selectWithWhere(ctx, where);
		if (rule == null) {
			return null;
		}
		Object v = rule.get("RULE_SET_VALUE");
		return v == null ? "" : v.toString().trim();
	}
}
