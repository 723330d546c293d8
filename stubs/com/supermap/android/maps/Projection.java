package com.supermap.android.maps;

import android.graphics.Point;

/**
 * Stand-in for SuperMap's projection: map (Mercator) points to the MapView's pixels and back, at
 * its center and zoom (256-pixel tiles, zoom 0 showing the whole world).
 */
public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(Point2D point, Point out) {
        Point pixels = out != null ? out : new Point();
        Point2D center = mapView.getCenter();
        double resolution = mapView.resolution();
        pixels.x = (int) Math.round(mapView.getWidth() / 2.0 + (point.x - center.x) / resolution);
        pixels.y = (int) Math.round(mapView.getHeight() / 2.0 - (point.y - center.y) / resolution);
        return pixels;
    }

    public Point2D fromPixels(int x, int y) {
        Point2D center = mapView.getCenter();
        double resolution = mapView.resolution();
        return new Point2D(center.x + (x - mapView.getWidth() / 2.0) * resolution,
                center.y - (y - mapView.getHeight() / 2.0) * resolution);
    }
}
