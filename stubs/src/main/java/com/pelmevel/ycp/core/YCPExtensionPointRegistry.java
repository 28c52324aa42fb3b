package com.pelmevel.ycp.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;

/**
 * Stand-in for the platform's YCPExtensionPointRegistry: the extensions registered for each named
 * extension point, run in registration order when the point is invoked.
 */
public class YCPExtensionPointRegistry {

	private static final YCPExtensionPointRegistry INSTANCE = new YCPExtensionPointRegistry();

	private final Map<String, List<YCPExtension>> extensions =
			new ConcurrentHashMap<String, List<YCPExtension>>();

	private YCPExtensionPointRegistry() {
	}

	public static YCPExtensionPointRegistry getInstance() {
		return INSTANCE;
	}

	/** Adds extension to the point name; a point may have several extensions. */
	public void registerExtension(String name, YCPExtension extension) {
		if (extension == null) {
			throw new IllegalArgumentException("No extension given for extension point " + name);
		}
		extensions.computeIfAbsent(name, n -> new CopyOnWriteArrayList<YCPExtension>()).add(extension);
	}

	/** The extensions registered for name, in registration order; empty when there are none. */
	public List<YCPExtension> getExtensions(String name) {
		List<YCPExtension> list = extensions.get(name);
		return list == null ? Collections.<YCPExtension>emptyList()
				: Collections.unmodifiableList(new ArrayList<YCPExtension>(list));
	}

	/**
	 * Calls contribute(ctx, name, data) on each extension registered for name, in registration
	 * order. An exception from an extension stops the rest and propagates to the caller.
	 */
	public void invokeExtensions(YFSContext ctx, String name, Object data) {
		for (YCPExtension extension : getExtensions(name)) {
			extension.contribute(ctx, name, data);
		}
	}
}
