package com.pelmevel.ycm.business;

import java.util.Collections;
import java.util.List;

import com.pelmevel.shared.dbclasses.YFS_CategoryDBHome;
import com.pelmevel.shared.dbclasses.YFS_Category_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Category_ItemDBHome;
import com.pelmevel.shared.dbclasses.YFS_Entitlement_Rule_DtlDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbi.YFS_Category;
import com.pelmevel.shared.dbi.YFS_Category_Domain;
import com.pelmevel.shared.dbi.YFS_Category_Item;
import com.pelmevel.shared.dbi.YFS_Entitlement_Rule_Dtl;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.util.YCMUtils;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Category domains (YFS_CATEGORY_DOMAIN), categories (YFS_CATEGORY) and the links between
 * categories and items (YFS_CATEGORY_ITEM).
 * <p>
 * Domains and categories are stored through the entity API; this class adds the rules around them:
 * <ul>
 * <li>the organization of a domain or a category is the catalog organization of the one given;</li>
 * <li>the path of a category follows its parent's: <b>path = parent path + "/" + CategoryID, and a
 * category without a parent (the root of its domain) has the path "/" + CategoryID</b>. The
 * domain is not part of the path, so a path is unique within the catalog organization;</li>
 * <li>a category lies in the domain of its parent;</li>
 * <li>a new category is active (STATUS 3000, the only status the search and entitlement code
 * take) unless a Status is given;</li>
 * <li>a path change is carried down to the child categories.</li>
 * </ul>
 * Category item links are written through the YFS_Category_Item entity, so that the module's
 * custom class checks the category and touches the item on each change.
 */
public class YCMCategoryManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMCategoryManager.class);

	/** The status of an active category. */
	private static final String STATUS_ACTIVE = "3000";

	private static final String PATH_SEPARATOR = "/";

	public YCMCategoryManager() {
		super();
	}

	// ------------------------------------------------------------------------------------------
	// Category domains
	// ------------------------------------------------------------------------------------------

	/**
	 * Creates a category domain: CategoryDomain[@OrganizationCode,@CategoryDomain,@Description,
	 * @IsClassification]. The domain is kept on the catalog organization of OrganizationCode, and
	 * IsClassification defaults to N. The database keeps a domain id unique within the catalog
	 * organization.
	 */
	public YFCDocument createCategoryDomain(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("createCategoryDomain");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCDocument docInput = YCMUtils.copyInput(inDoc, "CategoryDomain");
			YFCElement eDomain = docInput.getDocumentElement();
			String sDomainId = eDomain.getAttribute("CategoryDomain");
			if (YFCCommon.isVoid(eDomain.getAttribute("OrganizationCode")) || YFCCommon.isVoid(sDomainId)) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("OrganizationCode", eDomain.getAttribute("OrganizationCode"));
				ex.setAttribute("CategoryDomain", sDomainId);
				throw ex;
			}
			String sCatalogOrg = YCMUtils.getValidCatalogOrganizationCode(oEnv, eDomain.getAttribute("OrganizationCode"));
			eDomain.setAttribute("OrganizationCode", sCatalogOrg);
			if (YFCCommon.isVoid(eDomain.getAttribute("IsClassification"))) {
				eDomain.setAttribute("IsClassification", "N");
			}

			YCPTemplateManager.getInstance().setEntityTemplate(oEnv, "createCategoryDomain", docInput,
					"createCategoryDomain");
			return YCPEntityApi.getInstance().invoke(oEnv, "createCategoryDomain", docInput, null);
		} finally {
			cat.endTimer("createCategoryDomain");
		}
	}

	/**
	 * Modifies a category domain found by CategoryDomainKey, or by OrganizationCode and
	 * CategoryDomain. The organization of a domain cannot change; a new CategoryDomain id (with the
	 * key) must stay unique within the organization, which the database sees to.
	 */
	public YFCDocument modifyCategoryDomain(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("modifyCategoryDomain");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCDocument docInput = YCMUtils.copyInput(inDoc, "CategoryDomain");
			YFCElement eDomain = docInput.getDocumentElement();
			YFS_Category_Domain oDomain = readCategoryDomainFromDB(oEnv, eDomain, true);

			eDomain.setAttribute("CategoryDomainKey", oDomain.getCategory_Domain_Key());
			eDomain.setAttribute("OrganizationCode", oDomain.getOrganization_Code().trim());

			YCPTemplateManager.getInstance().setEntityTemplate(oEnv, "modifyCategoryDomain", docInput,
					"modifyCategoryDomain");
			return YCPEntityApi.getInstance().invoke(oEnv, "modifyCategoryDomain", docInput, null);
		} finally {
			cat.endTimer("modifyCategoryDomain");
		}
	}

	/**
	 * The category domain found by CategoryDomainKey, or by OrganizationCode and CategoryDomain;
	 * YCM0021 when there is none. Never null.
	 */
	public YFCDocument getCategoryDomainDetail(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("getCategoryDomainDetail");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCDocument docInput = YCMUtils.copyInput(inDoc, "CategoryDomain");
			YFS_Category_Domain oDomain = readCategoryDomainFromDB(oEnv, docInput.getDocumentElement(), true);

			YFCDocument docKey = YFCDocument.createDocument("CategoryDomain");
			docKey.getDocumentElement().setAttribute("CategoryDomainKey", oDomain.getCategory_Domain_Key());
			YCPTemplateManager.getInstance().setEntityTemplate(oEnv, "getCategoryDomainDetail", docInput,
					"getCategoryDomain");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(oEnv, "getCategoryDomain", docKey, null);
			if (outDoc == null) {
				throw categoryDomainNotFound(docInput.getDocumentElement());
			}
			return outDoc;
		} finally {
			cat.endTimer("getCategoryDomainDetail");
		}
	}

	/**
	 * The category domains matching the input's attributes. OrganizationCode (or else
	 * CallingOrganizationCode) is read as its catalog organization. Never null.
	 */
	public YFCDocument getCategoryDomainList(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("getCategoryDomainList");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCDocument docInput = YCMUtils.copyInput(inDoc, "CategoryDomain");
			YFCElement eDomain = docInput.getDocumentElement();
			defaultOrganizationFromCallingOrganization(eDomain);
			if (!YFCCommon.isVoid(eDomain.getAttribute("OrganizationCode"))) {
				eDomain.setAttribute("OrganizationCode",
						YCMUtils.getCatalogOrganizationCodeOrSelf(oEnv, eDomain.getAttribute("OrganizationCode")));
			}
			YCPTemplateManager.getInstance().setEntityTemplate(oEnv, "getCategoryDomainList", docInput,
					"listCategoryDomain");
			return YCPEntityApi.getInstance().invoke(oEnv, "listCategoryDomain", docInput, null);
		} finally {
			cat.endTimer("getCategoryDomainList");
		}
	}

	// ------------------------------------------------------------------------------------------
	// Categories
	// ------------------------------------------------------------------------------------------

	/**
	 * Creates a category: Category[@OrganizationCode,@CategoryID,@CategoryPath,
	 * @ParentCategoryKey|@ParentCategoryPath,@CategoryDomainKey|@CategoryDomain,@Status,...].
	 * The parent is ParentCategoryKey, else ParentCategoryPath, else the path of CategoryPath up to
	 * its last part; without one the category is the root of its domain (CategoryDomainKey or
	 * CategoryDomain is then required), with one it lies in its parent's domain. CategoryID defaults
	 * to the last part of CategoryPath.
	 */
	public YFCDocument createCategory(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("createCategory");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCDocument docInput = YCMUtils.copyInput(inDoc, "Category");
			return processCreateCategory(oEnv, docInput, "createCategory");
		} finally {
			cat.endTimer("createCategory");
		}
	}

	/**
	 * Modifies the category found by CategoryKey, or by CategoryPath and OrganizationCode. A new
	 * CategoryID, a new parent (ParentCategoryKey or ParentCategoryPath, void for none) or, with
	 * the key, a new CategoryPath moves the category; the paths of its children follow.
	 */
	public YFCDocument modifyCategory(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("modifyCategory");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCDocument docInput = YCMUtils.copyInput(inDoc, "Category");
			YFS_Category oCategory = readCategoryFromDB(oEnv, docInput.getDocumentElement(), true);
			return processModifyCategory(oEnv, docInput, oCategory, "modifyCategory");
		} finally {
			cat.endTimer("modifyCategory");
		}
	}

	/**
	 * Creates, modifies or deletes categories by @Operation (Create, Modify, Delete; otherwise
	 * create when the category does not exist, else modify). The input is a Category, or a
	 * CategoryList of them. Deleting a category deletes its child categories, their item links and
	 * the entitlement rule lines on them.
	 */
	public YFCDocument manageCategory(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("manageCategory");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCElement eRoot = inDoc == null ? null : inDoc.getDocumentElement();
			if (eRoot != null && YFCCommon.equals(eRoot.getNodeName(), "CategoryList")) {
				YFCDocument outDoc = YFCDocument.createDocument("CategoryList");
				for (YFCElement eCategory : eRoot.getChildren("Category")) {
					YFCDocument docOne = manageOneCategory(oEnv, YFCDocument.getDocumentFor(eCategory.getString()));
					if (docOne != null) {
						outDoc.getDocumentElement().importNode(docOne.getDocumentElement());
					}
				}
				return outDoc;
			}
			return manageOneCategory(oEnv, YCMUtils.copyInput(inDoc, "Category"));
		} finally {
			cat.endTimer("manageCategory");
		}
	}

	/**
	 * The category found by CategoryKey, or by CategoryPath and OrganizationCode (or else
	 * CallingOrganizationCode); YCM0034 when there is none. Never null.
	 */
	public YFCDocument getCategoryDetails(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("getCategoryDetails");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCDocument docInput = YCMUtils.copyInput(inDoc, "Category");
			YFCElement eCategory = docInput.getDocumentElement();
			defaultOrganizationFromCallingOrganization(eCategory);
			YFS_Category oCategory = readCategoryFromDB(oEnv, eCategory, true);

			YFCDocument docKey = YFCDocument.createDocument("Category");
			docKey.getDocumentElement().setAttribute("CategoryKey", oCategory.getCategory_Key());
			YCPTemplateManager.getInstance().setEntityTemplate(oEnv, "getCategoryDetails", docInput, "getCategory");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(oEnv, "getCategory", docKey, null);
			if (outDoc == null) {
				throw categoryNotFound(eCategory);
			}
			return outDoc;
		} finally {
			cat.endTimer("getCategoryDetails");
		}
	}

	/**
	 * The categories matching the input's attributes. OrganizationCode (or else
	 * CallingOrganizationCode) is read as its catalog organization; CategoryDomain (the domain id)
	 * and ParentCategoryPath may stand for CategoryDomainKey and ParentCategoryKey. Never null.
	 */
	public YFCDocument getCategoryList(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("getCategoryList");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCDocument docInput = YCMUtils.copyInput(inDoc, "Category");
			YFCElement eCategory = docInput.getDocumentElement();
			defaultOrganizationFromCallingOrganization(eCategory);
			String sOrg = eCategory.getAttribute("OrganizationCode");
			if (!YFCCommon.isVoid(sOrg)) {
				sOrg = YCMUtils.getCatalogOrganizationCodeOrSelf(oEnv, sOrg);
				eCategory.setAttribute("OrganizationCode", sOrg);
			}

			String sDomainId = eCategory.getAttribute("CategoryDomain");
			if (YFCCommon.isVoid(eCategory.getAttribute("CategoryDomainKey")) && !YFCCommon.isVoid(sDomainId)) {
				YFS_Category_Domain oDomain = YFCCommon.isVoid(sOrg) ? null : YCMUtils.getCategoryDomain(oEnv, sOrg, sDomainId);
				if (oDomain == null) {
					cat.debug("No category domain " + sDomainId + " in organization " + sOrg);
					return YFCDocument.createDocument("CategoryList");
				}
				eCategory.setAttribute("CategoryDomainKey", oDomain.getCategory_Domain_Key());
			}

			String sParentPath = eCategory.getAttribute("ParentCategoryPath");
			if (YFCCommon.isVoid(eCategory.getAttribute("ParentCategoryKey")) && !YFCCommon.isVoid(sParentPath)) {
				YFS_Category oParent = YFCCommon.isVoid(sOrg) ? null : readCategoryByPath(oEnv, sOrg, normalizePath(sParentPath));
				if (oParent == null) {
					cat.debug("No parent category " + sParentPath + " in organization " + sOrg);
					return YFCDocument.createDocument("CategoryList");
				}
				eCategory.setAttribute("ParentCategoryKey", oParent.getCategory_Key());
			}

			YCPTemplateManager.getInstance().setEntityTemplate(oEnv, "getCategoryList", docInput, "listCategory");
			return YCPEntityApi.getInstance().invoke(oEnv, "listCategory", docInput, null);
		} finally {
			cat.endTimer("getCategoryList");
		}
	}

	// ------------------------------------------------------------------------------------------
	// Category items
	// ------------------------------------------------------------------------------------------

	/**
	 * Links items to categories and unlinks them. Input:
	 * ModifyCategoryItems[@CallingOrganizationCode]/Category[@CategoryKey|@CategoryPath,
	 * @OrganizationCode]/CategoryItemList/CategoryItem[@Action=Create|Delete,
	 * @ItemKey|(@ItemID,@OrganizationCode,@UnitOfMeasure)]. An organization left out is the
	 * calling organization. Unknown category: YCM0034; unknown item: YCM0033; deleting a link that
	 * does not exist: YCM0021. The database refuses a second link of the same category and item.
	 */
	public void modifyCategoryItem(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("modifyCategoryItem");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
			}
			YFCElement eRoot = YCMUtils.copyInput(inDoc, "ModifyCategoryItems").getDocumentElement();
			String sCallingOrg = eRoot.getAttribute("CallingOrganizationCode");

			for (YFCElement eCategory : eRoot.getChildren("Category")) {
				String sCategoryOrg = eCategory.getAttribute("OrganizationCode");
				if (YFCCommon.isVoid(sCategoryOrg)) {
					sCategoryOrg = sCallingOrg;
				}
				YFCElement eLookup = YFCDocument.createDocument("Category").getDocumentElement();
				eLookup.setAttribute("CategoryKey", eCategory.getAttribute("CategoryKey"));
				eLookup.setAttribute("CategoryPath", eCategory.getAttribute("CategoryPath"));
				eLookup.setAttribute("OrganizationCode", sCategoryOrg);
				YFS_Category oCategory = readCategoryFromDB(oEnv, eLookup, true);

				YFCElement eCategoryItemList = eCategory.getChildElement("CategoryItemList");
				if (eCategoryItemList == null) {
					continue;
				}
				for (YFCElement eCategoryItem : eCategoryItemList.getChildren("CategoryItem")) {
					String sAction = eCategoryItem.getAttribute("Action");
					if (YFCCommon.isVoid(sAction)) {
						sAction = "Create";
					}
					if (!YFCCommon.equals(sAction, "Create") && !YFCCommon.equals(sAction, "Delete")) {
						YFCException ex = new YFCException("YFS10423");
						ex.setAttribute("Action", sAction);
						throw ex;
					}
					String sItemOrg = eCategoryItem.getAttribute("OrganizationCode");
					if (YFCCommon.isVoid(sItemOrg)) {
						sItemOrg = YFCCommon.isVoid(sCategoryOrg) ? oCategory.getOrganization_Code().trim() : sCategoryOrg;
					}
					YFS_Item oItem = readItemForCategoryItem(oEnv, eCategoryItem, sItemOrg);

					if (YFCCommon.equals(sAction, "Create")) {
						createCategoryItem(oEnv, oCategory, oItem);
					} else {
						YFS_Category_Item oCategoryItem = readCategoryItem(oEnv, oCategory.getCategory_Key(), oItem.getItem_Key());
						if (oCategoryItem == null) {
							YFCException ex = new YFCException("YCM0021");
							ex.setAttribute("CategoryKey", oCategory.getCategory_Key());
							ex.setAttribute("CategoryPath", oCategory.getCategory_Path());
							ex.setAttribute("ItemKey", oItem.getItem_Key());
							ex.setAttribute("ItemID", oItem.getItem_Id());
							throw ex;
						}
						if (cat.isDebugEnabled()) {
							cat.debug("Removing item " + oItem.getItem_Id() + " from category " + oCategory.getCategory_Path());
						}
						// The custom entity class touches the item, so the search index sees the change
						oCategoryItem.delete();
					}
				}
			}
		} finally {
			cat.endTimer("modifyCategoryItem");
		}
	}

	/**
	 * Gives the model item's children the category: a link is created for each child that does
	 * not have one yet.
	 *
	 * @param oCategory     a category of the model item
	 * @param oItem         the child (variant) item when colChildItems is null, else the model item
	 * @param colChildItems the model item's children to give the category; null when oItem is the
	 *                      one child to give it
	 */
	public void propagateCategoryToModelItemChildren(YFSContext oEnv, YFS_Category oCategory, YFS_Item oItem,
			List<YFS_Item> colChildItems) {
		cat.beginTimer("propagateCategoryToModelItemChildren");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(oCategory) + ":"
						+ YFCLogUtil.toString(oItem) + ":" + YFCLogUtil.toString(colChildItems));
			}
			if (oCategory == null) {
				YFCException ex = new YFCException("YCM0034");
				ex.setAttribute("ItemKey", oItem == null ? null : oItem.getItem_Key());
				throw ex;
			}
			List<YFS_Item> colTargets = colChildItems;
			if (colTargets == null) {
				colTargets = oItem == null ? Collections.<YFS_Item>emptyList() : Collections.singletonList(oItem);
			}
			for (YFS_Item oChild : colTargets) {
				if (oChild == null || YFCCommon.isVoid(oChild.getItem_Key())) {
					continue;
				}
				if (readCategoryItem(oEnv, oCategory.getCategory_Key(), oChild.getItem_Key()) != null) {
					continue;
				}
				YFS_Category_Item oCategoryItem = createCategoryItem(oEnv, oCategory, oChild);
				// Later work on the same item object in this transaction sees the new link
				if (oChild.isCategory_ItemListLoaded()) {
					addToList(oChild.getCategory_ItemList(), oCategoryItem);
				}
			}
		} finally {
			cat.endTimer("propagateCategoryToModelItemChildren");
		}
	}

	/**
	 * The category of the element: by CategoryKey, else by CategoryPath and OrganizationCode (read
	 * as its catalog organization). When it cannot be found, throws YCM0034 (YCM0002 when neither
	 * a key nor a path with an organization is given) if bThrowIfMissing, else returns null.
	 */
	public YFS_Category readCategoryFromDB(YFSContext oEnv, YFCElement eCategory, boolean bThrowIfMissing) {
		cat.beginTimer("readCategoryFromDB");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(eCategory) + ":"
						+ bThrowIfMissing);
			}
			String sKey = eCategory == null ? null : eCategory.getAttribute("CategoryKey");
			String sPath = eCategory == null ? null : eCategory.getAttribute("CategoryPath");
			String sOrg = eCategory == null ? null : eCategory.getAttribute("OrganizationCode");
			YFS_Category oCategory = null;
			if (!YFCCommon.isVoid(sKey)) {
				oCategory = YFS_CategoryDBHome.getInstance().selectWithPK(oEnv, sKey);
			} else if (!YFCCommon.isVoid(sPath) && !YFCCommon.isVoid(sOrg)) {
				oCategory = readCategoryByPath(oEnv, YCMUtils.getCatalogOrganizationCodeOrSelf(oEnv, sOrg), normalizePath(sPath));
			} else if (bThrowIfMissing) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("CategoryKey", sKey);
				ex.setAttribute("CategoryPath", sPath);
				ex.setAttribute("OrganizationCode", sOrg);
				throw ex;
			}
			if (oCategory == null && bThrowIfMissing) {
				throw categoryNotFound(eCategory);
			}
			return oCategory;
		} finally {
			cat.endTimer("readCategoryFromDB");
		}
	}

	// ------------------------------------------------------------------------------------------
	// Category work
	// ------------------------------------------------------------------------------------------

	private YFCDocument manageOneCategory(YFSContext oEnv, YFCDocument docInput) {
		YFCElement eCategory = docInput.getDocumentElement();
		String sOperation = eCategory.getAttribute("Operation");
		if (YFCCommon.equals(sOperation, "Delete")) {
			YFS_Category oCategory = readCategoryFromDB(oEnv, eCategory, true);
			return deleteCategoryTree(oEnv, oCategory);
		}
		if (YFCCommon.equals(sOperation, "Create")) {
			return processCreateCategory(oEnv, docInput, "manageCategory");
		}
		YFS_Category oCategory = findCategoryForManage(oEnv, eCategory);
		if (YFCCommon.equals(sOperation, "Modify") && oCategory == null) {
			throw categoryNotFound(eCategory);
		}
		if (oCategory == null) {
			return processCreateCategory(oEnv, docInput, "manageCategory");
		}
		return processModifyCategory(oEnv, docInput, oCategory, "manageCategory");
	}

	/**
	 * The existing category a manage input names: by key, by path, or by the path its parent and
	 * CategoryID give; null when there is none.
	 */
	private YFS_Category findCategoryForManage(YFSContext oEnv, YFCElement eCategory) {
		if (!YFCCommon.isVoid(eCategory.getAttribute("CategoryKey"))
				|| !YFCCommon.isVoid(eCategory.getAttribute("CategoryPath"))) {
			return readCategoryFromDB(oEnv, eCategory, false);
		}
		String sOrg = eCategory.getAttribute("OrganizationCode");
		String sId = eCategory.getAttribute("CategoryID");
		if (YFCCommon.isVoid(sOrg) || YFCCommon.isVoid(sId)) {
			return null;
		}
		String sCatalogOrg = YCMUtils.getCatalogOrganizationCodeOrSelf(oEnv, sOrg);
		YFS_Category oParent = readParentCategory(oEnv, eCategory, sCatalogOrg, null);
		return readCategoryByPath(oEnv, sCatalogOrg, buildPath(oParent, sId));
	}

	private YFCDocument processCreateCategory(YFSContext oEnv, YFCDocument docInput, String sApiName) {
		YFCElement eCategory = docInput.getDocumentElement();
		String sOrg = eCategory.getAttribute("OrganizationCode");
		String sPath = eCategory.getAttribute("CategoryPath");
		String sId = eCategory.getAttribute("CategoryID");
		if (YFCCommon.isVoid(sId)) {
			sId = lastPathPart(sPath);
		}
		if (YFCCommon.isVoid(sOrg) || YFCCommon.isVoid(sId)) {
			YFCException ex = new YFCException("YCM0002");
			ex.setAttribute("OrganizationCode", sOrg);
			ex.setAttribute("CategoryID", sId);
			ex.setAttribute("CategoryPath", sPath);
			throw ex;
		}
		validateCategoryId(sId);
		String sCatalogOrg = YCMUtils.getValidCatalogOrganizationCode(oEnv, sOrg);

		YFS_Category oParent = readParentCategory(oEnv, eCategory, sCatalogOrg, YFCCommon.isVoid(sPath) ? null : normalizePath(sPath));
		String sNewPath = buildPath(oParent, sId);
		if (!YFCCommon.isVoid(sPath) && !YFCCommon.equals(normalizePath(sPath), sNewPath)) {
			throw invalidPath(eCategory, sNewPath);
		}

		// The domain: the parent's, else the one given for a root category. The database keeps a
		// path unique within the catalog organization.
		String sDomainKey = oParent != null ? oParent.getCategory_Domain_Key()
				: readDomainForRootCategory(oEnv, eCategory, sCatalogOrg).getCategory_Domain_Key();

		eCategory.setAttribute("OrganizationCode", sCatalogOrg);
		eCategory.setAttribute("CategoryID", sId);
		eCategory.setAttribute("CategoryPath", sNewPath);
		eCategory.setAttribute("CategoryDomainKey", sDomainKey);
		if (oParent != null) {
			eCategory.setAttribute("ParentCategoryKey", oParent.getCategory_Key());
		} else {
			eCategory.removeAttribute("ParentCategoryKey");
		}
		if (YFCCommon.isVoid(eCategory.getAttribute("Status"))) {
			eCategory.setAttribute("Status", STATUS_ACTIVE);
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Creating category " + sNewPath + " in organization " + sCatalogOrg);
		}
		YCPTemplateManager.getInstance().setEntityTemplate(oEnv, sApiName, docInput, "createCategory");
		return YCPEntityApi.getInstance().invoke(oEnv, "createCategory", docInput, null);
	}

	private YFCDocument processModifyCategory(YFSContext oEnv, YFCDocument docInput, YFS_Category oCategory,
			String sApiName) {
		YFCElement eCategory = docInput.getDocumentElement();
		String sKey = oCategory.getCategory_Key();
		String sCatalogOrg = oCategory.getOrganization_Code().trim();
		String sDomainKey = oCategory.getCategory_Domain_Key();
		String sOldPath = oCategory.getCategory_Path().trim();

		// With the key, a CategoryPath other than the current one is the path wanted
		String sGivenPath = eCategory.getAttribute("CategoryPath");
		boolean bPathGiven = !YFCCommon.isVoid(eCategory.getAttribute("CategoryKey")) && !YFCCommon.isVoid(sGivenPath)
				&& !YFCCommon.equals(normalizePath(sGivenPath), sOldPath);

		String sNewId = eCategory.getAttribute("CategoryID");
		if (YFCCommon.isVoid(sNewId)) {
			sNewId = bPathGiven ? lastPathPart(sGivenPath) : oCategory.getCategory_Id().trim();
		}
		validateCategoryId(sNewId);

		YFS_Category oParent;
		if (eCategory.hasAttribute("ParentCategoryKey") || eCategory.hasAttribute("ParentCategoryPath") || bPathGiven) {
			oParent = readParentCategory(oEnv, eCategory, sCatalogOrg, bPathGiven ? normalizePath(sGivenPath) : null);
		} else {
			oParent = YFS_CategoryDBHome.getInstance().selectWithPK(oEnv, oCategory.getParent_Category_Key());
		}
		String sNewPath = buildPath(oParent, sNewId);
		if (oParent != null) {
			String sParentPath = oParent.getCategory_Path().trim();
			// No category may become its own ancestor, nor move to another domain
			if (YFCCommon.equals(oParent.getCategory_Key(), sKey) || sParentPath.startsWith(sOldPath + PATH_SEPARATOR)
					|| !YFCCommon.equals(oParent.getCategory_Domain_Key(), sDomainKey)) {
				throw invalidPath(eCategory, sNewPath);
			}
		}
		if (bPathGiven && !YFCCommon.equals(normalizePath(sGivenPath), sNewPath)) {
			throw invalidPath(eCategory, sNewPath);
		}
		boolean bPathChanged = !YFCCommon.equals(sNewPath, sOldPath);

		// The key, organization and domain of a category do not change
		eCategory.setAttribute("CategoryKey", sKey);
		eCategory.setAttribute("OrganizationCode", sCatalogOrg);
		eCategory.setAttribute("CategoryDomainKey", sDomainKey);
		eCategory.setAttribute("CategoryID", sNewId);
		eCategory.setAttribute("CategoryPath", sNewPath);
		eCategory.setAttribute("ParentCategoryKey", oParent == null ? "" : oParent.getCategory_Key());

		YCPTemplateManager.getInstance().setEntityTemplate(oEnv, sApiName, docInput, "modifyCategory");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(oEnv, "modifyCategory", docInput, null);

		if (bPathChanged) {
			if (cat.isDebugEnabled()) {
				cat.debug("Category path changed from " + sOldPath + " to " + sNewPath + "; updating the child categories");
			}
			propagatePathToChildren(oEnv, sKey, sNewPath);
		}
		return outDoc;
	}

	/** Sets the paths of the category's descendants below its new path. */
	private void propagatePathToChildren(YFSContext oEnv, String sParentKey, String sParentPath) {
		for (YFS_Category oChild : readChildCategories(oEnv, sParentKey)) {
			String sChildPath = sParentPath + PATH_SEPARATOR + oChild.getCategory_Id().trim();
			if (YFCCommon.equals(sChildPath, oChild.getCategory_Path().trim())) {
				continue;
			}
			YFCDocument docChild = YFCDocument.createDocument("Category");
			docChild.getDocumentElement().setAttribute("CategoryKey", oChild.getCategory_Key());
			docChild.getDocumentElement().setAttribute("CategoryPath", sChildPath);
			YCPEntityApi.getInstance().invoke(oEnv, "modifyCategory", docChild, null);
			propagatePathToChildren(oEnv, oChild.getCategory_Key(), sChildPath);
		}
	}

	/**
	 * Deletes the category with its descendants: for each, its item links (through the entity, so
	 * the items are touched) and the entitlement rule lines on it, then the category.
	 */
	private YFCDocument deleteCategoryTree(YFSContext oEnv, YFS_Category oCategory) {
		for (YFS_Category oChild : readChildCategories(oEnv, oCategory.getCategory_Key())) {
			deleteCategoryTree(oEnv, oChild);
		}
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("CATEGORY_KEY", "=", oCategory.getCategory_Key());
		for (YFS_Category_Item oCategoryItem : YFS_Category_ItemDBHome.getInstance().listWithWhere(oEnv, oWhere,
				Integer.MAX_VALUE)) {
			oCategoryItem.delete();
		}
		for (YFS_Entitlement_Rule_Dtl oDtl : YFS_Entitlement_Rule_DtlDBHome.getInstance().listWithWhere(oEnv, oWhere,
				Integer.MAX_VALUE)) {
			oDtl.delete();
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Deleting category " + oCategory.getCategory_Path());
		}
		YFCDocument docKey = YFCDocument.createDocument("Category");
		docKey.getDocumentElement().setAttribute("CategoryKey", oCategory.getCategory_Key());
		YCPTemplateManager.getInstance().setEntityTemplate(oEnv, "manageCategory", docKey, "deleteCategory");
		return YCPEntityApi.getInstance().invoke(oEnv, "deleteCategory", docKey, null);
	}

	/**
	 * The parent a category input names: ParentCategoryKey, else ParentCategoryPath (void: none),
	 * else the path up to the last part of sPath (none for a one-part path). YCM0034 when the
	 * parent named is not a category of the organization.
	 */
	private YFS_Category readParentCategory(YFSContext oEnv, YFCElement eCategory, String sCatalogOrg, String sPath) {
		String sParentKey = eCategory.getAttribute("ParentCategoryKey");
		String sParentPath = null;
		if (YFCCommon.isVoid(sParentKey)) {
			if (eCategory.hasAttribute("ParentCategoryPath")) {
				sParentPath = eCategory.getAttribute("ParentCategoryPath");
			} else if (!eCategory.hasAttribute("ParentCategoryKey") && sPath != null) {
				int iLast = sPath.lastIndexOf(PATH_SEPARATOR);
				sParentPath = iLast > 0 ? sPath.substring(0, iLast) : null;
			}
		}
		YFS_Category oParent;
		if (!YFCCommon.isVoid(sParentKey)) {
			oParent = YFS_CategoryDBHome.getInstance().selectWithPK(oEnv, sParentKey);
		} else if (!YFCCommon.isVoid(sParentPath)) {
			oParent = readCategoryByPath(oEnv, sCatalogOrg, normalizePath(sParentPath));
		} else {
			return null;
		}
		if (oParent == null || !YFCCommon.equals(oParent.getOrganization_Code().trim(), sCatalogOrg)) {
			YFCException ex = new YFCException("YCM0034");
			ex.setAttribute("ParentCategoryKey", sParentKey);
			ex.setAttribute("ParentCategoryPath", sParentPath);
			ex.setAttribute("OrganizationCode", sCatalogOrg);
			throw ex;
		}
		return oParent;
	}

	/** The domain of a root category: CategoryDomainKey, else CategoryDomain in the organization. */
	private YFS_Category_Domain readDomainForRootCategory(YFSContext oEnv, YFCElement eCategory, String sCatalogOrg) {
		String sDomainKey = eCategory.getAttribute("CategoryDomainKey");
		String sDomainId = eCategory.getAttribute("CategoryDomain");
		YFS_Category_Domain oDomain;
		if (!YFCCommon.isVoid(sDomainKey)) {
			oDomain = YFS_Category_DomainDBHome.getInstance().selectWithPK(oEnv, sDomainKey);
		} else if (!YFCCommon.isVoid(sDomainId)) {
			oDomain = YCMUtils.getCategoryDomain(oEnv, sCatalogOrg, sDomainId);
		} else {
			YFCException ex = new YFCException("YCM0002");
			ex.setAttribute("CategoryDomainKey", sDomainKey);
			ex.setAttribute("CategoryDomain", sDomainId);
			ex.setAttribute("ParentCategoryKey", eCategory.getAttribute("ParentCategoryKey"));
			ex.setAttribute("ParentCategoryPath", eCategory.getAttribute("ParentCategoryPath"));
			throw ex;
		}
		if (oDomain == null || !YFCCommon.equals(oDomain.getOrganization_Code().trim(), sCatalogOrg)) {
			YFCException ex = new YFCException("YCM0021");
			ex.setAttribute("CategoryDomainKey", sDomainKey);
			ex.setAttribute("CategoryDomain", sDomainId);
			ex.setAttribute("OrganizationCode", sCatalogOrg);
			throw ex;
		}
		return oDomain;
	}

	private YFS_Category readCategoryByPath(YFSContext oEnv, String sCatalogOrg, String sPath) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("ORGANIZATION_CODE", "=", sCatalogOrg);
		oWhere.appendAND().appendString("CATEGORY_PATH", "=", sPath);
		return YFS_CategoryDBHome.getInstance().selectWithWhere(oEnv, oWhere);
	}

	private List<YFS_Category> readChildCategories(YFSContext oEnv, String sParentKey) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("PARENT_CATEGORY_KEY", "=", sParentKey);
		return YFS_CategoryDBHome.getInstance().listWithWhere(oEnv, oWhere, Integer.MAX_VALUE);
	}

	// ------------------------------------------------------------------------------------------
	// Category domain and item helpers
	// ------------------------------------------------------------------------------------------

	/**
	 * The domain by CategoryDomainKey, else by CategoryDomain in the catalog organization of
	 * OrganizationCode. YCM0002 without either; YCM0021 when not found and bThrowIfMissing.
	 */
	private YFS_Category_Domain readCategoryDomainFromDB(YFSContext oEnv, YFCElement eDomain, boolean bThrowIfMissing) {
		String sKey = eDomain.getAttribute("CategoryDomainKey");
		String sDomainId = eDomain.getAttribute("CategoryDomain");
		String sOrg = eDomain.getAttribute("OrganizationCode");
		YFS_Category_Domain oDomain;
		if (!YFCCommon.isVoid(sKey)) {
			oDomain = YFS_Category_DomainDBHome.getInstance().selectWithPK(oEnv, sKey);
		} else if (!YFCCommon.isVoid(sDomainId) && !YFCCommon.isVoid(sOrg)) {
			oDomain = YCMUtils.getCategoryDomain(oEnv, YCMUtils.getCatalogOrganizationCodeOrSelf(oEnv, sOrg), sDomainId);
		} else {
			YFCException ex = new YFCException("YCM0002");
			ex.setAttribute("CategoryDomainKey", sKey);
			ex.setAttribute("CategoryDomain", sDomainId);
			ex.setAttribute("OrganizationCode", sOrg);
			throw ex;
		}
		if (oDomain == null && bThrowIfMissing) {
			throw categoryDomainNotFound(eDomain);
		}
		return oDomain;
	}

	/** The item of a CategoryItem element: ItemKey, else ItemID + UnitOfMeasure in the organization. */
	private YFS_Item readItemForCategoryItem(YFSContext oEnv, YFCElement eCategoryItem, String sOrg) {
		String sItemKey = eCategoryItem.getAttribute("ItemKey");
		String sItemId = eCategoryItem.getAttribute("ItemID");
		String sUom = eCategoryItem.getAttribute("UnitOfMeasure");
		YFS_Item oItem;
		if (!YFCCommon.isVoid(sItemKey)) {
			oItem = YFS_ItemDBHome.getInstance().selectWithPK(oEnv, sItemKey);
		} else if (!YFCCommon.isVoid(sItemId) && !YFCCommon.isVoid(sOrg)) {
			oItem = YCMFactory.getInstance().getCache(oEnv).readItem(oEnv, YCMUtils.getCatalogOrganizationCodeOrSelf(oEnv, sOrg), "",
					sItemId, sUom, "", "");
		} else {
			YFCException ex = new YFCException("YCM0002");
			ex.setAttribute("ItemKey", sItemKey);
			ex.setAttribute("ItemID", sItemId);
			ex.setAttribute("OrganizationCode", sOrg);
			ex.setAttribute("UnitOfMeasure", sUom);
			throw ex;
		}
		if (oItem == null) {
			YFCException ex = new YFCException("YCM0033");
			ex.setAttribute("ItemKey", sItemKey);
			ex.setAttribute("ItemID", sItemId);
			ex.setAttribute("OrganizationCode", sOrg);
			ex.setAttribute("UnitOfMeasure", sUom);
			throw ex;
		}
		return oItem;
	}

	private YFS_Category_Item readCategoryItem(YFSContext oEnv, String sCategoryKey, String sItemKey) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("CATEGORY_KEY", "=", sCategoryKey);
		oWhere.appendAND().appendString("ITEM_KEY", "=", sItemKey);
		return YFS_Category_ItemDBHome.getInstance().selectWithWhere(oEnv, oWhere);
	}

	/** Links the item to the category; the custom entity class checks the category and touches the item. */
	private YFS_Category_Item createCategoryItem(YFSContext oEnv, YFS_Category oCategory, YFS_Item oItem) {
		if (cat.isDebugEnabled()) {
			cat.debug("Adding item " + oItem.getItem_Id() + " to category " + oCategory.getCategory_Path());
		}
		YFS_Category_Item oCategoryItem = YFS_Category_Item.newInstance(oEnv);
		oCategoryItem.setCategory_Key(oCategory.getCategory_Key());
		oCategoryItem.setItem_Key(oItem.getItem_Key());
		oCategoryItem.insert();
		return oCategoryItem;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void addToList(List list, Object o) {
		list.add(o);
	}

	// ------------------------------------------------------------------------------------------
	// Organizations, paths, input
	// ------------------------------------------------------------------------------------------

	private static void defaultOrganizationFromCallingOrganization(YFCElement eInput) {
		if (YFCCommon.isVoid(eInput.getAttribute("OrganizationCode"))
				&& !YFCCommon.isVoid(eInput.getAttribute("CallingOrganizationCode"))) {
			eInput.setAttribute("OrganizationCode", eInput.getAttribute("CallingOrganizationCode"));
		}
	}

	/** The parent's path + "/" + id, or "/" + id without a parent. */
	private static String buildPath(YFS_Category oParent, String sId) {
		return (oParent == null ? "" : oParent.getCategory_Path().trim()) + PATH_SEPARATOR + sId;
	}

	/** A path with one leading "/" and no trailing "/". */
	private static String normalizePath(String sPath) {
		String sNormalized = sPath.trim();
		while (sNormalized.endsWith(PATH_SEPARATOR)) {
			sNormalized = sNormalized.substring(0, sNormalized.length() - 1);
		}
		return sNormalized.startsWith(PATH_SEPARATOR) ? sNormalized : PATH_SEPARATOR + sNormalized;
	}

	private static String lastPathPart(String sPath) {
		if (YFCCommon.isVoid(sPath)) {
			return null;
		}
		String sNormalized = normalizePath(sPath);
		return sNormalized.substring(sNormalized.lastIndexOf(PATH_SEPARATOR) + 1);
	}

	/** A CategoryID is one part of a path. */
	private static void validateCategoryId(String sId) {
		if (sId.contains(PATH_SEPARATOR)) {
			YFCException ex = new YFCException("YCM0036");
			ex.setAttribute("CategoryID", sId);
			throw ex;
		}
	}

	private static YFCException categoryNotFound(YFCElement eCategory) {
		YFCException ex = new YFCException("YCM0034");
		if (eCategory != null) {
			ex.setAttribute("CategoryKey", eCategory.getAttribute("CategoryKey"));
			ex.setAttribute("CategoryPath", eCategory.getAttribute("CategoryPath"));
			ex.setAttribute("OrganizationCode", eCategory.getAttribute("OrganizationCode"));
		}
		return ex;
	}

	private static YFCException categoryDomainNotFound(YFCElement eDomain) {
		YFCException ex = new YFCException("YCM0021");
		ex.setAttribute("CategoryDomainKey", eDomain.getAttribute("CategoryDomainKey"));
		ex.setAttribute("CategoryDomain", eDomain.getAttribute("CategoryDomain"));
		ex.setAttribute("OrganizationCode", eDomain.getAttribute("OrganizationCode"));
		return ex;
	}

	/** YCM0036: the path does not follow from the parent and CategoryID, or the move is not allowed. */
	private static YFCException invalidPath(YFCElement eCategory, String sExpectedPath) {
		YFCException ex = new YFCException("YCM0036");
		ex.setAttribute("CategoryKey", eCategory.getAttribute("CategoryKey"));
		ex.setAttribute("CategoryID", eCategory.getAttribute("CategoryID"));
		ex.setAttribute("CategoryPath", eCategory.getAttribute("CategoryPath"));
		ex.setAttribute("ParentCategoryKey", eCategory.getAttribute("ParentCategoryKey"));
		ex.setAttribute("ParentCategoryPath", eCategory.getAttribute("ParentCategoryPath"));
		ex.setAttribute("CategoryDomainKey", eCategory.getAttribute("CategoryDomainKey"));
		ex.setAttribute("ExpectedCategoryPath", sExpectedPath);
		return ex;
	}
}
