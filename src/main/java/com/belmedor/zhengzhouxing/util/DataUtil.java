/*
 * Runs a blocking fuzzy-name POI query against the map server. It builds an SQL filter on the
 * configured dataset, starts the asynchronous service, waits on the listener, and returns whatever
 * the listener captured.
 */
package com.belmedor.zhengzhouxing.util;

import com.supermap.android.commons.EventStatus;
import com.supermap.android.data.GetFeaturesBySQLParameters;
import com.supermap.android.data.GetFeaturesBySQLService;
import com.supermap.android.data.GetFeaturesEventListener;
import com.supermap.android.data.GetFeaturesResult;
import com.supermap.android.maps.query.FilterParameter;

/**
 * 地点(POI)数据查询
 */
public class DataUtil {

	/**
	 * 按名称模糊查询 POI，在工作线程中同步调用；每个要素的 fieldValues 依次为名称、地址、x、y。失败时返回 null
	 */
	public static GetFeaturesResult excute_geoSQL(String keyword) {
		GetFeaturesBySQLParameters parameters = new GetFeaturesBySQLParameters();
		parameters.datasetNames = new String[] { Constants.DATANAME };
		FilterParameter filter = new FilterParameter();
		filter.name = Constants.COVERAGENAME;
		filter.fields = new String[] { "NAME", "ADDRESS", "SMX", "SMY" };
		// Doubling single quotes keeps a keyword such as O'Hare inside the SQL string literal; %
		// and _ in the keyword still act as wildcards.
		filter.attributeFilter = "NAME like '%" + keyword.replace("'", "''") + "%'";
		parameters.queryParameter = filter;
		// A one-element array lets the anonymous listener store the result, because it can only
		// capture effectively final locals.
		final GetFeaturesResult[] result = new GetFeaturesResult[1];
		GetFeaturesEventListener listener = new GetFeaturesEventListener() {
			@Override
			public void onGetFeatureStatusChanged(Object o, EventStatus status) {
				// Only a completed event stores a result; a failure leaves it null, and null is
				// then returned.
				if (EventStatus.PROCESS_COMPLETE.equals(status)) {
					result[0] = (GetFeaturesResult) o;
				}
			}
		};
		new GetFeaturesBySQLService(ServerURL.url_getpoilike).process(parameters, listener);
		try {
			// Blocks the calling thread until the service reports back, so this must not run on
			// the UI thread.
			listener.waitUntilProcessed();
		} catch (InterruptedException e) {
			// 保留中断标记，调用方据此区分被取消的查询与失败的查询
			Thread.currentThread().interrupt();
			return null;
		}
		return result[0];
	}
}
