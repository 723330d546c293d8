package com.supermap.services.components.commontypes;

/** Stand-in for SuperMap's route: its points in map coordinates. */
public class Route {
    public com.supermap.android.maps.Point2D[] points;
}
