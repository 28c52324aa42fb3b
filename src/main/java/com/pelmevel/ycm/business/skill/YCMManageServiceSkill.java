/*
 * Creates, updates or deletes a batch of service skills. Each ServiceSkill element is handled in
 * turn by the element-level processInput, which first validates Operation. It then either deletes
 * the matched record recursively, or reads the element into an existing or new record, checks its
 * key, organization, id and catalog organization, and saves it recursively. Each resulting record,
 * deleted ones included, is rendered through the template's ServiceSkill child and imported under
 * a ServiceSkills root. The first element that fails throws and stops the rest.
 */
package com.pelmevel.ycm.business.skill;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Service_SkillDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Service_Skill;
import com.pelmevel.shared.ycm.YCMLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.common.YCMConsts;
import com.pelmevel.ycm.common.YCMErrors;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class YCMManageServiceSkill implements YCMLiterals, YCMConsts, YCMErrors {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMManageServiceSkill.class);

	public static void main(String[] args) {

	}

	public YFCDocument manageServiceSkill(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("manageServiceSkill");

		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));

		YFCDocument outDoc = processInput(oEnv, inDoc);
		cat.debug(outDoc.getString());
		cat.endTimer("manageServiceSkill");
		return outDoc;
	}

	private YFCDocument processInput(YFSContext oEnv, YFCDocument inDoc) {
		YFCDocument outDoc = YFCDocument.createDocument("ServiceSkills");
		YFCElement root = inDoc.getDocumentElement();
		YFCNodeList lstServiceSkills = root.getElementsByTagName("ServiceSkill");
		// The template is looked up once before the loop, so a missing template fails even an
		// input with no ServiceSkill elements.
		YFCElement skillTemplateElem = getOutputTemplate(oEnv, "manageServiceSkill", inDoc);
		for (int i = 0; i < lstServiceSkills.getLength(); i++) {
			YFCElement serviceSkillElem = lstServiceSkills.item(i);
			YFS_Service_Skill oSkill = processInput(oEnv, serviceSkillElem);

			YFCElement outElem = null;

			if (skillTemplateElem != null)
				outElem = oSkill.getXML(outDoc, skillTemplateElem);
			else
				outElem = oSkill.getXML(outDoc, null);

			if (outElem != null)
				outDoc.getDocumentElement().importNode(outElem);
		}
		return outDoc;
	}

	/**
	 * Utility Method to get Output Template for this API
	 * 
	 * @param oEnv
	 *            YFSContext
	 * @return YFCElement template
	 */
	private YFCElement getOutputTemplate(YFSContext oEnv, String sAPIName, YFCDocument inDoc) {
		YFCDocument templateOutDoc = YCPTemplateManager.getInstance().getAPITemplate(oEnv, sAPIName, inDoc, null);
		if (templateOutDoc == null) {
			YFCException ex = new YFCException("YFS10379");
			ex.setAttribute("APIName", sAPIName);
			throw ex;
		}

		YFCElement templateElement = templateOutDoc.getDocumentElement();
		return templateElement.getChildElement("ServiceSkill");
	}

	/**
	 * Operation may be void, "Create" or "Delete". Void means update the matching record, or
	 * create one when none matches.
	 */
	private YFS_Service_Skill processInput(YFSContext oEnv, YFCElement serviceSkillElem) {

		String sOperation = serviceSkillElem.getAttribute("Operation");
		// Any other value, such as "Modify", is rejected with YCM0064_55SP2.
		if (!YFCCommon.isVoid(sOperation) && !YFCCommon.equals(sOperation, "Delete")
				&& !YFCCommon.equals(sOperation, "Create")) {
			YFCException ex = new YFCException("YCM0064_55SP2");
			ex.setAttribute("Operation", sOperation);
			throw ex;
		}

		YFS_Service_Skill oSkill = null;
		// Delete needs an existing record and returns that record after its recursive delete.
		if (YFCCommon.equals(sOperation, "Delete")) {
			oSkill = YFS_Service_SkillDBHome.getInstance().selectWithKey(oEnv, serviceSkillElem);
			if (oSkill == null) {
				YFCException ex = new YFCException("YCM0062_55SP2");
				ex.setAttribute("ServiceSkillId", serviceSkillElem.getAttribute("ServiceSkillId"));
				ex.setAttribute("ServiceSkillKey", serviceSkillElem.getAttribute("ServiceSkillKey"));
				ex.setAttribute("OrganizationCode", serviceSkillElem.getAttribute("OrganizationCode"));
				throw ex;
			}
			oSkill.deleteRecursive();
		} else {

			oSkill = YFS_Service_SkillDBHome.getInstance().selectWithKey(oEnv, serviceSkillElem);
			// "Create" always starts from a new instance, even when a record already matches the
			// element; readXML then fills it.
			if (oSkill == null || YFCCommon.equals(sOperation, "Create"))
				oSkill = YFS_Service_Skill.newInstance(oEnv);
			oSkill.readXML(serviceSkillElem);

			// A matched existing record whose key is void after reading the element is rejected,
			// while new records skip this check.
			if (YFCCommon.isVoid(oSkill.getService_Skill_Key()) && !oSkill.isNewRecord()) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("ServiceSkillId", oSkill.getService_Skill_Id());
				ex.setAttribute("ServiceSkillKey", oSkill.getService_Skill_Key());
				ex.setAttribute("OrganizationCode", oSkill.getOrganization_Code());
				throw ex;
			}
			// Organization code and skill id are required for both new and existing records.
			if (YFCCommon.isVoid(oSkill.getOrganization_Code()) || YFCCommon.isVoid(oSkill.getService_Skill_Id())) {
				YFCException ex = new YFCException("YCM0002");
				ex.setAttribute("ServiceSkillId", oSkill.getService_Skill_Id());
				ex.setAttribute("ServiceSkillKey", oSkill.getService_Skill_Key());
				ex.setAttribute("OrganizationCode", oSkill.getOrganization_Code());
				throw ex;
			}
			// Skills may only be defined on a catalog organization
			YFS_Organization oOrg = YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv,
					oSkill.getOrganization_Code());

			// The organization must exist and be its own catalog organization. For example,
			// organization "X" with catalog organization "Y" fails with YCP0040.
			if (oOrg == null
					|| !YFCCommon.equals(oOrg.getOrganization_Code(), oOrg.getCatalog_Organization_Code())) {
				YFCException ex = new YFCException("YCP0040");
				ex.setAttribute("OrganizationCode", oSkill.getOrganization_Code());
				throw ex;
			}

			// Saved only after every check above has passed, so no record is saved for a rejected
			// element.
			oSkill.updateRecursive();
		}

		return oSkill;
	}

}
