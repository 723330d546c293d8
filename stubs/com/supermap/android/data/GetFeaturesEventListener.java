package com.supermap.android.data;

import com.supermap.android.commons.EventStatus;
import com.supermap.android.commons.ServiceListener;

/** Stand-in for SuperMap's get-features listener: called on the service's worker thread. */
public abstract class GetFeaturesEventListener extends ServiceListener {

    public abstract void onGetFeatureStatusChanged(Object result, EventStatus status);

    @Override
    protected void statusChanged(Object result, EventStatus status) {
        onGetFeatureStatusChanged(result, status);
    }
}
