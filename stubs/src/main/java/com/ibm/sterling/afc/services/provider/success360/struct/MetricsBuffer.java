package com.ibm.sterling.afc.services.provider.success360.struct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the platform's success360 MetricsBuffer: the metrics collected by one or more
 * extractions, in the order appended.
 */
public class MetricsBuffer {

	private final List<Metric> metrics = new ArrayList<Metric>();

	public MetricsBuffer() {
	}

	/** Adds metric at the end; null is ignored. */
	public void append(Metric metric) {
		if (metric != null) {
			metrics.add(metric);
		}
	}

	/** Adds every metric of other at the end; null is ignored. */
	public void append(MetricsBuffer other) {
		if (other != null) {
			metrics.addAll(other.metrics);
		}
	}

	/** The metrics appended so far, read-only. */
	public List<Metric> getMetrics() {
		return Collections.unmodifiableList(metrics);
	}

	/** One "name=value" line per metric. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Metric metric : metrics) {
			sb.append(metric).append('\n');
		}
		return sb.toString();
	}
}
