package com.belmedor.zhengzhouxing.activity;

import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.info.PersonalPushInfo;
import com.belmedor.zhengzhouxing.info.StationInfo;
import com.belmedor.zhengzhouxing.receiver.NotificationClickReceiver;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.view.MultiStateView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J15 real-time line, J17 vehicle detail, J18 station timetable, J19 same-name station lines, J20 lines passing a station, J21 operating lines. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeJobsTest {

    @Before
    public void setUp() {
        Screens.serverAt("10:00");
    }

    @After
    public void tearDown() {
        Screens.serverAt(null);
        LocationUtil.disposeLoction();
    }

    /** The wait screen of the line, opened as the search opens it (with a station), once its buses have come. */
    private static BusWaitActivity waitScreen(Intent intent) throws Exception {
        final BusWaitActivity screen = Screens.start(BusWaitActivity.class, intent);
        final View notRunning = screen.findViewById(R.id.layout_notrun);
        Screens.await(() -> screen.lineInfo != null
                && (!screen.busStates.isEmpty() || notRunning.getVisibility() == View.VISIBLE));
        return screen;
    }

    private static Intent line(String name, String station) {
        return Screens.intent(BusWaitActivity.class).putExtra("name", name).putExtra("isUpDown", 0)
                .putExtra("stationNum", -1).putExtra("stationName", station);
    }

    private static String slots(BusWaitActivity screen) {
        return text(screen, R.id.tv_busnum1) + "|" + text(screen, R.id.tv_busdis1) + "|" + text(screen, R.id.tv_busnum2)
                + "|" + text(screen, R.id.tv_busdis2) + "|" + text(screen, R.id.tv_busnum3);
    }

    private static ListView stations(BusWaitActivity screen) {
        return (ListView) screen.findViewById(R.id.listView_result);
    }

    private static int roadColour(BusWaitActivity screen, int row) {
        return ((ColorDrawable) Screens.row(stations(screen), row).findViewById(R.id.shixian).getBackground()).getColor();
    }

    /** J15: the line's stations, the buses still coming to the chosen station (stations left, km), the road, and a refresh. */
    @Test
    public void waitScreenShowsStationsBusesAndRoad() throws Exception {
        BusWaitActivity screen = waitScreen(line("1路", "体育中心"));
        assertEquals("1路", text(screen, R.id.tv_top));
        assertEquals("大学路→会展中心", text(screen, R.id.tv_start));
        assertEquals("05:30-22:30;票价1元", text(screen, R.id.textView2));
        assertEquals(6, stations(screen).getAdapter().getCount());
        assertEquals("[5][体育中心][上车提醒][下车提醒][候车关注][站点线路]", Screens.texts(Screens.row(stations(screen), 4)));
        assertEquals("2 站|1.58km|3 站|3.33km|——", slots(screen));
        int free = screen.getResources().getColor(R.color.theme_color);
        assertEquals(free, roadColour(screen, 0));
        assertEquals(screen.getResources().getColor(R.color.orange), roadColour(screen, 1));

        Screens.serverAt("10:06");
        screen.findViewById(R.id.btn_refresh).performClick();
        final BusWaitActivity refreshed = screen;
        Screens.await(() -> !slots(refreshed).startsWith("2 站|1.58km"));
        assertEquals("1 站|0.30km|2 站|2.05km|4 站", slots(screen));
    }

    /** J15: a wait screen closed while its request is out polls no more once the reply comes. */
    @Test
    public void closedWaitScreenStopsPolling() throws Exception {
        ActivityController<BusWaitActivity> controller = Robolectric.buildActivity(BusWaitActivity.class,
                line("1路", "体育中心")).setup();
        final BusWaitActivity screen = controller.get();
        Screens.await(() -> !screen.busStates.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.flag); // the next wait request is out
        screen.finish();
        controller.pause().stop().destroy();
        Screens.await(() -> !screen.flag);
        assertFalse(screen.handler.hasMessages(0));
    }

    /** J18: the station timetable lists the coming times under their hour; its floating hour label goes with the screen. */
    @Test
    public void timetableListsTheTimesAndLeavesNoWindow() throws Exception {
        ActivityController<BusWaitTimeActivity> controller = Robolectric.buildActivity(BusWaitTimeActivity.class,
                Screens.intent(BusWaitTimeActivity.class).putExtra("lineName", "1路").putExtra("lineNo", "1")
                        .putExtra("stationName", "体育中心").putExtra("stationNo", "5").putExtra("isUpDown", "0")).setup();
        final ListView times = (ListView) controller.get().findViewById(R.id.listview_times);
        Screens.await(() -> times.getAdapter().getCount() > 0);
        assertEquals("[10][时][10:07]", Screens.texts(Screens.row(times, 0)));
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getWindowManager());
        controller.pause().stop().destroy();
        assertTrue(windows.getViews().isEmpty());
    }

    /** J15: the direction switch shows the other direction's stations, still at the chosen station. */
    @Test
    public void directionSwitchShowsTheOtherDirection() throws Exception {
        final BusWaitActivity screen = waitScreen(line("1路", "体育中心"));
        final String before = slots(screen);
        screen.findViewById(R.id.btn_change).performClick();
        Screens.await(() -> !slots(screen).equals(before));
        assertEquals("会展中心→大学路", text(screen, R.id.tv_start));
        assertEquals("[2][体育中心][上车提醒][下车提醒][候车关注][站点线路]", Screens.texts(Screens.row(stations(screen), 1)));
        assertEquals("1 站|", slots(screen).substring(0, 4)); // only the bus that left 会展中心 is still coming
    }

    /** J15: a pushed line opens in the direction the push names (it was always the first one). */
    @Test
    public void pushedDirectionIsKept() throws Exception {
        PersonalPushInfo push = new PersonalPushInfo();
        push.lineName = "2路";
        push.lineNo = "2";
        push.updown = "1";
        push.stationName = "紫荆山";
        new NotificationClickReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("NotificationClickReceiver").putExtra("persionalInfo", push));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BusWaitActivity screen = waitScreen(opened);
        assertEquals("农业路→碧沙岗", text(screen, R.id.tv_start));
    }

    /** J15: a line the server doesn't know shows the error view, whose retry asks again. */
    @Test
    public void unknownLineShowsTheErrorView() throws Exception {
        BusWaitActivity screen = Screens.start(BusWaitActivity.class, line("99路", null));
        final MultiStateView state = (MultiStateView) screen.findViewById(R.id.multiStateView);
        final View error = state.getView(MultiStateView.ViewState.ERROR);
        Screens.await(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(Screens.texts(error).contains("[重试]"));
        error.performClick();
        assertEquals(View.VISIBLE, state.getView(MultiStateView.ViewState.LOADING).getVisibility());
        Screens.await(() -> error.getVisibility() == View.VISIBLE);
    }

    /** J15, J21: out of service hours the not-running panel leads to the lines running at the station now. */
    @Test
    public void notRunningLineLeadsToTheRunningLines() throws Exception {
        Screens.serverAt("23:45");
        BusWaitActivity screen = waitScreen(line("1路", "火车站"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_notrun).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_normal).getVisibility());
        screen.findViewById(R.id.txt_notrun).performClick();
        YunYingLinesActivity running = Screens.start(YunYingLinesActivity.class, Screens.next(screen));
        final ListView list = (ListView) running.findViewById(R.id.lv_stationResult);
        Screens.await(() -> list.getAdapter() != null);
        assertEquals("火车站", ((TextView) running.findViewById(R.id.tv_top)).getText().toString());
        assertEquals(Arrays.asList("[1][Y1路]"), Screens.rows(list));
        Screens.tap(list, 0);
        Intent next = Screens.next(running);
        assertEquals("Y1路", next.getStringExtra("name"));
        assertEquals("火车站", next.getStringExtra("stationName"));
    }

    /** J17: a bus on the line opens its detail: number, speed and the minutes to each stop ahead; at its trip's end a refresh shows the empty view. */
    @Test
    public void busDetailListsTheStopsAhead() throws Exception {
        BusWaitActivity screen = waitScreen(line("1路", "体育中心"));
        ListView list = stations(screen);
        ((ViewGroup) Screens.row(list, 2).findViewById(R.id.linnerlayout)).getChildAt(0).performClick();
        final BusDetailActivity detail = Screens.start(BusDetailActivity.class, Screens.next(screen));
        final View content = ((MultiStateView) detail.findViewById(R.id.multiStateView))
                .getView(MultiStateView.ViewState.CONTENT);
        Screens.await(() -> content.getVisibility() == View.VISIBLE);
        String shown = Screens.texts(detail);
        assertTrue(shown, shown.contains("[1路][刷新][大学路＞会展中心][编号:10586][瞬时速度:14 km/h][下一站.紫荆山]"));
        assertTrue(shown, shown.contains("[体育中心][8分钟][2站][终点站.会展中心]"));

        Screens.serverAt("23:45"); // the bus has ended its trip
        detail.findViewById(R.id.btn_refresh).performClick();
        final View empty = ((MultiStateView) detail.findViewById(R.id.multiStateView))
                .getView(MultiStateView.ViewState.EMPTY);
        Screens.await(() -> empty.getVisibility() == View.VISIBLE);
    }

    /** J19: a station's row leads to every line at stations of that name; one opens at that station. */
    @Test
    public void sameNameStationLines() throws Exception {
        BusWaitActivity screen = waitScreen(line("1路", "紫荆山"));
        Screens.row(stations(screen), 3).findViewById(R.id.tv_line).performClick();
        StationDetailActivity station = Screens.start(StationDetailActivity.class, Screens.next(screen));
        final ListView list = (ListView) station.findViewById(R.id.lv_stationResult);
        Screens.await(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("[1][1路]", "[2][2路]", "[3][B1路]", "[4][Y1路]"), Screens.rows(list));
        Screens.tap(list, 1);
        Intent next = Screens.next(station);
        assertEquals("2路", next.getStringExtra("name"));
        assertEquals("紫荆山", next.getStringExtra("stationName"));

        StationDetailActivity unknown = Screens.start(StationDetailActivity.class,
                Screens.intent(StationDetailActivity.class).putExtra("name", "没有这站"));
        final View empty = ((MultiStateView) unknown.findViewById(R.id.multiStateView))
                .getView(MultiStateView.ViewState.EMPTY);
        Screens.await(() -> empty.getVisibility() == View.VISIBLE);
    }

    /** J20: the lines leaving a station, each toward its terminal; one opens in its direction at that station. */
    @Test
    public void linesPassingAStation() throws Exception {
        StationInfo stop = new StationInfo();
        stop.setStationId("104");
        stop.setStationName("人民公园");
        StationPassLineActivity station = Screens.start(StationPassLineActivity.class,
                Screens.intent(StationPassLineActivity.class).putExtra("stationInfo", stop));
        final ListView list = (ListView) station.findViewById(R.id.lv_stationResult);
        Screens.await(() -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("[2路][开往农业路方向][到这去]", "[2路][开往碧沙岗方向][到这去]",
                "[S101路][开往大学路方向][到这去]"),
                Screens.rows(list));
        Screens.tap(list, 1);
        BusWaitActivity screen = waitScreen(Screens.next(station));
        assertEquals("2路", text(screen, R.id.tv_top));
        assertEquals("农业路→碧沙岗", text(screen, R.id.tv_start));
        assertNotEquals("——", text(screen, R.id.tv_busnum1));
    }
}
