package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Search_Index_Facet;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/** Stand-in for the platform's YFS_Search_Index_Facet DB home. */
public class YFS_Search_Index_FacetDBHome extends YFCEntityDBHome<YFS_Search_Index_Facet> {

	private static final YFS_Search_Index_FacetDBHome instance = new YFS_Search_Index_FacetDBHome();

	private YFS_Search_Index_FacetDBHome() {
		super("YFS_Search_Index_Facet");
	}

	public static YFS_Search_Index_FacetDBHome getInstance() {
		return instance;
	}
}
