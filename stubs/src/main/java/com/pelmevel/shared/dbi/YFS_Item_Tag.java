package com.pelmevel.shared.dbi;

import java.util.HashSet;
import java.util.Set;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Item_Tag entity: the members the module calls. */
public class YFS_Item_Tag extends YFCEntity {

	public static YFS_Item_Tag newInstance(YFCDBContext ctx) {
		return newInstance(YFS_Item_Tag.class, ctx);
	}


	private static final Set<String> EXTENDED = new HashSet<String>();

	/** The XML names of the tag attributes (the tag columns other than the keys and housekeeping). */
	public static Set<String> getXMLAttributeNames() {
		Set<String> names = new HashSet<String>();
		YFS_Item_Tag tag = new YFS_Item_Tag();
		for (String name : tag.getXMLAttributeNameSet()) {
			if (!tag.isHouseKeepingField(name) && !name.equals("ItemKey") && !name.equals("ItemTagKey")) {
				names.add(name);
			}
		}
		return names;
	}

	/** Extension tag attributes; this stand-in's schema has none. */
	public static Set<String> getXMLExtendedAttributeNames() {
		return EXTENDED;
	}

	/** Tag attributes left out of the defaulting; none here. */
	public Set<String> getExcludedAttributes() {
		return new HashSet<String>();
	}
}
