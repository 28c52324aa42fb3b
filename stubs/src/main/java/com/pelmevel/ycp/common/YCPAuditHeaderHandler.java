// Stand-in for the platform's YCPAuditHeaderHandler: writes audit header records.
package com.pelmevel.ycp.common;

import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Records that a row changed: one YFS_AUDIT row (AUDIT_KEY, TABLE_NAME, TABLE_KEY, OPERATION,
 * REFERENCE_1..3, AUDIT_XML and the housekeeping columns) per call, inserted in the caller's
 * transaction.
 */
public class YCPAuditHeaderHandler {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPAuditHeaderHandler.class);

	private YCPAuditHeaderHandler() {
	}

	/**
	 * Audits the item as it is now: OPERATION is Delete for a deleted item, Create when it was
	 * inserted without a later update (its CREATETS equals its MODIFYTS), Modify otherwise.
	 * REFERENCE_1..3 hold the item ID, UOM and organization; AUDIT_XML the item's attributes.
	 */
	public static void createAuditHeaderRecord(YFSContext ctx, YFS_Item item) {
		if (item == null) {
			return;
		}
		cat.beginTimer("createAuditHeaderRecord");
		try {
			YFCEntity audit = YFCEntity.newInstance("YFS_Audit", ctx);
			audit.set("TABLE_NAME", item.getMeta().table);
			audit.set("TABLE_KEY", item.getPrimaryKey());
			audit.set("OPERATION", operation(item));
			setIfColumn(audit, "REFERENCE_1", item.getItem_Id());
			setIfColumn(audit, "REFERENCE_2", item.getUom());
			setIfColumn(audit, "REFERENCE_3", item.getOrganization_Code());
			setIfColumn(audit, "CREATEPROGID", ctx.getProgId());
			setIfColumn(audit, "MODIFYPROGID", ctx.getProgId());
			if (audit.getMeta().types.containsKey("AUDIT_XML")) {
				YFCDocument doc = YFCDocument.createDocument();
				YFCElement xml = item.getXML(doc, null, item.getMeta().getXmlElementName());
				doc.appendChild(xml);
				audit.set("AUDIT_XML", doc.getString());
			}
			audit.insert();
		} finally {
			cat.endTimer("createAuditHeaderRecord");
		}
	}

	private static String operation(YFCEntity entity) {
		if (entity.isDeleted()) {
			return "Delete";
		}
		Object created = entity.get("CREATETS");
		Object modified = entity.get("MODIFYTS");
		if (created instanceof com.pelmevel.yfc.util.YFCDate && modified instanceof com.pelmevel.yfc.util.YFCDate
				&& ((com.pelmevel.yfc.util.YFCDate) created).getTime() == ((com.pelmevel.yfc.util.YFCDate) modified)
						.getTime()) {
			return "Create";
		}
		return "Modify";
	}

	private static void setIfColumn(YFCEntity entity, String column, Object value) {
		if (entity.getMeta().types.containsKey(column)) {
			entity.set(column, value);
		}
	}
}
