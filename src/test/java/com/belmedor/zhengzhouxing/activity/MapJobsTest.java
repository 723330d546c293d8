/*
 * Exercises the map screens against StubServer: the line map opened from the wait screen, the
 * station maps by name and nearby, the POI map with its list and single-place mode, and walking
 * navigation. Static helpers set the shared state these screens read. locate and move push fixes
 * through the shadow LocationManager into LocationUtil. spoken swaps AppContext's synthesizer to
 * record speech. markers reads the ItemizedOverlays off a MapView. Timed work such as polls and
 * searches runs as the tests advance the main looper through wait or inside await loops.
 */
package com.belmedor.zhengzhouxing.activity;

import static com.belmedor.zhengzhouxing.activity.Screens.await;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.open;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.baidu.tts.client.SpeechSynthesizer;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.gaode.GaoDeBaseActivity;
import com.belmedor.zhengzhouxing.gaode.GaoDeBasicWalkNaviActivity;
import com.belmedor.zhengzhouxing.info.LonLatInfo;
import com.belmedor.zhengzhouxing.info.PoiInfo;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;
import com.supermap.android.maps.ItemizedOverlay;
import com.supermap.android.maps.LineOverlay;
import com.supermap.android.maps.MapView;
import com.supermap.android.maps.Overlay;
import com.supermap.android.maps.Point2D;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.StubServer;

/** The map screens (J16 line map, J22 station maps, J24 POI map, J36 walking navigation) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    @Before
    public void setUp() {
        StubServer.start();
        // a gallery reports a selection only when it changes, as on a device (the cards' selection re-selects)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** A location fix at (lat, lng) as the location client delivers it. */
    static void locate(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the client starts, so the location request is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        move(lat, lng);
        // Disposing and then starting gives a new client on each call. The fix is already in the
        // LocationManager, and idling lets the client pick it up before isLocation is asserted.
        LocationUtil.disposeLoction();
        LocationUtil.startLoction(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LocationUtil.isLocation);
    }

    /** The device moves to (lat, lng), GPS on. */
    static void move(double lat, double lng) {
        // The fix is stamped with both the wall-clock time and the elapsed-realtime clock, so it
        // carries full time fields like a device fix.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched on even though the fix comes from the network provider, matching the
        // device state the doc comment describes.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int seconds) {
        // Runs every task posted on the main looper within the given number of seconds of its
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** What the app speaks from now on, through its synthesizer. */
    static List<String> spoken() {
        final List<String> spoken = new ArrayList<String>();
        // Replaces the static synthesizer for the rest of the process, so only speech after this
        // call is recorded.
        AppContext.mSpeechSynthesizer = new SpeechSynthesizer() {
            @Override
            public synchronized int speak(String text) {
                // Each text is recorded and then passed to the real speak, so the app's speech
                // path still runs. The returned list keeps filling as the app speaks later.
                spoken.add(text);
                return super.speak(text);
            }
        };
        return spoken;
    }

    /** The marker overlays of a map, in the order they were added. */
    static List<ItemizedOverlay> markers(Activity activity) {
        List<ItemizedOverlay> list = new ArrayList<ItemizedOverlay>();
        // The overlay order is kept, so the last entry is the most recently added marker overlay.
        // The line map test takes that one as the bus markers.
        for (Overlay o : ((MapView) activity.findViewById(R.id.mapview)).getOverlays()) {
            if (o instanceof ItemizedOverlay) list.add((ItemizedOverlay) o);
        }
        return list;
    }

    @Test
    public void lineMapShowsTheLineItsStationsAndLiveBuses() throws Exception {
        // The server clock is set to 10:00 so the wait screen's poll returns buses. It is reset in
        // the finally block below.
        Screens.serverAt("10:00");
        ActivityController<BusWaitActivity> waiting = Robolectric.buildActivity(BusWaitActivity.class, new Intent()
                .putExtra("name", "1路").putExtra("stationName", "二七广场").putExtra("stationNum", -1)).setup();
        final BusWaitActivity wait = waiting.get();
        // The map is opened only after the first poll has delivered buses, so it has buses to
        // draw.
        await(() -> !wait.busStates.isEmpty());
        wait.findViewById(R.id.btn_map).performClick();
        // The wait screen is only paused, not stopped. Its poll is expected to keep moving buses
        // on the map above it.
        waiting.pause(); // under its map
        Intent line = shadowOf(wait).getNextStartedActivity();
        final MapDisplayActivity activity = open(MapDisplayActivity.class, line);
        wait(1);
        assertEquals("1路", text(activity, R.id.tv_title));
        int lines = 0;
        for (Overlay o : ((MapView) activity.findViewById(R.id.mapview)).getOverlays()) {
            if (o instanceof LineOverlay) lines++;
        }
        // Exactly one LineOverlay must be present: the line's path, drawn once.
        assertEquals(1, lines);
        // The waiting station's name appears as the text of the latest popup window.
        assertEquals("二七广场", ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getText().toString());
        // three minutes on, the wait screen's poll moves the buses on the map
        final Point2D before = markers(activity).get(markers(activity).size() - 1).getCenter();
        Screens.serverAt("10:03");
        try {
            // Each pass idles one second and compares the last marker overlay's center with the
            // one taken at 10:00. The loop ends as soon as x or y has changed.
            await(() -> {
                wait(1);
                Point2D now = markers(activity).get(markers(activity).size() - 1).getCenter();
                return now.x != before.x || now.y != before.y;
            });
        } finally {
            // The clock is reset even when the wait fails, so later tests do not start at 10:03.
            Screens.serverAt(null);
        }
        // opened with no waiting station, the map centers on the line's first station
        LonLatInfo first = line.<LonLatInfo>getParcelableArrayListExtra("latlon_station").get(0);
        // The same intent is reused with its station list but without currentstationnum, which
        // gives the mode with no waiting station.
        line.removeExtra("currentstationnum");
        MapDisplayActivity whole = open(MapDisplayActivity.class, line);
        wait(1);
        // The first station is converted with WGSTOGCJ02.transformaspoint2, taking longitude then
        // latitude, and the map center's x must lie within 1 unit of it.
        assertEquals(WGSTOGCJ02.transformaspoint2(first.getLng(), first.getLat()).x,
                ((MapView) whole.findViewById(R.id.mapview)).getCenter().x, 1);
    }

    @Test
    public void stationMapByNameShowsCardsThatOpenDetailsAndWalking() throws Exception {
        final AroundStationMapActivity activity = open(AroundStationMapActivity.class,
                new Intent().putExtra("tag", AroundStationMapActivity.STATIONQUERY).putExtra("name", "二七广场"));
        final AdapterView<?> cards = (AdapterView<?>) activity.findViewById(R.id.vPager);
        // The cards are filled asynchronously from the station query, so await polls until the
        // adapter exists and has a row.
        await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        assertEquals("站点查询", text(activity, R.id.tv_title));
        // The first card is built directly from the adapter, and its buttons are clicked on that
        // view.
        View card = cards.getAdapter().getView(0, null, cards);
        assertEquals("二七广场", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.tv_address)).getText().toString().contains("1路"));
        card.findViewById(R.id.btn_xiangqing).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("二七广场", details.getStringExtra("name"));
        // The device is moved before the walk button is clicked, so the walking intent is built
        // from this position. Only its end point is then checked, within 0.01 degrees.
        move(34.7534, 113.6604);
        card.findViewById(R.id.btn_goHere).performClick();
        Intent walk = shadowOf(activity).getNextStartedActivity();
        assertEquals(GaoDeBasicWalkNaviActivity.class.getName(), walk.getComponent().getClassName());
        NaviLatLng end = walk.getParcelableExtra("mEndLatlng");
        assertEquals(34.753, end.getLatitude(), 0.01);
        // locate is used here, not move, because it restarts the location client and asserts that
        // LocationUtil is marked located before the transfer search runs.
        locate(34.738, 113.645); // at 大学路: 换乘 plans the ride from here
        card.findViewById(R.id.btn_change).performClick();
        // The one-element array lets the lambda keep the intent it popped. await repeats until the
        // transfer search's answer starts the plans screen.
        final Intent[] plans = new Intent[1];
        await(() -> (plans[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(TransferSolutionsListActivity.class.getName(), plans[0].getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void poiMapSearchesACategoryAroundAndAgainAfterAMove() throws Exception {
        locate(34.7576, 113.6482); // at 人民公园
        final PoiMapSearchActivity activity = open(PoiMapSearchActivity.class, new Intent().putExtra("type", 1)
                .putExtra("searchtext", "公园"));
        // Two seconds give the category search time to run around the located point.
        wait(2);
        activity.findViewById(R.id.btn_list).performClick();
        final Intent[] list = new Intent[1];
        // Clicks made before the results arrive start nothing, so each pass clicks again until the
        // list screen's intent appears.
        await(() -> {
            activity.findViewById(R.id.btn_list).performClick();
            return (list[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        PoiListActivity rows = open(PoiListActivity.class, list[0]);
        ListView places = (ListView) rows.findViewById(R.id.listView);
        // Exactly one park comes back around the first location, and it must be the named park.
        assertEquals(1, places.getAdapter().getCount());
        assertEquals("人民公园", ((PoiInfo) places.getAdapter().getItem(0)).name);
        places.performItemClick(null, 0, 0);
        // Clicking a row starts a screen with type 2, the single-place mode that
        // poiMapShowsOnePlace opens directly.
        assertEquals(2, shadowOf(rows).getNextStartedActivity().getIntExtra("type", 0));
        // dragged 2 km east: the parks around there
        ((MapView) activity.findViewById(R.id.mapview)).getController().setCenter(WGSTOGCJ02.transformaspoint2(113.6712, 34.7628));
        // Moving the map center is expected to start a new search. Until its results land, a click
        // yields no intent or the earlier list, so the loop checks the first entry of the data
        // extra for the park near the new center.
        await(() -> {
            activity.findViewById(R.id.btn_list).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && "紫荆山公园".equals(((List<PoiInfo>) next.getSerializableExtra("data")).get(0).name);
        });
    }

    @Test
    public void nearbyStationMapListsTheStationsAroundAndItsList() throws Exception {
        // The nearby mode reads the device position, so it is set first.
        locate(34.7525, 113.6605); // by 二七广场
        final AroundStationMapActivity activity = open(AroundStationMapActivity.class,
                new Intent().putExtra("tag", AroundStationMapActivity.STATIONAROUND));
        final AdapterView<?> cards = (AdapterView<?>) activity.findViewById(R.id.vPager);
        await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        assertEquals("附近站点", text(activity, R.id.tv_title));
        // the list button is hidden in this mode (the first commit's choice); its click opens the list screen
        activity.findViewById(R.id.btn_list).performClick();
        AroundStationListActivity list = open(AroundStationListActivity.class, shadowOf(activity).getNextStartedActivity());
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // The list screen must show as many rows as the map has cards, since both come from the
        // same search result.
        assertEquals(cards.getAdapter().getCount(), rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        assertEquals(StationPassLineActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void poiMapShowsOnePlace() throws Exception {
        PoiInfo poi = new PoiInfo();
        poi.name = "人民公园";
        poi.address = "二七路";
        // point2d is a Mercator point from lonLat2Mercator and is passed in the intent unchanged.
        poi.point2d = com.supermap.android.maps.Util.lonLat2Mercator(113.649, 34.757);
        PoiMapSearchActivity activity = open(PoiMapSearchActivity.class, new Intent().putExtra("type", 2)
                .putExtra("poiinfo", poi));
        wait(2);
        assertEquals("人民公园", text(activity, R.id.tv_name));
        assertEquals("地址:二七路", text(activity, R.id.tv_address));
        // The center x must equal the given Mercator x within 1 unit, so single-place mode centers
        // on the point without converting it.
        assertEquals(poi.point2d.x, ((MapView) activity.findViewById(R.id.mapview)).getCenter().x, 1);
    }

    @Test
    public void walkingNavigationSpeaksItsGuidanceAndAsksBeforeLeaving() throws Exception {
        // The recorder is installed before the screen opens, so the first guidance is captured.
        final List<String> spoken = spoken();
        GaoDeBasicWalkNaviActivity activity = open(GaoDeBasicWalkNaviActivity.class, new Intent()
                .putExtra("mStartLatlng", new NaviLatLng(34.753, 113.661))
                .putExtra("mEndLatlng", new NaviLatLng(34.757, 113.649)).putExtra("from", 1));
        wait(1);
        // The last spoken text must contain the expected direction phrase. The whole list is the
        // failure message.
        assertTrue(spoken.toString(), spoken.get(spoken.size() - 1).contains("向西步行"));
        // The back key must not finish the screen at once. It must first show a confirmation
        // dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出自动导航?", ((TextView) dialog.findViewById(R.id.dialog_generic_htv_message)).getText().toString());
        assertFalse(activity.isFinishing());
        // Only button1 of that dialog ends the navigation and finishes the screen.
        dialog.findViewById(R.id.dialog_generic_btn_button1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navigationOfTheBaseScreenFollowsTheDeviceNotAnEmulator() {
        // Destroying the shared navigator makes the next getInstance create a new one, so the
        // screen starts its navigation from a first-use state.
        AMapNavi.getInstance(RuntimeEnvironment.getApplication()).destroy(); // a fresh navigator, as at the first navigation
        ActivityController<GaoDeBaseActivity> navigation = Robolectric.buildActivity(GaoDeBaseActivity.class).setup();
        wait(1);
        // The start call must be logged under the app's tag with type=1.
        assertTrue(ShadowLog.getLogsForTag("zhengzhouxing").toString().contains("onStartNavi(): type=1"));
        // The controller is driven through pause, stop and destroy, so the screen's teardown runs
        // inside this test.
        navigation.pause().stop().destroy();
    }
}
