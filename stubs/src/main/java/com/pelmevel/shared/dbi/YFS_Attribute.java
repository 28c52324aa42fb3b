package com.pelmevel.shared.dbi;

import java.util.ArrayList;
import java.util.List;
import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.ysc.struct.YSCComputedAttributeAllowedValueStruct;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Attribute entity: the members the module calls. */
public class YFS_Attribute extends YFCEntity {

	public String getAttribute_Domain_ID() {
		return getString("ATTRIBUTE_DOMAIN_ID");
	}

	public String getAttribute_Group_ID() {
		return getString("ATTRIBUTE_GROUP_ID");
	}

	public String getAttribute_ID() {
		return getString("ATTRIBUTE_ID");
	}

	public String getData_Type() {
		return getString("DATA_TYPE");
	}

	public String getDerived_From_Attr_Key() {
		return getString("DERIVED_FROM_ATTR_KEY");
	}

	public YFS_Attribute getDerived_From_Attribute() {
		return YFS_AttributeDBHome.getInstance().selectWithPK(ctx, getDerived_From_Attr_Key());
	}

	/** The allowed values of the attribute (YFS_ATTR_ALLOWED_VALUE rows), never null. */
	public List<YSCComputedAttributeAllowedValueStruct> getComputedAllowedValueList(Object unused) {
		List<YSCComputedAttributeAllowedValueStruct> out = new ArrayList<YSCComputedAttributeAllowedValueStruct>();
		YFCEntityDBHome<YFCEntity> home = new YFCEntityDBHome<YFCEntity>("YFS_Attr_Allowed_Value");
		for (YFCEntity v : home.listWithWhere(ctx, new PLTQueryBuilder(true).appendString("ATTRIBUTE_KEY", "=", getPrimaryKey()), Integer.MAX_VALUE)) {
			YSCComputedAttributeAllowedValueStruct s = new YSCComputedAttributeAllowedValueStruct();
			s.sValue = (String) v.get("VALUE");
			s.sSequenceNo = String.valueOf(v.get("SEQUENCE_NO"));
			s.sAttrAllowedValueKey = v.getPrimaryKey();
			s.sDerivedFromAttributeID = getAttribute_ID();
			out.add(s);
		}
		return out;
	}
}
