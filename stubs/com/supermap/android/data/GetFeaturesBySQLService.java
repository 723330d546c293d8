package com.supermap.android.data;

import com.supermap.android.commons.ServiceClient;

/** Stand-in for SuperMap's get-features-by-SQL service: asks the data service at the given address. */
public class GetFeaturesBySQLService {
    private final String url;

    public GetFeaturesBySQLService(String url) {
        this.url = url;
    }

    public void process(GetFeaturesBySQLParameters parameters, GetFeaturesEventListener listener) {
        ServiceClient.process(url + "/featureResults.json?returnContent=true", parameters, GetFeaturesResult.class,
                listener);
    }
}
