/*
 * Robolectric tests that drive the favourite, alarm, notification and push screens end to end
 * against StubServer, whose clock each test sets through the stub.server.clock property. setUp
 * starts the server, clears the AlarmGeton singleton by reflection, and resets location and logs.
 * tearDown switches off get-on alarms and clears the clock. Helpers open screens with the extras
 * the app reads, move the main looper with pass or fixAt, and read notifications, rows and toasts.
 * The get-off tests replay service start and stop requests themselves through deliverServiceCalls.
 */
package com.belmedor.zhengzhouxing;

import static com.belmedor.zhengzhouxing.activity.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.AlarmGetoffActivity;
import com.belmedor.zhengzhouxing.activity.AlarmGetonActivity;
import com.belmedor.zhengzhouxing.activity.AlarmInsertActivity;
import com.belmedor.zhengzhouxing.activity.BusWaitActivity;
import com.belmedor.zhengzhouxing.activity.BuswaitCollectActivity;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.dialog.TimeRangeDialog;
import com.belmedor.zhengzhouxing.info.LineStationInfo;
import com.belmedor.zhengzhouxing.service.AlarmGeton;
import com.belmedor.zhengzhouxing.service.AlarmGetoff;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.NotificationUtil;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import server.Routes;
import server.StubServer;

/** Waiting favourites, get-on and get-off alarms, local notifications and push (J25-J29). */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    /** Line 1, direction 0, as the stand-in server lists it; the first bus leaves 大学路 at 05:30. */
    static final String LINE_1 = "[{stationId:'108',stationName:'大学路',lat:34.738,lng:113.645},"
            + "{stationId:'101',stationName:'火车站',lat:34.745,lng:113.658},"
            + "{stationId:'102',stationName:'二七广场',lat:34.753,lng:113.661},"
            + "{stationId:'103',stationName:'紫荆山',lat:34.762,lng:113.670},"
            + "{stationId:'105',stationName:'体育中心',lat:34.770,lng:113.680},"
            + "{stationId:'106',stationName:'会展中心',lat:34.776,lng:113.725}]";
    /**
     * The Robolectric application, fetched again in each setUp; it is the context for intents,
     * system services and shadows.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Nulling the static field makes getAlarmManager build a fresh manager, so alarms added by
        // an earlier test in the same JVM are gone.
        Field manager = AlarmGeton.class.getDeclaredField("alarmGetonManager"); // one per process
        manager.setAccessible(true);
        manager.set(null, null);
        // Stops location tracking an earlier test may have started; the get-off tests start it
        // again themselves after granting permissions.
        LocationUtil.disposeLoction();
        // Leaves only this test's log entries for the favourites test to search.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, switching off the current manager's get-on
        // alarms before the next setUp drops it.
        AlarmGeton.getAlarmManager(app).stopAllAlarm();
        // Otherwise the next test would inherit this clock; tests that never set it run without
        // the property.
        System.clearProperty("stub.server.clock");
    }

    // ---- helpers ----

    /** Lets the polls of the next seconds run and their requests come back. */
    private static void pass(int seconds) throws Exception {
        // Ten rounds, each moving the looper clock by a tenth of the span and sleeping 50 ms of
        // real time so server replies can come in. pass(15) thus moves the clock 15 s in steps of
        // 1.5 s over about half a second of real time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 100L));
            Thread.sleep(50);
        }
        // A last idle runs tasks posted by the final replies without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        // The notifications currently posted, as the shadow NotificationManager records them; an
        // empty list means none was raised or all were cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null", so an assertion reports it
        // instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ArrayList<LineStationInfo> line1() {
        // The anonymous TypeToken subclass keeps the generic element type that Gson needs to build
        // LineStationInfo objects.
        return new Gson().fromJson(LINE_1, new TypeToken<ArrayList<LineStationInfo>>() {
        }.getType());
    }

    /** The real-time screen of line 1 with one station selected, once its stations are shown. */
    private ListView busWait(String stationName) throws Exception {
        Intent intent = new Intent(app, BusWaitActivity.class).putExtra("name", "1路").putExtra("isUpDown", 0)
                .putExtra("stationName", stationName).putExtra("stationNum", -1);
        BusWaitActivity activity = Robolectric.buildActivity(BusWaitActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView_result);
        // Six rows match the six stations of LINE_1, so the wait ends only once the whole line is
        // listed. Row 1 is 火车站 and row 2 is 二七广场.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 6;
            }
        });
        return list;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no recycled view, so it shows current data and
        // carries whatever listeners getView sets.
        return list.getAdapter().getView(position, null, list);
    }

    private static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private AlarmInsertActivity insert(int alarmflag) {
        // alarmflag picks the screen's mode: these tests use 0 for a get-on alarm and 2 for a
        // waiting favourite, as their titles and toasts show.
        Intent intent = new Intent(app, AlarmInsertActivity.class).putExtra("alarmflag", alarmflag)
                .putExtra("stations", line1()).putExtra("linename", "1路").putExtra("line_no", "1")
                .putExtra("isupdown", 0);
        return Robolectric.buildActivity(AlarmInsertActivity.class, intent).setup().get();
    }

    private static String hhmm(int minutesFromNow) {
        // Wall-clock time shifted by whole minutes in the window format, e.g. at 09:15 hhmm(120)
        // gives 11:15.
        return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + minutesFromNow * 60000L));
    }

    // ---- J25 waiting favourites ----

    @Test
    public void collectToggleSavesTheStopWhichTheFavouritesListOpens() throws Exception {
        ListView list = busWait("火车站");
        // Row 1 is 火车站; its collect control toggles the favourite for that stop.
        row(list, 1).findViewById(R.id.tv_collect).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the success log the app writes under tag zhengzhouxing, so the
                // toggle's server round trip is over before the list is read.
                return ShadowLog.getLogsForTag("zhengzhouxing").toString().contains("统计url_sendWaitAttention成功");
            }
        });

        BuswaitCollectActivity collect = Robolectric.buildActivity(BuswaitCollectActivity.class).setup().get();
        ListView rows = (ListView) collect.findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        View row = row(collect, R.id.listView, 0);
        assertEquals("1路", text(row, R.id.textView_linename));
        assertEquals("火车站", text(row, R.id.tv_station));
        // The orientation names the last station of LINE_1.
        assertEquals("开往会展中心", text(row, R.id.tv_orientation));
        shadowOf(rows).performItemClick(0);
        Intent opened = shadowOf(collect).getNextStartedActivity();
        assertEquals(BusWaitActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1路", opened.getStringExtra("name"));
        assertEquals("火车站", opened.getStringExtra("stationName"));

        // a second tap on the same stop takes it off the list
        row(list, 1).findViewById(R.id.tv_collect).performClick();
        // A new list screen reloads the favourites after the second toggle; with none left, its
        // empty image shows.
        collect = Robolectric.buildActivity(BuswaitCollectActivity.class).setup().get();
        assertEquals(0, ((ListView) collect.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, collect.findViewById(R.id.image_empty).getVisibility());
    }

    @Test
    public void favouriteAddedFromTheStationListCarriesTheChosenTag() throws Exception {
        // Mode 2 adds a waiting favourite. Row 2 is 二七广场, and its tap opens a dialog of five tags.
        AlarmInsertActivity insert = insert(2);
        assertEquals("添加候车关注", ((TextView) insert.findViewById(R.id.tv_title)).getText().toString());
        row(insert, R.id.listView_result, 2).performClick();
        ListView tags = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
        assertEquals(5, tags.getAdapter().getCount());
        shadowOf(tags).performItemClick(2);
        assertEquals("添加关注成功,可在候车关注中查看", ShadowToast.getTextOfLatestToast());
        // Lets tasks posted within the next 100 ms run before the screen is checked as finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(insert.isFinishing());

        BuswaitCollectActivity collect = Robolectric.buildActivity(BuswaitCollectActivity.class).setup().get();
        View row = row(collect, R.id.listView, 0);
        // Tag 2, picked in the dialog above, is shown as the favourite's label.
        assertEquals("回家", text(row, R.id.textView));
        assertEquals("二七广场", text(row, R.id.tv_station));

        // the same stop again is refused
        row(insert(2), R.id.listView_result, 2).performClick();
        // A new insert screen for the same stop answers with the already-added toast.
        assertEquals("已添加", ShadowToast.getTextOfLatestToast());
    }

    // ---- J26 get-on alarm ----

    @Test
    public void getOnAlarmNotifiesWhenTheBusIsOneStopAwayAndSwitchesOff() throws Exception {
        System.setProperty("stub.server.clock", "04:00"); // no bus runs yet
        ListView list = busWait("火车站");
        // The get-on control on 火车站 adds an alarm that is switched on and watches the whole day,
        // as the list row shows below.
        row(list, 1).findViewById(R.id.tv_geton).performClick();
        pass(1);
        assertTrue(notifications().isEmpty());

        AlarmGetonActivity alarms = Robolectric.buildActivity(AlarmGetonActivity.class).setup().get();
        View row = row(alarms, R.id.lv_alarm, 0);
        assertEquals("1路", text(row, R.id.tv_line_name));
        assertEquals("开往会展中心", text(row, R.id.tv_orientation));
        assertEquals("火车站", text(row, R.id.tv_station));
        assertEquals("00:00-23:59", text(row, R.id.tv_time_select));
        assertEquals("已开启", text(row, R.id.btn_switch));

        System.setProperty("stub.server.clock", "05:30"); // the first bus stands at 大学路, one stop before
        // Fifteen simulated seconds let the alarm poll at 05:30; await then covers a reply that
        // lands after pass returns.
        pass(15);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !notifications().isEmpty();
            }
        });
        Notification n = notifications().get(0);
        assertEquals("上车提醒", text(n, Notification.EXTRA_TITLE));
        assertEquals("火车站车辆即将到站", text(n, Notification.EXTRA_TEXT));
        // After notifying once, the alarm is off, as a freshly built row reports.
        assertEquals("已关闭", text(row(alarms, R.id.lv_alarm, 0), R.id.btn_switch));
    }

    @Test
    public void getOnAlarmPollsOnlyInsideItsWindowAndWhileSwitchedOn() throws Exception {
        System.setProperty("stub.server.clock", "04:00");
        // Mode 0 adds a get-on alarm straight from the station list, without the real-time screen.
        row(insert(0), R.id.listView_result, 1).performClick(); // 火车站
        assertEquals("添加上车提醒成功", ShadowToast.getTextOfLatestToast());
        AlarmGetonActivity alarms = Robolectric.buildActivity(AlarmGetonActivity.class).setup().get();

        // a window that ends before it starts is refused; then one that leaves out the present
        setWindow(alarms, "10:00", "09:00");
        assertEquals("起始时间需小于结束时间", ShadowToast.getTextOfLatestToast());
        // Before noon the window lies two to three hours ahead, e.g. 09:10 gives 11:10-12:10. From
        // noon on it lies three to two hours back, e.g. 15:10 gives 12:10-13:10. Neither wraps
        // past midnight and neither contains the present.
        int ahead = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? 120 : -180; // a window inside today
        String start = hhmm(ahead), end = hhmm(ahead + 60);
        setWindow(alarms, start, end);
        assertEquals(start + "-" + end, text(row(alarms, R.id.lv_alarm, 0), R.id.tv_time_select));
        System.setProperty("stub.server.clock", "05:30");
        // The present lies outside the window, so 30 s at the bus-coming clock must stay silent.
        pass(30);
        assertTrue(notifications().isEmpty());

        // switched off, then back to the whole day: still silent
        row(alarms, R.id.lv_alarm, 0).findViewById(R.id.btn_switch).performClick();
        assertEquals("已关闭", text(row(alarms, R.id.lv_alarm, 0), R.id.btn_switch));
        // The whole-day window contains the present again, so only the switched-off state keeps it
        // silent.
        setWindow(alarms, "00:00", "23:59");
        pass(30);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void getOnAlarmSwitchedOffWhileItsRequestIsOutStaysSilent() throws Exception {
        System.setProperty("stub.server.clock", "05:30"); // the reply would be "the bus comes"
        // Records each request made to the bus-coming URL; the loop below watches this list.
        List<Map<String, String>> polls = Routes.answer(ServerURL.url_getBusCome, null);
        row(busWait("火车站"), 1).findViewById(R.id.tv_geton).performClick();
        // Runs main-looper tasks one at a time, sleeping while the looper is idle, and stops as
        // soon as the server has seen a request.
        while (polls.isEmpty()) { // the first poll goes out; its reply is not taken yet
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Index 0 is the only alarm, the one just added. Stopping it now checks that the reply
        // arriving afterwards raises nothing.
        AlarmGeton.getAlarmManager(app).stopAlarm(0); // as the alarm list's switch does
        pass(30);
        assertTrue(notifications().isEmpty());
    }

    private static void setWindow(AlarmGetonActivity alarms, String start, String end) {
        // Opens the row's time dialog, sets both ends and confirms with its first button.
        row(alarms, R.id.lv_alarm, 0).findViewById(R.id.tv_time_select).performClick();
        TimeRangeDialog dialog = (TimeRangeDialog) ShadowDialog.getLatestDialog();
        dialog.setValues(start, end);
        dialog.findViewById(R.id.dialog_generic_btn_button1).performClick();
    }

    // ---- J27 get-off alarm ----

    private ServiceController<AlarmGetoff> getoff;

    /** As the system does: starts the service each time the app asks for it, stops it when asked. */
    private void deliverServiceCalls() {
        // Drains every queued start request. The controller is built once, so later starts reach
        // the same instance through startCommand, as the system delivers onStartCommand to a
        // running service.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(AlarmGetoff.class.getName(), i.getComponent().getClassName());
            if (getoff == null) {
                getoff = Robolectric.buildService(AlarmGetoff.class, i).create();
            }
            getoff.withIntent(i).startCommand(0, 1);
        }
        // A stop request destroys the instance and drops the controller, so the next start creates
        // a new one; one stop request is taken per call.
        if (shadowOf(app).getNextStoppedService() != null && getoff != null) {
            getoff.destroy();
            getoff = null;
        }
    }

    /** The next fix, one interval of the location client (10 s) after the last. */
    private void fixAt(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamps the update with the elapsed time that idleFor has just advanced.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs whatever the simulated update posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addGetoffAt二七广场() throws Exception {
        // Granted before startLoction so location requests are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationUtil.startLoction(app);
        ListView list = busWait("火车站");
        row(list, 1).findViewById(R.id.tv_getoff).performClick();
        // The get-off control starts the insert screen, and its own intent builds it, so the
        // extras are the ones the app sends.
        Intent intent = shadowOf(app).getNextStartedActivity();
        AlarmInsertActivity insert = Robolectric.buildActivity(AlarmInsertActivity.class, intent).setup().get();
        assertEquals("添加下车提醒", ((TextView) insert.findViewById(R.id.tv_title)).getText().toString());
        // Row 2 is 二七广场, the stop the alarm watches.
        row(insert, R.id.listView_result, 2).performClick();
        assertEquals("添加下车提醒成功", ShadowToast.getTextOfLatestToast());
        assertTrue(insert.isFinishing());
        // Adding the alarm asks for AlarmGetoff to start; this runs that request.
        deliverServiceCalls();
    }

    @Test
    public void getOffAlarmNotifiesAtTheStopAndSwitchesOff() throws Exception {
        addGetoffAt二七广场();
        fixAt(34.7530, 113.6615); // about 45 m from 二七广场
        pass(5);
        Notification n = notifications().get(0);
        assertEquals("下车提醒", text(n, Notification.EXTRA_TITLE));
        assertEquals("二七广场到了", text(n, Notification.EXTRA_TEXT));

        AlarmGetoffActivity alarms = Robolectric.buildActivity(AlarmGetoffActivity.class).setup().get();
        assertNotNull(shadowOf(app).getNextStartedService()); // the list screen starts the service
        View row = row(alarms, R.id.lv_alarm, 0);
        assertEquals("二七广场", text(row, R.id.tv_station));
        // The row shows the alarm's 500 m distance, far more than the 45 m of the first location.
        assertEquals("距离500米提醒", text(row, R.id.tv_distance));
        // Once it has notified, the alarm's switch is unchecked.
        assertFalse(((android.widget.Checkable) row.findViewById(R.id.btn_switch)).isChecked());
    }

    @Test
    public void getOffAlarmStaysSilentFartherThanItsDistanceOrSwitchedOff() throws Exception {
        addGetoffAt二七广场();
        // Beyond the 500 m distance, so nothing may be shown.
        fixAt(34.7590, 113.6620); // about 660 m north
        pass(10);
        assertTrue(notifications().isEmpty());

        AlarmGetoffActivity alarms = Robolectric.buildActivity(AlarmGetoffActivity.class).setup().get();
        // Replays the start the list screen asks for. The call after the switch click replays
        // whatever start or stop requests that click made.
        deliverServiceCalls();
        row(alarms, R.id.lv_alarm, 0).findViewById(R.id.btn_switch).performClick();
        deliverServiceCalls();
        // Now within distance but switched off, so still silent.
        fixAt(34.7530, 113.6615);
        pass(10);
        assertTrue(notifications().isEmpty());
    }

    // ---- J28 local notifications ----

    @Test
    public void alarmNotificationRingsTheAppSound() throws Exception {
        // Posts directly through NotificationUtil, then checks the notification's channel and that
        // the channel's sound is the app's raw ding resource.
        NotificationUtil.addNotificaction(app, "上车提醒", "火车站车辆即将到站");
        Notification n = notifications().get(0);
        assertEquals("上车提醒", text(n, Notification.EXTRA_TITLE));
        assertEquals("channelId", n.getChannelId());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = manager.getNotificationChannel("channelId").getSound();
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.ding), sound);
        // A non-empty stream shows the ding resource is packaged, not only referenced by id.
        assertTrue(app.getResources().openRawResource(R.raw.ding).available() > 0);
    }

    // ---- J29 push ----

    @Test
    public void pushedMessageNotifiesAndItsTapOpensTheLine() throws Exception {
        // Built the way JPush delivers a custom message: the category is the package, the message
        // is the shown text and the extra JSON carries the line and station.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "B1路即将到达紫荆山")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{lineName:'B1路',lineNo:'B1',stationName:'紫荆山',updown:'1',isUpDown:'1'}");
        app.sendBroadcast(push);
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")); // not a message: ignored
        shadowOf(Looper.getMainLooper()).idle();
        // Only the message broadcast may produce a notification.
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("B1路", text(n, Notification.EXTRA_TITLE));
        assertEquals("B1路即将到达紫荆山", text(n, Notification.EXTRA_TEXT));

        // Sending the content intent imitates a tap. The notification is cancelled and the
        // real-time screen opens for the pushed line and station.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BusWaitActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("B1路", opened.getStringExtra("name"));
        assertEquals("紫荆山", opened.getStringExtra("stationName"));
    }
}
