// Stand-in for the platform's ItemAttributeStruct: one additional-attribute value of an item.
package com.pelmevel.shared.ypm.struct;

import com.pelmevel.shared.dbi.YFS_Additional_Attribute;

/** An additional-attribute value of an item, read from its YFS_ADDITIONAL_ATTRIBUTE row. */
public class ItemAttributeStruct {

	private final YFS_Additional_Attribute attribute;

	public ItemAttributeStruct(YFS_Additional_Attribute attribute) {
		this.attribute = attribute;
	}

	public YFS_Additional_Attribute getAdditionalAttribute() {
		return attribute;
	}

	public String getAttributeDomainId() {
		return attribute.getAttrDomainID();
	}

	public String getAttributeGroupId() {
		return attribute.getAttrGroupID();
	}

	public String getAttributeId() {
		return attribute.getName();
	}

	public String getValue() {
		return attribute.getValue();
	}

	public Double getDoubleValue() {
		return attribute.getDoubleValue();
	}

	public Long getIntegerValue() {
		return attribute.getIntegerValue();
	}

	@Override
	public String toString() {
		return getAttributeDomainId() + ":" + getAttributeGroupId() + ":" + getAttributeId() + "="
				+ (getIntegerValue() != null ? getIntegerValue() : getDoubleValue() != null ? getDoubleValue() : getValue());
	}
}
