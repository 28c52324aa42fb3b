/*
 * Lists the service skills of one organization. A CallingOrganizationCode, when given, is resolved
 * through the cache to its catalog organization code and written into the input root as
 * OrganizationCode. A where clause built from that root is then run with no row limit. Each record
 * is rendered through the ServiceSkill part of the getServiceSkillList template under a
 * ServiceSkills root.
 */
package com.pelmevel.ycm.business.skill;

import com.pelmevel.shared.dbclasses.YFS_Service_SkillDBHome;
import com.pelmevel.shared.dbi.YFS_Service_Skill;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycm.YCMLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycm.common.YCMConsts;
import com.pelmevel.ycm.common.YCMErrors;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.List;

public class YCMGetServiceSkillList implements YCMLiterals, YCMConsts, YCMErrors {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMGetServiceSkillList.class);

	public YFCDocument getServiceSkillList(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("getServiceSkillList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
		YFCDocument outDoc = processInput(oEnv, inDoc);
		cat.debug(outDoc.getString());
		cat.endTimer("getServiceSkillList");
		return outDoc;
	}

	private YFCDocument processInput(YFSContext oEnv, YFCDocument inDoc) {
		YFCDocument outDoc = YFCDocument.createDocument("ServiceSkills");
		YFCElement root = inDoc.getDocumentElement();

		String sOrganizationCode = root.getAttribute("OrganizationCode");

		// A CallingOrganizationCode replaces any OrganizationCode passed in. For example,
		// OrganizationCode "A" with a calling organization whose catalog organization is "B" lists
		// the skills of "B".
		if (!YFCCommon.isVoid(root.getAttribute("CallingOrganizationCode"))) {
			sOrganizationCode = YCMFactory.getInstance().getCache(oEnv)
					.getCatalogOrganizationCode(oEnv, root.getAttribute("CallingOrganizationCode"));
			// Written back because the where clause below is built from the root element, not from
			// the local variable.
			root.setAttribute("OrganizationCode", sOrganizationCode);
		}
		// Fails when neither code is given or when the calling organization resolves to a void
		// code.
		if (YFCCommon.isVoid(sOrganizationCode)) {
			YFCException ex = new YFCException("YCM0002");
			ex.setAttribute("OrganizationCode", sOrganizationCode);
			throw ex;
		}
		PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
		pltQryBuilder.appendWHERE().appendOpenParenthesis()
				.append(YFS_Service_SkillDBHome.getInstance().getWhereClausePS(root).getReadableWhereClause())
				.appendCloseParenthesis();
		// Integer.MAX_VALUE as the limit fetches every matching row.
		List lstServiceSkills = YFS_Service_SkillDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder,
				Integer.MAX_VALUE);
		YFCElement skillTemplateElem = getOutputTemplate(oEnv, "getServiceSkillList", inDoc);
		for (int i = 0; i < lstServiceSkills.size(); i++) {
			YFS_Service_Skill oServiceSkill = (YFS_Service_Skill) lstServiceSkills.get(i);
			YFCElement serviceSkillElem = oServiceSkill.getXML(outDoc, skillTemplateElem);
			// Records whose getXML returns null are skipped, and no matches leaves an empty
			// ServiceSkills root.
			if (serviceSkillElem != null)
				outDoc.getDocumentElement().appendChild(serviceSkillElem);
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
		// Only the ServiceSkill child is returned because each record is appended as one element
		// under the ServiceSkills root.
		return templateElement.getChildElement("ServiceSkill");
	}
}
