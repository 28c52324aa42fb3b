package com.pelmevel.ycm.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.pelmevel.shared.dbclasses.YFS_Category_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Category_Domain;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Static helpers of the catalog module: API templates, organization checks and lookups, master
 * catalog checks, query fragments and the item classification attributes.
 */
public class YCMUtils {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMUtils.class);

	/**
	 * XML names of the item's classification attributes: the columns the item shows under
	 * ClassificationCodes, without Model (which links a variant to its model item and is not
	 * inherited).
	 */
	private static final List<String> ITEM_CLASSIFICATION_ATTRIBUTES = Collections.unmodifiableList(
			java.util.Arrays.asList("VelocityCode", "PostingClassification", "CommodityCode"));

	private YCMUtils() {
	}

	/**
	 * The output template of the API: the one set on the context, else the configured default;
	 * null when there is none.
	 */
	public static YFCDocument getTemplateXML(YFSContext ctx, String apiName, YFCDocument inDoc) {
		cat.beginTimer("getTemplateXML");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(ctx) + ":" + apiName + ":" + YFCLogUtil.toString(inDoc));
			return YCPTemplateManager.getInstance().getAPITemplate(ctx, apiName, inDoc, null);
		} finally {
			cat.endTimer("getTemplateXML");
		}
	}

	/**
	 * The catalog organization of the organization (YFS_ORGANIZATION.CATALOG_ORGANIZATION_CODE);
	 * the organization itself when it names none; null for a void or unknown organization.
	 */
	public static String getCatalogOrganizationCode(YFSContext ctx, String sOrganizationCode) {
		cat.beginTimer("getCatalogOrganizationCode");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(ctx) + ":" + sOrganizationCode);
			if (YFCCommon.isVoid(sOrganizationCode)) {
				return null;
			}
			YFS_Organization oOrg = YFS_OrganizationDBHome.getInstance().selectWithPK(ctx, sOrganizationCode);
			if (oOrg == null) {
				return null;
			}
			String sCatalogOrg = oOrg.getCatalog_Organization_Code();
			return YFCCommon.isVoid(sCatalogOrg) ? oOrg.getOrganization_Code() : sCatalogOrg.trim();
		} finally {
			cat.endTimer("getCatalogOrganizationCode");
		}
	}

	/** True when the item's ComplexQuery holds, at any depth, an Exp with Name="ItemID". */
	public static boolean existsItemIDInComplexQuery(YFCElement eItem) {
		if (eItem == null) {
			return false;
		}
		YFCElement eComplexQuery = eItem.getChildElement("ComplexQuery");
		if (eComplexQuery == null) {
			return false;
		}
		YFCNodeList expList = eComplexQuery.getElementsByTagName("Exp");
		for (int i = 0; i < expList.getLength(); i++) {
			YFCElement eExp = expList.item(i);
			if (YFCCommon.equals(eExp.getAttribute("Name"), "ItemID")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One condition on the column for the query type, with its value bound: EQ (also a void or
	 * unknown type, as in the DB layer's own query types), NE, GT, GE, LT, LE, LIKE (contains) and
	 * FLIKE (starts with). The text starts with the bare column name and is a single comparison, so
	 * a caller may put a table prefix in front of it and AND it to other conditions.
	 */
	public static PLTQueryBuilder buildQryString(String sQryType, String sColumn, String sValue) {
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + sQryType + ":" + sColumn + ":" + sValue);
		PLTQueryBuilder oQuery = new PLTQueryBuilder(false);
		String sType = YFCCommon.isVoid(sQryType) ? "EQ" : sQryType.trim().toUpperCase();
		String sVal = sValue == null ? "" : sValue;
		if (sType.equals("NE") || sType.equals("NEQ")) {
			oQuery.appendString(sColumn, "<>", sVal);
		} else if (sType.equals("GT")) {
			oQuery.appendString(sColumn, ">", sVal);
		} else if (sType.equals("GE")) {
			oQuery.appendString(sColumn, ">=", sVal);
		} else if (sType.equals("LT")) {
			oQuery.appendString(sColumn, "<", sVal);
		} else if (sType.equals("LE")) {
			oQuery.appendString(sColumn, "<=", sVal);
		} else if (sType.equals("LIKE")) {
			oQuery.appendString(sColumn, "LIKE", "%" + sVal + "%");
		} else if (sType.equals("FLIKE")) {
			oQuery.appendString(sColumn, "LIKE", sVal + "%");
		} else {
			oQuery.appendString(sColumn, "=", sVal);
		}
		return oQuery;
	}

	/**
	 * The predicate "rows after this one" for a keyset in the given column order, with the values
	 * written as literals: for ITEM_ID, UOM it is
	 * (ITEM_ID &gt; 'a' OR (ITEM_ID = 'a' AND UOM &gt; 'b')). Empty when no column is given.
	 */
	public static String getNextWhereClause(YFSContext ctx, Map<String, String> colValues, String[] orderedCols) {
		cat.beginTimer("getNextWhereClause");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(ctx) + ":" + colValues + ":"
						+ (orderedCols == null ? null : java.util.Arrays.asList(orderedCols)));
			if (orderedCols == null || orderedCols.length == 0) {
				return "";
			}
			PLTQueryBuilder oWhere = new PLTQueryBuilder(false);
			oWhere.appendOpenParenthesis();
			for (int i = 0; i < orderedCols.length; i++) {
				if (i > 0) {
					oWhere.appendOR();
				}
				oWhere.appendOpenParenthesis();
				for (int j = 0; j < i; j++) {
					oWhere.appendString(orderedCols[j], "=", value(colValues, orderedCols[j])).appendAND();
				}
				oWhere.appendString(orderedCols[i], ">", value(colValues, orderedCols[i]));
				oWhere.appendCloseParenthesis();
			}
			oWhere.appendCloseParenthesis();
			return oWhere.getReadableWhereClause();
		} finally {
			cat.endTimer("getNextWhereClause");
		}
	}

	private static String value(Map<String, String> colValues, String col) {
		Object v = colValues == null ? null : colValues.get(col);
		return v == null ? "" : v.toString();
	}

	/** Throws YCP0040 when the organization is void or not defined. */
	public static void checkOrganizationCode(YFSContext ctx, String sOrganizationCode) {
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(ctx) + ":" + sOrganizationCode);
		if (YFCCommon.isVoid(sOrganizationCode)
				|| YFS_OrganizationDBHome.getInstance().selectWithPK(ctx, sOrganizationCode) == null) {
			YFCException ex = new YFCException("YCP0040");
			ex.setAttribute("OrganizationCode", sOrganizationCode);
			throw ex;
		}
	}

	/** Throws YCP0040 when the supplier organization is void or not defined. */
	public static void checkSupplierOrganizationCode(YFSContext ctx, String sSupplierCode) {
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(ctx) + ":" + sSupplierCode);
		if (YFCCommon.isVoid(sSupplierCode)
				|| YFS_OrganizationDBHome.getInstance().selectWithPK(ctx, sSupplierCode) == null) {
			YFCException ex = new YFCException("YCP0040");
			ex.setAttribute("PrimarySupplier", sSupplierCode);
			ex.setAttribute("OrganizationCode", sSupplierCode);
			throw ex;
		}
	}

	/**
	 * Throws YCM0069 unless the id names a master catalog of the organization's catalog
	 * organization: a YFS_CATEGORY_DOMAIN row of that organization with CATEGORY_DOMAIN = id and
	 * IS_CLASSIFICATION = 'N' (the rows YCMMasterCatalogManager writes).
	 */
	public static void checkMasterCatalogId(YFSContext ctx, String sMasterCatalogId, String sOrganizationCode) {
		cat.beginTimer("checkMasterCatalogId");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(ctx) + ":" + sMasterCatalogId + ":" + sOrganizationCode);
			YFS_Category_Domain oDomain = null;
			if (!YFCCommon.isVoid(sMasterCatalogId) && !YFCCommon.isVoid(sOrganizationCode)) {
				oDomain = getMasterCatalog(ctx, sMasterCatalogId, getCatalogOrg(ctx, sOrganizationCode));
			}
			if (oDomain == null) {
				YFCException ex = new YFCException("YCM0069");
				ex.setAttribute("MasterCatalogID", sMasterCatalogId);
				ex.setAttribute("OrganizationCode", sOrganizationCode);
				throw ex;
			}
		} finally {
			cat.endTimer("checkMasterCatalogId");
		}
	}

	/** The category domain of the catalog organization with the id (master catalog or classification), or null. */
	public static YFS_Category_Domain getCategoryDomain(YFSContext ctx, String sCatalogOrg, String sDomainId) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder(true);
		oWhere.appendString("ORGANIZATION_CODE", "=", sCatalogOrg);
		oWhere.appendAND().appendString("CATEGORY_DOMAIN", "=", sDomainId);
		return YFS_Category_DomainDBHome.getInstance().selectWithWhere(ctx, oWhere);
	}

	/** The master catalog row of the catalog organization with the id, or null. */
	private static YFS_Category_Domain getMasterCatalog(YFSContext ctx, String sMasterCatalogId, String sCatalogOrg) {
		if (YFCCommon.isVoid(sCatalogOrg)) {
			return null;
		}
		PLTQueryBuilder oWhere = new PLTQueryBuilder(true);
		oWhere.appendString("ORGANIZATION_CODE", "=", sCatalogOrg);
		oWhere.appendAND().appendString("CATEGORY_DOMAIN", "=", sMasterCatalogId);
		oWhere.appendAND().appendString("IS_CLASSIFICATION", "=", "N");
		return YFS_Category_DomainDBHome.getInstance().selectWithWhere(ctx, oWhere);
	}

	private static String getCatalogOrg(YFSContext ctx, String sOrganizationCode) {
		return YCMFactory.getInstance().getCache(ctx).getCatalogOrganizationCode(ctx, sOrganizationCode);
	}

	/** XML names of the item's classification attributes (see ITEM_CLASSIFICATION_ATTRIBUTES). */
	public static List<String> getItemClassificationAttributes() {
		return ITEM_CLASSIFICATION_ATTRIBUTES;
	}

	/**
	 * XML names of the extended (Extn) classification attributes a variant inherits from its model
	 * item. The item holds no Extn classification column, so the list is empty for every
	 * organization (never null).
	 */
	public static List<String> getItemClassificationAttributesForInheritance(YFSContext ctx, String sOrganizationCode) {
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(ctx) + ":" + sOrganizationCode);
		return Collections.<String>emptyList();
	}

	/**
	 * The catalog organization of an organization, through the YCM transaction cache: the
	 * organization itself when it has none or is unknown; a void value is returned as given.
	 */
	public static String getCatalogOrganizationCodeOrSelf(YFSContext ctx, String sOrganizationCode) {
		if (YFCCommon.isVoid(sOrganizationCode)) {
			return sOrganizationCode;
		}
		String sCatalogOrg = getCatalogOrg(ctx, sOrganizationCode);
		return YFCCommon.isVoid(sCatalogOrg) ? sOrganizationCode : sCatalogOrg;
	}

	/** The catalog organization of an organization that must exist, else YCP0040. */
	public static String getValidCatalogOrganizationCode(YFSContext ctx, String sOrganizationCode) {
		if (YFS_OrganizationDBHome.getInstance().selectWithPK(ctx, sOrganizationCode) == null) {
			YFCException ex = new YFCException("YCP0040");
			ex.setAttribute("OrganizationCode", sOrganizationCode);
			throw ex;
		}
		return getCatalogOrganizationCodeOrSelf(ctx, sOrganizationCode);
	}

	/** A copy of the input, whose root must be sRootName, else YCP0073. */
	public static YFCDocument copyInput(YFCDocument inDoc, String sRootName) {
		YFCElement eRoot = inDoc == null ? null : inDoc.getDocumentElement();
		if (eRoot == null || !YFCCommon.equals(eRoot.getNodeName(), sRootName)) {
			YFCException ex = new YFCException("YCP0073");
			ex.setAttribute("Element", eRoot == null ? null : eRoot.getNodeName());
			throw ex;
		}
		return YFCDocument.getDocumentFor(eRoot.getString());
	}
}
