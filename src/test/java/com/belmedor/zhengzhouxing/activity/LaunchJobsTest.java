package com.belmedor.zhengzhouxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.info.AllLineInfo;
import com.belmedor.zhengzhouxing.info.BusState;
import com.belmedor.zhengzhouxing.info.SpecialLineInfo;
import com.belmedor.zhengzhouxing.util.Constants;
import com.belmedor.zhengzhouxing.util.LocationUtil;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 splash and ad, J3 location, J4 line catalogue, J5 comfort lines. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    @Before
    public void setUp() {
        Screens.serverAt("10:00");
    }

    @After
    public void tearDown() {
        Screens.serverAt(null);
        LocationUtil.disposeLoction();
    }

    /** J1, J4: the server's ad with its skip countdown; the ad opens its url, skip the main screen (once); the catalogue is loaded meanwhile. */
    @Test
    public void splashShowsTheAdAndSkipOpensTheMainScreen() throws Exception {
        AllLineInfo.alllines.clear();
        final LoadingActivity splash = Screens.start(LoadingActivity.class, Screens.intent(LoadingActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.await(() -> splash.findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.layout_bg).getVisibility());
        assertEquals("跳过4s", ((TextView) splash.findViewById(R.id.btn_gonext)).getText().toString());
        assertEquals("B1", AllLineInfo.alllines.get("B1路"));

        splash.findViewById(R.id.img_ad).performClick();
        Intent ad = Screens.next(splash);
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("https://line.transit.example/", ad.getDataString());

        splash.findViewById(R.id.btn_gonext).performClick();
        splash.findViewById(R.id.btn_gonext).performClick();
        assertEquals(MainActivity.class.getName(), Screens.next(splash).getComponent().getClassName());
        assertNull("a second skip opened the main screen again", Screens.next(splash));
        assertTrue(splash.isFinishing());
    }

    /** J3: a fix is kept as a GCJ-02 point, marks the app located and is broadcast to the screens. */
    @Test
    public void locationFixIsKeptAndBroadcast() {
        LocationUtil.isLocation = false;
        Screens.fix(34.7528, 113.6612);
        assertTrue(LocationUtil.isLocation);
        assertEquals(113.6673, LocationUtil.geoPointGCJ02.x, 0.0005); // GCJ-02 lies some 600 m off WGS84 here
        assertEquals(34.7517, LocationUtil.geoPointGCJ02.y, 0.0005);
        boolean broadcast = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= Constants.locationBroadcast.equals(sent.getAction());
        }
        assertTrue(broadcast);
    }

    /** J5: the server's comfort lines show their buses' load level on the wait screen (an unknown one as normal); other lines show plain buses. */
    @Test
    public void comfortLineBusesShowTheirLoad() throws Exception {
        SpecialLineInfo.specialLine = new ArrayList<String>();
        BusWaitActivity comfort = waitScreen("1路");
        assertTrue(busLabel(comfort).matches("[1-9]")); // its fullRate
        for (BusState bus : comfort.busStates) {
            bus.fullRate = -1; // load unknown
        }
        assertEquals("5", busLabel(comfort));
        assertEquals("", busLabel(waitScreen("2路")));
        assertTrue(SpecialLineInfo.specialLine.contains("B1"));
    }

    private static BusWaitActivity waitScreen(String line) throws Exception {
        Intent intent = Screens.intent(BusWaitActivity.class).putExtra("name", line).putExtra("stationName", "紫荆山");
        final BusWaitActivity screen = Screens.start(BusWaitActivity.class, intent);
        Screens.await(() -> screen.busStates.size() > 0 && !SpecialLineInfo.specialLine.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SpecialLineInfo.specialLine.contains(screen.lineNo) ? View.VISIBLE : View.GONE,
                screen.findViewById(R.id.line_point).getVisibility());
        return screen;
    }

    /** The text on the first moving bus icon in the station rows. */
    private static String busLabel(BusWaitActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listView_result);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup buses = (ViewGroup) Screens.row(list, i).findViewById(R.id.linnerlayout);
            if (buses.getChildCount() > 0) {
                return ((TextView) buses.getChildAt(0).findViewById(R.id.textView)).getText().toString();
            }
        }
        throw new AssertionError("no moving bus on " + screen.lineName);
    }
}
