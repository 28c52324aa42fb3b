package com.pelmevel.ycm.business.barcode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;

/**
 * What the item barcode translators share: the inventory organizations served by a catalog
 * organization, and the stamping of those organizations onto the translations.
 */
public class YCMCommonBarcodeTranslator {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMCommonBarcodeTranslator.class);

	public YCMCommonBarcodeTranslator() {
	}

	/**
	 * The distinct inventory organization codes (YFS_ORGANIZATION.INVENTORY_ORGANIZATION_CODE) of
	 * the organizations whose catalog organization is the given one, in code order; never null.
	 */
	public List getInventoryOrgCodeList(YFSContext oEnv, String sCatalogOrgCode) {
		cat.beginTimer("getInventoryOrgCodeList");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sCatalogOrgCode);
			List<String> invOrgCodeList = new ArrayList<String>();
			if (YFCUtils.isVoid(sCatalogOrgCode)) {
				return invOrgCodeList;
			}
			PLTQueryBuilder oWhere = new PLTQueryBuilder(true);
			oWhere.appendString("CATALOG_ORGANIZATION_CODE", "=", sCatalogOrgCode);
			oWhere.appendOrderBy("INVENTORY_ORGANIZATION_CODE");
			List<YFS_Organization> orgList = YFS_OrganizationDBHome.getInstance().listWithWhere(oEnv, oWhere,
					Integer.MAX_VALUE);
			Set<String> codes = new LinkedHashSet<String>();
			for (YFS_Organization oOrg : orgList) {
				if (!YFCUtils.isVoid(oOrg.getInventory_Organization_Code())) {
					codes.add(oOrg.getInventory_Organization_Code().trim());
				}
			}
			invOrgCodeList.addAll(codes);
			return invOrgCodeList;
		} finally {
			cat.endTimer("getInventoryOrgCodeList");
		}
	}

	/**
	 * For each Translation whose ContextualInfo@OrganizationCode is a key of the map, writes one
	 * Translation per inventory organization of that catalog organization, with
	 * ContextualInfo@InventoryOrganizationCode set (the first one is the translation itself, the
	 * others are copies placed right after it). Translations of other organizations, or of an
	 * organization without inventory organizations, are left as they are.
	 * Translations@TotalNumberOfRecords is set to the new number of translations. Returns the
	 * document it was given.
	 */
	public YFCDocument updateItemTranslationWithInventoryOrgCode(YFSContext oEnv, YFCDocument barCodeDoc,
			Map<String, List> catOrgToInvOrgs) {
		cat.beginTimer("updateItemTranslationWithInventoryOrgCode");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(barCodeDoc) + ":"
						+ catOrgToInvOrgs);
			if (barCodeDoc == null || barCodeDoc.getDocumentElement() == null || catOrgToInvOrgs == null) {
				return barCodeDoc;
			}
			YFCElement oTranslations = barCodeDoc.getDocumentElement().getChildElement("Translations");
			if (oTranslations == null) {
				return barCodeDoc;
			}
			List<YFCElement> result = new ArrayList<YFCElement>();
			for (YFCElement oTranslation : oTranslations.getChildren("Translation")) {
				oTranslations.removeChild(oTranslation);
				YFCElement oContextualInfo = oTranslation.getChildElement("ContextualInfo");
				String sOrgCode = oContextualInfo == null ? null : oContextualInfo.getAttribute("OrganizationCode");
				List invOrgs = sOrgCode == null ? null : catOrgToInvOrgs.get(sOrgCode);
				if (invOrgs == null || invOrgs.isEmpty()) {
					result.add(oTranslation);
					continue;
				}
				for (int i = 0; i < invOrgs.size(); i++) {
					YFCElement oCopy = i == 0 ? oTranslation : oTranslation.cloneNode(true);
					oCopy.getChildElement("ContextualInfo").setAttribute("InventoryOrganizationCode",
							String.valueOf(invOrgs.get(i)));
					result.add(oCopy);
				}
			}
			for (YFCElement oTranslation : result) {
				oTranslations.appendChild(oTranslation);
			}
			oTranslations.setAttribute("TotalNumberOfRecords", Integer.toString(result.size()));
			return barCodeDoc;
		} finally {
			cat.endTimer("updateItemTranslationWithInventoryOrgCode");
		}
	}
}
