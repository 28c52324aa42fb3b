package com.pelmevel.shared.ysc.struct;

/** Stand-in for the platform's allowed-value struct: one allowed value of an attribute. */
public class YSCComputedAttributeAllowedValueStruct {

	public String sValue, sSequenceNo, sAttrAllowedValueKey, sDerivedFromAttributeID;
}
