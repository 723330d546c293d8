package com.belmedor.zhengzhouxing.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.belmedor.zhengzhouxing.activity.AlarmGetoffActivity;
import com.belmedor.zhengzhouxing.activity.AlarmInsertActivity;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.info.AlarmGetoffInfo;
import com.belmedor.zhengzhouxing.info.AlarmGetonInfo;
import com.belmedor.zhengzhouxing.info.LineStationInfo;
import com.belmedor.zhengzhouxing.service.AlarmGetoff;
import com.belmedor.zhengzhouxing.service.AlarmGeton;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.supermap.android.maps.Point2D;

import java.time.Duration;
import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Boarding and get-off alarms, added from a line's stations (AlarmInsertActivity) as the wait screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    private static final String STATIONS = "[{\"stationId\":\"s1\",\"stationName\":\"火车站\",\"lat\":34.745,\"lng\":113.657},"
            + "{\"stationId\":\"s2\",\"stationName\":\"二七广场\",\"lat\":34.756,\"lng\":113.665},"
            + "{\"stationId\":\"s3\",\"stationName\":\"紫荆山\",\"lat\":34.771,\"lng\":113.684}]";
    private final Point2D home = LocationUtil.geoPointGCJ02;
    private Application app;
    private FinalDb db;

    @After
    public void tearDown() {
        LocationUtil.geoPointGCJ02 = home;
    }

    @Before
    public void setUp() {
        StubServer.start(); // an armed boarding alarm asks the server whether the bus is coming
        app = RuntimeEnvironment.getApplication();
        db = FinalDb.create(app);
    }

    private AlarmInsertActivity openInsert(int alarmflag) {
        ArrayList<LineStationInfo> stations = new Gson().fromJson(STATIONS, new TypeToken<ArrayList<LineStationInfo>>() {
        }.getType());
        Intent intent = new Intent(app, AlarmInsertActivity.class).putExtra("alarmflag", alarmflag)
                .putExtra("stations", stations).putExtra("linename", "1路").putExtra("isupdown", 0);
        return Robolectric.buildActivity(AlarmInsertActivity.class, intent).setup().get();
    }

    private static void tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void boardingAlarmIsStoredOnceAndRemovedFromTheWaitScreen() {
        AlarmInsertActivity insert = openInsert(0);
        tapRow(insert, R.id.listView_result, 1);
        assertTrue(insert.isFinishing());
        assertEquals(AlarmGeton.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        tapRow(openInsert(0), R.id.listView_result, 1);
        assertEquals(1, db.findAll(AlarmGetonInfo.class).size());
        AlarmGetonInfo saved = db.findAll(AlarmGetonInfo.class).get(0);
        assertEquals("二七广场", saved.getStationName());
        assertEquals(2, saved.getStationNum().intValue());
        assertEquals("紫荆山", saved.getOrientationInfo());

        AlarmGeton.getAlarmManager(app).removeAlarm("二七广场", "1路", 0);
        assertTrue(db.findAll(AlarmGetonInfo.class).isEmpty());
        assertEquals(0, AlarmGeton.getAlarmManager(app).getAlarmGetonInfoListCount());
    }

    @Test
    public void getOffAlarmNotifiesWithinItsDistanceOfTheStopAndSwitchesOff() {
        tapRow(openInsert(1), R.id.listView_result, 2);
        assertEquals(AlarmGetoff.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AlarmGetoffInfo saved = db.findAll(AlarmGetoffInfo.class).get(0);
        assertEquals("true", saved.getAlarmSwitch());

        // The location client gives GCJ-02 fixes; the service measures in WGS-84. 0.006° north of the stop is about
        // 670 m, beyond the 500 m; 0.003° is about 330 m.
        locateAtWgs(34.777, 113.684);
        Robolectric.buildService(AlarmGetoff.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());

        locateAtWgs(34.774, 113.684);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("紫荆山到了", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        assertEquals("false", db.findAll(AlarmGetoffInfo.class).get(0).getAlarmSwitch());
    }

    private void locateAtWgs(double lat, double lng) {
        LatLng gcj = new CoordinateConverter(app).from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
        LocationUtil.geoPointGCJ02 = new Point2D(gcj.longitude, gcj.latitude);
    }

    @Test
    public void getOffAlarmListSwitchesAndDeletesTheStoredAlarm() {
        tapRow(openInsert(1), R.id.listView_result, 0);
        AlarmGetoffActivity list = Robolectric.buildActivity(AlarmGetoffActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_alarm);
        android.view.View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.btn_switch).performClick();
        assertEquals("false", db.findAll(AlarmGetoffInfo.class).get(0).getAlarmSwitch());
        row.findViewById(R.id.tv_delete).performClick();
        assertTrue(db.findAll(AlarmGetoffInfo.class).isEmpty());
    }
}
