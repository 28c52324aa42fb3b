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

	@Override
	public String toString() {
		return values.toString();
	}
}
