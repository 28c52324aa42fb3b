// Stand-in for the platform's YCMAttributeValueInputStruct: one additional-attribute value to match.
package com.pelmevel.shared.ycm;

/**
 * An attribute value asked for: domain, group and attribute ID (never null), and the value as a
 * string, a decimal or an integer (any of them may be null).
 */
public class YCMAttributeValueInputStruct {

	public String sDomainID = "";
	public String sGroupID = "";
	public String sAttributeID = "";
	public String sValue;
	public Double doubleValue;
	public Long integerValue;

	public YCMAttributeValueInputStruct() {
	}

	public YCMAttributeValueInputStruct(String domainId, String groupId, String attributeId, String value) {
		this.sDomainID = trim(domainId);
		this.sGroupID = trim(groupId);
		this.sAttributeID = trim(attributeId);
		this.sValue = value;
	}

	public YCMAttributeValueInputStruct(String domainId, String groupId, String attributeId, Double value) {
		this(domainId, groupId, attributeId, (String) null);
		this.doubleValue = value;
	}

	public YCMAttributeValueInputStruct(String domainId, String groupId, String attributeId, Long value) {
		this(domainId, groupId, attributeId, (String) null);
		this.integerValue = value;
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof YCMAttributeValueInputStruct)) {
			return false;
		}
		YCMAttributeValueInputStruct s = (YCMAttributeValueInputStruct) o;
		return java.util.Objects.equals(sDomainID, s.sDomainID) && java.util.Objects.equals(sGroupID, s.sGroupID)
				&& java.util.Objects.equals(sAttributeID, s.sAttributeID) && java.util.Objects.equals(sValue, s.sValue)
				&& java.util.Objects.equals(doubleValue, s.doubleValue)
				&& java.util.Objects.equals(integerValue, s.integerValue);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(sDomainID, sGroupID, sAttributeID, sValue, doubleValue, integerValue);
	}

	@Override
	public String toString() {
		return sDomainID + ":" + sGroupID + ":" + sAttributeID + ":"
				+ (integerValue != null ? integerValue : doubleValue != null ? doubleValue : sValue);
	}
}
