package com.supermap.services.components.commontypes;

/** Stand-in for SuperMap's service-side geometry: its type, points and the point count of each part. */
public class Geometry {
    public GeometryType type;
    public Point2D[] points;
    public int[] parts;
}
