package com.supermap.android.maps;

import android.graphics.drawable.Drawable;

/** Stand-in for SuperMap's overlay item: a point with a title and a snippet; its marker is not drawn. */
public class OverlayItem {
    private final Point2D point;
    private final String title;
    private final String snippet;

    public OverlayItem(Point2D point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public Point2D getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setMarker(Drawable marker) {
    }
}
