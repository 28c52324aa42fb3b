package com.pelmevel.shared.ycp;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.h2.tools.RunScript;
import org.w3c.dom.Document;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.YFCPreCommitListener;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfc.util.YFCTransactionCacheImpl;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * Stand-in for the platform's context: one JDBC connection as the transaction, the user, the
 * named transaction caches, API templates, user exits named in the settings, the event key map
 * and the pre-commit listeners that commit() runs first.
 */
public abstract class YFSContext implements YFSEnvironment, YFCDBContext {

	private final Connection connection;
	private String userId;
	private final Map<String, YFCTransactionCacheImpl> transactionCaches = new HashMap<String, YFCTransactionCacheImpl>();
	private final Map<String, Document> apiTemplates = new HashMap<String, Document>();
	private final Map<String, YFCDocument> entityTemplates = new HashMap<String, YFCDocument>();
	private final Map<String, Object> userExits = new HashMap<String, Object>();
	private final Map<String, String> keyMap = new HashMap<String, String>();
	private final List<YFCPreCommitListener> preCommitListeners = new ArrayList<YFCPreCommitListener>();
	private final YFSPoolResolver poolResolver = new YFSPoolResolver();
	private boolean dataSecurityExtensionDisabled;
	private final YFCLocale locale = new YFCLocale();

	/** The program id names the calling program to the platform; nothing here reads it. */
	protected YFSContext(String userId, String progId) {
		this.userId = userId;
		this.connection = openConnection();
	}

	/** Opens the connection named in the settings, creating the schema when the database is empty. */
	public static Connection openConnection() {
		try {
			Connection conn = DriverManager.getConnection(YFSSystem.getProperty("yfs.db.url"),
					YFSSystem.getProperty("yfs.db.user"), YFSSystem.getProperty("yfs.db.password"));
			synchronized (YFSContext.class) {
				try (ResultSet rs = conn.getMetaData().getTables(null, null, "YFS_ITEM", null)) {
					if (!rs.next()) {
						try (Reader r = new InputStreamReader(YFSContext.class.getResourceAsStream("/schema.sql"),
								StandardCharsets.UTF_8)) {
							RunScript.execute(conn, r);
						}
					}
				}
			}
			conn.setAutoCommit(false);
			return conn;
		} catch (SQLException e) {
			throw new YFCDBException(e);
		} catch (java.io.IOException e) {
			throw new YFCException(e);
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public YTimestamp getDBDate() {
		return YTimestamp.newTimestamp();
	}

	public int getDBType(YFCEntityDBHome<?> home) {
		return 0;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserID(String userId) {
		this.userId = userId;
	}

	public YFSEnvironment getEnvironment() {
		return this;
	}

	public YFCLocale getYFCLocale() {
		return locale;
	}

	public YFSPoolResolver getPoolResolver() {
		return poolResolver;
	}

	public boolean isDataSecurityExtensionDisabled() {
		return dataSecurityExtensionDisabled;
	}

	public void setDataSecurityExtensionDisabled(boolean disabled) {
		this.dataSecurityExtensionDisabled = disabled;
	}

	/** The named cache of this transaction; its class is named by the setting yfs.transactioncache.NAME. */
	public Object getTransactionCache(String name) {
		YFCTransactionCacheImpl cache = transactionCaches.get(name);
		if (cache == null) {
			String cls = YFSSystem.getProperty("yfs.transactioncache." + name);
			try {
				cache = cls == null ? new YFCTransactionCacheImpl()
						: (YFCTransactionCacheImpl) Class.forName(cls).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new YFCException(e);
			}
			transactionCaches.put(name, cache);
		}
		return cache;
	}

	public void setApiTemplate(String apiName, Document template) {
		apiTemplates.put(apiName, template);
	}

	public Object getApiTemplate(String apiName) {
		return apiTemplates.get(apiName);
	}

	public void clearApiTemplate(String apiName) {
		apiTemplates.remove(apiName);
	}

	/** The output template registered for the next call of an entity API, taken once. */
	public YFCDocument takeEntityTemplate(String entityApiName) {
		return entityTemplates.remove(entityApiName);
	}

	public void setEntityTemplate(String entityApiName, YFCDocument template) {
		entityTemplates.put(entityApiName, template);
	}

	/** The user exit whose class the settings name under the key, or null. */
	public Object getUserExit(String key) {
		if (!userExits.containsKey(key)) {
			String cls = YFSSystem.getProperty(key);
			Object ue = null;
			if (cls != null && cls.trim().length() > 0) {
				try {
					ue = Class.forName(cls.trim()).getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new YFCException(e);
				}
			}
			userExits.put(key, ue);
		}
		return userExits.get(key);
	}

	/**
	 * A user-exit parameter set before a user exit is called. User exits see the context only as
	 * a YFSEnvironment, which gives no parameters back, so nothing is kept.
	 */
	public void setUEParam(String name, String value) {
	}

	public Map<String, String> getKeyMap() {
		return keyMap;
	}

	public List<YFCPreCommitListener> getPreCommitListeners() {
		return preCommitListeners;
	}

	public void addPreCommitListener(YFCPreCommitListener listener) {
		preCommitListeners.add(listener);
	}

	/** Runs the pre-commit listeners, then commits; a listener's error aborts the commit. */
	public void commit() {
		for (YFCPreCommitListener l : new ArrayList<YFCPreCommitListener>(preCommitListeners)) {
			l.beforeCommit(this);
		}
		try {
			connection.commit();
		} catch (SQLException e) {
			throw new YFCDBException(e);
		}
		clearCaches();
	}

	public void rollback() {
		preCommitListeners.clear();
		try {
			connection.rollback();
		} catch (SQLException e) {
			throw new YFCDBException(e);
		}
		clearCaches();
	}

	private void clearCaches() {
		for (YFCTransactionCacheImpl c : transactionCaches.values()) {
			c.clear();
		}
	}

	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			throw new YFCDBException(e);
		}
	}
}
