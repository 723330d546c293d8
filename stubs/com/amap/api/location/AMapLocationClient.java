package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for AMap's location client (a device and a sign-in service): hands on to Android's
 * LocationManager, network provider (the Battery_Saving mode), its last known fix and then its
 * updates at the option's interval; a run sets fixes through Robolectric's location shadow.
 * Fixes are turned into GCJ-02 and handed to the listener on the main thread. Without the
 * location permission the listener gets error 12.
 * Geofences: each fix is checked against the fences; entering one sends its PendingIntent with
 * the extras "event" 1 and "fenceid", leaving it "event" 2.
 */
public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Fence> fences = new ArrayList<Fence>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        try {
            final Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.interval, 0, updates,
                    Looper.getMainLooper());
            if (last != null) {
                handler.post(new Runnable() {
                    public void run() {
                        deliver(last);
                    }
                });
            }
        } catch (SecurityException e) {
            final AMapLocation error = new AMapLocation(new Location(LocationManager.NETWORK_PROVIDER));
            error.errorCode = 12;
            error.errorInfo = "缺少定位权限";
            handler.post(new Runnable() {
                public void run() {
                    if (listener != null) listener.onLocationChanged(error);
                }
            });
        }
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(updates);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        fences.clear();
    }

    /**
     * expiration is ignored, so a fence stays until removeGeoFenceAlert or onDestroy. AMap's
     * client, by contrast, drops a fence once its expiration (in milliseconds, -1 for never) runs
     * out.
     */
    public void addGeoFenceAlert(String fenceId, double latitude, double longitude, float radius, long expiration,
            PendingIntent intent) {
        fences.add(new Fence(fenceId, latitude, longitude, radius, intent));
    }

    public void removeGeoFenceAlert(PendingIntent intent) {
        for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
            if (it.next().intent.equals(intent)) it.remove();
        }
    }

    private void deliver(Location fix) {
        if (!started) {
            return;
        }
        LatLng gcj = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(fix.getLatitude(), fix.getLongitude())).convert();
        AMapLocation location = new AMapLocation(fix);
        location.setLatitude(gcj.latitude);
        location.setLongitude(gcj.longitude);
        // Any fix not from the GPS provider is typed 5 (Wi-Fi) here. AMap's client also gives
        // other types, such as 6 for cell positioning.
        location.locationType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 1 : 5;
        address(location, fix);
        checkFences(location);
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private void address(AMapLocation location, Location fix) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found == null || found.isEmpty()) return;
            Address a = found.get(0);
            location.address = a.getAddressLine(0);
            location.country = a.getCountryName();
            location.province = a.getAdminArea();
            location.city = a.getLocality();
            location.district = a.getSubLocality();
            location.street = a.getThoroughfare();
            location.streetNum = a.getSubThoroughfare();
            location.aoiName = a.getFeatureName();
        } catch (Exception e) {
            // no geocoder service: the fix goes on without an address
        }
    }

    private void checkFences(AMapLocation location) {
        for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
            Fence fence = it.next();
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.latitude, fence.longitude,
                    distance);
            boolean inside = distance[0] <= fence.radius;
            if (inside != fence.inside) {
                fence.inside = inside;
                Intent extras = new Intent().putExtra("event", inside ? 1 : 2).putExtra("fenceid", fence.id);
                try {
                    fence.intent.send(context, 0, extras);
                } catch (PendingIntent.CanceledException e) {
                    it.remove();
                }
            }
        }
    }

    private static class Fence {
        final String id;
        final double latitude, longitude;
        final float radius;
        final PendingIntent intent;
        boolean inside;

        Fence(String id, double latitude, double longitude, float radius, PendingIntent intent) {
            this.id = id;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.intent = intent;
        }
    }
}
