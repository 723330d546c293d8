package com.supermap.android.maps;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for SuperMap's itemized overlay: its items, and a click on the item nearest a tap. */
public abstract class ItemizedOverlay extends Overlay {
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();
    private OnClickListener listener;

    public interface OnClickListener {
        void onClicked(ItemizedOverlay overlay, OverlayItem item);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void addItem(OverlayItem item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    /** The middle of the items' bounds, null when there is none. */
    public Point2D getCenter() {
        if (items.isEmpty()) {
            return null;
        }
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (OverlayItem item : items) {
            minX = Math.min(minX, item.getPoint().x);
            maxX = Math.max(maxX, item.getPoint().x);
            minY = Math.min(minY, item.getPoint().y);
            maxY = Math.max(maxY, item.getPoint().y);
        }
        return new Point2D((minX + maxX) / 2, (minY + maxY) / 2);
    }

    @Override
    boolean onTap(Point2D point, MapView mapView) {
        for (int i = items.size() - 1; i >= 0; i--) {
            OverlayItem item = items.get(i);
            if (mapView.near(point, item.getPoint())) {
                if (listener != null) {
                    listener.onClicked(this, item);
                }
                return true;
            }
        }
        return false;
    }
}
