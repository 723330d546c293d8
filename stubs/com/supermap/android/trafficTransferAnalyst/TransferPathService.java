package com.supermap.android.trafficTransferAnalyst;

import com.supermap.android.commons.EventStatus;
import com.supermap.android.commons.ServiceClient;
import com.supermap.android.commons.ServiceListener;

/** Stand-in for SuperMap's transfer-path service (the walks and rides of a chosen solution): asks the transfer service at the given address. */
public class TransferPathService {
    private final String url;

    public TransferPathService(String url) {
        this.url = url;
    }

    public void process(TransferPathParameters parameters, TransferPathEventListener listener) {
        ServiceClient.process(url + "/path.json", parameters, TransferPathResult.class, listener);
    }

    public abstract static class TransferPathEventListener extends ServiceListener {

        public abstract void onTransferPathStatusChanged(Object result, EventStatus status);

        @Override
        protected void statusChanged(Object result, EventStatus status) {
            onTransferPathStatusChanged(result, status);
        }
    }
}
