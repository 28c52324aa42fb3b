// Stand-in for the platform's YCMApi: the catalog APIs (generated from YCMApiImpl's public API methods).
package com.pelmevel.api;

import org.w3c.dom.Document;

import com.pelmevel.yfs.japi.YFSEnvironment;

/** The catalog module's APIs: each takes the environment and an input document. */
public interface YCMApi {

	Document getItemDetails(YFSEnvironment env, Document inDoc);

	Document manageHazmatCompliance(YFSEnvironment env, Document inDoc);

	Document getHazmatComplianceList(YFSEnvironment env, Document inDoc);

	Document getItemList(YFSEnvironment env, Document inDoc);

	Document createItem(YFSEnvironment env, Document inDoc);

	Document modifyItem(YFSEnvironment env, Document inDoc);

	Document manageItem(YFSEnvironment env, Document inDoc);

	Document getItemAssociations(YFSEnvironment env, Document inDoc);

	Document modifyItemAssociations(YFSEnvironment env, Document inDoc);

	Document createCategoryDomain(YFSEnvironment env, Document inDoc);

	Document modifyCategoryDomain(YFSEnvironment env, Document inDoc);

	Document getCategoryDomainDetail(YFSEnvironment env, Document inDoc);

	Document getCategoryDomainList(YFSEnvironment env, Document inDoc);

	Document createCategory(YFSEnvironment env, Document inDoc);

	Document modifyCategory(YFSEnvironment env, Document inDoc);

	Document manageCategory(YFSEnvironment env, Document inDoc);

	Document getCategoryDetails(YFSEnvironment env, Document inDoc);

	Document getCategoryList(YFSEnvironment env, Document inDoc);

	Document modifyCategoryItem(YFSEnvironment env, Document inDoc);

	Document getMasterCatalogDetails(YFSEnvironment env, Document inDoc);

	Document getMasterCatalogList(YFSEnvironment env, Document inDoc);

	Document createMasterCatalog(YFSEnvironment env, Document inDoc);

	Document modifyMasterCatalog(YFSEnvironment env, Document inDoc);

	Document getItemUOMMasterList(YFSEnvironment env, Document inDoc);

	Document getXrefItemDetails(YFSEnvironment env, Document inDoc);

	Document getItemNodeDefnList(YFSEnvironment env, Document inDoc);

	Document createItemNodeDefn(YFSEnvironment env, Document inDoc);

	Document modifyItemNodeDefn(YFSEnvironment env, Document inDoc);

	Document getItemNodeDefnDetails(YFSEnvironment env, Document inDoc);

	Document deleteItemNodeDefn(YFSEnvironment env, Document inDoc);

	Document getNodeItemDetails(YFSEnvironment env, Document inDoc);

	Document getItemUOMList(YFSEnvironment env, Document inDoc);

	Document getServiceActivityList(YFSEnvironment env, Document inDoc);

	Document manageServiceSkill(YFSEnvironment env, Document inDoc);

	Document getServiceSkillList(YFSEnvironment env, Document inDoc);

	Document getServiceSkillDetails(YFSEnvironment env, Document inDoc);

	Document getServiceTypeList(YFSEnvironment env, Document inDoc);

	Document getClassificationPurposeList(YFSEnvironment env, Document inDoc);

	Document getItemAttributeGroupsForCategory(YFSEnvironment env, Document inDoc);

	Document manageItemAttributeGroupsForCategory(YFSEnvironment env, Document inDoc);

	Document receiveItemChanges(YFSEnvironment env, Document inDoc);

	Document manageItemAttributeGroupType(YFSEnvironment env, Document inDoc);

	Document getItemAttributeGroupTypeList(YFSEnvironment env, Document inDoc);

	Document manageClassificationPurpose(YFSEnvironment env, Document inDoc);

	Document manageEntitlementRule(YFSEnvironment env, Document inDoc);

	Document getEntitlementRuleList(YFSEnvironment env, Document inDoc);

	Document getEntitlementRuleDetails(YFSEnvironment env, Document inDoc);

	Document getEntitlementRuleDetailItemList(YFSEnvironment env, Document inDoc);

	Document getEntitlementAssignmentList(YFSEnvironment env, Document inDoc);

	Document getAssignedEntitlementList(YFSEnvironment env, Document inDoc);

	Document manageSubCatalogOrganizationAssignment(YFSEnvironment env, Document inDoc);

	Document getSubCatalogOrganizationAssignmentList(YFSEnvironment env, Document inDoc);

	Document getItemInstructionCodeList(YFSEnvironment env, Document inDoc);

	Document manageSearchIndexTrigger(YFSEnvironment env, Document inDoc);

	Document getSearchIndexTriggerList(YFSEnvironment env, Document inDoc);

	Document getSearchIndexFieldList(YFSEnvironment env, Document inDoc);

	Document searchCatalogIndex(YFSEnvironment env, Document inDoc);

	Document manageEntitlementRuleAssignment(YFSEnvironment env, Document inDoc);
}
