/*
 * Returns one service skill as XML. The input root must carry at least one of ServiceSkillKey,
 * ServiceSkillId or OrganizationCode, and the record is looked up from that root element. The
 * getServiceSkillDetails output template renders the record as the root of the result document. A
 * missing record or template raises an error.
 */
package com.pelmevel.ycm.business.skill;

import com.pelmevel.shared.dbclasses.YFS_Service_SkillDBHome;
import com.pelmevel.shared.dbi.YFS_Service_Skill;
import com.pelmevel.shared.ycm.YCMLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.common.YCMConsts;
import com.pelmevel.ycm.common.YCMErrors;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class YCMGetServiceSkillDetails implements YCMLiterals, YCMConsts, YCMErrors {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMGetServiceSkillDetails.class);

	public static void main(String[] args) {

	}

	public YFCDocument getServiceSkillDetails(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("getServiceSkillDetails");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
		YFCDocument outDoc = processInput(oEnv, inDoc);
		cat.debug(outDoc.getString());
		cat.endTimer("getServiceSkillDetails");
		return outDoc;
	}

	private YFCDocument processInput(YFSContext oEnv, YFCDocument inDoc) {
		YFCDocument outDoc = YFCDocument.createDocument();
		YFCElement root = inDoc.getDocumentElement();

		String sServiceSkillKey = root.getAttribute("ServiceSkillKey");
		String sServiceSkillId = root.getAttribute("ServiceSkillId");
		String sOrganizationCode = root.getAttribute("OrganizationCode");
		// Only input with all three values void is rejected here. For example, a root with only
		// OrganizationCode passes and is left to the key lookup.
		if (YFCCommon.isVoid(sServiceSkillKey) && YFCCommon.isVoid(sServiceSkillId)
				&& YFCCommon.isVoid(sOrganizationCode)) {
			YFCException ex = new YFCException("YCM0002");
			ex.setAttribute("ServiceSkillId", sServiceSkillId);
			ex.setAttribute("ServiceSkillKey", sServiceSkillKey);
			ex.setAttribute("OrganizationCode", sOrganizationCode);
			throw ex;

		}
		YFS_Service_Skill oServiceSkill = YFS_Service_SkillDBHome.getInstance().selectWithKey(oEnv, root);
		// The template is fetched before the null check, so a missing template is reported ahead
		// of a missing skill.
		YFCElement skillTemplateElem = getOutputTemplate(oEnv, "getServiceSkillDetails", inDoc);
		if (oServiceSkill != null) {
			YFCElement serviceSkillElem = oServiceSkill.getXML(outDoc, skillTemplateElem);
			outDoc.appendChild(serviceSkillElem);
			return outDoc;
		} else {

			// The not-found error echoes the three values from the request root.
			YFCException ex = new YFCException("YCM0062_55SP2");
			ex.setAttribute("ServiceSkillId", root.getAttribute("ServiceSkillId"));
			ex.setAttribute("ServiceSkillKey", root.getAttribute("ServiceSkillKey"));
			ex.setAttribute("OrganizationCode", root.getAttribute("OrganizationCode"));
			throw ex;
		}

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

		// The whole template root is used because the skill element itself becomes the output
		// document's root.
		return templateOutDoc.getDocumentElement();
	}
}
