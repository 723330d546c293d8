package com.supermap.android.maps.query;

import com.supermap.android.commons.EventStatus;
import com.supermap.android.commons.ServiceListener;

/** Stand-in for SuperMap's query listener: called on the service's worker thread. */
public abstract class QueryEventListener extends ServiceListener {

    public abstract void onQueryStatusChanged(Object result, EventStatus status);

    @Override
    protected void statusChanged(Object result, EventStatus status) {
        onQueryStatusChanged(result, status);
    }
}
