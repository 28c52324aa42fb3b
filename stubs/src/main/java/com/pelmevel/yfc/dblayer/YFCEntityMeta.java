package com.pelmevel.yfc.dblayer;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

/**
 * Stand-in for the platform's entity metadata. Columns, types, the primary key and the unique keys
 * of a table come from the database itself (schema.sql); the XML name of each entity, its
 * attribute groups and child lists, and the few XML names that do not follow the CamelCase rule
 * come from the entity map resource entities.xml.
 */
public class YFCEntityMeta {

	/** A child list of an entity: XML list and element names, child class, and join columns. */
	public static class ListDef {
		public String name, element, className;
		/** child column → parent column */
		public final Map<String, String> join = new LinkedHashMap<String, String>();
		/** child column → fixed value */
		public final Map<String, String> fixed = new LinkedHashMap<String, String>();
	}

	private static final Map<String, YFCEntityMeta> byTable = new HashMap<String, YFCEntityMeta>();
	private static final Map<String, String> xmlNameToClass = new HashMap<String, String>();
	private static final Map<String, String> classToXmlName = new HashMap<String, String>();
	private static final Map<String, Map<String, String>> groupsByClass = new HashMap<String, Map<String, String>>();
	private static final Map<String, List<ListDef>> listsByClass = new HashMap<String, List<ListDef>>();
	private static final Map<String, String> xmlNameExceptions = new HashMap<String, String>();
	private static boolean mapLoaded;

	public final String table;
	public final String className;
	public final Map<String, Integer> types = new LinkedHashMap<String, Integer>();
	public final Set<String> notNull = new LinkedHashSet<String>();
	public final List<Set<String>> uniqueKeys = new ArrayList<Set<String>>();
	public String primaryKey;
	private final Map<String, String> colToXml = new LinkedHashMap<String, String>();
	private final Map<String, String> xmlToCol = new HashMap<String, String>();

	private YFCEntityMeta(String className) {
		this.className = className;
		this.table = className.toUpperCase();
	}

	public static synchronized YFCEntityMeta forClass(String className) {
		loadEntityMap();
		YFCEntityMeta meta = byTable.get(className.toUpperCase());
		if (meta == null) {
			meta = new YFCEntityMeta(className);
			meta.load();
			byTable.put(meta.table, meta);
		}
		return meta;
	}

	/** The entity class name (such as YFS_Item) for an entity XML name (such as Item), or null. */
	public static String classForXmlName(String xmlName) {
		loadEntityMap();
		return xmlNameToClass.get(xmlName);
	}

	private void load() {
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(YFSSystem.getProperty("yfs.db.url"),
					YFSSystem.getProperty("yfs.db.user"), YFSSystem.getProperty("yfs.db.password"));
			DatabaseMetaData md = conn.getMetaData();
			try (ResultSet rs = md.getColumns(null, null, table, null)) {
				while (rs.next()) {
					String col = rs.getString("COLUMN_NAME");
					types.put(col, rs.getInt("DATA_TYPE"));
					if (rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls) {
						notNull.add(col);
					}
				}
			}
			if (types.isEmpty()) {
				throw new YFCException("YFC0002", "No table " + table);
			}
			try (ResultSet rs = md.getPrimaryKeys(null, null, table)) {
				if (rs.next()) {
					primaryKey = rs.getString("COLUMN_NAME");
				}
			}
			Map<String, Set<String>> idx = new LinkedHashMap<String, Set<String>>();
			try (ResultSet rs = md.getIndexInfo(null, null, table, true, false)) {
				while (rs.next()) {
					String col = rs.getString("COLUMN_NAME");
					if (col != null && !col.equals(primaryKey)) {
						idx.computeIfAbsent(rs.getString("INDEX_NAME"), k -> new LinkedHashSet<String>()).add(col);
					}
				}
			}
			uniqueKeys.addAll(idx.values());
		} catch (SQLException e) {
			throw new YFCDBException(e);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				// nothing to do
			}
		}
		for (String col : types.keySet()) {
			String xml = xmlNameExceptions.get(table + "." + col);
			if (xml == null) {
				xml = xmlNameExceptions.get(col);
			}
			if (xml == null) {
				xml = camel(col);
			}
			colToXml.put(col, xml);
			xmlToCol.put(xml, col);
			xmlToCol.put(camel(col), col);
		}
	}

	/** ITEM_ID → ItemID, ITEM_KEY → ItemKey, CAPACITY_UOM → CapacityUOM. */
	static String camel(String col) {
		StringBuilder sb = new StringBuilder();
		for (String w : col.split("_")) {
			if (w.equals("ID") || w.equals("UOM") || w.equals("TS")) {
				sb.append(w);
			} else if (w.length() > 0) {
				sb.append(w.charAt(0)).append(w.substring(1).toLowerCase());
			}
		}
		return sb.toString();
	}

	public String xmlName(String column) {
		return colToXml.get(column);
	}

	/** The column for an XML attribute name, or null when it is no column of this table. */
	public String column(String xmlName) {
		return xmlToCol.get(xmlName);
	}

	public Set<String> columns() {
		return types.keySet();
	}

	public boolean isNumeric(String col) {
		int t = types.get(col);
		return t == Types.DECIMAL || t == Types.NUMERIC || t == Types.DOUBLE || t == Types.FLOAT
				|| t == Types.REAL || t == Types.INTEGER || t == Types.BIGINT || t == Types.SMALLINT;
	}

	public boolean isInteger(String col) {
		int t = types.get(col);
		return t == Types.INTEGER || t == Types.BIGINT || t == Types.SMALLINT;
	}

	public boolean isTimestamp(String col) {
		return types.get(col) == Types.TIMESTAMP;
	}

	public boolean isDate(String col) {
		return types.get(col) == Types.DATE;
	}

	/** The entity's XML element name (Item for YFS_Item). */
	public String getXmlElementName() {
		String n = classToXmlName.get(className);
		return n != null ? n : camel(table.substring(4));
	}

	/** Group element name → comma separated columns shown under it (PrimaryInformation for items). */
	public Map<String, String> getGroups() {
		Map<String, String> g = groupsByClass.get(className);
		return g == null ? new HashMap<String, String>() : g;
	}

	public List<ListDef> getLists() {
		List<ListDef> l = listsByClass.get(className);
		return l == null ? new ArrayList<ListDef>() : l;
	}

	public ListDef getList(String name) {
		for (ListDef d : getLists()) {
			if (d.name.equals(name) || d.element.equals(name)) {
				return d;
			}
		}
		return null;
	}

	private static synchronized void loadEntityMap() {
		if (mapLoaded) {
			return;
		}
		mapLoaded = true;
		try (InputStream in = YFCEntityMeta.class.getResourceAsStream("/entities.xml")) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList names = doc.getElementsByTagName("XMLName");
			for (int i = 0; i < names.getLength(); i++) {
				Element e = (Element) names.item(i);
				String key = e.getAttribute("Table").isEmpty() ? e.getAttribute("Column")
						: e.getAttribute("Table") + "." + e.getAttribute("Column");
				xmlNameExceptions.put(key, e.getAttribute("Name"));
			}
			NodeList entities = doc.getElementsByTagName("Entity");
			for (int i = 0; i < entities.getLength(); i++) {
				Element e = (Element) entities.item(i);
				String cls = e.getAttribute("Class");
				xmlNameToClass.put(e.getAttribute("Name"), cls);
				classToXmlName.put(cls, e.getAttribute("Name"));
				NodeList groups = e.getElementsByTagName("Group");
				for (int j = 0; j < groups.getLength(); j++) {
					Element g = (Element) groups.item(j);
					groupsByClass.computeIfAbsent(cls, k -> new LinkedHashMap<String, String>())
							.put(g.getAttribute("Name"), g.getAttribute("Columns"));
				}
				NodeList lists = e.getElementsByTagName("List");
				for (int j = 0; j < lists.getLength(); j++) {
					Element l = (Element) lists.item(j);
					ListDef d = new ListDef();
					d.name = l.getAttribute("Name");
					d.element = l.getAttribute("Element");
					d.className = l.getAttribute("Class");
					for (String pair : l.getAttribute("Join").split(",")) {
						String[] p = pair.split("=");
						d.join.put(p[0].trim(), p[1].trim());
					}
					if (!l.getAttribute("Fixed").isEmpty()) {
						for (String pair : l.getAttribute("Fixed").split(",")) {
							String[] p = pair.split("=");
							d.fixed.put(p[0].trim(), p[1].trim());
						}
					}
					listsByClass.computeIfAbsent(cls, k -> new ArrayList<ListDef>()).add(d);
				}
			}
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
