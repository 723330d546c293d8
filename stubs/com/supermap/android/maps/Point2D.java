package com.supermap.android.maps;

import java.io.Serializable;

/** Stand-in for SuperMap's map point: x and y, map (Mercator) or lon/lat as the caller uses it. */
public class Point2D implements Serializable {
    private static final long serialVersionUID = 1L;
    public double x;
    public double y;

    public Point2D() {
    }

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
