package com.belmedor.zhengzhouxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belmedor.zhengzhouxing.adapter.SearchResultAdapter;
import com.belmedor.zhengzhouxing.info.MessageItem;
import com.belmedor.zhengzhouxing.info.PoiInfo;
import com.belmedor.zhengzhouxing.info.SearchInfo;
import com.belmedor.zhengzhouxing.info.StationInfo;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home tab (J9 notices, J10 line history, J11 nearby stations), J12 search, J13 all lines, J14 nearby lines. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchJobsTest {
    private FinalDb db;

    @Before
    public void setUp() {
        Screens.serverAt("10:00");
        db = FinalDb.create(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Screens.serverAt(null);
        LocationUtil.disposeLoction();
    }

    private static MainActivity home() {
        return Screens.start(MainActivity.class, Screens.intent(MainActivity.class));
    }

    private static String screenOf(Intent intent) {
        return intent.getComponent().getShortClassName();
    }

    private void history(String name, int type) {
        SearchInfo info = new SearchInfo();
        info.setName(name);
        info.setType(type);
        db.save(info);
    }

    /** J9: three notices tick on the home tab, a pull to refresh puts them in place of the old; a notice opens its detail, "more" the notice list. */
    @Test
    public void noticesTickOnTheHomeTab() throws Exception {
        MainActivity main = home();
        final ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.flipper);
        Screens.await(() -> flipper.getChildCount() == 3);
        final View first = flipper.getChildAt(0);
        Screens.pull((SwipeRefreshLayout) main.findViewById(R.id.swipeLayout));
        Screens.await(() -> flipper.getChildAt(0) != first);
        assertEquals(3, flipper.getChildCount());
        assertEquals("B1路延长运营时间", ((TextView) flipper.getCurrentView().findViewById(android.support.v4.R.id.title)).getText());

        flipper.getChildAt(1).performClick();
        Intent detail = Screens.next(main);
        assertEquals(".NewsDetailActivity", screenOf(detail));
        assertEquals("2路花园路段绕行", ((MessageItem) detail.getSerializableExtra("massageItem")).getNtitle());
        NewsDetailActivity news = Screens.start(NewsDetailActivity.class, detail);
        assertTrue(Screens.texts(news), Screens.texts(news).contains("[2路花园路段绕行]"));

        main.findViewById(R.id.msg_more).performClick();
        Intent more = Screens.next(main);
        assertEquals(".NewsActivity", screenOf(more));
        ListView list = (ListView) Screens.start(NewsActivity.class, more).findViewById(R.id.listview_news);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(Screens.texts(Screens.row(list, 2)).contains("[夜班线路Y1路开通]"));
    }

    /** J10: searched lines show on the home tab, newest first and places left out; a row opens the line, its icon deletes it. */
    @Test
    public void lineHistoryOnTheHomeTab() {
        history("2路", 0);
        history(new Gson().toJson(new PoiInfo()), 1);
        history("B1路", 0);
        MainActivity main = home();
        ListView rows = (ListView) main.findViewById(R.id.listView_history);
        assertEquals(Arrays.asList("[B1路]", "[2路]"), Screens.rows(rows));

        Screens.row(rows, 1).findViewById(R.id.imageView_delete).performClick();
        assertEquals(Arrays.asList("[B1路]"), Screens.rows(rows));
        main = home();
        rows = (ListView) main.findViewById(R.id.listView_history);
        assertEquals(Arrays.asList("[B1路]"), Screens.rows(rows));

        Screens.row(rows, 0).performClick();
        Intent line = Screens.next(main);
        assertEquals(".BusWaitActivity", screenOf(line));
        assertEquals("B1路", line.getStringExtra("name"));
    }

    /** J11, J23: after a fix the home tab lists the nearest stations; one opens the lines passing it, "more" hands them on. */
    @Test
    public void nearestStationsAfterAFix() throws Exception {
        MainActivity main = home();
        Screens.fix(34.748, 113.659);
        final ListView near = (ListView) main.findViewById(R.id.listView_nearstaion);
        Screens.await(() -> near.getAdapter().getCount() > 0);
        List<String> rows = Screens.rows(near);
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).matches("\\[火车站\\]\\[距离 3\\d\\dm\\]"));
        assertTrue(rows.toString(), rows.get(1).matches("\\[二七广场\\]\\[距离 5\\d\\dm\\]"));

        Screens.tap(near, 1);
        Intent station = Screens.next(main);
        assertEquals(".StationPassLineActivity", screenOf(station));
        assertEquals("102", ((StationInfo) station.getSerializableExtra("stationInfo")).getStationId());

        main.findViewById(R.id.gengduo).performClick();
        Intent more = Screens.next(main);
        assertEquals(".AroundStationMapActivity", screenOf(more));
        assertEquals(2, more.getIntExtra("tag", 0));
        // J23: the nearby-stations list reads the stations the home tab hands on
        NearStationsActivity list = Screens.start(NearStationsActivity.class,
                Screens.intent(NearStationsActivity.class).putExtra("stationsResult", more.getStringExtra("stationsResult")));
        ListView listed = (ListView) list.findViewById(R.id.mylistview);
        assertEquals(rows, Screens.rows(listed));
        Screens.tap(listed, 0);
        assertEquals("101", ((StationInfo) Screens.next(list).getSerializableExtra("stationInfo")).getStationId());
    }

    /** J12: typed text (any case) lists the lines that contain it, shortest first; the keyboard's action key opens the first, which goes into the history. */
    @Test
    public void searchListsMatchingLines() throws Exception {
        SearchActivity search = Screens.start(SearchActivity.class, Screens.intent(SearchActivity.class));
        ListView list = type(search, "1");
        assertEquals(Arrays.asList("[1路]", "[B1路]", "[Y1路]", "[S101路]"), Screens.rows(list));
        list = type(search, "b1");
        assertEquals(Arrays.asList("[B1路]"), Screens.rows(list));

        EditText box = (EditText) search.findViewById(R.id.et_inputLine);
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION); // the keyboard's own action key
        Intent line = Screens.next(search);
        assertEquals(".BusWaitActivity", screenOf(line));
        assertEquals("B1路", line.getStringExtra("name"));
        assertEquals(1, db.findAllByWhere(SearchInfo.class, "name = 'B1路' and type = 0").size());
        assertTrue(search.isFinishing());
    }

    /** J12: places follow the lines; a bus stop opens the station map. */
    @Test
    public void searchedPlacesOpenTheirMaps() throws Exception {
        SearchActivity search = Screens.start(SearchActivity.class, Screens.intent(SearchActivity.class));
        ListView list = type(search, "紫荆山");
        assertEquals(Arrays.asList("[紫荆山公园][金水区金水路]", "[紫荆山超市][金水区人民路]", "[紫荆山(公交站点)][未获取详细信息]"),
                Screens.rows(list));
        Screens.tap(list, 2);
        Intent stop = Screens.next(search);
        assertEquals(".AroundStationMapActivity", screenOf(stop));
        assertEquals("紫荆山", stop.getStringExtra("name"));
        assertEquals(1, stop.getIntExtra("tag", 0)); // other places open the place map: PlaceSearchTest
    }

    /** J12: text that matches nothing leaves the list empty; clearing the text brings back the history, whose clear row empties it after a row was opened. */
    @Test
    public void emptySearchShowsTheHistory() throws Exception {
        history("2路", 0);
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = screen.get();
        assertEquals(Arrays.asList("[2路]", "[清空历史记录]"), Screens.rows((ListView) search.findViewById(R.id.listView_result)));
        assertEquals(0, type(search, "XYZ").getCount());

        ListView list = type(search, "");
        assertEquals(Arrays.asList("[2路]", "[清空历史记录]"), Screens.rows(list));
        Screens.row(list, 0).performClick(); // the line opens; its row is saved again under a new id
        screen.pause().resume();
        Screens.row(list, 1).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, db.findAll(SearchInfo.class).size());
    }

    /** J12: with the text cleared after a search, the action key opens the history's first row, not the old result. */
    @Test
    public void actionKeyOnTheHistoryOpensItsFirstRow() throws Exception {
        history("2路", 0);
        SearchActivity search = Screens.start(SearchActivity.class, Screens.intent(SearchActivity.class));
        type(search, "b1");
        type(search, "");
        EditText box = (EditText) search.findViewById(R.id.et_inputLine);
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertEquals("2路", Screens.next(search).getStringExtra("name"));
    }

    /** Clears the box and types the text as the user does, then waits out the debounce and the answers (or, for no text, the history). */
    private static ListView type(SearchActivity search, String text) throws Exception {
        final ListView list = (ListView) search.findViewById(R.id.listView_result);
        ((EditText) search.findViewById(R.id.et_inputLine)).setText("");
        ((EditText) search.findViewById(R.id.et_inputLine)).setText(text);
        if (!text.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Screens.await(() -> list.getAdapter() instanceof SearchResultAdapter);
        }
        return list;
    }

    /** J13: all lines in their four categories, five a grid; a line opens its wait screen, the sixth cell "全部" the category's whole list. */
    @Test
    public void allLinesByCategory() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.btn_allline).performClick();
        AllLineActivity all = Screens.start(AllLineActivity.class, Screens.next(main));
        final AdapterView<?> common = (AdapterView<?>) all.findViewById(R.id.gridview1);
        Screens.await(() -> common.getAdapter().getCount() > 0);
        assertEquals(View.GONE, all.findViewById(R.id.iv_home).getVisibility()); // from the home tab: back, no home
        assertEquals(Arrays.asList("[1路]", "[2路]", "[3路]", "[4路]", "[5路]", "[全部]"), Screens.rows(common));
        assertEquals(Arrays.asList("[S101路]"), Screens.rows((AdapterView<?>) all.findViewById(R.id.gridview2)));
        assertEquals(Arrays.asList("[Y1路]"), Screens.rows((AdapterView<?>) all.findViewById(R.id.gridview3)));
        AdapterView<?> brt = (AdapterView<?>) all.findViewById(R.id.gridview4);
        assertEquals(Arrays.asList("[B1路]"), Screens.rows(brt));

        Screens.tap(brt, 0);
        assertEquals("B1路", Screens.next(all).getStringExtra("name"));
        Screens.tap(common, 5);
        Intent whole = Screens.next(all);
        assertEquals(6, ((List<?>) whole.getSerializableExtra("list")).size());
        LinesActivity lines = Screens.start(LinesActivity.class, whole);
        assertEquals("普通线路", ((TextView) lines.findViewById(R.id.title)).getText());
        Screens.tap((AdapterView<?>) lines.findViewById(R.id.gridview), 5);
        Intent line = Screens.next(lines);
        assertEquals("6路", line.getStringExtra("name"));
        assertEquals(1, db.findAllByWhere(SearchInfo.class, "name = '6路'").size());
    }

    /** J14: nearby lines need a fix, then list each direction near it, nearest first (the error view's retry: MultiStateViewTest). */
    @Test
    public void nearbyLinesAfterAFix() throws Exception {
        LocationUtil.isLocation = false;
        MainActivity main = home();
        main.findViewById(R.id.btn_line_around).performClick();
        assertEquals("定位中,请稍后操作", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next(main));

        Screens.fix(34.748, 113.659);
        main.findViewById(R.id.btn_line_around).performClick();
        NearLineActivity near = Screens.start(NearLineActivity.class, Screens.next(main));
        final ListView list = (ListView) near.findViewById(R.id.listView_result);
        Screens.await(() -> list.getAdapter() != null);
        List<String> rows = Screens.rows(list);
        assertEquals(8, rows.size());
        assertTrue(rows.get(2), rows.get(2).startsWith("[B1路][(开往:东站)][最近站点:火车站"));
        Screens.tap(list, 3);
        Intent line = Screens.next(near);
        assertEquals("B1路", line.getStringExtra("name"));
        assertEquals(1, line.getIntExtra("isUpDown", 0));
    }
}
