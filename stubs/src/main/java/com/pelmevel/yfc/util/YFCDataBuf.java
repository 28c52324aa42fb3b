/** Stand-in for the platform's YFCDataBuf: a bag of named values passed to rule look-ups. */
package com.pelmevel.yfc.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class YFCDataBuf {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public YFCDataBuf() {
	}

	public void append(String name, String value) {
		values.put(name, value);
	}

	public String get(String name) {
		return values.get(name);
	}

	/** The live name/value map, in insertion order. */
	public Map<String, String> getMap() {
		return values;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
