package com.amap.api.maps;

/** Stand-in for AMap's UI settings: the stand-in map shows no controls, so these change nothing. */
public class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
