package com.supermap.android.networkAnalyst;

import com.supermap.android.maps.Point2D;

/** Stand-in for SuperMap's find-path parameters: the nodes to pass, in map coordinates. */
public class FindPathParameters {
    public Point2D[] nodes;
    public TransportationAnalystParameter parameter;
}
