package com.supermap.android.trafficTransferAnalyst;

import com.supermap.android.commons.EventStatus;
import com.supermap.android.commons.ServiceClient;
import com.supermap.android.commons.ServiceListener;

/** Stand-in for SuperMap's transfer-solution service (rides between two points): asks the transfer service at the given address. */
public class TransferSolutionService {
    private final String url;

    public TransferSolutionService(String url) {
        this.url = url;
    }

    public void process(TransferSolutionParameters parameters, TransferSolutionEventListener listener) {
        ServiceClient.process(url + "/solutions.json", parameters, TransferSolutionResult.class, listener);
    }

    public abstract static class TransferSolutionEventListener extends ServiceListener {

        public abstract void onTransferSolutionStatusChanged(Object result, EventStatus status);

        @Override
        protected void statusChanged(Object result, EventStatus status) {
            onTransferSolutionStatusChanged(result, status);
        }
    }
}
