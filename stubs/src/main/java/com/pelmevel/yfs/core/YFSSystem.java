/** Stand-in for the platform's YFSSystem: the settings file, and the keys of localized strings. */
package com.pelmevel.yfs.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

/**
 * Settings come from one properties file: the yfs.properties resource shipped with the stand-in,
 * or the file named by -Dyfs.properties=FILE instead. A JVM system property of the same name
 * overrides a file entry, and setProperty overrides both.
 */
public class YFSSystem {

	/** The system property naming a settings file to load instead of the default. */
	public static final String PROPERTIES_FILE_PROPERTY = "yfs.properties";
	private static final String DEFAULT_RESOURCE = "yfs.properties";

	private static volatile Properties fileProperties;
	private static final Map<String, String> overrides = new ConcurrentHashMap<String, String>();

	private static Properties settings() {
		Properties p = fileProperties;
		if (p == null) {
			synchronized (YFSSystem.class) {
				p = fileProperties;
				if (p == null) {
					p = load();
					fileProperties = p;
				}
			}
		}
		return p;
	}

	private static Properties load() {
		Properties p = new Properties();
		String file = System.getProperty(PROPERTIES_FILE_PROPERTY);
		try {
			if (file != null && file.trim().length() > 0) {
				try (Reader r = new InputStreamReader(new FileInputStream(file.trim()), StandardCharsets.UTF_8)) {
					p.load(r);
				}
			} else {
				InputStream in = YFSSystem.class.getClassLoader().getResourceAsStream(DEFAULT_RESOURCE);
				if (in != null) {
					try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
						p.load(r);
					}
				}
			}
		} catch (IOException e) {
			YFCException ex = new YFCException(e, "YFS_PROPERTIES_NOT_READ");
			ex.setAttribute("File", file == null ? DEFAULT_RESOURCE : file);
			throw ex;
		}
		return p;
	}

	/** The setting, or null when it is not set. */
	public static String getProperty(String name) {
		String v = overrides.get(name);
		if (v != null) {
			return v;
		}
		v = System.getProperty(name);
		if (v != null) {
			return v;
		}
		return settings().getProperty(name);
	}

	/** Sets a setting for this JVM (above the file and system properties); null clears it. */
	public static void setProperty(String name, String value) {
		if (value == null) {
			overrides.remove(name);
		} else {
			overrides.put(name, value);
		}
	}

	/** The localized text for the key: no localized strings ship, so the key stands for itself. */
	public static String getString(YFCLocale locale, String key) {
		return key;
	}
}
