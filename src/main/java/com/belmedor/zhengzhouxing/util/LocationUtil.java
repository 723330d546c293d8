/*
 * Keeps one shared AMap location client and publishes each successful fix through static fields.
 * startLoction must run first: it stores the Context, lazily builds the client, the default option
 * and a listener, and starts locating. stopLoction pauses that same client, while disposeLoction
 * destroys it so the next start builds a new one. On each successful fix the listener updates the
 * current point, district and address, then sends a broadcast so other components can read those
 * fields; the first success in the process also posts the position to a server once. The remaining
 * helpers compute distances, Mercator projections and zoom levels without touching that state.
 */
package com.belmedor.zhengzhouxing.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.supermap.android.maps.Point2D;
import com.belmedor.zhengzhouxing.AppContext;

import java.math.BigDecimal;

import net.tsz.afinal.http.AjaxParams;

public class LocationUtil {
    public static final String NEAR_LENGTH = "800";

    /**
     * Current position, with x as longitude and y as latitude as the listener builds it; it holds
     * this preset point until the first successful fix replaces it.
     */
    public static Point2D geoPointGCJ02 = new Point2D(113.6548802282204, 34.7646717478449);

    public static String locationAddress;

    /**
     * Set true by the first successful fix and never cleared here, not even by stopLoction or
     * disposeLoction.
     */
    public static boolean isLocation = false; //是否已经定位

    /**
     * Replaced only by a non-empty district from a fix, so a fix with an empty district keeps the
     * previous value.
     */
    public static String districtName = "金水区";

    /**
     * Set by startLoction and used by the listener for its broadcast and by the first-fix report,
     * so fixes must arrive only after startLoction has run.
     */
    private static Context appContext;

    /**
     * Guards the one-time server report; nothing here sets it back to true, so the report happens
     * at most once per process, even across dispose and restart.
     */
    private static boolean isFirstLocate = true;

    private static AMapLocationClient mLocationClient;
    private static AMapLocationListener locationListener;
    private static AMapLocationClientOption option;
    /**
     * Mirrors only the start and stop calls made through this class; a client started directly
     * after getLocationClient is not reflected here.
     */
    private static boolean isStarted;

    private LocationUtil() {
    }

    /**
     * Hands out the same lazily created client that startLoction uses, but does not attach the
     * option or the listener.
     */
    public static AMapLocationClient getLocationClient(Context context) {
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(context);
        }

        return mLocationClient;
    }

    /**
     * @description:  初始化AMapLocationClientOption 对象
     */
    public static  AMapLocationClientOption initDefLocationClientOption() {

        // Battery-saving mode, a reverse-geocoded address so getDistrict and getAddress are
        // filled, and a fix every 10000 ms (1000 * 10).
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setInterval(1000 * 10);
        return mLocationOption;
    }


    /**
     * Keeps the client, option and listener, so a later startLoction resumes with them.
     */
    public static void stopLoction() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stopLocation();
            isStarted = false;
        }
    }

    /**
     * This releases the client, started or already stopped. Afterwards getLocationClient or
     * startLoction builds a new one.
     */
    public static void disposeLoction() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            isStarted = false;
            // The option and listener fields survive, so the rebuilt client gets the same ones on
            // the next startLoction.
            mLocationClient = null;
        }
    }

    public static void startLoction(Context context) {
        // Overwrites the stored context on every call; the option and listener are created once
        // and reattached to whichever client exists, including one rebuilt after disposeLoction.
        appContext = context;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(appContext);
        }
        if (option == null) {
            option = initDefLocationClientOption();
        }
        if (locationListener == null) {
            locationListener = new MyAMapLocationListener();
        }
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(locationListener);
        // Calling again while the client is running only reattaches the option and listener
        // without restarting.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.startLocation();
            isStarted = true;
        }
    }

    public static boolean isStarted() {
        return isStarted;
    }

    static class MyAMapLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation == null) {
                return;
            }
            // A zero error code marks a successful fix; any other code is only logged and leaves
            // the published fields unchanged.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                isLocation = true;
                geoPointGCJ02 = new Point2D(amapLocation.getLongitude(), amapLocation.getLatitude());
                StringBuffer sb = new StringBuffer();
                sb.append("getLocationType:\t" + amapLocation.getLocationType() + "\n");
                sb.append("getLatitude:\t" + amapLocation.getLatitude() + "\n");
                sb.append("getLongitude:\t" + amapLocation.getLongitude() + "\n");
                sb.append("getAccuracy:\t" + amapLocation.getAccuracy() + "\n");
                sb.append("getAddress:\t" + amapLocation.getAddress() + "\n");
                sb.append("getCountry:\t" + amapLocation.getCountry() + "\n");
                sb.append("getProvince:\t" + amapLocation.getProvince() + "\n");
                sb.append("getCity:\t" + amapLocation.getCity() + "\n");
                sb.append("getDistrict:\t" + amapLocation.getDistrict() + "\n");
                sb.append("getStreet:\t" + amapLocation.getStreet() + "\n");
                sb.append("getStreetNum:\t" + amapLocation.getStreetNum() + "\n");
                sb.append("getCityCode:\t" + amapLocation.getCityCode() + "\n");
                sb.append("getAdCode:\t" + amapLocation.getAdCode() + "\n");
                sb.append("getAoiName:\t" + amapLocation.getAoiName() + "\n");
                if (!StringUtils.isEmptyString(amapLocation.getDistrict())) {
                    districtName = amapLocation.getDistrict();
                }
                locationAddress = amapLocation.getAddress();
                // The broadcast is sent after the field updates, so receivers that read
                // geoPointGCJ02, districtName or locationAddress see this fix.
                appContext.sendBroadcast(new Intent(Constants.locationBroadcast));

                if (isFirstLocate) {
                    // Cleared before the report is sent, so a later fix cannot trigger another
                    // report.
                    isFirstLocate = false;
                    firstLocateExecution();
                }
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.i("MSG", "高德定位 Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }


    }


    private static void firstLocateExecution() {
        // Sends the point returned by huoXing2GPS for the current position, its x as lng and y as
        // lat, together with the current district and the version name, with type fixed to "0".
        Point2D geoPointWGS84 = WGSTOGCJ02.huoXing2GPS(LocationUtil.geoPointGCJ02);
        AjaxParams ajaxParams = new AjaxParams();

        ajaxParams.put("lng", geoPointWGS84.x + "");
        ajaxParams.put("lat", geoPointWGS84.y + "");
        ajaxParams.put("districtName", LocationUtil.districtName);
        ajaxParams.put("versionCode", AppContext.getInstance().getAppVersionName());
        ajaxParams.put("type", "0");
        AppContext.printLogTest("统计url_sendLocation参数:" + ajaxParams.getParamString());
        HttpUtils.getSington(appContext).post(ServerURL.url_sendLocation, ajaxParams, new HttpUtils.ResultCallBack() {

            // Counts onStart calls on this one callback object; because onFailure reposts with
            // this same object, the counter carries across attempts and onFailure stops reposting
            // once it reaches 2.
            int count;

            @Override
            public void onStart() {
                count++;
            }

            @Override
            public void onSuccess(Object object) {
                AppContext.printLogTest("统计url_sendLocation成功");
            }

            @Override
            public void onFailure(Throwable throwable, int statusCode, String strMsg) {
                AppContext.printLogTest("统计url_sendLocation失败");
                if (count < 2) {
                    HttpUtils.getSington(appContext).post(ServerURL.url_sendLocation, ajaxParams, this);
                }
            }
        });
    }


    /**
     * 根据经纬度算距离
     */
    public static double getDistance(double longitude1, double latitude1,
                                     double longitude2, double latitude2) {
        // Haversine formula: a and b are the latitude and longitude differences in radians,
        // asin(sqrt(...)) is half the central angle, and 12756274 is twice a 6378137 m Earth
        // radius, so the result is in metres. Example: (0,0) to (0,1) gives asin(sin(0.0087266)) =
        // 0.0087266, times 12756274 ≈ 111319.49 m.
        double radLatitude1 = latitude1 * Math.PI / 180;
        double radLatitude2 = latitude2 * Math.PI / 180;
        double a = radLatitude1 - radLatitude2;
        double b = (longitude1 - longitude2) * Math.PI / 180;
        double distance = Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLatitude1) * Math.cos(radLatitude2)
                * Math.pow(Math.sin(b / 2), 2)));
        distance = distance * 12756274;
        BigDecimal bigDecimal = new BigDecimal(distance);
        // Rounds half up to two decimals, e.g. 111319.4907 becomes 111319.49.
        distance = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return distance;
    }


    /**
     * 经纬度坐标转墨卡托
     */
    public Point2D lonLat2Mercator(Point2D lonLat) {
        Point2D mercator = new Point2D();
        // Spherical Web Mercator, where 20037508.34 is the projected x of longitude 180; e.g.
        // longitude 90 gives x = 10018754.17.
        final double x = lonLat.x * 20037508.34 / 180;
        // y first becomes the Mercator latitude in degrees and is then scaled like x; latitude 0
        // gives log(tan(45°)) = 0, so y = 0.
        double y = Math.log(Math.tan((90 + lonLat.y) * Math.PI / 360))
                / (Math.PI / 180);
        y = y * 20037508.34 / 180;
        mercator.x = x;
        mercator.y = y;
        return mercator;
    }

    /**
     * 墨卡托转经纬度坐标
     */
    public Point2D Mercator2lonLat(Point2D mercator) {
        Point2D lonLat = new Point2D();
        final double x = mercator.x / 20037508.34 * 180;
        double y = mercator.y / 20037508.34 * 180;
        // Inverse of lonLat2Mercator: both axes are scaled back to degrees, then latitude is
        // recovered with 2·atan(exp(y)) − π/2; e.g. y = 0 gives 2·atan(1) − π/2 = 0.
        y = 180 / Math.PI * (2 * Math.atan(Math.exp(y * Math.PI / 180)) - Math.PI / 2);
        lonLat.x = x;
        lonLat.y = y;
        return lonLat;
    }

    /**
     * 将地图比例数值转换为地图级别
     */
    public static int scale2Zoom(int scale) {
        // Each branch returns the zoom for the first upper bound the scale does not exceed, so
        // larger scales give lower levels. For example, 150 passes 100, stops at 200 and returns
        // 15, and anything above 1000000 returns 2.
        if (scale <= 10) {
            return 19;
        } else if (scale <= 25) {
            return 18;
        } else if (scale <= 50) {
            return 17;
        } else if (scale <= 100) {
            return 16;
        } else if (scale <= 200) {
            return 15;
        } else if (scale <= 500) {
            return 14;
        } else if (scale <= 1000) {
            return 13;
        } else if (scale <= 2000) {
            return 12;
        } else if (scale <= 5000) {
            return 11;
        } else if (scale <= 10000) {
            return 10;
        } else if (scale <= 20000) {
            return 9;
        } else if (scale <= 30000) {
            return 8;
        } else if (scale <= 50000) {
            return 7;
        } else if (scale <= 100000) {
            return 6;
        } else if (scale <= 200000) {
            return 5;
        } else if (scale <= 500000) {
            return 4;
        } else if (scale <= 1000000) {
            return 3;
        } else if (scale > 1000000) {
            return 2;
        }
        return 20;
    }

}
