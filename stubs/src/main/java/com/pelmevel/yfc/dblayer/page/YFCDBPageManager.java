package com.pelmevel.yfc.dblayer.page;

import java.util.List;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/** Stand-in for the platform's page manager: one page (Paginate@PageNumber, @PageSize) of a query. */
public class YFCDBPageManager {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static YFCPageData getPage(YFSContext ctx, YFCEntityDBHome home, List out, PLTQueryBuilder where,
			YFCElement paginate, YFCElement orderBy, Object unused) {
		YFCPageData page = new YFCPageData();
		page.pageNumber = Math.max(1, paginate.getIntAttribute("PageNumber"));
		page.pageSize = paginate.getIntAttribute("PageSize") > 0 ? paginate.getIntAttribute("PageSize") : 20;
		page.totalNumberOfRecords = home.countWithWhere(ctx, where);
		List rows = new java.util.ArrayList();
		home.listWithWhere(ctx, where, orderBy == null ? null : home.getOrderByClause(orderBy), rows,
				page.pageNumber * page.pageSize);
		int from = (page.pageNumber - 1) * page.pageSize;
		if (from < rows.size()) {
			out.addAll(rows.subList(from, rows.size()));
		}
		return page;
	}

	/** Adds a PageData child with the page's place under parent. */
	public static void formPageOutput(YFSContext ctx, YFCPageData page, YFCDocument doc, YFCElement parent) {
		YFCElement e = parent.createChild("PageData");
		e.setAttribute("PageNumber", page.pageNumber);
		e.setAttribute("PageSize", page.pageSize);
		e.setAttribute("TotalNumberOfRecords", page.totalNumberOfRecords);
		int pages = (page.totalNumberOfRecords + page.pageSize - 1) / page.pageSize;
		e.setAttribute("TotalPages", pages);
		e.setAttribute("IsFirstPage", page.pageNumber == 1 ? "Y" : "N");
		e.setAttribute("IsLastPage", page.pageNumber >= pages ? "Y" : "N");
	}
}
