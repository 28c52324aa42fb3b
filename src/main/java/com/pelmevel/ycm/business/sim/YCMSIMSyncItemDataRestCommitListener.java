/*
 * Gathers item elements during a transaction and hands them in one call to the SIM item update
 * just before commit. The processed flag is set only after that call returns, so a repeated
 * beforeCommit on the same listener does nothing. A failed update leaves the flag false.
 */
package com.pelmevel.ycm.business.sim;

import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCPreCommitListener;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.List;

public class YCMSIMSyncItemDataRestCommitListener  implements YFCPreCommitListener {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCMSIMSyncItemDataRestCommitListener.class);
	private boolean processed = false;
	private List<YFCElement> iElems = new ArrayList<YFCElement>();
	
	public boolean isProcesed() {
		return processed;
	}

	public void addItemToList(YFCElement iElem) {
		iElems.add(iElem);
	}
	
	@Override
	public void beforeCommit(YFCDBContext ctx) throws YFCException {
		cat.beginTimer("beforeCommit");
		try {
			if (isProcesed()) {
				cat.debug("Found processed listener. Returning...");
				return;
			}
			YCMSIMItemSyncManager.updateSIMItemsData((YCPContext) ctx, iElems);			
			processed = true;
		} catch (YFCException ex) {
			throw ex;
		} finally {
			cat.endTimer("beforeCommit");
		}
	}
}
