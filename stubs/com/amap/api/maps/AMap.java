package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's map (a renderer): keeps the camera and the markers, draws nothing; a tap on
 * the MapView within 24 dp of a marker goes to the marker click listener. Zoom z shows the world
 * 256 * 2^z pixels wide.
 */
public class AMap {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 19;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMarkerClickListener markerClickListener;
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    AMap(MapView view) {
        this.view = view;
    }

    /**
     * Ignored in this stub, unlike AMap, which draws the my-location layer when enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        camera = update.apply(camera, width, height);
        view.invalidate();
    }

    /**
     * Jumps to the new camera at once, unlike AMap, which animates the move.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    void tap(float x, float y) {
        double scale = Math.pow(2, camera.zoom);
        double[] center = world(camera.target);
        for (int i = markers.size() - 1; i >= 0; i--) {
            double[] p = world(markers.get(i).getPosition());
            double px = view.getWidth() / 2.0 + (p[0] - center[0]) * scale;
            double py = view.getHeight() / 2.0 + (p[1] - center[1]) * scale;
            if (Math.hypot(px - x, py - y) <= 24 * view.getResources().getDisplayMetrics().density) {
                if (markerClickListener != null) markerClickListener.onMarkerClick(markers.get(i));
                return;
            }
        }
    }

    /** Web Mercator pixels of a point at zoom 0. */
    static double[] world(LatLng point) {
        double lat = Math.toRadians(point.latitude);
        return new double[]{(point.longitude + 180) / 360 * 256,
                (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * 256};
    }
}
