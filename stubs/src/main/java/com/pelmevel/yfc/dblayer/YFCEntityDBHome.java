package com.pelmevel.yfc.dblayer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.pelmevel.yfc.cache.CacheChangeListener;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * Stand-in for the platform's generic DB home: the queries of one entity's table, run on the
 * context's connection with bound values. A where clause may come with or without its leading
 * WHERE. Each YFS_XDBHome is this class for one entity class.
 */
public class YFCEntityDBHome<T extends YFCEntity> {

	private final String className;

	public YFCEntityDBHome(String className) {
		this.className = className;
	}

	protected YFCEntityMeta meta() {
		return YFCEntityMeta.forClass(className);
	}

	/** Returns a blank for a void value (the stored form of an empty key), else the value. */
	public static String fixDBString(String value) {
		return YFCCommon.isVoid(value) ? " " : value;
	}

	public static YFCDBException getYFCException(SQLException e, int dbType) {
		return new YFCDBException(e);
	}

	public String getColumnName(String xmlName) {
		return meta().column(xmlName);
	}

	/** This stand-in caches no table. */
	public boolean isBeingCached() {
		return false;
	}

	/** No table is cached (isBeingCached), so no change is ever reported to the listener. */
	public void registerCacheChangeListener(CacheChangeListener listener) {
	}

	// ---------------------------------------------------------------- reads

	public T selectWithPK(YFCDBContext ctx, String key) {
		if (YFCCommon.isVoid(key)) {
			return null;
		}
		return selectWithWhere(ctx, new PLTQueryBuilder(true).appendString(meta().primaryKey, "=", key));
	}

	/**
	 * By the primary key attribute when the element has it, else by a unique key it gives; a NOT
	 * NULL string column it lacks is matched as the blank the insert stores.
	 */
	public T selectWithKey(YFCDBContext ctx, YFCElement elem) {
		YFCEntityMeta m = meta();
		if (m.primaryKey != null && !YFCCommon.isVoid(elem.getAttribute(m.xmlName(m.primaryKey)))) {
			return selectWithPK(ctx, elem.getAttribute(m.xmlName(m.primaryKey)));
		}
		for (Set<String> uk : m.uniqueKeys) {
			PLTQueryBuilder qb = new PLTQueryBuilder(true);
			boolean complete = true;
			for (String col : uk) {
				String v = elem.getAttribute(m.xmlName(col));
				if (v == null && (!m.notNull.contains(col) || m.isNumeric(col))) {
					complete = false;
					break;
				}
				if (qb.hasQueryAdded()) {
					qb.appendAND();
				}
				qb.appendString(col, "=", fixDBString(v));
			}
			if (complete && qb.hasQueryAdded()) {
				return selectWithWhere(ctx, qb);
			}
		}
		return null;
	}

	public T selectWithWhere(YFCDBContext ctx, PLTQueryBuilder where) {
		List<T> rows = query(ctx, where, null, 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public List<T> listWithWhere(YFCDBContext ctx, PLTQueryBuilder where, int max) {
		return query(ctx, where, null, max);
	}

	/** The attribute names (a column subset) are not needed here: whole rows are read. */
	public List<T> listWithWhere(YFCDBContext ctx, PLTQueryBuilder where, int max, Set<String> attributes) {
		return query(ctx, where, null, max);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void listWithWhere(YFCDBContext ctx, PLTQueryBuilder where, List out, int max) {
		out.addAll(query(ctx, where, null, max));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void listWithWhere(YFCDBContext ctx, PLTQueryBuilder where, String orderBy, List out, int max) {
		out.addAll(query(ctx, where, orderBy, max));
	}

	public int countWithWhere(YFCDBContext ctx, PLTQueryBuilder where) {
		String sql = "SELECT COUNT(*) FROM " + meta().table + " " + where.getSQL();
		try (PreparedStatement ps = prepare(ctx, sql, where); ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw error(e, sql);
		}
	}

	public int deleteWithWhere(YFCDBContext ctx, PLTQueryBuilder where) {
		String sql = "DELETE FROM " + meta().table + " " + where.getSQL();
		try (PreparedStatement ps = prepare(ctx, sql, where)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw error(e, sql);
		}
	}

	List<T> query(YFCDBContext ctx, PLTQueryBuilder where, String orderBy, int max) {
		String sql = "SELECT * FROM " + meta().table + " " + (where == null ? "" : where.getSQL());
		if (!YFCCommon.isVoid(orderBy) && (where == null || YFCCommon.isVoid(where.getOrderBy()))) {
			sql += " ORDER BY " + orderBy;
		}
		List<T> out = new ArrayList<T>();
		try (PreparedStatement ps = prepare(ctx, sql, where)) {
			if (max > 0 && max < Integer.MAX_VALUE) {
				ps.setMaxRows(max);
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					out.add(load(ctx, rs, md));
				}
			}
			return out;
		} catch (SQLException e) {
			throw error(e, sql);
		}
	}

	@SuppressWarnings("unchecked")
	private T load(YFCDBContext ctx, ResultSet rs, ResultSetMetaData md) throws SQLException {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			Object v = rs.getObject(i);
			if (v instanceof java.sql.Timestamp) {
				v = new YTimestamp(((java.sql.Timestamp) v).getTime());
			} else if (v instanceof java.sql.Date) {
				v = new YDate(((java.sql.Date) v).getTime());
			} else if (v instanceof java.math.BigDecimal) {
				v = Double.valueOf(((java.math.BigDecimal) v).doubleValue());
			} else if (v instanceof Integer) {
				v = Long.valueOf(((Integer) v).longValue());
			}
			row.put(md.getColumnLabel(i).toUpperCase(), v);
		}
		T entity = (T) YFCEntity.newInstance(className, ctx);
		entity.loaded(row);
		return entity;
	}

	private static PreparedStatement prepare(YFCDBContext ctx, String sql, PLTQueryBuilder where)
			throws SQLException {
		Connection conn = ctx.getConnection();
		PreparedStatement ps = conn.prepareStatement(sql);
		if (where != null) {
			List<Object> values = where.getValues();
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, values.get(i));
			}
		}
		return ps;
	}

	private static YFCDBException error(SQLException e, String sql) {
		YFCDBException ex = new YFCDBException(e);
		ex.setSqlStatement(sql);
		return ex;
	}

	// ---------------------------------------------------------------- where clauses from XML

	/**
	 * One condition per attribute of the element that names a column (also in the entity's
	 * attribute groups and a ComplexQuery child), honouring &lt;Attr&gt;QryType; other attributes
	 * are ignored. The result has no WHERE and is empty when nothing applies.
	 */
	public PLTQueryBuilder getWhereClausePS(YFCElement elem) {
		PLTQueryBuilder qb = new PLTQueryBuilder(false);
		if (elem == null) {
			return qb;
		}
		YFCEntityMeta m = meta();
		addConditions(qb, m, elem);
		for (String group : m.getGroups().keySet()) {
			YFCElement g = elem.getChildElement(group);
			if (g != null) {
				addConditions(qb, m, g);
			}
		}
		YFCElement cq = elem.getChildElement("ComplexQuery");
		if (cq != null) {
			PLTQueryBuilder c = complex(m, cq, "AND".equalsIgnoreCase(cq.getAttribute("Operator", "AND")) ? " AND " : " OR ");
			if (c.hasQueryAdded()) {
				if (qb.hasQueryAdded()) {
					qb.appendAND();
				}
				qb.appendOpenParenthesis().appendQueryBuilder(c).appendCloseParenthesis();
			}
		}
		return qb;
	}

	private PLTQueryBuilder complex(YFCEntityMeta m, YFCElement node, String joiner) {
		PLTQueryBuilder qb = new PLTQueryBuilder(false);
		for (YFCElement child : node.getChildren()) {
			PLTQueryBuilder part;
			String name = child.getNodeName();
			if (name.equals("Exp")) {
				part = new PLTQueryBuilder(false);
				String col = m.column(child.getAttribute("Name"));
				if (col == null) {
					continue;
				}
				condition(part, col, child.getAttribute("QryType"), child.getAttribute("Value"));
			} else if (name.equals("And") || name.equals("Or")) {
				part = complex(m, child, name.equals("And") ? " AND " : " OR ");
			} else {
				continue;
			}
			if (part.hasQueryAdded()) {
				if (qb.hasQueryAdded()) {
					qb.append(joiner);
				}
				qb.appendOpenParenthesis().appendQueryBuilder(part).appendCloseParenthesis();
			}
		}
		return qb;
	}

	private static void addConditions(PLTQueryBuilder qb, YFCEntityMeta m, YFCElement elem) {
		Map<String, String> attrs = elem.getAttributes();
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			String col = m.column(a.getKey());
			if (col == null) {
				continue;
			}
			String type = elem.getAttribute(a.getKey() + "QryType");
			String value = a.getValue();
			boolean valueless = type != null && (type.equals("VOID") || type.equals("NOTVOID")
					|| type.equals("ISNULL") || type.equals("NOTNULL"));
			if (YFCCommon.isVoid(value) && !valueless) {
				continue;
			}
			if (qb.hasQueryAdded()) {
				qb.appendAND();
			}
			condition(qb, col, type, value);
		}
	}

	/** One condition for a query type: EQ (default), NE/NEQ, GT, GE, LT, LE, LIKE, FLIKE, VOID, NOTVOID. */
	private static void condition(PLTQueryBuilder qb, String col, String type, String value) {
		String t = type == null ? "EQ" : type.toUpperCase();
		switch (t) {
		case "NE":
		case "NEQ":
			qb.appendString(col, "<>", value);
			break;
		case "GT":
			qb.appendString(col, ">", value);
			break;
		case "GE":
			qb.appendString(col, ">=", value);
			break;
		case "LT":
			qb.appendString(col, "<", value);
			break;
		case "LE":
			qb.appendString(col, "<=", value);
			break;
		case "LIKE":
			qb.appendString(col, "LIKE", "%" + value + "%");
			break;
		case "FLIKE":
			qb.appendString(col, "LIKE", value + "%");
			break;
		case "VOID":
		case "ISNULL":
			qb.append("(" + col + " IS NULL OR TRIM(" + col + ") = '')");
			break;
		case "NOTVOID":
		case "NOTNULL":
			qb.append("(" + col + " IS NOT NULL AND TRIM(" + col + ") <> '')");
			break;
		default:
			qb.appendString(col, "=", value);
		}
	}

	/** The element's column attributes as a node for YFCQueryBuilder. */
	public YFCQueryBuilder.EntityNode getWhereClauseNode(YFCDBContext ctx, YFCElement elem) {
		return new YFCQueryBuilder.EntityNode(getWhereClausePS(elem));
	}

	/** OrderBy/Attribute@Name (XML names, @Desc="Y" for descending) as an ORDER BY column list. */
	public String getOrderByClause(YFCElement orderBy) {
		StringBuilder sb = new StringBuilder();
		if (orderBy != null) {
			for (YFCElement a : orderBy.getChildren("Attribute")) {
				String col = meta().column(a.getAttribute("Name"));
				if (col != null) {
					sb.append(sb.length() > 0 ? ", " : "").append(col);
					if (a.getBooleanAttribute("Desc", false)) {
						sb.append(" DESC");
					}
				}
			}
		}
		return sb.toString();
	}
}
