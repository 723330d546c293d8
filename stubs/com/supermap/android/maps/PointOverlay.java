package com.supermap.android.maps;

import android.graphics.Bitmap;

/** Stand-in for SuperMap's point overlay: one point, tappable; its bitmap is not drawn. */
public class PointOverlay extends Overlay {
    private Point2D data;

    public PointOverlay() {
    }

    public PointOverlay(Point2D data) {
        this.data = data;
    }

    public void setData(Point2D data) {
        this.data = data;
    }

    public Point2D getData() {
        return data;
    }

    public void setBitmap(Bitmap bitmap) {
    }

    @Override
    boolean onTap(Point2D point, MapView mapView) {
        if (tapListener == null) {
            return false;
        }
        if (data != null && mapView.near(point, data)) {
            tapListener.onTap(point, this, mapView);
            return true;
        }
        tapListener.onTap(point, mapView);
        return false;
    }
}
