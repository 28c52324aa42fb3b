package com.pelmevel.yfc.dblayer;

import java.util.ArrayList;
import java.util.List;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCDate;

/**
 * Stand-in for the platform's query builder: SQL text with ? markers and the list of values bound
 * to them. The text starts with no WHERE unless appendWHERE is called; a builder made with the
 * auto-WHERE flag (the no-argument constructor) gets " WHERE " in front when it is rendered by
 * getReadableWhereClause(true) or run by a DB home.
 */
public class PLTQueryBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> values = new ArrayList<Object>();
	private final boolean autoWhere;
	private String orderBy = "";

	public PLTQueryBuilder() {
		this(true);
	}

	public PLTQueryBuilder(boolean autoWhere) {
		this.autoWhere = autoWhere;
	}

	public PLTQueryBuilder(YFCEntityDBHome home) {
		this(true);
	}

	public PLTQueryBuilder(YFCEntityDBHome home, boolean autoWhere) {
		this(autoWhere);
	}

	public PLTQueryBuilder append(String text) {
		if (text != null) {
			sql.append(text);
		}
		return this;
	}

	public PLTQueryBuilder appendWHERE() {
		return append(" WHERE ");
	}

	public PLTQueryBuilder appendAND() {
		return append(" AND ");
	}

	public PLTQueryBuilder appendOR() {
		return append(" OR ");
	}

	public PLTQueryBuilder appendOpenParenthesis() {
		return append("(");
	}

	public PLTQueryBuilder appendCloseParenthesis() {
		return append(")");
	}

	private PLTQueryBuilder appendValue(String column, String operator, Object value) {
		sql.append(column).append(' ').append(operator).append(" ?");
		values.add(value);
		return this;
	}

	public PLTQueryBuilder appendString(String column, String operator, String value) {
		return appendValue(column, operator, value);
	}

	public PLTQueryBuilder appendDouble(String column, String operator, Double value) {
		return appendValue(column, operator, value);
	}

	public PLTQueryBuilder appendLong(String column, String operator, Number value) {
		return appendValue(column, operator, value == null ? null : Long.valueOf(value.longValue()));
	}

	public PLTQueryBuilder appendYDate(String column, String operator, YFCDate value) {
		return appendValue(column, operator, value == null ? null : new java.sql.Date(value.getTime()));
	}

	public PLTQueryBuilder appendYTimestamp(String column, String operator, YTimestamp value) {
		return appendValue(column, operator, value == null ? null : new java.sql.Timestamp(value.getTime()));
	}

	public PLTQueryBuilder appendStringForIN(String column, String[] inValues) {
		sql.append(column).append(" IN (");
		for (int i = 0; i < inValues.length; i++) {
			sql.append(i == 0 ? "?" : ",?");
			values.add(inValues[i]);
		}
		if (inValues.length == 0) {
			sql.append("NULL");
		}
		sql.append(')');
		return this;
	}

	public PLTQueryBuilder appendStringForIN(YFCEntityDBHome home, String column, String[] inValues) {
		return appendStringForIN(column, inValues);
	}

	public PLTQueryBuilder appendQueryBuilder(PLTQueryBuilder other) {
		if (other != null) {
			sql.append(other.sql);
			values.addAll(other.values);
		}
		return this;
	}

	public PLTQueryBuilder appendOrderBy(String columns) {
		orderBy = columns;
		return this;
	}

	public boolean hasQueryAdded() {
		return sql.toString().trim().length() > 0;
	}

	public PLTQueryBuilder clear() {
		sql.setLength(0);
		values.clear();
		orderBy = "";
		return this;
	}

	/** The text with each bound value written as an escaped literal; "" when empty. */
	public String getReadableWhereClause() {
		StringBuilder out = new StringBuilder();
		int v = 0;
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			}
			if (c == '?' && !quoted && v < values.size()) {
				out.append(literal(values.get(v++)));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	/** As getReadableWhereClause(), with " WHERE " in front when the auto-WHERE flag asks for it. */
	public String getReadableWhereClause(boolean withWhere) {
		String text = getReadableWhereClause();
		return withWhere && needsWhere() ? " WHERE " + text : text;
	}

	boolean needsWhere() {
		String t = sql.toString().trim().toUpperCase();
		return autoWhere && t.length() > 0 && !t.startsWith("WHERE") && !t.startsWith("ORDER BY");
	}

	/** The SQL with ? markers, as run by the DB homes. */
	public String getSQL() {
		return (needsWhere() ? " WHERE " : "") + sql + (orderBy.length() > 0 ? " ORDER BY " + orderBy : "");
	}

	public List<Object> getValues() {
		return values;
	}

	public String getOrderBy() {
		return orderBy;
	}

	private static String literal(Object value) {
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		if (value instanceof java.sql.Date) {
			return "DATE '" + value + "'";
		}
		if (value instanceof java.sql.Timestamp) {
			return "TIMESTAMP '" + value + "'";
		}
		return "'" + value.toString().replace("'", "''") + "'";
	}

	public String toString() {
		return getReadableWhereClause();
	}
}
