package com.supermap.android.maps;

/**
 * Stand-in for SuperMap's overlay base: a key and a tap listener. A tap on the MapView goes to its
 * overlays, topmost first, until one takes it.
 */
public abstract class Overlay {
    private String key;
    OverlayTapListener tapListener;

    public interface OverlayTapListener {
        /** A tap on the map that missed the overlay. */
        void onTap(Point2D point, MapView mapView);

        /** A tap on the overlay. */
        void onTap(Point2D point, Overlay overlay, MapView mapView);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTapListener(OverlayTapListener listener) {
        tapListener = listener;
    }

    /** Returns true when the overlay took the tap. */
    boolean onTap(Point2D point, MapView mapView) {
        return false;
    }
}
