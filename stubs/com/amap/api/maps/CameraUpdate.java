package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** Stand-in for AMap's camera update: a target and zoom, or bounds to fit with a padding. */
public class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update on a map of the given size in pixels. */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        if (bounds.southwest == null) {
            return current;
        }
        double[] sw = AMap.world(bounds.southwest), ne = AMap.world(bounds.northeast);
        double fitX = (width - 2.0 * padding) / Math.max(ne[0] - sw[0], 1e-9);
        double fitY = (height - 2.0 * padding) / Math.max(sw[1] - ne[1], 1e-9);
        float fitZoom = (float) (Math.log(Math.min(fitX, fitY)) / Math.log(2));
        LatLng middle = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(middle, Math.max(AMap.MIN_ZOOM, Math.min(AMap.MAX_ZOOM, fitZoom)));
    }
}
