package com.supermap.android.maps;

/** Stand-in for SuperMap's Util: spherical (web) Mercator, EPSG:3857, both ways. */
public class Util {
    private static final double HALF_WORLD = 20037508.34;

    public static Point2D lonLat2Mercator(double lon, double lat) {
        double y = Math.log(Math.tan((90 + lat) * Math.PI / 360)) / (Math.PI / 180);
        return new Point2D(lon * HALF_WORLD / 180, y * HALF_WORLD / 180);
    }

    public static Point2D Mercator2lonLat(double x, double y) {
        double lat = y / HALF_WORLD * 180;
        lat = 180 / Math.PI * (2 * Math.atan(Math.exp(lat * Math.PI / 180)) - Math.PI / 2);
        return new Point2D(x / HALF_WORLD * 180, lat);
    }
}
