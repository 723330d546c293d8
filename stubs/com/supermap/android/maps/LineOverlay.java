package com.supermap.android.maps;

import android.graphics.Paint;

import java.util.List;

/** Stand-in for SuperMap's line overlay: keeps its points; not drawn. */
public class LineOverlay extends Overlay {
    List<Point2D> data;

    public void setData(List<Point2D> data) {
        this.data = data;
    }

    public void setLinePaint(Paint paint) {
    }

    public void setShowPoints(boolean showPoints) {
    }
}
