/*
 * Reports a single metric, CatalogItems, whose value is the number of item rows with STATUS
 * '3000', counted through YFS_ItemDBHome. getMetrics never uses the date it is given, and
 * isTimebound returns false, so each run counts all such items whatever the period.
 */
package com.pelmevel.ycm.business.extensions.impl.success360;

import com.ibm.sterling.afc.services.provider.success360.MetricExtractionExtension;
import com.ibm.sterling.afc.services.provider.success360.struct.Metric;
import com.ibm.sterling.afc.services.provider.success360.struct.MetricsBuffer;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CatalogItemsMetric implements MetricExtractionExtension {
    private static YFCLogCategory cat = YFCLogCategory.instance(CatalogItemsMetric.class);
    private static final String metricName = "CatalogItems";

    public List<String> getMetricNames() {
        return new ArrayList<>(Arrays.asList(metricName));
    }

    @Override
    public MetricsBuffer getMetrics(YFSContext ctx, YDate date) {
        int items = 0;
        MetricsBuffer metricsBuffer = new MetricsBuffer();
        // Any failure in the count is logged and the metric is still reported, with the value 0.
        try{
            PLTQueryBuilder plt = new PLTQueryBuilder();
            plt.append(" STATUS='3000'");
            items = YFS_ItemDBHome.getInstance().countWithWhere(ctx, plt);
        }catch(Exception e){
            cat.error(e);
        }

        metricsBuffer.append(new Metric(metricName, items));
        return metricsBuffer;
	}

	@Override
	public boolean isTimebound() {
		return false;
	}
}
