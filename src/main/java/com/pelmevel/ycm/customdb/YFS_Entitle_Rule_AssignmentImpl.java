/*
 * Validates an entitlement rule assignment before it is inserted or updated, and adds a Customer
 * child element when building its XML. Insert and update both run validateInput. It requires a
 * rule header, fills a missing purpose and organization code from that header, and checks the
 * purpose. For SELLING it then checks for a direct assignment and the sub-catalog organization,
 * followed by the category-owner check. Each failed check throws a YFCException with its own code.
 * Reading the rule header turns off the data security extension on the context for that read only.
 */
package com.pelmevel.ycm.customdb;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Entitle_Rule_Assignment;
import com.pelmevel.shared.dbi.YFS_Entitlement_Rule_Dtl;
import com.pelmevel.shared.dbi.YFS_Entitlement_Rule_Hdr;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class YFS_Entitle_Rule_AssignmentImpl extends
		YFS_Entitle_Rule_Assignment {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YFS_Entitle_Rule_AssignmentImpl.class);

	public YFS_Entitle_Rule_AssignmentImpl() {
		super();
	}
	
	/**
	 * Validation runs first, so a failing check throws before super.update() and no row is
	 * written; insertNoKeyGen below works the same way.
	 */
	public void update () {
		validateInput();
		super.update();
	}
	
	public void insertNoKeyGen () {
		validateInput();
		super.insertNoKeyGen();
	}

	/**
	 * This method is used to validate if an internal customer is assigned to an
	 * organization to which the Sub Catalog is assigned. If the validation fails it
	 * throws a YFCException "YCM83_007"
	 * 
	 */
	private void validateSubCatOrgAssignment() {

		String sAssignToOrgCode, sOrgCode;

		sAssignToOrgCode = getAssign_To_Organization_Code();
		sOrgCode = getOrganization_Code();

		YFS_Organization oAssignToOrg = YCPFactory.getInstance().getOrganization((YFSContext) this.getDBContext(), sAssignToOrgCode);
		
		// Passes only when both the assigned-to organization's catalog organization and the rule
		// header's organization equal this assignment's organization code; an unknown
		// assigned-to organization fails too.
		if (oAssignToOrg != null && YFCCommon.equals(oAssignToOrg.getCatalog_Organization_Code(), getOrganization_Code()) 
				&& YFCCommon.equals(getEntitlementRule().getOrganization_Code(), getOrganization_Code()) ) {
			return;
		} else {
			YFCException ex = new YFCException("YCM83_007");
			ex.setAttribute("OrganizationCode", sOrgCode);
			ex.setAttribute("AssignedToOrganizationCode", sAssignToOrgCode);
			throw ex;
		}

	}

	/**
	 * This method is used to validate if there is an indirect assignment for a
	 * selling entitlement rule assignment. If there is an indirect assignment it
	 * throws a YFCException "YCM83_009"
	 * 
	 */
	private void validateDirectCustomerAssignment() {
		String sPurpose, sAssignToOrgCode;

		boolean bDirectOnly;

		sPurpose = getPurpose();
		sAssignToOrgCode = getAssign_To_Organization_Code();

		if (YFCCommon.equals(sPurpose, "SELLING")) {
			bDirectOnly = true;

			// A SELLING assignment counts as direct only when it names an assigned-to organization
			// and all of its other attributes with a value are housekeeping or listed key fields;
			// a void assigned-to organization fails outright.
			if (!YFCCommon.isVoid(sAssignToOrgCode)) {

				Set<String> entlAssignAttrNames = getXMLAttributeNames();

				// This fresh instance is created only to ask isHouseKeepingField about each
				// attribute name.
				YFS_Entitle_Rule_Assignment oEntitleRuleAssgn = YFS_Entitle_Rule_Assignment
						.newInstance();

				String sAttrName;

				for (Iterator iterator = entlAssignAttrNames.iterator(); iterator
						.hasNext();) {

					sAttrName = (String) iterator.next();

					if (oEntitleRuleAssgn.isHouseKeepingField(sAttrName)
							|| YFCCommon.equals(sAttrName, "EntitlementRuleAssignmentKey")
							|| YFCCommon.equals(sAttrName,
									"AssignedToOrganizationCode")
							|| YFCCommon.equals(sAttrName,
									"EntitlementRuleKey")
							|| YFCCommon.equals(sAttrName, "Purpose")
							|| YFCCommon.equals(sAttrName, "OrganizationCode"))
						continue;

					// Attributes with a void value are skipped; the first remaining attribute that
					// has a value marks the assignment as indirect and ends the loop.
					if (YFCCommon.isVoid(getAttrForXMLName(sAttrName)))
						continue;

					bDirectOnly = false;
					break;
				}
			} else
				bDirectOnly = false;

			if (!bDirectOnly) {

				YFCException ex = new YFCException("YCM83_009");
				ex.setAttribute("Purpose", sPurpose);
				throw ex;
			}
		}
	}

	private void validateCategoryOwner() {
		String sAssignToOrgCode;
		List<YFS_Entitlement_Rule_Dtl> lEntlRuleDtlList;

		String sPurpose = getPurpose();

		// Only SELLING assignments are checked: one fails when its assigned-to organization owns
		// the sub-catalog of any category in the rule details, and BUYING passes with no lookups.
		if (YFCCommon.equals(sPurpose, "SELLING")) {
			sAssignToOrgCode = getAssign_To_Organization_Code();
			lEntlRuleDtlList = getEntitlementRule().getEntitlementRuleDetailList();

			for (YFS_Entitlement_Rule_Dtl oEntlRuleDtl : lEntlRuleDtlList) {
				String sCategOwner = oEntlRuleDtl.getCategory()
						.getSub_Cat_Org_Code();

				if (YFCCommon.equals(sAssignToOrgCode, sCategOwner)) {
					YFCException ex = new YFCException("YCM83_010");
					ex.setAttribute("AssignedToOrganizationCode",
							sAssignToOrgCode);
					throw ex;
				}
			}
		}

	}

	public YFCElement getXML(YFCDocument doc, YFCElement template,
			String elementName) {
		YFCElement eEntlRuleAssign = super.getXML(doc, template, elementName);

		/**
		 * Create Customer element if template has customer element
		 */
		YFCElement eCustomerTmpl = template.getChildElement("Customer");
		String sCustomerID = getCustomer_Id();

		// The Customer element is added only when the template asks for it and a customer ID is
		// set; the customer is looked up under this assignment's organization code, and a miss is
		// only logged at debug level.
		if (!YFCCommon.isVoid(sCustomerID) && eCustomerTmpl != null) {
			String sOrganizationCode = getOrganization_Code();

			YFS_Customer oCustomer = YSCFactory.getInstance().getCustomer(
					(YFSContext) this.getDBContext(), sOrganizationCode,
					sCustomerID, null);

			if (oCustomer != null) {
				eEntlRuleAssign.appendChild(oCustomer.getXML(doc, template
						.getChildElement("Customer")));
			} else {
				cat.debug("No customer found");
			}
		}

		return eEntlRuleAssign;
	}

	public YFS_Entitlement_Rule_Hdr getEntitlementRule() {
		YFSContext oEnv = (YFSContext) getDBContext();
		// The current flag is saved, the header is read with data security off, and the saved
		// value is then put back, so callers find the context's setting as it was before.
		boolean bDataSecurityExtensionDisabled = oEnv.isDataSecurityExtensionDisabled();
		oEnv.setDataSecurityExtensionDisabled(true);
		YFS_Entitlement_Rule_Hdr oEntlRuleHdr = super.getEntitlementRule();
		oEnv.setDataSecurityExtensionDisabled(bDataSecurityExtensionDisabled);
		return oEntlRuleHdr;
	}
	
	private void validateInput() {
		YFCException ex;

		// A missing header has to fail here first, since the defaulting steps below dereference
		// it.
		if (YFCCommon.isVoid(this.getEntitlementRule())) {
			ex = new YFCException("YCM0021");
			ex.setAttribute("OrganizationCode",
					this.getOrganization_Code());
			ex.setAttribute("EntitlementRuleKey",
					this.getEntitlement_Rule_Hdr_Key());

			throw ex;
		}

		/*
		 * 
		 * If Purpose is not present, default it with purpose of Entitlement Rule
		 * Header
		 */
		if (YFCCommon.isVoid(this.getPurpose())) {
			// For example, an assignment saved with no purpose under a SELLING header becomes
			// SELLING and then goes through the selling checks.
			this.setPurpose(this.getEntitlementRule().getPurpose());
		}

		/*
		 * 
		 * If organizationCode is not present, default it with OrganizationCode of
		 * Entitlement Rule Header
		 */
		if (YFCCommon.isVoid(this.getOrganization_Code())) {
			this.setOrganization_Code(this.getEntitlementRule()
					.getOrganization_Code());
		}

		// Purpose is checked only after defaulting, so a void purpose fails only when the header's
		// purpose is also not BUYING or SELLING.
		validatePurpose();

		String sPurpose = getPurpose();

		// The direct-assignment check runs before the organization check, so an indirect
		// assignment reports YCM83_009 even if its organizations would also mismatch.
		if (YFCCommon.equals(sPurpose, "SELLING")) {

			validateDirectCustomerAssignment();

			validateSubCatOrgAssignment();

		}

		validateCategoryOwner();

	}

	private void validatePurpose() {
		String sPurpose = getPurpose();
		YFCException ex;

		// Any purpose other than the exact strings BUYING and SELLING throws YCM83_006 with the
		// rejected value attached.
		if (!YFCCommon.equals(sPurpose, "BUYING")
				&& !YFCCommon.equals(sPurpose, "SELLING")) {
			ex = new YFCException("YCM83_006");
			ex.setAttribute("Purpose", sPurpose);

			throw ex;
		}
	}

}
