package com.pelmevel.shared.dbi;

import com.pelmevel.yfc.dblayer.YFCEntity;

/** Stand-in for the platform's YFS_Organization entity: the members the module calls. */
public class YFS_Organization extends YFCEntity {

	public String getBuying_Entitlement_Strategy() {
		return getString("BUYING_ENTITLEMENT_STRATEGY");
	}

	public String getCatalog_Organization_Code() {
		return getString("CATALOG_ORGANIZATION_CODE");
	}

	public String getDefault_Price_Program_Key() {
		return getString("DEFAULT_PRICE_PROGRAM_KEY");
	}

	public String getInventory_Organization_Code() {
		return getString("INVENTORY_ORGANIZATION_CODE");
	}

	public String getLocale_Code() {
		return getString("LOCALE_CODE");
	}

	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	public String getPricing_Organization_Code() {
		return getString("PRICING_ORGANIZATION_CODE");
	}

	public String getPrimary_Enterprise_Key() {
		return getString("PRIMARY_ENTERPRISE_KEY");
	}

	public boolean isHub() {
		return "Y".equals(getString("IS_HUB"));
	}
}
