// Stand-in for the platform's YCPComplexQuery: builds the ComplexQuery part of a list API input.
package com.pelmevel.ycp.util;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * Builds &lt;ComplexQuery Operator="AND"&gt;&lt;Or&gt;&lt;And&gt;&lt;Exp Name="…" Value="…"
 * QryType="EQ"/&gt;… under an API input element.
 */
public class YCPComplexQuery {

	private YCPComplexQuery() {
	}

	/** Appends &lt;ComplexQuery Operator="AND"/&gt; to the parent and returns it. */
	public static YFCElement createComplexQuery(YFCElement parent) {
		YFCElement complexQuery = parent.createChild("ComplexQuery");
		complexQuery.setAttribute("Operator", "AND");
		return complexQuery;
	}

	/** Appends an &lt;Or/&gt; group to the parent and returns it. */
	public static YFCElement createORElement(YFCElement parent) {
		return parent.createChild("Or");
	}

	/** Appends an &lt;And/&gt; group to the parent and returns it. */
	public static YFCElement createAndElement(YFCElement parent) {
		return parent.createChild("And");
	}

	/** Appends &lt;Exp Name Value QryType="EQ"/&gt; to the parent and returns it. */
	public static YFCElement createExpElement(YFCElement parent, String name, String value) {
		return createExpElement(parent, name, value, "EQ");
	}

	/** Appends &lt;Exp Name Value QryType/&gt; to the parent and returns it. */
	public static YFCElement createExpElement(YFCElement parent, String name, String value, String qryType) {
		YFCElement exp = parent.createChild("Exp");
		exp.setAttribute("Name", name);
		exp.setAttribute("Value", value == null ? "" : value);
		exp.setAttribute("QryType", qryType == null ? "EQ" : qryType);
		return exp;
	}
}
