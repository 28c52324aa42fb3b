// Stand-in for the platform's YFSQueryExecutionManager: saved item queries (YFS_QUERY) and their translation to SQL.
package com.pelmevel.yfs.common;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import com.pelmevel.shared.dbclasses.YFS_QueryDBHome;
import com.pelmevel.shared.dbi.YFS_Query;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

/*
 * THE QUERY DOCUMENT (an item query; stored as its XML text in YFS_QUERY.QUERY_DEFINITION):
 *
 * <Query QueryKey="" QueryName="" OrganizationCode="">
 *     <Condition TableName="YFS_ITEM" QryTypeId=" AND ">
 *         <Statement Name="ITEM_ID" Operator="=" Value="X" Prefix=""/>
 *         <Statement Name="STATUS" Operator="=" Value="3000" Prefix=""/>
 *     </Condition>
 *     <Condition TableName="YFS_CATEGORY" QryTypeId=" OR ">
 *         <Statement Name="CATEGORY_ID" Operator="=" Value="C1" Prefix=""/>
 *     </Condition>
 *     <ExecutableQuery SQL=""/>
 * </Query>
 *
 * - Query@QueryKey: written by createQuery; needed by modifyQuery. QueryName and OrganizationCode are
 *   also stored in their columns. OrganizationCode is the organization the items are listed for.
 * - Condition (any depth below the root, not nested in one another, document order):
 *   - @TableName: YFS_ITEM (the default when void) is translated here; every other table is left to
 *     getCustomizedSQL (the subclass handles YFS_ITEM_ALIAS, YFS_CATEGORY, YFS_ITEM_EXCLUSION,
 *     YFS_ADDITIONAL_ATTRIBUTE); a condition that gives no SQL is skipped.
 *   - @QryTypeId: how the condition joins the ones before it: AND (default), OR, AND NOT, OR NOT
 *     (spaces around and case do not matter). NOT negates the condition itself. For the first
 *     condition that gives SQL only the NOT counts. Read after getCustomizedSQL, which may rewrite it.
 *   - Statement children are ANDed.
 * - Statement:
 *   - @Name: a column of the condition's table (letters, digits, '_').
 *   - @Operator: = (default), != or <>, <, <=, >, >=, LIKE (Value holds the wildcards), FLIKE (starts
 *     with), CONTAINS, IN (Value is a comma-separated list), VOID (null or blank), NOTVOID.
 *   - @Value: compared as a string literal; a statement with a void Value (other than VOID/NOTVOID)
 *     is skipped.
 *   - @Prefix: blank or NOT words (" NOT "); an odd count of NOT negates the statement.
 * - ExecutableQuery@SQL: written by getExecutableQuery (createQuery and modifyQuery call it) into the
 *   first ExecutableQuery element, created under the root when missing. Its form is
 *     " WHERE YFS_ITEM.ITEM_KEY IN (SELECT YFS_ITEM.ITEM_KEY FROM <tables> [WHERE <conditions>])"
 *   to follow "SELECT ... FROM YFS_ITEM"; values are inlined as escaped literals. With no condition
 *   giving SQL it matches every item.
 */
public class YFSQueryExecutionManager extends YFCObject {

	private static final YFCLogCategory cat = YFCLogCategory.instance(YFSQueryExecutionManager.class);

	/** Bad query document (missing root or key, bad column, operator, prefix or QryTypeId). */
	public static final String ERR_BAD_QUERY = "YFS_QUERY_0001";
	/** No saved query with the key. */
	public static final String ERR_NOT_FOUND = "YFS_QUERY_0002";
	/** A saved query with the key already exists. */
	public static final String ERR_DUPLICATE = "YFS_QUERY_0003";

	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	public YFSQueryExecutionManager() {
	}

	// ------------------------------------------------------------------ saved queries

	/** Stores the query (with its ExecutableQuery@SQL) and writes the new key into root@QueryKey. */
	public void createQuery(YFSContext ctx, YFCDocument queryDoc) {
		YFCElement root = rootOf(queryDoc);
		getExecutableQuery(ctx, queryDoc);
		String key = root.getAttribute("QueryKey");
		if (isVoid(key)) {
			key = YFCEntity.generateKey();
		} else if (readQuery(ctx, key) != null) {
			YFCException e = new YFCException(ERR_DUPLICATE);
			e.setAttribute("QueryKey", key);
			throw e;
		}
		key = key.trim();
		root.setAttribute("QueryKey", key);
		YFS_Query q = YFS_Query.newInstance(ctx);
		q.set("QUERY_KEY", key);
		q.set("QUERY_NAME", root.getAttribute("QueryName"));
		q.set("ORGANIZATION_CODE", root.getAttribute("OrganizationCode"));
		q.set("QUERY_DEFINITION", root.getString());
		q.insertNoKeyGen();
	}

	/** Replaces the stored query named by root@QueryKey (recomputing its ExecutableQuery@SQL). */
	public void modifyQuery(YFSContext ctx, YFCDocument queryDoc) {
		YFCElement root = rootOf(queryDoc);
		String key = root.getAttribute("QueryKey");
		if (isVoid(key)) {
			YFCException e = new YFCException(ERR_BAD_QUERY);
			e.setErrorDescription("QueryKey is required");
			throw e;
		}
		YFS_Query q = readQuery(ctx, key);
		if (q == null) {
			throw notFound(key);
		}
		getExecutableQuery(ctx, queryDoc);
		if (root.getAttribute("QueryName") != null) {
			q.set("QUERY_NAME", root.getAttribute("QueryName"));
		}
		if (root.getAttribute("OrganizationCode") != null) {
			q.set("ORGANIZATION_CODE", root.getAttribute("OrganizationCode"));
		}
		q.set("QUERY_DEFINITION", root.getString());
		q.update();
	}

	/** The stored query document (root@QueryKey set); YFS_QUERY_0002 when there is none. */
	public YFCDocument getQueryDetails(YFSContext ctx, String queryKey) {
		YFS_Query q = readQuery(ctx, queryKey);
		if (q == null) {
			throw notFound(queryKey);
		}
		YFCDocument doc;
		String def = q.getQuery_Definition();
		if (isVoid(def)) {
			doc = YFCDocument.createDocument("Query");
		} else {
			try {
				doc = YFCDocument.parse(def);
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
		doc.getDocumentElement().setAttribute("QueryKey", q.getPrimaryKey());
		return doc;
	}

	/** Deletes the stored query; nothing happens when there is none. */
	public void deleteQuery(YFSContext ctx, String queryKey) {
		YFS_Query q = readQuery(ctx, queryKey);
		if (q != null) {
			q.delete();
		}
	}

	/** The stored query, or null when the key is void or unknown. */
	public YFS_Query readQuery(YFSContext ctx, String queryKey) {
		if (isVoid(queryKey)) {
			return null;
		}
		return YFS_QueryDBHome.getInstance().selectWithPK(ctx, queryKey.trim());
	}

	// ------------------------------------------------------------------ SQL

	/**
	 * Hook for the conditions on tables other than YFS_ITEM: a predicate (evaluated inside the
	 * subquery over the tables of aTableName, which it may extend) or "" to skip the condition.
	 */
	public String getCustomizedSQL(YFSContext ctx, YFCElement condnNode, List aTableName) {
		return "";
	}

	/** Computes the query's SQL and writes it into the first ExecutableQuery@SQL of the document. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected String getExecutableQuery(YFSContext ctx, YFCDocument queryDoc) {
		YFCElement root = rootOf(queryDoc);
		List aTableName = new ArrayList();
		aTableName.add("YFS_ITEM");
		StringBuilder conds = new StringBuilder();
		YFCNodeList condns = root.getElementsByTagName("Condition");
		for (int i = 0; i < condns.getLength(); i++) {
			YFCElement condn = condns.item(i);
			String sql = getCustomizedSQL(ctx, condn, aTableName);
			String table = condn.getAttribute("TableName");
			if (isVoid(sql) && (isVoid(table) || "YFS_ITEM".equalsIgnoreCase(table.trim()))) {
				sql = getSQLForItemCondition(ctx, condn);
			}
			if (isVoid(sql)) {
				continue;
			}
			String[] connector = parseQryType(condn.getAttribute("QryTypeId"));
			if (conds.length() > 0) {
				conds.append(' ').append(connector[0]).append(' ');
			}
			conds.append(connector[1]).append('(').append(sql.trim()).append(')');
		}
		Set<String> tables = new LinkedHashSet<String>();
		for (Object t : aTableName) {
			String name = String.valueOf(t).trim().toUpperCase(Locale.ROOT);
			tables.add(identifier(name, "table"));
		}
		StringBuilder sql = new StringBuilder(" WHERE YFS_ITEM.ITEM_KEY IN (SELECT YFS_ITEM.ITEM_KEY FROM ");
		sql.append(String.join(", ", tables));
		if (conds.length() > 0) {
			sql.append(" WHERE ").append(conds);
		}
		sql.append(')');
		String result = sql.toString();

		YFCNodeList exe = root.getElementsByTagName("ExecutableQuery");
		YFCElement exeNode = exe.getLength() > 0 ? exe.item(0) : root.createChild("ExecutableQuery");
		exeNode.setAttribute("SQL", result);
		if (cat.isVerboseEnabled()) {
			cat.verbose("Executable query: " + result);
		}
		return result;
	}

	/** "SELECT table.keyCol FROM table WHERE <statements ANDed>", or "" when no statement applies. */
	protected String getSQLForSubQry(YFSContext ctx, YFCElement condnNode, String sTableName, String sKeyCol) {
		String table = identifier(sTableName.trim().toUpperCase(Locale.ROOT), "table");
		String key = identifier(sKeyCol.trim().toUpperCase(Locale.ROOT), "column");
		String preds = statements(ctx, condnNode, table);
		if (preds.length() == 0) {
			return "";
		}
		return "SELECT " + table + "." + key + " FROM " + table + " WHERE " + preds;
	}

	/** A predicate on table.column for the statement (Prefix honoured), or "" when its Value is void. */
	protected String getSQLForStatement(YFSContext ctx, YFCElement stmtNode, String sTableName) {
		String table = identifier(sTableName.trim().toUpperCase(Locale.ROOT), "table");
		String name = stmtNode.getAttribute("Name");
		String col = table + "." + identifier(name == null ? "" : name.trim().toUpperCase(Locale.ROOT), "column");
		String op = stmtNode.getAttribute("Operator");
		op = isVoid(op) ? "=" : op.trim().toUpperCase(Locale.ROOT);
		String value = stmtNode.getAttribute("Value");
		String pred;
		if ("VOID".equals(op) || "ISNULL".equals(op)) {
			pred = "(" + col + " IS NULL OR TRIM(" + col + ") = '')";
		} else if ("NOTVOID".equals(op) || "ISNOTNULL".equals(op)) {
			pred = "NOT (" + col + " IS NULL OR TRIM(" + col + ") = '')";
		} else if (isVoid(value)) {
			return "";
		} else if ("=".equals(op) || "<".equals(op) || "<=".equals(op) || ">".equals(op) || ">=".equals(op)
				|| "<>".equals(op)) {
			pred = col + " " + op + " " + literal(value);
		} else if ("!=".equals(op) || "NE".equals(op)) {
			pred = col + " <> " + literal(value);
		} else if ("LIKE".equals(op)) {
			pred = col + " LIKE " + literal(value);
		} else if ("FLIKE".equals(op)) {
			pred = col + " LIKE " + literal(value + "%");
		} else if ("CONTAINS".equals(op)) {
			pred = col + " LIKE " + literal("%" + value + "%");
		} else if ("IN".equals(op)) {
			StringBuilder in = new StringBuilder();
			for (String v : value.split(",")) {
				if (v.trim().length() > 0) {
					in.append(in.length() > 0 ? ", " : "").append(literal(v.trim()));
				}
			}
			pred = col + " IN (" + in + ")";
		} else {
			throw badQuery("unknown Operator " + op, stmtNode);
		}
		return prefix(stmtNode) + "(" + pred + ")";
	}

	// ------------------------------------------------------------------ helpers

	private String getSQLForItemCondition(YFSContext ctx, YFCElement condnNode) {
		return statements(ctx, condnNode, "YFS_ITEM");
	}

	private String statements(YFSContext ctx, YFCElement condnNode, String table) {
		StringBuilder sb = new StringBuilder();
		YFCNodeList stmts = condnNode.getElementsByTagName("Statement");
		for (int i = 0; i < stmts.getLength(); i++) {
			String s = getSQLForStatement(ctx, stmts.item(i), table);
			if (!isVoid(s)) {
				sb.append(sb.length() > 0 ? " AND " : "").append(s.trim());
			}
		}
		return sb.toString();
	}

	/** {connector, negation} for the condition's QryTypeId. */
	private static String[] parseQryType(String qryTypeId) {
		String q = qryTypeId == null ? "" : qryTypeId.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
		if (q.length() == 0 || "AND".equals(q)) {
			return new String[] { "AND", "" };
		}
		if ("OR".equals(q)) {
			return new String[] { "OR", "" };
		}
		if ("AND NOT".equals(q) || "NOT".equals(q)) {
			return new String[] { "AND", "NOT " };
		}
		if ("OR NOT".equals(q)) {
			return new String[] { "OR", "NOT " };
		}
		YFCException e = new YFCException(ERR_BAD_QUERY);
		e.setErrorDescription("unknown QryTypeId");
		e.setAttribute("QryTypeId", qryTypeId);
		throw e;
	}

	private static String prefix(YFCElement stmtNode) {
		String p = stmtNode.getAttribute("Prefix");
		if (isVoid(p)) {
			return "";
		}
		int nots = 0;
		for (String word : p.trim().split("\\s+")) {
			if (!"NOT".equalsIgnoreCase(word)) {
				throw badQuery("bad Prefix " + p, stmtNode);
			}
			nots++;
		}
		return nots % 2 == 1 ? " NOT " : "";
	}

	private static String literal(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	private static String identifier(String name, String what) {
		if (!IDENTIFIER.matcher(name).matches()) {
			YFCException e = new YFCException(ERR_BAD_QUERY);
			e.setErrorDescription("bad " + what + " name");
			e.setAttribute("Name", name);
			throw e;
		}
		return name;
	}

	private static YFCException badQuery(String why, YFCElement node) {
		YFCException e = new YFCException(ERR_BAD_QUERY);
		e.setErrorDescription(why);
		e.setAttribute("Node", node == null ? null : node.getString());
		return e;
	}

	private static YFCException notFound(String key) {
		YFCException e = new YFCException(ERR_NOT_FOUND);
		e.setAttribute("QueryKey", key);
		return e;
	}

	private static YFCElement rootOf(YFCDocument doc) {
		if (doc == null || doc.getDocumentElement() == null) {
			YFCException e = new YFCException(ERR_BAD_QUERY);
			e.setErrorDescription("no query document");
			throw e;
		}
		return doc.getDocumentElement();
	}
}
