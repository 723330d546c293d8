package com.supermap.android.maps;

/** Stand-in for SuperMap's map controller: moves and zooms its MapView (no animation). */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setZoom(int zoom) {
        mapView.zoomTo(zoom);
    }

    public void setCenter(Point2D center) {
        mapView.moveTo(center);
    }

    public void animateTo(Point2D center) {
        mapView.moveTo(center);
    }
}
