package com.supermap.android.maps.query;

import com.supermap.services.components.commontypes.Geometry;

/** Stand-in for SuperMap's distance query: what lies within distance metres of the geometry. */
public class QueryByDistanceParameters {
    public double distance;
    public Geometry geometry;
    public FilterParameter[] filterParameters;
}
