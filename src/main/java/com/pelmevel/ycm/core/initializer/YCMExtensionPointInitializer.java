/*
 * Sets up the catalog module at startup. It first touches the item-properties cache singleton,
 * then registers handlers with the extension point registry under string keys. Last, it registers
 * a catalog-items metric extractor with a separate metric registry. The same change handler class
 * is bound to the insert, update and delete events of two tables.
 */
package com.pelmevel.ycm.core.initializer;

import com.ibm.sterling.afc.services.provider.success360.MetricExtractionExtensionRegistry;
import com.pelmevel.shared.ycm.YCMItemPropertiesCache;
import com.pelmevel.ycm.business.extensions.impl.common.YCM_ItemProperties_ChangeEP;
import com.pelmevel.ycm.business.extensions.impl.success360.CatalogItemsMetric;
import com.pelmevel.ycm.business.extensions.impl.ycp.YCMPostEhcacheInitEP;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;

public class YCMExtensionPointInitializer implements YFCModuleInitializer {

	@Override
	public void initialize() {
		// Initialize the cache
		YCMItemPropertiesCache.getInstance();

		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
		// After Ehcache is initialized
		epr.registerExtension("POST_EHCACHE_INIT", new YCMPostEhcacheInitEP());

		// Each of the six registrations below gets its own YCM_ItemProperties_ChangeEP instance,
		// and each key pairs a table name with an after-insert, after-update or after-delete
		// event.
		epr.registerExtension("dbclasses.YFS_Additional_Attribute.AFTER_INSERT", new YCM_ItemProperties_ChangeEP());
		epr.registerExtension("dbclasses.YFS_Additional_Attribute.AFTER_UPDATE", new YCM_ItemProperties_ChangeEP());
		epr.registerExtension("dbclasses.YFS_Additional_Attribute.AFTER_DELETE", new YCM_ItemProperties_ChangeEP());
		epr.registerExtension("dbclasses.YFS_Category_Item.AFTER_INSERT", new YCM_ItemProperties_ChangeEP());
		epr.registerExtension("dbclasses.YFS_Category_Item.AFTER_UPDATE", new YCM_ItemProperties_ChangeEP());
		epr.registerExtension("dbclasses.YFS_Category_Item.AFTER_DELETE", new YCM_ItemProperties_ChangeEP());
		
		MetricExtractionExtensionRegistry.getInstance().registerExtension("CatalogItems", new CatalogItemsMetric());
	}
}
