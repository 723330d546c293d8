package com.supermap.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for SuperMap's MapView (a renderer): a plain view that draws only its background and
 * keeps the map's state: center (map coordinates), zoom, overlays, event listeners.
 * Moving or zooming, by code or by dragging a finger, fires the listeners' move and zoom events;
 * a tap goes to the overlays (items within 24 dp of it are hit).
 */
public class MapView extends View {
    private static final double WORLD = 2 * 20037508.34;
    private static final int MAX_ZOOM = 18;

    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private final List<MapViewEventListener> listeners = new CopyOnWriteArrayList<MapViewEventListener>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private Point2D center = new Point2D();
    private int zoom;
    private float lastX, lastY, downX, downY;
    private boolean dragging;

    public interface MapViewEventListener {
        void longTouch(MapView mapView);

        void mapLoaded(MapView mapView);

        void move(MapView mapView);

        void moveEnd(MapView mapView);

        void moveStart(MapView mapView);

        void touch(MapView mapView);

        void zoomEnd(MapView mapView);

        void zoomStart(MapView mapView);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public Point2D getCenter() {
        return new Point2D(center.x, center.y);
    }

    public void addLayer(LayerView layer) {
        post(new Runnable() {
            public void run() {
                for (MapViewEventListener l : listeners) l.mapLoaded(MapView.this);
            }
        });
    }

    public void addMapViewEventListener(MapViewEventListener listener) {
        listeners.add(listener);
    }

    /**
     * This stub ignores the flag and shows no zoom buttons; in SuperMap's MapView, passing true
     * shows the built-in zoom controls.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    public void setCacheSize(int size) {
    }

    public void zoomIn() {
        zoomTo(zoom + 1);
    }

    public void zoomOut() {
        zoomTo(zoom - 1);
    }

    public void destroy() {
        overlays.clear();
        listeners.clear();
    }

    void zoomTo(int level) {
        level = Math.max(0, Math.min(MAX_ZOOM, level));
        if (level == zoom) return;
        for (MapViewEventListener l : listeners) l.zoomStart(this);
        zoom = level;
        invalidate();
        for (MapViewEventListener l : listeners) l.zoomEnd(this);
    }

    void moveTo(Point2D point) {
        if (point == null) return;
        for (MapViewEventListener l : listeners) l.moveStart(this);
        center = new Point2D(point.x, point.y);
        invalidate();
        for (MapViewEventListener l : listeners) l.move(this);
        for (MapViewEventListener l : listeners) l.moveEnd(this);
    }

    /** Map units per pixel at the current zoom. */
    double resolution() {
        return WORLD / (256 * Math.pow(2, zoom));
    }

    boolean near(Point2D a, Point2D b) {
        return b != null && Math.hypot(a.x - b.x, a.y - b.y) / resolution()
                <= 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                for (MapViewEventListener l : listeners) l.touch(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    for (MapViewEventListener l : listeners) l.moveStart(this);
                }
                if (dragging) {
                    center = new Point2D(center.x - (event.getX() - lastX) * resolution(),
                            center.y + (event.getY() - lastY) * resolution());
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    for (MapViewEventListener l : listeners) l.move(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    for (MapViewEventListener l : listeners) l.moveEnd(this);
                } else {
                    Point2D point = projection.fromPixels((int) event.getX(), (int) event.getY());
                    for (int i = overlays.size() - 1; i >= 0; i--) {
                        if (overlays.get(i).onTap(point, this)) break;
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
