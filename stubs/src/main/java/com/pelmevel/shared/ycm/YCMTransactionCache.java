// Stand-in for the platform's YCMTransactionCache: the catalog module's per-transaction cache as the platform sees it.
package com.pelmevel.shared.ycm;

import java.util.Collection;

import com.pelmevel.shared.dbi.YFS_Category;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Item_Instruction_Code;
import com.pelmevel.shared.dbi.YFS_Item_Node_Defn;
import com.pelmevel.shared.dbi.YFS_Item_UOM_Master;
import com.pelmevel.shared.ycm.struct.YCMItemCacheStruct;
import com.pelmevel.shared.ycp.YFSContext;

/**
 * The catalog cache of one transaction (the context's "YCM" transaction cache), implemented by
 * the module's YCMTransactionCacheImpl.
 */
public interface YCMTransactionCache {

	/** Empties the cache. */
	void clear();

	/** The catalog organization of an organization, or null when it is unknown. */
	String getCatalogOrganizationCode(YFSContext ctx, String callingOrg);

	YFS_Item getItemDetails(YFSContext ctx, String catalogOrgCode, String itemKey, String itemId, String uom,
			String globalItemId, String transactionalUOM);

	YFS_Item getItemDetails(YFSContext ctx, String catalogOrgCode, String itemKey, String itemId, String productClass,
			String uom, String globalItemId, String transactionalUOM, String inheritAttrsFromClassification);

	/** Fills each struct's oItem with the cached or stored item. */
	void populateItemList(YFSContext ctx, String catalogOrganizationCode, Collection<YCMItemCacheStruct> itemStructs);

	YFS_Item readItem(YFSContext ctx, String catalogOrgCode, String itemKey, String itemId, String uom,
			String globalItemId, String transactionalUOM);

	/** True when the item was newly cached. */
	boolean addItemToMaps(YFS_Item item);

	YFS_Item_UOM_Master getItemUomMasterList(YFSContext ctx, String orgCode, String uom, String itemGroupCode);

	YFS_Item_Node_Defn getItemNodeDefn(YFSContext ctx, String orgCode, String node, String itemId, String uom);

	YFS_Item_Instruction_Code getItemInstructionCode(YFSContext ctx, String orgCode, String instructionType,
			String instructionCode);

	YFS_Category getCategory(YFSContext ctx, String categoryKey);

	YCMClassificationPurposeStruct getClassificationPurposeStruct(String key);

	void setClassificationPurposeStruct(YCMClassificationPurposeStruct struct, String key);
}
