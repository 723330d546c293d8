package com.supermap.android.networkAnalyst;

/** Stand-in for SuperMap's network-analysis result setting: what the answer carries. */
public class TransportationAnalystResultSetting {
    public boolean returnEdgeFeatures;
    public boolean returnEdgeGeometry;
    public boolean returnRoutes;
}
