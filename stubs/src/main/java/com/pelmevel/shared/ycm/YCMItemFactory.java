// Stand-in for the platform's YCMItemFactory: the item services of the catalog module that the platform calls.
package com.pelmevel.shared.ycm;

import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;

/**
 * The item services, implemented by the module's YCMItemManager.
 */
public interface YCMItemFactory {

	/** The getItemList API: ItemList with Item children shaped by the context's template. */
	YFCDocument getItemList(YFSContext ctx, YFCDocument inDoc);

	/** One item by enterprise (any organization; mapped to its catalog organization), ID and UOM, or null. */
	YFS_Item getItemDetails(YFSContext ctx, String enterpriseCode, String itemId, String productClass, String uom);

	/** The item's details together with its definition at the input's Node; rootless when not found. */
	YFCDocument getNodeItemDetails(YFSContext ctx, YFCDocument inDoc);
}
