package com.amap.api.navi;

/** Stand-in for AMap navigation view's listener: the 9 callbacks the app implements. */
public interface AMapNaviViewListener {
    void onLockMap(boolean isLock);

    void onNaviViewLoaded();

    boolean onNaviBackClick();

    void onNaviSetting();

    void onNaviMapMode(int mode);

    void onNaviCancel();

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();
}
