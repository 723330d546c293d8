package com.supermap.services.components.commontypes;

/** Stand-in for SuperMap's service-side point. */
public class Point2D {
    public double x;
    public double y;

    public Point2D() {
    }

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
