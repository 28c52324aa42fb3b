// Stand-in for the platform's YCPAuditHeaderHandler: writes audit header records.
package com.pelmevel.ycp.common;

import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycp.YFSContext;

/** Audit header records of changed rows. Nothing here reads audit records, so none is written. */
public class YCPAuditHeaderHandler {

	private YCPAuditHeaderHandler() {
	}

	/** Called after each created, modified or deleted item; it records nothing. */
	public static void createAuditHeaderRecord(YFSContext ctx, YFS_Item item) {
	}
}
