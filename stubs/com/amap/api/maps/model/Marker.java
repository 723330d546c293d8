package com.amap.api.maps.model;

/** Stand-in for AMap's marker: its position, title and the object the app ties to it. */
public class Marker {
    private final LatLng position;
    private String title;
    private Object object;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
