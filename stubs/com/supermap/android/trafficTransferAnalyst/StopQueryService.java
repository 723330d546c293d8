package com.supermap.android.trafficTransferAnalyst;

import com.supermap.android.commons.EventStatus;
import com.supermap.android.commons.ServiceClient;
import com.supermap.android.commons.ServiceListener;

/** Stand-in for SuperMap's stop-query service (stops by keyword): asks the transfer service at the given address. */
public class StopQueryService {
    private final String url;

    public StopQueryService(String url) {
        this.url = url;
    }

    public void process(StopQueryParameters parameters, StopQueryEventListener listener) {
        ServiceClient.process(url + "/stops.json", parameters, StopQueryResult.class, listener);
    }

    public abstract static class StopQueryEventListener extends ServiceListener {

        public abstract void onStopQueryStatusChanged(Object result, EventStatus status);

        @Override
        protected void statusChanged(Object result, EventStatus status) {
            onStopQueryStatusChanged(result, status);
        }
    }
}
