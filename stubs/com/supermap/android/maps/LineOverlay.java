package com.supermap.android.maps;

import android.graphics.Paint;

import java.util.List;

/** Stand-in for SuperMap's line overlay: not drawn, so its points change nothing. */
public class LineOverlay extends Overlay {

    public void setData(List<Point2D> data) {
    }

    public void setLinePaint(Paint paint) {
    }

    public void setShowPoints(boolean showPoints) {
    }
}
