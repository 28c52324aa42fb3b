/** Stand-in for the platform's YFCLogRegistry: the name of the API running on this thread. */
package com.pelmevel.yfc.log;

public class YFCLogRegistry {

	private static final ThreadLocal<String> CURRENT_API = ThreadLocal.withInitial(() -> "");

	/** Never null: "" when no API is set. */
	public static String getCurrentApi() {
		String api = CURRENT_API.get();
		return api == null ? "" : api;
	}

	public static void setCurrentApi(String api) {
		CURRENT_API.set(api == null ? "" : api);
	}
}
