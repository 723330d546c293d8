package com.supermap.android.networkAnalyst;

import com.supermap.android.commons.EventStatus;
import com.supermap.android.commons.ServiceClient;
import com.supermap.android.commons.ServiceListener;

/** Stand-in for SuperMap's find-path (walking path) service: asks the network service at the given address. */
public class FindPathService {
    private final String url;

    public FindPathService(String url) {
        this.url = url;
    }

    public void process(FindPathParameters parameters, FindPathEventListener listener) {
        ServiceClient.process(url + "/path.json", parameters, FindPathResult.class, listener);
    }

    public abstract static class FindPathEventListener extends ServiceListener {

        public abstract void onFindPathStatusChanged(Object result, EventStatus status);

        @Override
        protected void statusChanged(Object result, EventStatus status) {
            onFindPathStatusChanged(result, status);
        }
    }
}
