package com.ibm.sterling.afc.services.provider.success360;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.sterling.afc.services.provider.success360.struct.MetricsBuffer;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YDate;

/**
 * Stand-in for the platform's success360 MetricExtractionExtensionRegistry: holds the metric
 * extensions by key and collects their metrics.
 */
public class MetricExtractionExtensionRegistry {

	private static final MetricExtractionExtensionRegistry INSTANCE = new MetricExtractionExtensionRegistry();

	private final Map<String, MetricExtractionExtension> extensions =
			new LinkedHashMap<String, MetricExtractionExtension>();

	private MetricExtractionExtensionRegistry() {
	}

	public static MetricExtractionExtensionRegistry getInstance() {
		return INSTANCE;
	}

	/** Registers extension under key, replacing any extension registered under it before. */
	public synchronized void registerExtension(String key, MetricExtractionExtension extension) {
		extensions.put(key, extension);
	}

	/**
	 * Runs every registered extension, in registration order, and returns all their metrics in
	 * one buffer. An exception from an extension propagates.
	 */
	public MetricsBuffer extract(YFSContext ctx, YDate date) {
		List<MetricExtractionExtension> list;
		synchronized (this) {
			list = new ArrayList<MetricExtractionExtension>(extensions.values());
		}
		MetricsBuffer all = new MetricsBuffer();
		for (MetricExtractionExtension extension : list) {
			all.append(extension.getMetrics(ctx, date));
		}
		return all;
	}
}
