package com.ibm.sterling.afc.services.provider.success360;

import java.util.List;

import com.ibm.sterling.afc.services.provider.success360.struct.MetricsBuffer;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YDate;

/**
 * Stand-in for the platform's success360 MetricExtractionExtension: a module's source of usage
 * metrics, registered with MetricExtractionExtensionRegistry.
 */
public interface MetricExtractionExtension {

	/** The names of the metrics getMetrics reports. */
	List<String> getMetricNames();

	/** Measures the metrics; date is the point in time asked for, used when isTimebound(). */
	MetricsBuffer getMetrics(YFSContext ctx, YDate date);

	/** True when the metrics depend on the date passed to getMetrics. */
	boolean isTimebound();
}
