// Stand-in for the platform's YCMClassificationPurposeStruct: what an item inherits for one classification.
package com.pelmevel.shared.ycm;

import java.util.HashMap;
import java.util.Map;

/**
 * The values an item inherits through one classification (purpose and classification value of a
 * catalog organization), cached in the transaction cache under a key the caller builds.
 */
public class YCMClassificationPurposeStruct {

	public String sOrganizationCode;
	public String sClassificationPurposeCode;
	public String sClassificationValue;
	/** Inherited values: item XML attribute name → value. */
	public Map<String, String> mapAttributes = new HashMap<String, String>();

	public YCMClassificationPurposeStruct() {
	}

	public YCMClassificationPurposeStruct(String organizationCode, String purposeCode, String classificationValue) {
		this.sOrganizationCode = organizationCode;
		this.sClassificationPurposeCode = purposeCode;
		this.sClassificationValue = classificationValue;
	}

	@Override
	public String toString() {
		return sOrganizationCode + ":" + sClassificationPurposeCode + ":" + sClassificationValue + mapAttributes;
	}
}
