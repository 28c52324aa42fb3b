/*
 * Exercises the pass-through entity APIs against one catalog organization, Matrix, which is set up
 * before each test: UOM masters, instruction codes, hazmat compliance, item node definitions,
 * service activities, service types and service skills. Each test seeds rows either with raw SQL
 * through sql or with the create and manage APIs. It then reads them back through the matching
 * list or details API and compares attribute values. The helper all flattens an output document
 * into a sorted, comma-joined string, so assertions do not depend on row order and an empty result
 * compares as "". Failure cases compare the code returned by errorOf, or inspect the thrown
 * YFCException when its attributes matter.
 */
package com.pelmevel.ycm.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.ycm.YCMTestSupport;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCException;

/** Pass-through entity APIs: UOM masters, instruction codes, hazmat, item node definitions, service types, activities and skills. */
class EntityApiTest extends YCMTestSupport {

	/**
	 * Shared prefix of a full node-definition key: organization, node, item and UOM. It is left
	 * unclosed so each test can append its own attributes and the closing />.
	 */
	private static final String NODE = "<ItemNodeDefn OrganizationCode='Matrix' Node='Store1' ItemID='SHIRT' UnitOfMeasure='EACH'";

	@BeforeEach
	void data() throws Exception {
		catalogOrg("Matrix");
	}

	/**
	 * Collects the attr value of every tag element anywhere under the root, sorts the values and
	 * joins them with commas. For example, UOM rows EACH and BOX give "BOX,EACH", and no matching
	 * elements give "".
	 */
	private static String all(YFCDocument d, String tag, String attr) {
		List<String> v = new ArrayList<>();
		YFCNodeList l = d.getDocumentElement().getElementsByTagName(tag);
		for (int i = 0; i < l.getLength(); i++) {
			v.add(l.item(i).getAttribute(attr));
		}
		// Sorting makes the result independent of the order in which the API returns rows.
		Collections.sort(v);
		return String.join(",", v);
	}

	@Test
	void getItemUOMMasterListOfTheOrganization() throws Exception {
		// The third row belongs to Other, so the expected "BOX,EACH" shows that the list is
		// filtered to the requested organization.
		sql("INSERT INTO YFS_ITEM_UOM_MASTER (ITEM_UOM_MASTER_KEY, ORGANIZATION_CODE, UOM) VALUES ('U1','Matrix','EACH')",
				"INSERT INTO YFS_ITEM_UOM_MASTER (ITEM_UOM_MASTER_KEY, ORGANIZATION_CODE, UOM) VALUES ('U2','Matrix','BOX')",
				"INSERT INTO YFS_ITEM_UOM_MASTER (ITEM_UOM_MASTER_KEY, ORGANIZATION_CODE, UOM) VALUES ('U3','Other','CASE')");
		assertEquals("BOX,EACH", all(api("getItemUOMMasterList", "<ItemUOMMaster OrganizationCode='Matrix'/>"), "ItemUOMMaster", "UnitOfMeasure"));
	}

	@Test
	void getItemInstructionCodeListByType() throws Exception {
		sql("INSERT INTO YFS_ITEM_INSTRUCTION_CODE (ITEM_INSTRUCTION_CODE_KEY, ORGANIZATION_CODE, INSTRUCTION_TYPE, INSTRUCTION_CODE) VALUES ('I1','Matrix','PACK','FRAGILE')",
				"INSERT INTO YFS_ITEM_INSTRUCTION_CODE (ITEM_INSTRUCTION_CODE_KEY, ORGANIZATION_CODE, INSTRUCTION_TYPE, INSTRUCTION_CODE) VALUES ('I2','Matrix','SHIP','UPRIGHT')");
		// Both codes belong to the same organization, so only the SHIP row should survive the
		// InstructionType filter.
		assertEquals("UPRIGHT", all(api("getItemInstructionCodeList", "<ItemInstructionCode OrganizationCode='Matrix' InstructionType='SHIP'/>"),
				"ItemInstructionCode", "InstructionCode"));
	}

	@Test
	void manageHazmatComplianceCreatesModifiesAndDeletes() throws Exception {
		api("manageHazmatCompliance", "<HazmatCompliance OrganizationCode='Matrix' ItemID='GAS' Country='US' Description='Gasoline'/>");
		// There is exactly one GAS row, so all yields just its generated key, which the later
		// modify and delete calls reuse.
		String key = all(api("getHazmatComplianceList", "<HazmatCompliance ItemID='GAS'/>"), "HazmatCompliance", "HazmatComplianceKey");
		// The modify passes only the key and a new Description, with no organization, item or
		// country, and the next assertion expects the description to change.
		api("manageHazmatCompliance", "<HazmatCompliance HazmatComplianceKey='" + key + "' Description='Petrol'/>");
		assertEquals("Petrol", all(api("getHazmatComplianceList", "<HazmatCompliance ItemID='GAS'/>"), "HazmatCompliance", "Description"));
		api("manageHazmatCompliance", "<HazmatCompliance Operation='Delete' HazmatComplianceKey='" + key + "'/>");
		// After the delete no GAS row remains, so all returns the empty string.
		assertEquals("", all(api("getHazmatComplianceList", "<HazmatCompliance ItemID='GAS'/>"), "HazmatCompliance", "Description"));
	}

	@Test
	void createItemNodeDefnIsListed() throws Exception {
		api("createItemNodeDefn", NODE + " VelocityCode='A'/>");
		// A definition under Other must not appear in the Matrix list, so only VelocityCode A is
		// expected.
		api("createItemNodeDefn", "<ItemNodeDefn OrganizationCode='Other' Node='Store9' ItemID='SHIRT' UnitOfMeasure='EACH'/>");
		assertEquals("A", all(api("getItemNodeDefnList", "<ItemNodeDefn OrganizationCode='Matrix'/>"), "ItemNodeDefn", "VelocityCode"));
	}

	@Test
	void modifyItemNodeDefn() throws Exception {
		api("createItemNodeDefn", NODE + " VelocityCode='A'/>");
		api("modifyItemNodeDefn", NODE + " VelocityCode='B'/>");
		// A details lookup by the same organization, node, item and UOM values returns the
		// modified velocity code.
		assertEquals("B", api("getItemNodeDefnDetails", NODE + "/>").getDocumentElement().getAttribute("VelocityCode"));
	}

	@Test
	void itemNodeDefnWithoutUomIsFoundByItsTriple() throws Exception {
		// Same key without UnitOfMeasure. The create, modify and details calls must still agree on
		// one record from organization, node and item alone.
		String noUom = "<ItemNodeDefn OrganizationCode='Matrix' Node='Store1' ItemID='SHIRT'";
		api("createItemNodeDefn", noUom + " VelocityCode='Z'/>");
		api("modifyItemNodeDefn", noUom + " VelocityCode='Y'/>");
		assertEquals("Y", api("getItemNodeDefnDetails", noUom + "/>").getDocumentElement().getAttribute("VelocityCode"));
	}

	@Test
	void getItemNodeDefnDetailsByKeys() throws Exception {
		// The create output carries the generated ItemNodeDefnKey, and that key alone is enough to
		// fetch the details.
		String key = api("createItemNodeDefn", NODE + " VelocityCode='A'/>").getDocumentElement().getAttribute("ItemNodeDefnKey");
		assertEquals("Store1", api("getItemNodeDefnDetails", "<ItemNodeDefn ItemNodeDefnKey='" + key + "'/>").getDocumentElement()
				.getAttribute("Node"));
		// A lookup without Node and a create without ItemID are both expected to fail with
		// YFS10364. A complete key naming the unknown node StoreX is expected to fail with
		// YFS10001.
		assertEquals("YFS10364", errorOf(() -> api("getItemNodeDefnDetails", "<ItemNodeDefn OrganizationCode='Matrix' ItemID='SHIRT'/>")));
		assertEquals("YFS10364", errorOf(() -> api("createItemNodeDefn", "<ItemNodeDefn OrganizationCode='Matrix' Node='Store1'/>")));
		assertEquals("YFS10001", errorOf(() -> api("getItemNodeDefnDetails",
				"<ItemNodeDefn OrganizationCode='Matrix' Node='StoreX' ItemID='SHIRT' UnitOfMeasure='EACH'/>")));
	}

	@Test
	void deleteItemNodeDefn() throws Exception {
		api("createItemNodeDefn", NODE + "/>");
		// Delete takes the same natural key as create, and afterwards the Matrix list is empty.
		api("deleteItemNodeDefn", NODE + "/>");
		assertEquals("", all(api("getItemNodeDefnList", "<ItemNodeDefn OrganizationCode='Matrix'/>"), "ItemNodeDefn", "Node"));
	}

	@Test
	void wrongRootOrUnknownKeyIsRejected() {
		// These three manage calls are expected to fail with YCP0073. The first uses the root
		// Hazmat instead of HazmatCompliance.
		assertEquals("YCP0073", errorOf(() -> api("manageHazmatCompliance", "<Hazmat Operation='Delete' HazmatComplianceKey='NOPE'/>")));
		assertEquals("YCP0073", errorOf(() -> api("manageClassificationPurpose", "<ClassificationPurpose OrganizationCode='Matrix'/>")));
		assertEquals("YCP0073", errorOf(() -> api("manageSubCatalogOrganizationAssignment", "<SubCatalogOrganizationAssignment/>")));
		// With the correct root, an unknown key is expected to give YCP0045, and the exception
		// carries that key as an attribute.
		YFCException ex = assertThrows(YFCException.class, () -> api("manageHazmatCompliance",
				"<HazmatCompliance Operation='Delete' HazmatComplianceKey='NOPE'/>"));
		assertEquals("YCP0045", ex.getErrorCode());
		assertEquals("NOPE", ex.getAttribute("HazmatComplianceKey"));
	}

	@Test
	void getServiceActivityListOfTheItem() throws Exception {
		// Activities are keyed by ITEM_KEY. IK1 and IK2 are plain values here, and this test
		// inserts no matching item rows.
		sql("INSERT INTO YFS_SERVICE_ACTIVITY (SERVICE_ACTIVITY_KEY, ITEM_KEY, ACTIVITY_CODE) VALUES ('A1','IK1','UNPACK')",
				"INSERT INTO YFS_SERVICE_ACTIVITY (SERVICE_ACTIVITY_KEY, ITEM_KEY, ACTIVITY_CODE) VALUES ('A2','IK2','MOUNT')");
		assertEquals("MOUNT", all(api("getServiceActivityList", "<ServiceActivity ItemKey='IK2'/>"), "ServiceActivity", "ActivityCode"));
	}

	@Test
	void getServiceTypeListInStore() throws Exception {
		// Only S1 has IS_IN_STORE_SERVICE set to Y, so filtering on IsInStoreService keeps INSTALL
		// alone.
		sql("INSERT INTO YFS_SERVICE_TYPE (SERVICE_TYPE_KEY, SERVICE_TYPE_ID, ORGANIZATION_CODE, IS_IN_STORE_SERVICE) VALUES ('S1','INSTALL','Matrix','Y')",
				"INSERT INTO YFS_SERVICE_TYPE (SERVICE_TYPE_KEY, SERVICE_TYPE_ID, ORGANIZATION_CODE, IS_IN_STORE_SERVICE) VALUES ('S2','DELIVERY','Matrix','N')");
		assertEquals("INSTALL", all(api("getServiceTypeList", "<ServiceType OrganizationCode='Matrix' IsInStoreService='Y'/>"), "ServiceType",
				"ServiceTypeID"));
	}

	@Test
	void manageServiceSkillCreatesAndDeletes() throws Exception {
		// manageServiceSkill takes a ServiceSkills batch and returns the created skills in its
		// output, which is checked before the list call.
		YFCDocument out = api("manageServiceSkill", "<ServiceSkills><ServiceSkill OrganizationCode='Matrix' ServiceSkillId='WELD'/></ServiceSkills>");
		assertEquals("WELD", all(out, "ServiceSkill", "ServiceSkillId"));
		assertEquals("WELD", all(api("getServiceSkillList", "<ServiceSkill OrganizationCode='Matrix'/>"), "ServiceSkill", "ServiceSkillId"));
		// Deletion is addressed by organization and ServiceSkillId rather than by a generated key.
		api("manageServiceSkill", "<ServiceSkills><ServiceSkill Operation='Delete' OrganizationCode='Matrix' ServiceSkillId='WELD'/></ServiceSkills>");
		assertEquals("", all(api("getServiceSkillList", "<ServiceSkill OrganizationCode='Matrix'/>"), "ServiceSkill", "ServiceSkillId"));
	}

	@Test
	void getServiceSkillListOfTheCallersCatalog() throws Exception {
		// A second catalog organization holds the PAINT skill, so the test can show that the
		// caller's catalog filters it out.
		catalogOrg("Other");
		api("manageServiceSkill", "<ServiceSkills><ServiceSkill OrganizationCode='Matrix' ServiceSkillId='WELD'/>"
				+ "<ServiceSkill OrganizationCode='Other' ServiceSkillId='PAINT'/></ServiceSkills>");
		// No OrganizationCode is given. The test expects CallingOrganizationCode MatrixSeller to
		// resolve to the Matrix catalog, so only WELD is listed.
		assertEquals("WELD", all(api("getServiceSkillList", "<ServiceSkill CallingOrganizationCode='MatrixSeller'/>"), "ServiceSkill",
				"ServiceSkillId"));
	}

	@Test
	void getServiceSkillDetails() throws Exception {
		api("manageServiceSkill", "<ServiceSkills><ServiceSkill OrganizationCode='Matrix' ServiceSkillId='WELD' Description='Welding'/></ServiceSkills>");
		assertEquals("Welding", api("getServiceSkillDetails", "<ServiceSkill OrganizationCode='Matrix' ServiceSkillId='WELD'/>")
				.getDocumentElement().getAttribute("Description"));
		// An unknown ServiceSkillId, X, is expected to fail with YCM0062_55SP2.
		assertEquals("YCM0062_55SP2", errorOf(() -> api("getServiceSkillDetails", "<ServiceSkill OrganizationCode='Matrix' ServiceSkillId='X'/>")));
	}

	@Test
	void serviceSkillChecks() {
		// Creating a skill directly under MatrixSeller is expected to be refused with YCP0040.
		assertEquals("YCP0040", errorOf(() -> api("manageServiceSkill",
				"<ServiceSkills><ServiceSkill OrganizationCode='MatrixSeller' ServiceSkillId='WELD'/></ServiceSkills>")));
		// Operation Modify on a skill that was never created is expected to fail with
		// YCM0064_55SP2, and the exception carries the Operation value.
		YFCException ex = assertThrows(YFCException.class, () -> api("manageServiceSkill",
				"<ServiceSkills><ServiceSkill Operation='Modify' OrganizationCode='Matrix' ServiceSkillId='WELD'/></ServiceSkills>"));
		assertEquals("YCM0064_55SP2", ex.getErrorCode());
		assertEquals("Modify", ex.getAttribute("Operation"));
	}
}
