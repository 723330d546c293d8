package com.amap.api.location;

/** Stand-in for AMap's client options. */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** Network positioning only (Android's network provider). */
        Battery_Saving
    }

    long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /** Fixes always carry the address (the app asks for it). */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
