package com.pelmevel.yfc.dblayer.page;

/** Stand-in for the platform's page data: where one page sits in the whole result. */
public class YFCPageData {

	public int pageNumber, pageSize, totalNumberOfRecords;
}
