/*
 * Holds one statistics record for a timed user action: device id, click and response timestamps,
 * app version, type, duration, phone and system fields, plus an optional snapshot of
 * android.os.Build values. Two getters fill gaps lazily. getDeviceId falls back to
 * StringUtils.getIMEI(null) and keeps that result. getDuration derives the span from the two
 * timestamps when no positive duration was set, so both timestamps should be set before its first
 * call.
 */
package com.belmedor.zhengzhouxing.info;

import android.os.Build;

import com.belmedor.zhengzhouxing.util.StringUtils;

import java.io.Serializable;

public class StatisticalData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String deviceId;//设备ID
    private long clickTime;//点击开始时间
    private long responseTime;//结束时间
    private String appVersionName;
    private String type;
    private long duration;

    private String phone;
    private String sysType;
    private String sys;

    private DeviceInfo deviceInfo;

    public StatisticalData() {

    }

    /**
     * When StringUtils.isEmpty reports the id empty, the value from StringUtils.getIMEI(null) is
     * stored in the field, so later calls and serialization reuse it instead of asking again.
     */
    public String getDeviceId() {
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = StringUtils.getIMEI(null);
        }
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getClickTime() {
        return clickTime;
    }


    public long getResponseTime() {
        return responseTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getType() {
        return type;
    }

    /**
     * A positive duration given through setDuration wins; otherwise the span is computed and
     * cached, e.g. click 1000 and response 1600 give 600. A result of zero or below does not count
     * as cached, so the next call computes it again from the current timestamps.
     */
    public long getDuration() {
        if (duration <= 0) {
            duration = getResponseTime() - getClickTime();
        }
        return duration;
    }

    public String getPhone() {
        return phone;
    }

    public String getSys() {
        return sys;
    }

    public String getSysType() {
        return sysType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public void setSysType(String sysType) {
        this.sysType = sysType;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Non-static inner class, so an instance is created through an existing StatisticalData
     * (data.new DeviceInfo()), and the constructor copies the Build fields as they are at that
     * moment.
     */
    public class DeviceInfo implements Serializable {
        public String ID;
        public String DISPLAY;
        public String PRODUCT;
        public String DEVICE;
        public String BOARD;
        public String MANUFACTURER;
        public String BRAND;
        public String MODEL;
        public String BOOTLOADER;
        public String HARDWARE;
        public String TYPE;
        public String TAGS;
        public String FINGERPRINT;
        public String USER;
        public String HOST;

        public DeviceInfo() {
            ID = Build.ID;
            DISPLAY = Build.DISPLAY;
            PRODUCT = Build.PRODUCT;
            DEVICE = Build.DEVICE;
            BOARD = Build.BOARD;
            MANUFACTURER = Build.MANUFACTURER;
            BRAND = Build.BRAND;
            MODEL = Build.MODEL;
            BOOTLOADER = Build.BOOTLOADER;
            HARDWARE = Build.HARDWARE;
            TYPE = Build.TYPE;
            TAGS = Build.TAGS;
            FINGERPRINT = Build.FINGERPRINT;
            USER = Build.USER;
            HOST = Build.HOST;
        }
    }

}
