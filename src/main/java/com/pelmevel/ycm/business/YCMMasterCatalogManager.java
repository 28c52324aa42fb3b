package com.pelmevel.ycm.business;

import java.util.Map;

import com.pelmevel.shared.dbclasses.YFS_Category_DomainDBHome;
import com.pelmevel.shared.dbi.YFS_Category_Domain;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Master catalogs. A master catalog is a catalog (non-classification) category domain of a catalog
 * organization: a YFS_CATEGORY_DOMAIN row with IS_CLASSIFICATION = 'N', whose CATEGORY_DOMAIN is
 * the master catalog id that items name in MasterCatalogID. The rows are read and written through
 * the entity API (CategoryDomain); the MasterCatalog XML maps onto it as MasterCatalogKey =
 * CategoryDomainKey and MasterCatalogID = CategoryDomain, other attributes (Description …) keeping
 * their names.
 * <p>
 * OrganizationCode (or CallingOrganizationCode) may be any organization: the master catalog
 * belongs to its catalog organization.
 */
public class YCMMasterCatalogManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMMasterCatalogManager.class);

	public YCMMasterCatalogManager() {
	}

	/**
	 * Input: MasterCatalog@MasterCatalogKey, or @MasterCatalogID with @OrganizationCode. Output:
	 * the MasterCatalog (shaped by the getMasterCatalogDetails template when there is one). An
	 * unknown master catalog gives YCM0021. Never null.
	 */
	public YFCDocument getMasterCatalogDetails(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("getMasterCatalogDetails");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			YFCElement eIn = YCMUtils.copyInput(inDoc, "MasterCatalog").getDocumentElement();
			YFS_Category_Domain oDomain = readMasterCatalog(oEnv, eIn);
			YFCDocument docKey = YFCDocument.createDocument("CategoryDomain");
			docKey.getDocumentElement().setAttribute("CategoryDomainKey", oDomain.getCategory_Domain_Key());
			YFCDocument docDomain = YCPEntityApi.getInstance().invoke(oEnv, "getCategoryDomain", docKey, null);
			if (docDomain == null || docDomain.getDocumentElement() == null) {
				throw notFound(eIn);
			}
			YFCElement eTemplate = getTemplateRoot(oEnv, "getMasterCatalogDetails", inDoc);
			YFCDocument outDoc = YFCDocument.createDocument();
			outDoc.appendChild(toMasterCatalog(outDoc, docDomain.getDocumentElement(), eTemplate));
			return outDoc;
		} finally {
			cat.endTimer("getMasterCatalogDetails");
		}
	}

	/**
	 * Input: a MasterCatalog filter (OrganizationCode or CallingOrganizationCode, MasterCatalogID
	 * with MasterCatalogIDQryType, Description …). Output: MasterCatalogList with one MasterCatalog
	 * per match (shaped by the MasterCatalog element of the getMasterCatalogList template when there
	 * is one). Never null.
	 */
	public YFCDocument getMasterCatalogList(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("getMasterCatalogList");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			YFCElement eIn = YCMUtils.copyInput(inDoc, "MasterCatalog").getDocumentElement();
			YFCDocument docFilter = toCategoryDomain(eIn);
			YFCElement eFilter = docFilter.getDocumentElement();
			String sOrg = getOrganizationCode(eIn);
			if (!YFCCommon.isVoid(sOrg)) {
				eFilter.setAttribute("OrganizationCode", YCMUtils.getCatalogOrganizationCodeOrSelf(oEnv, sOrg));
			}
			eFilter.setAttribute("IsClassification", "N");
			YFCDocument docDomains = YCPEntityApi.getInstance().invoke(oEnv, "listCategoryDomain", docFilter,
					null);

			YFCElement eTemplate = getTemplateRoot(oEnv, "getMasterCatalogList", inDoc);
			if (eTemplate != null && YFCCommon.equals(eTemplate.getNodeName(), "MasterCatalogList")) {
				eTemplate = eTemplate.getChildElement("MasterCatalog");
			}
			YFCDocument outDoc = YFCDocument.createDocument("MasterCatalogList");
			YFCElement eOutRoot = outDoc.getDocumentElement();
			int count = 0;
			if (docDomains != null && docDomains.getDocumentElement() != null) {
				for (YFCElement eDomain : docDomains.getDocumentElement().getChildren("CategoryDomain")) {
					eOutRoot.appendChild(toMasterCatalog(outDoc, eDomain, eTemplate));
					count++;
				}
			}
			eOutRoot.setAttribute("TotalNumberOfRecords", Integer.toString(count));
			return outDoc;
		} finally {
			cat.endTimer("getMasterCatalogList");
		}
	}

	/**
	 * Input: MasterCatalog@MasterCatalogID, @OrganizationCode (or @CallingOrganizationCode), other
	 * attributes such as Description. A missing id or organization gives YCM0002 and an unknown
	 * organization YCP0040; an id already used by a category domain of the catalog organization is
	 * refused by the database (unique organization and domain id). Returns the created
	 * MasterCatalog.
	 */
	public YFCDocument createMasterCatalog(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("createMasterCatalog");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			YFCElement eIn = YCMUtils.copyInput(inDoc, "MasterCatalog").getDocumentElement();
			String sId = eIn.getAttribute("MasterCatalogID");
			String sOrg = getOrganizationCode(eIn);
			if (YFCCommon.isVoid(sId) || YFCCommon.isVoid(sOrg)) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("MasterCatalogID", sId);
				ex.setAttribute("OrganizationCode", sOrg);
				throw ex;
			}
			String sCatalogOrg = YCMUtils.getValidCatalogOrganizationCode(oEnv, sOrg);
			YFCDocument docDomain = toCategoryDomain(eIn);
			YFCElement eDomain = docDomain.getDocumentElement();
			eDomain.removeAttribute("CategoryDomainKey");
			eDomain.setAttribute("OrganizationCode", sCatalogOrg);
			eDomain.setAttribute("IsClassification", "N");
			YFCDocument docOut = YCPEntityApi.getInstance().invoke(oEnv, "createCategoryDomain", docDomain, null);
			return toMasterCatalogDoc(docOut);
		} finally {
			cat.endTimer("createMasterCatalog");
		}
	}

	/**
	 * Input: MasterCatalog@MasterCatalogKey, or @MasterCatalogID with @OrganizationCode, and the
	 * attributes to change. The id and organization of a master catalog cannot change (YCM0040);
	 * an unknown master catalog gives YCM0021. Returns the modified MasterCatalog.
	 */
	public YFCDocument modifyMasterCatalog(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("modifyMasterCatalog");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			YFCElement eIn = YCMUtils.copyInput(inDoc, "MasterCatalog").getDocumentElement();
			YFS_Category_Domain oDomain = readMasterCatalog(oEnv, eIn);
			String sStoredId = oDomain.getCategory_Domain().trim();
			String sStoredOrg = oDomain.getOrganization_Code().trim();
			String sId = eIn.getAttribute("MasterCatalogID");
			String sOrg = eIn.getAttribute("OrganizationCode");
			if ((!YFCCommon.isVoid(sId) && !YFCCommon.equals(sId, sStoredId))
					|| (!YFCCommon.isVoid(sOrg) && !YFCCommon.equals(YCMUtils.getCatalogOrganizationCodeOrSelf(oEnv, sOrg), sStoredOrg))) {
				YFCException ex = new YFCException("YCM0040");
				ex.setAttribute("MasterCatalogKey", oDomain.getCategory_Domain_Key());
				ex.setAttribute("MasterCatalogID", sId);
				ex.setAttribute("OrganizationCode", sOrg);
				ex.setAttribute("ErrorRelatedMoreInfo", "MasterCatalogID, OrganizationCode");
				throw ex;
			}
			YFCDocument docDomain = toCategoryDomain(eIn);
			YFCElement eDomain = docDomain.getDocumentElement();
			eDomain.removeAttribute("CategoryDomain");
			eDomain.removeAttribute("OrganizationCode");
			eDomain.removeAttribute("IsClassification");
			eDomain.setAttribute("CategoryDomainKey", oDomain.getCategory_Domain_Key());
			YFCDocument docOut = YCPEntityApi.getInstance().invoke(oEnv, "modifyCategoryDomain", docDomain, null);
			return toMasterCatalogDoc(docOut);
		} finally {
			cat.endTimer("modifyMasterCatalog");
		}
	}

	// ------------------------------------------------------------------------------------------

	/** The master catalog row named by the element; YCM0002 when it names none, YCM0021 when unknown. */
	private YFS_Category_Domain readMasterCatalog(YFSContext oEnv, YFCElement eIn) {
		String sKey = eIn.getAttribute("MasterCatalogKey");
		String sId = eIn.getAttribute("MasterCatalogID");
		String sOrg = getOrganizationCode(eIn);
		YFS_Category_Domain oDomain;
		if (!YFCCommon.isVoid(sKey)) {
			oDomain = YFS_Category_DomainDBHome.getInstance().selectWithPK(oEnv, sKey);
		} else if (!YFCCommon.isVoid(sId) && !YFCCommon.isVoid(sOrg)) {
			oDomain = YCMUtils.getCategoryDomain(oEnv, YCMUtils.getCatalogOrganizationCodeOrSelf(oEnv, sOrg), sId);
		} else {
			YFCException ex = new YFCException("YCM0002");
			ex.setAttribute("MasterCatalogKey", sKey);
			ex.setAttribute("MasterCatalogID", sId);
			ex.setAttribute("OrganizationCode", sOrg);
			throw ex;
		}
		if (oDomain == null || !YFCCommon.equals(oDomain.getIs_Classification().trim(), "N")) {
			throw notFound(eIn);
		}
		return oDomain;
	}

	private static YFCException notFound(YFCElement eIn) {
		YFCException ex = new YFCException("YCM0021");
		ex.setAttribute("MasterCatalogKey", eIn.getAttribute("MasterCatalogKey"));
		ex.setAttribute("MasterCatalogID", eIn.getAttribute("MasterCatalogID"));
		ex.setAttribute("OrganizationCode", getOrganizationCode(eIn));
		return ex;
	}

	private static String getOrganizationCode(YFCElement eIn) {
		String sOrg = eIn.getAttribute("OrganizationCode");
		return YFCCommon.isVoid(sOrg) ? eIn.getAttribute("CallingOrganizationCode") : sOrg;
	}

	private static YFCElement getTemplateRoot(YFSContext oEnv, String sApiName, YFCDocument inDoc) {
		YFCDocument templateDoc = YCMUtils.getTemplateXML(oEnv, sApiName, inDoc);
		return templateDoc == null ? null : templateDoc.getDocumentElement();
	}

	/** A CategoryDomain document with the MasterCatalog element's attributes, renamed. */
	private static YFCDocument toCategoryDomain(YFCElement eMasterCatalog) {
		YFCDocument doc = YFCDocument.createDocument("CategoryDomain");
		YFCElement eDomain = doc.getDocumentElement();
		for (Map.Entry<String, String> a : eMasterCatalog.getAttributes().entrySet()) {
			String sName = a.getKey();
			if (sName.equals("CallingOrganizationCode") || sName.equals("IsClassification")) {
				continue;
			}
			if (sName.startsWith("MasterCatalogID")) {
				sName = "CategoryDomain" + sName.substring("MasterCatalogID".length());
			} else if (sName.startsWith("MasterCatalogKey")) {
				sName = "CategoryDomainKey" + sName.substring("MasterCatalogKey".length());
			}
			eDomain.setAttribute(sName, a.getValue());
		}
		return doc;
	}

	private static YFCDocument toMasterCatalogDoc(YFCDocument docDomain) {
		YFCDocument outDoc = YFCDocument.createDocument();
		if (docDomain != null && docDomain.getDocumentElement() != null) {
			outDoc.appendChild(toMasterCatalog(outDoc, docDomain.getDocumentElement(), null));
		}
		return outDoc;
	}

	/**
	 * A MasterCatalog element (unattached, owned by outDoc) with the CategoryDomain element's
	 * attributes, renamed; only those the template names when it names any.
	 */
	private static YFCElement toMasterCatalog(YFCDocument outDoc, YFCElement eDomain, YFCElement eTemplate) {
		YFCElement eMasterCatalog = outDoc.createElement("MasterCatalog");
		boolean bAll = eTemplate == null || eTemplate.getAttributes().isEmpty();
		for (Map.Entry<String, String> a : eDomain.getAttributes().entrySet()) {
			String sName = a.getKey();
			if (sName.equals("IsClassification")) {
				continue;
			}
			if (sName.equals("CategoryDomain")) {
				sName = "MasterCatalogID";
			} else if (sName.equals("CategoryDomainKey")) {
				sName = "MasterCatalogKey";
			}
			if (bAll || eTemplate.hasAttribute(sName)) {
				eMasterCatalog.setAttribute(sName, a.getValue());
			}
		}
		return eMasterCatalog;
	}
}
