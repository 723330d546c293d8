package com.supermap.android.maps.query;

import com.supermap.android.commons.ServiceClient;

/** Stand-in for SuperMap's distance query service: asks the map service at the given address. */
public class QueryByDistanceService {
    private final String url;

    public QueryByDistanceService(String url) {
        this.url = url;
    }

    public void process(QueryByDistanceParameters parameters, QueryEventListener listener) {
        ServiceClient.process(url + "/queryResults.json?returnContent=true", parameters, QueryResult.class, listener);
    }
}
