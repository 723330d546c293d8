package com.amap.api.location;

/** Stand-in for AMap's client options. */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** Network positioning only (Android's network provider). */
        Battery_Saving
    }

    boolean needAddress = true;
    long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
