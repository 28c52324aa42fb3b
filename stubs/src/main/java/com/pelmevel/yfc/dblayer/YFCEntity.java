package com.pelmevel.yfc.dblayer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

/**
 * Stand-in for the platform's generic entity: the base of every YFS_* class. It holds the column
 * values of one row, reads and writes them as XML by the CamelCase names of the columns, keeps
 * checkpoints of earlier values, loads relations and child lists lazily, and inserts, updates and
 * deletes its row through the context's connection. After each write it calls the extensions
 * registered as dbclasses.&lt;Entity&gt;.AFTER_INSERT|AFTER_UPDATE|AFTER_DELETE.
 */
public class YFCEntity {

	private static final Set<String> HOUSEKEEPING = new HashSet<String>(Arrays.asList("Createts", "Modifyts",
			"Createuserid", "Modifyuserid", "Createprogid", "Modifyprogid", "Lockid"));
	private static final AtomicLong keySequence = new AtomicLong();

	protected YFCDBContext ctx;
	protected final YFCEntityMeta meta;
	final Map<String, Object> values = new HashMap<String, Object>();
	private Map<String, Object> baseline = new HashMap<String, Object>();
	private final Map<String, Map<String, Object>> checkpoints = new HashMap<String, Map<String, Object>>();
	private final Map<String, Object> transientAttributes = new HashMap<String, Object>();
	private final Map<String, Object> relations = new HashMap<String, Object>();
	private final Map<String, List<YFCEntity>> lists = new HashMap<String, List<YFCEntity>>();
	boolean newRecord = true;
	private boolean deleted;

	protected YFCEntity() {
		meta = YFCEntityMeta.forClass(entityClassName(getClass()));
	}

	/** A generic entity of a table that has no class of its own. */
	public YFCEntity(String className) {
		meta = YFCEntityMeta.forClass(className);
	}

	private static String entityClassName(Class<?> cls) {
		while (cls.getSimpleName().endsWith("Impl") || !cls.getSimpleName().startsWith("YFS_")) {
			cls = cls.getSuperclass();
		}
		return cls.getSimpleName();
	}

	/** A new entity of the class, or of its customdb Impl class where the module has one. */
	@SuppressWarnings("unchecked")
	public static <T extends YFCEntity> T newInstance(Class<T> cls, YFCDBContext ctx) {
		try {
			Class<?> impl = cls;
			try {
				Class<?> c = Class.forName("com.pelmevel.ycm.customdb." + cls.getSimpleName() + "Impl");
				if (cls.isAssignableFrom(c)) {
					impl = c;
				}
			} catch (ClassNotFoundException e) {
				// no custom class
			}
			T entity = (T) impl.getDeclaredConstructor().newInstance();
			entity.ctx = ctx;
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new YFCException(e);
		}
	}

	/** A new entity for a class name such as YFS_Item_Alias; a generic one when there is no class. */
	public static YFCEntity newInstance(String className, YFCDBContext ctx) {
		try {
			return newInstance(Class.forName("com.pelmevel.shared.dbi." + className).asSubclass(YFCEntity.class), ctx);
		} catch (ClassNotFoundException e) {
			YFCEntity entity = new YFCEntity(className);
			entity.ctx = ctx;
			return entity;
		}
	}

	public YFCDBContext getDBContext() {
		return ctx;
	}

	public boolean isNewRecord() {
		return newRecord;
	}

	// ---------------------------------------------------------------- column values

	public Object get(String column) {
		return values.get(column);
	}

	public void set(String column, Object value) {
		values.put(column, value);
	}

	protected String getString(String column) {
		Object v = values.get(column);
		return v == null ? "" : v.toString();
	}

	protected double getDouble(String column) {
		Double d = getDoubleObj(column);
		return d == null ? 0 : d.doubleValue();
	}

	protected Double getDoubleObj(String column) {
		Object v = values.get(column);
		if (v == null || "".equals(v.toString().trim())) {
			return null;
		}
		return v instanceof Number ? Double.valueOf(((Number) v).doubleValue()) : Double.valueOf(v.toString());
	}

	protected Long getLongObj(String column) {
		Double d = getDoubleObj(column);
		return d == null ? null : Long.valueOf(d.longValue());
	}

	protected YTimestamp getTimestamp(String column) {
		Object v = values.get(column);
		return v == null ? null : v instanceof YTimestamp ? (YTimestamp) v : new YTimestamp(((YFCDate) v).getTime());
	}

	public String getPrimaryKey() {
		return meta.primaryKey == null ? null : getString(meta.primaryKey);
	}

	public Object getAttrForXMLName(String xmlName) {
		String col = meta.column(xmlName);
		return col == null ? null : values.get(col);
	}

	public void setAttrForXMLName(String xmlName, Object value) {
		String col = meta.column(xmlName);
		if (col != null) {
			values.put(col, value);
		}
	}

	/** The XML names of the entity's columns. */
	protected Set<String> getXMLAttributeNameSet() {
		Set<String> names = new LinkedHashSet<String>();
		for (String col : meta.columns()) {
			names.add(meta.xmlName(col));
		}
		return names;
	}

	public boolean isHouseKeepingField(String xmlName) {
		return HOUSEKEEPING.contains(xmlName);
	}

	// ---------------------------------------------------------------- transient attributes

	public void setAttribute(String name, Object value) {
		transientAttributes.put(name, value);
	}

	public Object getAttribute(String name) {
		return transientAttributes.get(name);
	}

	// ---------------------------------------------------------------- checkpoints

	/** "" or null resets the baseline (the values as loaded); any other id keeps a named copy. */
	public void createCheckPoint(String id) {
		if (id == null || id.length() == 0) {
			baseline = new HashMap<String, Object>(values);
		} else {
			checkpoints.put(id, new HashMap<String, Object>(values));
		}
	}

	public boolean hasCheckPoint(String id) {
		return id == null || id.length() == 0 || checkpoints.containsKey(id);
	}

	private Map<String, Object> checkpoint(String id) {
		return id == null || id.length() == 0 ? baseline : checkpoints.get(id);
	}

	public boolean hasChanged() {
		for (String col : meta.columns()) {
			if (!same(values.get(col), baseline.get(col))) {
				return true;
			}
		}
		return false;
	}

	public boolean hasAttributeChanged(String checkpointId, String xmlName) {
		Map<String, Object> cp = checkpoint(checkpointId);
		String col = meta.column(xmlName);
		return cp != null && col != null && !same(values.get(col), cp.get(col));
	}

	public boolean hasAttributeChanged(String xmlName) {
		return hasAttributeChanged("", xmlName);
	}

	public Object getOldValue(String xmlName) {
		return getOldValue("", xmlName);
	}

	public Object getOldValue(String checkpointId, String xmlName) {
		Map<String, Object> cp = checkpoint(checkpointId);
		String col = meta.column(xmlName);
		return cp == null || col == null ? null : cp.get(col);
	}

	private static boolean same(Object a, Object b) {
		if (a instanceof String && ((String) a).trim().length() == 0) {
			a = null;
		}
		if (b instanceof String && ((String) b).trim().length() == 0) {
			b = null;
		}
		if (a instanceof YFCDate && b instanceof YFCDate) {
			return ((YFCDate) a).getTime() == ((YFCDate) b).getTime();
		}
		if (a instanceof Number && b instanceof Number) {
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		}
		return Objects.equals(a, b);
	}

	// ---------------------------------------------------------------- relations and child lists

	protected boolean isRelationLoaded(String name) {
		return relations.containsKey(name);
	}

	protected Object getRelation(String name) {
		return relations.get(name);
	}

	protected void setRelation(String name, Object value) {
		relations.put(name, value);
	}

	public boolean isListLoaded(String name) {
		return lists.containsKey(name);
	}

	/** The child list named in the entity map, loaded on first use. */
	public List<YFCEntity> getList(String name) {
		List<YFCEntity> list = lists.get(name);
		if (list == null) {
			YFCEntityMeta.ListDef def = meta.getList(name);
			list = new ArrayList<YFCEntity>();
			if (!newRecord) {
				YFCEntityDBHome<YFCEntity> home = new YFCEntityDBHome<YFCEntity>(def.className);
				list.addAll(home.listWithWhere(ctx, childWhere(def), Integer.MAX_VALUE));
			}
			lists.put(name, list);
		}
		return list;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setList(String name, List list) {
		lists.put(name, list);
	}

	private PLTQueryBuilder childWhere(YFCEntityMeta.ListDef def) {
		PLTQueryBuilder qb = new PLTQueryBuilder(true);
		for (Map.Entry<String, String> j : def.join.entrySet()) {
			if (qb.hasQueryAdded()) {
				qb.appendAND();
			}
			qb.appendString(j.getKey(), "=", getString(j.getValue()));
		}
		for (Map.Entry<String, String> f : def.fixed.entrySet()) {
			qb.appendAND().appendString(f.getKey(), "=", f.getValue());
		}
		return qb;
	}

	// ---------------------------------------------------------------- XML

	/**
	 * Reads the element's attributes (and those of the entity's attribute groups, such as
	 * PrimaryInformation) into the columns, and its child lists into child entities. Returns a copy
	 * that holds the values from before the read.
	 */
	public YFCEntity readXML(YFCElement elem) {
		YFCEntity before = copy();
		if (elem == null) {
			return before;
		}
		readAttributes(elem);
		for (String group : meta.getGroups().keySet()) {
			YFCElement g = elem.getChildElement(group);
			if (g != null) {
				readAttributes(g);
			}
		}
		for (YFCEntityMeta.ListDef def : meta.getLists()) {
			List<YFCElement> childElems = new ArrayList<YFCElement>();
			YFCElement listElem = elem.getChildElement(def.name);
			if (listElem == null) {
				continue;
			} else if (def.name.equals(def.element)) {
				childElems.add(listElem);
			} else {
				for (YFCElement c : listElem.getChildren(def.element)) {
					childElems.add(c);
				}
			}
			List<YFCEntity> list = getList(def.name);
			for (YFCElement childElem : childElems) {
				YFCEntity child = findChild(list, def, childElem);
				if (child == null) {
					child = newInstance(def.className, ctx);
					list.add(child);
				}
				child.readXML(childElem);
			}
		}
		return before;
	}

	@SuppressWarnings("unchecked")
	private void readAttributes(YFCElement elem) {
		Map<String, String> attrs = elem.getAttributes();
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			String col = meta.column(a.getKey());
			if (col != null) {
				values.put(col, fromXML(col, a.getValue()));
			}
		}
	}

	private YFCEntity findChild(List<YFCEntity> list, YFCEntityMeta.ListDef def, YFCElement childElem) {
		YFCEntityMeta cm = YFCEntityMeta.forClass(def.className);
		String pk = cm.primaryKey == null ? null : childElem.getAttribute(cm.xmlName(cm.primaryKey));
		for (YFCEntity child : list) {
			if (pk != null && pk.trim().length() > 0) {
				if (pk.equals(child.getPrimaryKey())) {
					return child;
				}
				continue;
			}
			for (Set<String> uk : cm.uniqueKeys) {
				boolean match = true, any = def.join.keySet().containsAll(uk);
				for (String col : uk) {
					if (def.join.containsKey(col) || def.fixed.containsKey(col)) {
						continue;
					}
					String v = childElem.getAttribute(cm.xmlName(col));
					any = true;
					if (v == null || !same(cm.isNumeric(col) ? child.getDoubleObj(col) : child.getString(col),
							cm.isNumeric(col) ? (Object) Double.valueOf(v) : v)) {
						match = false;
					}
				}
				if (any && match) {
					return child;
				}
			}
		}
		return null;
	}

	private Object fromXML(String col, String text) {
		if (text == null) {
			return null;
		}
		if (meta.isNumeric(col)) {
			if (text.trim().length() == 0) {
				return null;
			}
			return meta.isInteger(col) ? (Object) Long.valueOf(text.trim()) : (Object) Double.valueOf(text.trim());
		}
		if (meta.isTimestamp(col) || meta.isDate(col)) {
			if (text.trim().length() == 0) {
				return null;
			}
			long t = parseDate(text.trim());
			return meta.isDate(col) ? new YDate(t) : new YTimestamp(t);
		}
		return text;
	}

	private static long parseDate(String text) {
		String[] formats = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss",
				"yyyyMMdd" };
		for (String f : formats) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f);
				sdf.setLenient(false);
				return sdf.parse(text.length() > 19 ? text.substring(0, 19) : text).getTime();
			} catch (java.text.ParseException e) {
				// try the next form
			}
		}
		throw new YFCException("YFC0003", "Not a date: " + text);
	}

	private String toXML(String col, Object value) {
		if (value instanceof YFCDate) {
			SimpleDateFormat sdf = new SimpleDateFormat(meta.isDate(col) ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ss");
			return sdf.format(new java.util.Date(((YFCDate) value).getTime()));
		}
		if (value instanceof Double) {
			return new java.math.BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
		}
		return value.toString();
	}

	public YFCElement getXML(YFCDocument doc, YFCElement template) {
		return getXML(doc, template, meta.getXmlElementName());
	}

	/**
	 * The entity as an element named elementName, owned by doc and not attached. A template with no
	 * attributes means all attributes; a template child element names an attribute group or a child
	 * list to include.
	 */
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {
		YFCElement e = doc.createElement(elementName);
		boolean all = template == null || template.getAttributes().isEmpty();
		Map<String, String> groupOf = new HashMap<String, String>();
		for (Map.Entry<String, String> g : meta.getGroups().entrySet()) {
			for (String col : g.getValue().split(",")) {
				groupOf.put(col.trim(), g.getKey());
			}
		}
		for (String col : meta.columns()) {
			Object v = values.get(col);
			String xml = meta.xmlName(col);
			if (v == null) {
				continue;
			}
			if (all && groupOf.containsKey(col)) {
				if (template == null || template.getChildElement(groupOf.get(col)) == null) {
					e.getChildElement(groupOf.get(col), true).setAttribute(xml, toXML(col, v));
				}
			} else if (all || template.hasAttribute(xml)) {
				e.setAttribute(xml, toXML(col, v));
			}
		}
		if (template != null) {
			for (YFCElement t : template.getChildren()) {
				String name = t.getNodeName();
				if (meta.getGroups().containsKey(name)) {
					YFCElement g = e.getChildElement(name, true);
					boolean allOfGroup = t.getAttributes().isEmpty();
					for (String col : meta.columns()) {
						Object v = values.get(col);
						String xml = meta.xmlName(col);
						if (v != null && (allOfGroup ? name.equals(groupOf.get(col)) : t.hasAttribute(xml))) {
							g.setAttribute(xml, toXML(col, v));
						}
					}
				} else {
					YFCEntityMeta.ListDef def = meta.getList(name);
					if (def != null && def.name.equals(def.element)) {
						for (YFCEntity child : getList(def.name)) {
							e.appendChild(child.getXML(doc, t, def.element));
						}
					} else if (def != null && def.name.equals(name)) {
						YFCElement listElem = e.createChild(name);
						YFCElement childTemplate = t.getChildElement(def.element);
						for (YFCEntity child : getList(def.name)) {
							if (!child.deleted) {
								listElem.appendChild(child.getXML(doc, childTemplate, def.element));
							}
						}
					}
				}
			}
		}
		return e;
	}

	// ---------------------------------------------------------------- persistence

	private YFCEntity copy() {
		YFCEntity c = newInstance(meta.className, ctx);
		c.values.putAll(values);
		c.baseline = new HashMap<String, Object>(baseline);
		c.newRecord = newRecord;
		return c;
	}

	/** Marks the entity as a stored row with the given values. */
	void loaded(Map<String, Object> row) {
		values.clear();
		values.putAll(row);
		baseline = new HashMap<String, Object>(values);
		newRecord = false;
	}

	public static String generateKey() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new java.util.Date())
				+ String.format("%07d", keySequence.incrementAndGet() % 10000000);
	}

	public void insert() {
		if (meta.primaryKey != null && getString(meta.primaryKey).trim().length() == 0) {
			values.put(meta.primaryKey, generateKey());
		}
		insertNoKeyGen();
	}

	public void insertNoKeyGen() {
		stamp(true);
		StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for (String col : meta.columns()) {
			if (values.containsKey(col) || meta.notNull.contains(col)) {
				cols.append(cols.length() > 0 ? "," : "").append(col);
				marks.append(marks.length() > 0 ? ",?" : "?");
				params.add(toDB(col, values.get(col)));
			}
		}
		execute("INSERT INTO " + meta.table + " (" + cols + ") VALUES (" + marks + ")", params);
		newRecord = false;
		deleted = false;
		baseline = new HashMap<String, Object>(values);
		fire("AFTER_INSERT");
	}

	public void update() {
		stamp(false);
		StringBuilder set = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for (String col : meta.columns()) {
			if (!col.equals(meta.primaryKey) && values.containsKey(col)) {
				set.append(set.length() > 0 ? "," : "").append(col).append("=?");
				params.add(toDB(col, values.get(col)));
			}
		}
		params.add(getPrimaryKey());
		execute("UPDATE " + meta.table + " SET " + set + " WHERE " + meta.primaryKey + "=?", params);
		baseline = new HashMap<String, Object>(values);
		fire("AFTER_UPDATE");
	}

	public void delete() {
		List<Object> params = new ArrayList<Object>();
		params.add(getPrimaryKey());
		execute("DELETE FROM " + meta.table + " WHERE " + meta.primaryKey + "=?", params);
		deleted = true;
		fire("AFTER_DELETE");
	}

	public boolean isDeleted() {
		return deleted;
	}

	/** Inserts the entity when it is new, else updates it when it changed; then saves its child lists. */
	public void updateRecursive() {
		if (newRecord) {
			insert();
		} else if (hasChanged()) {
			update();
		}
		for (Map.Entry<String, List<YFCEntity>> l : lists.entrySet()) {
			YFCEntityMeta.ListDef def = meta.getList(l.getKey());
			for (YFCEntity child : new ArrayList<YFCEntity>(l.getValue())) {
				if (child.deleted) {
					continue;
				}
				for (Map.Entry<String, String> j : def.join.entrySet()) {
					child.values.put(j.getKey(), values.get(j.getValue()));
				}
				for (Map.Entry<String, String> f : def.fixed.entrySet()) {
					child.values.put(f.getKey(), f.getValue());
				}
				child.updateRecursive();
			}
		}
	}

	/** Deletes the entity's child lists, then the entity. */
	public void deleteRecursive() {
		for (YFCEntityMeta.ListDef def : meta.getLists()) {
			for (YFCEntity child : new ArrayList<YFCEntity>(getList(def.name))) {
				if (!child.deleted) {
					child.deleteRecursive();
				}
			}
		}
		if (!newRecord && !deleted) {
			delete();
		}
	}

	private void stamp(boolean insert) {
		YTimestamp now = YTimestamp.newTimestamp();
		String user = ctx instanceof YFSContext ? ((YFSContext) ctx).getUserId() : "";
		if (insert) {
			putIfColumn("CREATETS", now);
			putIfColumn("CREATEUSERID", user);
			putIfColumn("LOCKID", Long.valueOf(0));
		} else if (values.get("LOCKID") instanceof Number) {
			putIfColumn("LOCKID", Long.valueOf(((Number) values.get("LOCKID")).longValue() + 1));
		}
		putIfColumn("MODIFYTS", now);
		putIfColumn("MODIFYUSERID", user);
	}

	private void putIfColumn(String col, Object value) {
		if (meta.types.containsKey(col)) {
			values.put(col, value);
		}
	}

	private Object toDB(String col, Object value) {
		if (value instanceof YFCDate) {
			long t = ((YFCDate) value).getTime();
			return meta.isDate(col) ? new java.sql.Date(t) : new java.sql.Timestamp(t);
		}
		if (value == null || (value instanceof String && ((String) value).trim().length() == 0)) {
			return meta.notNull.contains(col) && !meta.isNumeric(col) ? " " : null;
		}
		if (meta.isNumeric(col) && value instanceof String) {
			return Double.valueOf((String) value);
		}
		return value;
	}

	private void execute(String sql, List<Object> params) {
		Connection conn = ctx.getConnection();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			YFCDBException ex = new YFCDBException(e);
			ex.setSqlStatement(sql);
			throw ex;
		}
	}

	private void fire(String event) {
		YCPExtensionPointRegistry.getInstance().invokeExtensions((YFSContext) ctx,
				"dbclasses." + meta.className + "." + event, this);
	}

	// ---------------------------------------------------------------- identity

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof YFCEntity) || ((YFCEntity) o).meta != meta) {
			return false;
		}
		String pk = getPrimaryKey();
		return pk != null && pk.trim().length() > 0 && pk.equals(((YFCEntity) o).getPrimaryKey());
	}

	public int hashCode() {
		String pk = getPrimaryKey();
		return pk != null && pk.trim().length() > 0 ? pk.hashCode() : System.identityHashCode(this);
	}

	public String toString() {
		return meta.className + new LinkedHashMap<String, Object>(values);
	}
}
