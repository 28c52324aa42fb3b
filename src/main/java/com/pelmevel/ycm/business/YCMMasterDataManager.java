package com.pelmevel.ycm.business;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.pelmevel.shared.dbclasses.YFS_Item_UOM_MasterDBHome;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YFS_Item_UOM_Master;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.common.YFSRuleManager;

/**
 * Fills the master-data nodes of the item query input with the choices of the organization
 * (inBuf's OrganizationCode): one &lt;Option Value Description/&gt; child per choice, replacing the
 * Option children the node had.
 * <ul>
 * <li>ItemStatus: the ITEM_STATUS common codes;</li>
 * <li>ItemType: the ITEM_TYPE common codes;</li>
 * <li>ProductLine: the PRODUCT_LINE common codes;</li>
 * <li>UnitOfMeasure: the units of the item UOM master of the organization's catalog
 * organization.</li>
 * </ul>
 * Any other MasterDataId leaves the node as it is.
 */
public class YCMMasterDataManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMMasterDataManager.class);

	public YCMMasterDataManager() {
	}

	public void getQueryInputMasterData(YFSContext oEnv, YFCElement masterDataNode, Map inBuf, String sMasterDataId) {
		cat.beginTimer("getQueryInputMasterData");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(masterDataNode) + ":"
						+ YFCLogUtil.toString(inBuf) + ":" + sMasterDataId);
			if (masterDataNode == null) {
				return;
			}
			String sOrganizationCode = inBuf == null ? null : (String) inBuf.get("OrganizationCode");
			Map<String, String> options;
			if (YFCCommon.equals(sMasterDataId, "ItemStatus")) {
				options = getCommonCodes(oEnv, "ITEM_STATUS", sOrganizationCode);
			} else if (YFCCommon.equals(sMasterDataId, "ItemType")) {
				options = getCommonCodes(oEnv, "ITEM_TYPE", sOrganizationCode);
			} else if (YFCCommon.equals(sMasterDataId, "ProductLine")) {
				options = getCommonCodes(oEnv, "PRODUCT_LINE", sOrganizationCode);
			} else if (YFCCommon.equals(sMasterDataId, "UnitOfMeasure")) {
				options = getUnitsOfMeasure(oEnv, sOrganizationCode);
			} else {
				return;
			}
			for (YFCElement eOption : masterDataNode.getChildren("Option")) {
				masterDataNode.removeChild(eOption);
			}
			for (Map.Entry<String, String> e : options.entrySet()) {
				YFCElement eOption = masterDataNode.createChild("Option");
				eOption.setAttribute("Value", e.getKey());
				eOption.setAttribute("Description", e.getValue());
			}
		} finally {
			cat.endTimer("getQueryInputMasterData");
		}
	}

	/** Code value -> short description (the value itself when it has none). */
	private Map<String, String> getCommonCodes(YFSContext oEnv, String sCodeType, String sOrganizationCode) {
		Map<String, String> options = new LinkedHashMap<String, String>();
		List<YFS_Common_Code> codes = new YFSRuleManager().getCommonCodeList(oEnv, sCodeType, sOrganizationCode);
		for (YFS_Common_Code oCode : codes) {
			String sDesc = oCode.getCode_Short_Description();
			options.put(oCode.getCode_Value(), YFCCommon.isVoid(sDesc) ? oCode.getCode_Value() : sDesc);
		}
		return options;
	}

	/** UOM -> description (the UOM itself when it has none), distinct, in UOM order. */
	private Map<String, String> getUnitsOfMeasure(YFSContext oEnv, String sOrganizationCode) {
		Map<String, String> options = new LinkedHashMap<String, String>();
		if (YFCCommon.isVoid(sOrganizationCode)) {
			return options;
		}
		String sCatalogOrg = YCMFactory.getInstance().getCache(oEnv).getCatalogOrganizationCode(oEnv, sOrganizationCode);
		if (YFCCommon.isVoid(sCatalogOrg)) {
			return options;
		}
		PLTQueryBuilder oWhere = new PLTQueryBuilder(true);
		oWhere.appendString("ORGANIZATION_CODE", "=", sCatalogOrg);
		oWhere.appendOrderBy("UOM");
		List<YFS_Item_UOM_Master> rows = YFS_Item_UOM_MasterDBHome.getInstance().listWithWhere(oEnv, oWhere,
				Integer.MAX_VALUE);
		for (YFS_Item_UOM_Master oRow : rows) {
			String sUom = oRow.getUom();
			if (YFCCommon.isVoid(sUom) || options.containsKey(sUom)) {
				continue;
			}
			options.put(sUom, YFCCommon.isVoid(oRow.getDescription()) ? sUom : oRow.getDescription());
		}
		return options;
	}
}
