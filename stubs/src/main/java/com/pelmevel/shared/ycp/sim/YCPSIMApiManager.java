// Stand-in for the platform's client of the remote inventory service (SIM), with the service's product store kept in the database.
package com.pelmevel.shared.ycp.sim;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

/**
 * The SIM client and, in place of the remote service, its product store: table YFS_SIM_PRODUCT
 * (SIM_PRODUCT_KEY, PRODUCT_ID, UNIT_OF_MEASURE, STORE_ID, VELOCITY_CODE), one row per product
 * and UOM with STORE_ID ' ' for the product-level entry, plus one row per store override. As the
 * service is remote, the rows are written on a connection of the store's own, and each request
 * is committed when it ends: they do not roll back with the caller's transaction.
 * <p>
 * URL forms (relative, parts not URL-encoded, so ids must not contain '/', '?' or '&amp;'):
 * <ul>
 * <li>POST /products, body [{"productId","velocityCode"?,"storeOverrides"?:[{"storeId","velocityCode"}],"unitOfMeasure"?}]:
 * creates the product when new; a sent velocityCode replaces the product-level code (one not
 * sent leaves it as it is); the listed overrides are added or replaced, others are kept.</li>
 * <li>POST /products/{id}/store-overrides[?unitOfMeasure=U], body [{"storeId","velocityCode"}]:
 * adds or replaces overrides, creating the product (with no level code) when new.</li>
 * <li>DELETE /products/{id}[?unitOfMeasure=U]: removes the product and its overrides.</li>
 * <li>DELETE /products/{id}/store-overrides/{storeId}[?unitOfMeasure=U]: removes one override.</li>
 * <li>GET /products?fetchDistinctProduct=true: &lt;Items&gt;&lt;Item productId unitOfMeasure/&gt;...,
 * one child per product and UOM (the only GET the module sends).</li>
 * </ul>
 * The child element is named after entityName and the root after entityName + "s".
 * A blank or missing unitOfMeasure means the UOM stored as ' ' (the blank UOM of an item), and
 * it is answered as ' ' too. Deleting something absent does nothing.
 */
public class YCPSIMApiManager {

	private static final YFCLogCategory cat = YFCLogCategory.instance(YCPSIMApiManager.class);

	private static final YCPSIMApiManager instance = new YCPSIMApiManager();

	/** Setting that turns SIM on (Y or true). */
	public static final String ENABLED_PROPERTY = "yfs.sim.enabled";

	/** Unknown URL form or method, or a body that is not the expected JSON. */
	public static final String ERR_BAD_REQUEST = "YCP_SIM_0001";
	/** A database error in the product store. */
	public static final String ERR_STORE = "YCP_SIM_0002";

	private static final String TABLE = "YFS_SIM_PRODUCT";
	private static final String BLANK = " ";

	protected YCPSIMApiManager() {
	}

	public static YCPSIMApiManager getInstance() {
		return instance;
	}

	public boolean isSIMEnabled() {
		String v = YFSSystem.getProperty(ENABLED_PROPERTY);
		if (v == null) {
			return false;
		}
		v = v.trim();
		return "Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v);
	}

	// ------------------------------------------------------------------ requests

	/** POST or DELETE on the relative URL; errors come as YFCException. */
	public void doSIMUpdate(YFSContext ctx, String relUrl, String body, String entityName, String method) {
		cat.beginTimer("doSIMUpdate");
		Connection c = null;
		try {
			Request r = new Request(relUrl, method);
			c = openStore();
			cat.debug("SIM " + r.method + " " + relUrl);
			if ("POST".equals(r.method) && r.path.length == 1) {
				postProducts(c, r, parseArray(r, body));
			} else if ("POST".equals(r.method) && r.path.length == 3 && "store-overrides".equals(r.path[2])) {
				postOverrides(c, r, r.path[1], r.uom(), parseArray(r, body));
			} else if ("DELETE".equals(r.method) && r.path.length == 2) {
				deleteRows(c, r, "PRODUCT_ID=? AND UNIT_OF_MEASURE=?", r.path[1], r.uom());
			} else if ("DELETE".equals(r.method) && r.path.length == 4 && "store-overrides".equals(r.path[2])) {
				deleteRows(c, r, "PRODUCT_ID=? AND UNIT_OF_MEASURE=? AND STORE_ID=?", r.path[1], r.uom(),
						normalize(r.path[3]));
			} else {
				throw badRequest(r.url, r.method, "unknown URL form for this method");
			}
			commit(c, r);
		} finally {
			close(c);
			cat.endTimer("doSIMUpdate");
		}
	}

	/**
	 * GET /products?fetchDistinctProduct=true: a document whose root holds one entityName child
	 * per product and UOM. Null would mean no response from the service, which the database-backed
	 * store always gives.
	 */
	public YFCDocument doSIMGet(YFSContext ctx, String relUrl, String entityName) {
		cat.beginTimer("doSIMGet");
		Connection c = null;
		try {
			Request r = new Request(relUrl, "GET");
			if (r.path.length != 1 || !"true".equalsIgnoreCase(r.params.get("fetchDistinctProduct"))) {
				throw badRequest(r.url, r.method, "unknown URL form for this method");
			}
			c = openStore();
			String child = (entityName == null || entityName.trim().length() == 0) ? "Item" : entityName.trim();
			YFCDocument doc = YFCDocument.createDocument(child + "s");
			YFCElement root = doc.getDocumentElement();
			List<String[]> rows = select(c, r, "SELECT DISTINCT PRODUCT_ID, UNIT_OF_MEASURE FROM " + TABLE
					+ " ORDER BY PRODUCT_ID, UNIT_OF_MEASURE");
			for (String[] row : rows) {
				YFCElement e = root.createChild(child);
				e.setAttribute("productId", row[0]);
				e.setAttribute("unitOfMeasure", row[1]);
			}
			return doc;
		} finally {
			close(c);
			cat.endTimer("doSIMGet");
		}
	}

	// ------------------------------------------------------------------ operations

	/**
	 * The store's own connection, as the service is remote: a request is committed when it ends,
	 * whatever becomes of the caller's transaction.
	 */
	private static Connection openStore() {
		return YFSContext.openConnection();
	}

	private static void commit(Connection c, Request r) {
		try {
			c.commit();
		} catch (SQLException e) {
			throw storeError(r, e);
		}
	}

	/** Closes the connection; a request not committed is rolled back. */
	private static void close(Connection c) {
		if (c == null) {
			return;
		}
		try {
			c.rollback();
			c.close();
		} catch (SQLException e) {
			cat.warn("Could not close the SIM store connection: " + e.getMessage());
		}
	}

	private void postProducts(Connection c, Request r, JSONArray arr) {
		try {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject p = arr.getJSONObject(i);
				String productId = requiredString(r, p, "productId");
				String uom = normalize(p.has("unitOfMeasure") && !p.isNull("unitOfMeasure") ? p.get("unitOfMeasure").toString()
						: null);
				boolean hasCode = p.has("velocityCode") && !p.isNull("velocityCode");
				ensureProduct(c, r, productId, uom, hasCode, hasCode ? p.get("velocityCode").toString() : null);
				if (p.has("storeOverrides") && !p.isNull("storeOverrides")) {
					upsertOverrides(c, r, productId, uom, p.getJSONArray("storeOverrides"));
				}
			}
		} catch (JSONException e) {
			throw badJson(r, e);
		}
	}

	private void postOverrides(Connection c, Request r, String productId, String uom, JSONArray arr) {
		ensureProduct(c, r, productId, uom, false, null);
		upsertOverrides(c, r, productId, uom, arr);
	}

	private void upsertOverrides(Connection c, Request r, String productId, String uom, JSONArray arr) {
		try {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				String store = requiredString(r, o, "storeId");
				String code = o.has("velocityCode") && !o.isNull("velocityCode") ? o.get("velocityCode").toString() : null;
				upsert(c, r, productId, uom, store.trim(), true, code);
			}
		} catch (JSONException e) {
			throw badJson(r, e);
		}
	}

	/** Creates the product-level row when missing; when setCode, gives it the code. */
	private void ensureProduct(Connection c, Request r, String productId, String uom, boolean setCode, String code) {
		upsert(c, r, productId, uom, BLANK, setCode, code);
	}

	/** Updates the row's code (when setCode) or inserts the row when it does not exist. */
	private void upsert(Connection c, Request r, String productId, String uom, String store, boolean setCode,
			String code) {
		try {
			int n;
			if (setCode) {
				try (PreparedStatement ps = c.prepareStatement("UPDATE " + TABLE
						+ " SET VELOCITY_CODE=? WHERE PRODUCT_ID=? AND UNIT_OF_MEASURE=? AND STORE_ID=?")) {
					ps.setString(1, code);
					ps.setString(2, productId);
					ps.setString(3, uom);
					ps.setString(4, store);
					n = ps.executeUpdate();
				}
			} else {
				n = select(c, r, "SELECT SIM_PRODUCT_KEY FROM " + TABLE
						+ " WHERE PRODUCT_ID=? AND UNIT_OF_MEASURE=? AND STORE_ID=?", productId, uom, store).size();
			}
			if (n == 0) {
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + TABLE
						+ " (SIM_PRODUCT_KEY, PRODUCT_ID, UNIT_OF_MEASURE, STORE_ID, VELOCITY_CODE) VALUES (?,?,?,?,?)")) {
					ps.setString(1, YFCEntity.generateKey());
					ps.setString(2, productId);
					ps.setString(3, uom);
					ps.setString(4, store);
					ps.setString(5, code);
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw storeError(r, e);
		}
	}

	private void deleteRows(Connection c, Request r, String where, String... values) {
		try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + TABLE + " WHERE " + where)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			int n = ps.executeUpdate();
			cat.debug("SIM DELETE " + r.url + " removed " + n + " row(s)");
		} catch (SQLException e) {
			throw storeError(r, e);
		}
	}

	private List<String[]> select(Connection c, Request r, String sql, String... values) {
		List<String[]> out = new ArrayList<String[]>();
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				int cols = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String[] row = new String[cols];
					for (int i = 0; i < cols; i++) {
						row[i] = rs.getString(i + 1);
					}
					out.add(row);
				}
			}
			return out;
		} catch (SQLException e) {
			throw storeError(r, e);
		}
	}

	// ------------------------------------------------------------------ parsing and errors

	private static String normalize(String s) {
		return (s == null || s.trim().length() == 0) ? BLANK : s.trim();
	}

	private static JSONArray parseArray(Request r, String body) {
		try {
			return new JSONArray(body == null ? "" : body);
		} catch (JSONException e) {
			throw badJson(r, e);
		}
	}

	private static String requiredString(Request r, JSONObject o, String name) {
		if (!o.has(name) || o.isNull(name) || o.get(name).toString().trim().length() == 0) {
			throw badRequest(r.url, r.method, "missing " + name);
		}
		return o.get(name).toString().trim();
	}

	private static YFCException badRequest(String url, String method, String why) {
		YFCException e = new YFCException(ERR_BAD_REQUEST);
		e.setErrorDescription("Bad SIM request: " + why);
		e.setAttribute("URL", url);
		e.setAttribute("Method", method);
		return e;
	}

	private static YFCException badJson(Request r, JSONException cause) {
		YFCException e = new YFCException(cause, ERR_BAD_REQUEST);
		e.setErrorDescription("Bad SIM request body: " + cause.getMessage());
		e.setAttribute("URL", r.url);
		e.setAttribute("Method", r.method);
		return e;
	}

	private static YFCException storeError(Request r, SQLException cause) {
		YFCException e = new YFCException(cause, ERR_STORE);
		e.setAttribute("URL", r.url);
		e.setAttribute("Method", r.method);
		return e;
	}

	/** A relative URL split into its path segments below /products and its query parameters. */
	private static final class Request {
		final String url;
		final String method;
		final String[] path;
		final Map<String, String> params = new LinkedHashMap<String, String>();

		Request(String url, String method) {
			this.url = url;
			this.method = method == null ? "" : method.trim().toUpperCase();
			if (url == null) {
				throw badRequest(url, this.method, "no URL");
			}
			String p = url.trim();
			int q = p.indexOf('?');
			if (q >= 0) {
				for (String pair : p.substring(q + 1).split("&")) {
					if (pair.length() == 0) {
						continue;
					}
					int eq = pair.indexOf('=');
					params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
				}
				p = p.substring(0, q);
			}
			while (p.startsWith("/")) {
				p = p.substring(1);
			}
			while (p.endsWith("/")) {
				p = p.substring(0, p.length() - 1);
			}
			path = p.split("/", -1);
			if (!"products".equals(path[0]) || path.length > 4) {
				throw badRequest(url, this.method, "unknown URL form");
			}
			for (int i = 0; i < path.length; i++) {
				path[i] = path[i].trim();
				if (path[i].length() == 0) {
					throw badRequest(url, this.method, "empty path part");
				}
			}
		}

		String uom() {
			return normalize(params.get("unitOfMeasure"));
		}
	}
}
