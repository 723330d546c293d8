package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for AMap navigation (a device and a sign-in service); one instance until destroy, and
 * every callback on the main thread.
 * - After getInstance the listeners hear onInitNaviSuccess.
 * - A route is the straight line from start to end (calculateWalkRoute, or calculateDriveRoute
 *   from the first start to the first end).
 * - startNavi gives one guidance text with the direction and the distance, and after the time the
 *   trip takes (walking 1.2 m/s, driving 10 m/s) reports arrival (emulated navigation, type 2,
 *   also its end). stopNavi drops what is pending.
 */
public class AMapNavi {
    private static final int EMULATOR = 2;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<AMapNaviListener>();
    private NaviLatLng start, end;
    private double speed;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            final AMapNavi navi = new AMapNavi();
            navi.handler.post(() -> {
                for (AMapNaviListener l : navi.listeners) l.onInitNaviSuccess();
            });
            instance = navi;
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
            boolean prioritiseHighway, boolean multipleRoute) {
        return 0;
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
            int strategy) {
        return route(from.isEmpty() ? null : from.get(0), to.isEmpty() ? null : to.get(0), 10);
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        return route(from, to, 1.2);
    }

    private boolean route(NaviLatLng from, NaviLatLng to, double metresPerSecond) {
        final boolean found = from != null && to != null;
        start = from;
        end = to;
        speed = metresPerSecond;
        handler.post(() -> {
            for (AMapNaviListener l : listeners) {
                if (found) l.onCalculateRouteSuccess();
                else l.onCalculateRouteFailure(3);
            }
        });
        return found;
    }

    public boolean startNavi(final int type) {
        if (start == null || end == null) {
            return false;
        }
        float[] result = new float[2];
        Location.distanceBetween(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude(),
                result);
        final String text = "开始导航，向" + DIRECTIONS[Math.round((result[1] + 360) % 360 / 45) % 8]
                + (speed < 2 ? "步行" : "行驶") + Math.round(result[0]) + "米到达目的地";
        handler.post(() -> {
            for (AMapNaviListener l : listeners) l.onStartNavi(type);
            for (AMapNaviListener l : listeners) l.onGetNavigationText(type, text);
        });
        handler.postDelayed(() -> {
            for (AMapNaviListener l : listeners) l.onGetNavigationText(type, "到达目的地，本次导航结束");
            for (AMapNaviListener l : listeners) l.onArriveDestination();
            if (type == EMULATOR) {
                for (AMapNaviListener l : listeners) l.onEndEmulatorNavi();
            }
        }, (long) (result[0] / speed * 1000));
        return true;
    }

    public void stopNavi() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) instance = null;
        }
    }
}
