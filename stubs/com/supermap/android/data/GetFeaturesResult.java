package com.supermap.android.data;

import com.supermap.services.components.commontypes.Feature;

/** Stand-in for SuperMap's get-features result. */
public class GetFeaturesResult {
    public Feature[] features;
}
