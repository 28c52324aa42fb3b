// Stand-in for the platform's ItemAttributeStruct: one additional-attribute value of an item.
package com.pelmevel.shared.ypm.struct;

import com.pelmevel.shared.dbi.YFS_Additional_Attribute;

/**
 * An additional-attribute value of an item, made from its YFS_ADDITIONAL_ATTRIBUTE row. Nothing
 * here reads the value back, so it keeps nothing.
 */
public class ItemAttributeStruct {

	public ItemAttributeStruct(YFS_Additional_Attribute attribute) {
	}
}
