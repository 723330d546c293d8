/*
 * Background service for get-off reminders. Each onStart reloads the AlarmGetoffInfo rows whose
 * alarmSwitch is 'true' and, if any exist, starts a handler loop that runs every 5 seconds. The
 * loop converts the current GCJ-02 position from LocationUtil to WGS-84 and measures the distance
 * to each alarm's station. Once inside an alarm's threshold it notifies, switches that alarm off
 * in the database and drops it from the list. The static isStart flag records whether the service
 * is running, so stop() only calls stopService then.
 */
package com.belmedor.zhengzhouxing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.supermap.android.maps.Point2D;
import com.belmedor.zhengzhouxing.info.AlarmGetoffInfo;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.NotificationUtil;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 下车提醒服务
 *
 */
public class AlarmGetoff extends Service {
    private FinalDb finalDb;
    private List<AlarmGetoffInfo> list;
    private Handler handler;
    private static boolean isStart;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        finalDb = FinalDb.create(this);
        initHander();
    }

    /**
     * new Handler() binds to the looper of the calling thread, which for onCreate is the main
     * thread, so the distance checks run there.
     */
    private void initHander() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                for (int i = 0; i < list.size(); i++) {
                    AlarmGetoffInfo ai = list.get(i);
                    if (LocationUtil.geoPointGCJ02 != null) {
                        // 转换wgs84
                        Map<String, Double> map = WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
                        Point2D geoPoint = new Point2D(map.get("lon"), map.get("lat"));
                        double dis = LocationUtil.getDistance(ai.getLng(), ai.getLat(), geoPoint.x, geoPoint.y);
                        // A null distance string means a threshold of 1000.
                        double alarmDistance = Double.parseDouble(ai.getDistance() == null ? "1000" : ai.getDistance());
                        if (dis < alarmDistance) {
                            NotificationUtil.addNotificaction(AlarmGetoff.this, "下车提醒", ai.getStationName() + "到了");
                            ai.setAlarmSwitch("false");
                            finalDb.update(ai);
                            // i-- keeps the index on the element that shifts into the removed
                            // slot: with [A, B, C] and A matched at 0, the next pass checks B at
                            // 0.
                            list.remove(i--);
                        }

                    }
                }

                // Clearing pending messages before queuing the next one keeps a single 5-second
                // chain; the loop reschedules itself even after the list empties, until onDestroy
                // removes it.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 5000);// 每隔5秒判断一次
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(0);
        isStart = false;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        isStart = true;
        list = finalDb.findAllByWhere(AlarmGetoffInfo.class, "alarmSwitch = 'true'");
        if (handler == null) {
            initHander();
        }
        if (list.size() > 0) {
            handler.sendEmptyMessageDelayed(0, 5000);// 每隔5秒判断一次
        } else {
            handler.removeMessages(0);
        }

    }

    public static void stop(Context c) {
        if (isStart) {
            Intent intent = new Intent(c, AlarmGetoff.class);
            c.stopService(intent);
        }
    }

    /**
     * Maps a distance to a bucket value: 12000 gives 600, 30000 or more gives 3000, and anything
     * below 2000 gives -1.
     */
    private int getTime(double dis) {
        if (dis >= 30000) {
            return 3000;
        } else if (dis >= 20000 && dis < 30000) {
            return 1800;
        } else if (dis >= 10000 && dis < 20000) {
            return 600;
        } else if (dis >= 5000 && dis < 10000) {
            return 300;
        } else if (dis >= 2000 && dis < 5000) {
            return 120;
        } else {
            return -1;
        }
    }
}
