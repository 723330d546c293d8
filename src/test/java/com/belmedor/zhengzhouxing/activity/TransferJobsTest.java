/*
 * Tests transfer planning from the main screen's transfer tab, reaching places through StubServer,
 * and takes location, timing and speech from MapJobsTest's locate, move, wait and spoken. For each
 * test, setUp builds a new MainActivity with the transfer tab selected and the go time fixed at
 * 10:00, and keeps the fragment's root view in tab. Tests touch start and end fields with real
 * motion events (tap) to open a chooser (touch), take a searched place (choose), and then catch
 * the plan list the query starts (planList, plans). The guided-transfer tests cycle the guide's
 * lifecycle to stand for leaving and returning. They also check that speech and dialogs follow the
 * route's stages.
 */
package com.belmedor.zhengzhouxing.activity;

import static com.belmedor.zhengzhouxing.activity.Screens.await;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.open;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.text;
import static com.belmedor.zhengzhouxing.activity.MapJobsTest.locate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.gaode.GaoDeBasicWalkNaviActivity;
import com.supermap.android.maps.MapView;
import com.belmedor.zhengzhouxing.util.WGSTOGCJ02;
import com.supermap.android.maps.Util;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil.SolutionsResult;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Transfer planning from the main screen's transfer tab (J30-J35) against the stand-in server's map services. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {
    /**
     * Rebuilt by setUp for every test; intents that screens start are read back through
     * shadowOf(main), whose queue each read empties.
     */
    private MainActivity main;
    /**
     * Root view of the busChangeFragment; fields are found through it, while text(main, id) finds
     * the same views through the activity.
     */
    private View tab;

    @Before
    public void setUp() {
        StubServer.start();
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Granted before MainActivity starts, so a check for the microphone permission passes
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio1).performClick();
        // the go time picked on the main screen (the lines run then)
        main.txt_gotime.setText("10:00");
        // The fragment is looked up only after radio1's click has selected the transfer tab.
        tab = main.getSupportFragmentManager().findFragmentByTag("busChangeFragment").getView();
    }

    /** A finger's tap on the view, through its window. */
    static void tap(Activity host, View view) {
        // Idling first lets pending layout run, so the window position read below is current.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = host.getWindow().getDecorView();
        // A DOWN then an UP at the same point, 5 px inside the view's top-left corner, are sent
        // through the decor view, so touch listeners and any parent interception see a real tap.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
    }

    /** Taps a start/end field; returns the chooser it opens. */
    TransferChooseActivity touch(Activity host, View field) {
        tap(host, field);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // getNextStartedActivity removes what it returns, so a second null read proves the touch
        // started exactly one activity.
        assertEquals(null, shadowOf(host).getNextStartedActivity()); // one touch, one chooser
        return open(TransferChooseActivity.class, intent);
    }

    /** In the chooser: types the keyword and takes the first place found. */
    static void choose(TransferChooseActivity chooser, String keyword) throws Exception {
        ((TextView) chooser.findViewById(R.id.editText_place)).setText(keyword);
        final ListView list = (ListView) chooser.findViewById(R.id.listView);
        // Typing starts a search; the wait ends only once the list holds the search adapter (not
        // the history adapter checked later) with at least one place.
        await(() -> list.getAdapter() instanceof TransferChooseActivity.TrafficAdapter && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        MapJobsTest.wait(1);
    }

    /** The plan list the query opened. */
    Intent planList() throws Exception {
        final Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it pops; reading again later would
        // return nothing, since each read removes the intent.
        await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(TransferSolutionsListActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    SolutionsResult plans() throws Exception {
        // The plan list's intent carries the whole SolutionsResult as a serializable extra, so
        // plans can be compared without opening that screen.
        return (SolutionsResult) planList().getSerializableExtra("result");
    }

    @Test
    public void queryFromMyLocationToAChosenPlaceListsPlansAndKeepsHistory() throws Exception {
        locate(34.7534, 113.6604); // at 二七广场
        choose(touch(main, tab.findViewById(R.id.et_inputEnd)), "博物院");
        assertEquals("河南博物院", text(main, R.id.et_inputEnd));
        // The start is left as the device's location, which the tab fills in by default.
        SolutionsResult result = plans();
        ListView history = (ListView) tab.findViewById(R.id.listView_result);
        assertEquals(3, history.getAdapter().getCount()); // header, the query, the clear row
        // Row 1 is the stored query (row 0 is the header), and tapping it replays the query with
        // the same plan groups.
        history.performItemClick(null, 1, 1);
        assertEquals(result.groupNames, plans().groupNames);
        // the chooser lists the place among its history
        TransferChooseActivity chooser = touch(main, tab.findViewById(R.id.et_inputEnd));
        ListView places = (ListView) chooser.findViewById(R.id.listView);
        // With nothing typed, the chooser lists history first, so row 0 is the place chosen above.
        View row = places.getAdapter().getView(0, null, places);
        assertEquals("河南博物院", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        row.performClick();
        // Tapping a history row sends the query at once, with no search step.
        assertEquals(result.groupNames, plans().groupNames);
    }

    @Test
    public void queryRefusesAnEmptyEndAndTheSameStartAndEnd() throws Exception {
        locate(34.7534, 113.6604);
        // No end has been chosen yet, so the query is refused with a toast.
        tab.findViewById(R.id.btn_query).performClick();
        assertEquals("输入的站点不能为空", ShadowToast.getTextOfLatestToast());
        TransferChooseActivity chooser = touch(main, tab.findViewById(R.id.et_inputEnd));
        chooser.findViewById(R.id.btn_locaiton).performClick(); // my location as the end too
        MapJobsTest.wait(1);
        // Start and end are now both the device's location, so the toast below follows and no plan
        // list opens.
        assertEquals("我的位置", text(main, R.id.et_inputEnd));
        assertEquals("起始站点不能相同", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPointWithNoRouteShowsNoTransferAndANearPlaceWalks() throws Exception {
        locate(34.7534, 113.6604);
        TransferChooseActivity chooser = touch(main, tab.findViewById(R.id.et_inputEnd));
        chooser.findViewById(R.id.btn_map).performClick();
        MapDisplayActivity picker = open(MapDisplayActivity.class, shadowOf(chooser).getNextStartedActivity());
        MapJobsTest.wait(2);
        await(() -> text(picker, R.id.tv_address).equals("二七广场")); // centred where the device is
        ((MapView) picker.findViewById(R.id.mapview)).getController()
                .setCenter(Util.lonLat2Mercator(113.95, 34.95)); // dragged far out of town
        await(() -> text(picker, R.id.tv_address).equals("未匹配出附近标志性建筑"));
        picker.findViewById(R.id.btn_submit).performClick();
        MapJobsTest.wait(1);
        assertEquals("地图选点", text(main, R.id.et_inputEnd));
        // The toast text comes from the no_transfer string resource, and the wait lasts until that
        // reply arrives.
        await(() -> main.getString(R.string.no_transfer).equals(ShadowToast.getTextOfLatestToast()));
        // a place a few steps away: walk there
        choose(touch(main, tab.findViewById(R.id.et_inputEnd)), "二七广场");
        final Intent[] walk = new Intent[1];
        // A destination this close to the start opens walking navigation instead of a plan list.
        await(() -> (walk[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(GaoDeBasicWalkNaviActivity.class.getName(), walk[0].getComponent().getClassName());
    }

    @Test
    public void aPointPickedOnTheMapForTheVenueTransferLandsThere() throws Exception {
        locate(34.7534, 113.6604);
        YDHTransferActivity venue = open(YDHTransferActivity.class, new Intent());
        TransferChooseActivity chooser = touch(venue, venue.findViewById(R.id.et_inputStart));
        chooser.findViewById(R.id.btn_map).performClick();
        MapDisplayActivity picker = open(MapDisplayActivity.class, shadowOf(chooser).getNextStartedActivity());
        MapJobsTest.wait(2);
        await(() -> text(picker, R.id.tv_address).equals("二七广场")); // centred where the device is
        ((MapView) picker.findViewById(R.id.mapview)).getController()
                .setCenter(WGSTOGCJ02.transformaspoint2(113.6482, 34.7576)); // dragged to 人民公园
        await(() -> text(picker, R.id.tv_address).equals("人民公园"));
        picker.findViewById(R.id.btn_submit).performClick();
        MapJobsTest.wait(1);
        assertEquals("人民公园", text(venue, R.id.et_inputStart));
        // The pick fills only the venue screen's start; main's start still shows the device's
        // location.
        assertEquals("我的位置", text(main, R.id.et_inputStart));
    }

    @Test
    public void homeShortcutIsSetQueriedAndDeleted() throws Exception {
        locate(34.7534, 113.6604);
        tab.findViewById(R.id.layout_home).performClick();
        Intent set = shadowOf(main).getNextStartedActivity();
        // 0 in commonaddress is the value the home shortcut sends to the setter.
        assertEquals(0, set.getIntExtra("commonaddress", -1));
        SetCommenAddressActivity setter = open(SetCommenAddressActivity.class, set);
        ((TextView) setter.findViewById(R.id.editText_place)).setText("紫荆山公园");
        final ListView list = (ListView) setter.findViewById(R.id.listView);
        // The adapter stays null until the first places arrive, hence both checks.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        MapJobsTest.wait(1);
        assertEquals("紫荆山公园", text(main, R.id.tv_home));
        tab.findViewById(R.id.layout_home).performClick();
        // With home set, the same tap now queries straight away, and the end field takes home's
        // name.
        assertTrue(plans().groupNames.size() > 0);
        assertEquals("紫荆山公园", text(main, R.id.et_inputEnd));
        tab.findViewById(R.id.image_homeset).performClick();
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
        actions.performItemClick(null, 0, 0); // 删除
        // Row 0 of the action dialog deletes the shortcut and clears its label.
        assertEquals("", text(main, R.id.tv_home));
    }

    @Test
    public void placeListsShowOnlyWhatIsStillTyped() throws Exception {
        // typed, then cleared before the places came
        SetCommenAddressActivity setter = open(SetCommenAddressActivity.class, new Intent());
        final View bar = setter.findViewById(R.id.progressBar);
        ((TextView) setter.findViewById(R.id.editText_place)).setText("紫荆山公园");
        ((TextView) setter.findViewById(R.id.editText_place)).setText("");
        // Text typed and cleared before the reply must leave the bar hidden and no result adapter
        // set, so a late reply for the old text is dropped.
        await(() -> bar.getVisibility() != View.VISIBLE);
        assertNull(((ListView) setter.findViewById(R.id.listView)).getAdapter());
        TransferChooseActivity chooser = touch(main, tab.findViewById(R.id.et_inputEnd));
        TextView field = (TextView) chooser.findViewById(R.id.editText_place);
        final View spinner = chooser.findViewById(R.id.progressBar);
        final ListView places = (ListView) chooser.findViewById(R.id.listView);
        field.setText("博物院");
        field.setText("");
        await(() -> spinner.getVisibility() != View.VISIBLE);
        // After clearing, the chooser keeps its history adapter instead of showing the late
        // results.
        assertTrue(places.getAdapter() instanceof TransferChooseActivity.HisLocationInfoAdapter);
        // the search button tapped twice: the searches it stops are dropped without a word
        field.setText("博物院");
        chooser.findViewById(R.id.btn_refresh).performClick();
        chooser.findViewById(R.id.btn_refresh).performClick();
        await(() -> spinner.getVisibility() != View.VISIBLE);
        assertTrue(Screens.rows(places).get(0).contains("河南博物院"));
        // No toast has been shown at all, so the search cancelled by the second tap ended without
        // a message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The first row's plan and its figure once the tab shows its own figures. */
    static String[] firstRow(TransferSolutionsListActivity list, int tab, final String figure) throws Exception {
        // The tab parameter here is a radio button id and hides the field of the same name.
        list.findViewById(tab).performClick();
        final ListView rows = (ListView) list.findViewById(R.id.listview);
        final String[] row = new String[2];
        await(() -> {
            View first = rows.getChildAt(0);
            row[0] = first == null ? null : ((TextView) first.findViewById(R.id.textView2)).getText().toString();
            row[1] = first == null ? "" : ((TextView) first.findViewById(R.id.txt_distance)).getText().toString();
            // The first child can be null before layout, and the distance then reads "", which
            // passes only for an empty figure. The wait ends once the row shows the tab's own
            // figure, e.g. "换乘:0次" for radio2.
            return row[1].startsWith(figure);
        });
        return row;
    }

    @Test
    public void planTabsDetailAndGuidedTransfer() throws Exception {
        locate(34.7522, 113.6605); // some 100 m from the 二七广场 stop
        choose(touch(main, tab.findViewById(R.id.et_inputEnd)), "郑州东站");
        Intent plans = planList();
        // pathsResults is keyed by the plan's group name, here the 1路 to B1路 plan.
        assertEquals("11.89公里", ((SolutionsResult) plans.getSerializableExtra("result")).pathsResults.get("1路＞B1路").distance);
        TransferSolutionsListActivity list = open(TransferSolutionsListActivity.class, plans);
        assertEquals("10:00出发", text(list, R.id.txt_gotime));
        // the fastest plan changes lines, the one with fewest transfers rides one line
        assertEquals("1路＞B1路", firstRow(list, R.id.radio1, "全程预计所需时间:")[0]);
        assertEquals("B1路", firstRow(list, R.id.radio2, "换乘:0次")[0]);
        firstRow(list, R.id.radio3, "步行:");
        firstRow(list, R.id.radio4, "经过:");
        list.findViewById(R.id.radio1).performClick();
        MapJobsTest.wait(1);
        ((ListView) list.findViewById(R.id.listview)).getChildAt(0).performClick();
        MapDisplayTransferSolutionDetailActivity detail = open(MapDisplayTransferSolutionDetailActivity.class,
                shadowOf(list).getNextStartedActivity());
        final ViewGroup legs = (ViewGroup) detail.findViewById(R.id.lv_changeResult);
        // The wait is for the fourth leg's passing-stop text, which arrives after the legs are
        // drawn.
        await(() -> ((TextView) legs.getChildAt(3).findViewById(R.id.tv_pass)).getText().length() > 0);
        assertEquals("我的位置", ((TextView) legs.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        View b1 = legs.getChildAt(3); // after the walk to the stop and 1路
        assertEquals("B1路", ((TextView) b1.findViewById(R.id.tv_linename)).getText().toString());
        assertEquals("紫荆山", ((TextView) b1.findViewById(R.id.tv_start)).getText().toString());
        assertEquals("2站", ((TextView) b1.findViewById(R.id.cb_num)).getText().toString());
        // The passing stops are separated by blank lines, with a trailing line break.
        assertEquals("未来路\n\n会展中心\n", ((TextView) b1.findViewById(R.id.tv_pass)).getText().toString());
        // guided transfer, speech on: the walk to the stop goes to the walking navigation; once it closes, the wait at the
        // stop is spoken; the arrival at the change comes from the geofence, and the next ride follows
        final List<String> spoken = MapJobsTest.spoken();
        detail.findViewById(R.id.iv_navigator).performClick();
        ActivityController<MapDisplayFromTransferSolutionDetailActivity> guiding = Robolectric.buildActivity(
                MapDisplayFromTransferSolutionDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        MapDisplayFromTransferSolutionDetailActivity guide = guiding.get();
        MapJobsTest.wait(3);
        assertEquals(GaoDeBasicWalkNaviActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Pausing, stopping and resuming the guide stands for walking navigation covering it and
        // then closing, and the resume moves guidance to the wait at the stop.
        guiding.pause().stop().restart().start().resume(); // under the walking navigation until it closes
        await(() -> spoken.size() > 0);
        assertEquals("候车提醒", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_htv_title)).getText().toString());
        MapJobsTest.move(34.762, 113.67); // at 紫荆山
        assertEquals("1路即将到达紫荆山请做好下车准备", spoken.get(spoken.size() - 1));
        assertEquals("1路即将到达紫荆山请做好下车准备",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_htv_message)).getText().toString());
        // The spoken count is kept here so the wait below ends only on a new phrase, B1路's wait
        // reminder after the change.
        final int tips = spoken.size();
        MapJobsTest.wait(10);
        await(() -> spoken.size() > tips);
        assertEquals("候车提醒", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_htv_title)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // B1路's wait
        guide.findViewById(R.id.ll_remind_get_off).performClick();
        assertEquals("语音播报已关闭", text(guide, R.id.tv_remind_get_off));
        // The second tap turns speech back on, so the rest of the route is still spoken.
        guide.findViewById(R.id.ll_remind_get_off).performClick();
        assertEquals("语音播报已开启", text(guide, R.id.tv_remind_get_off));
        // to the end: the arrival at 东站, then the walk to the station; later resumes guide and say nothing more
        // (replies to polls already sent may still be spoken)
        MapJobsTest.move(34.759, 113.776);
        assertTrue(spoken.contains("B1路即将到达东站请做好下车准备"));
        MapJobsTest.wait(10);
        // After the last ride, guidance again hands the final walk to walking navigation.
        assertEquals(GaoDeBasicWalkNaviActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        guiding.pause().stop().restart().start().resume();
        MapJobsTest.wait(1);
        assertTrue(spoken.contains("到达终点目的地，自动导航结束！"));
        guiding.pause().stop().restart().start().resume(); // home and back
        MapJobsTest.wait(10);
        MapJobsTest.move(34.70, 113.70); // away from 东站 and back to it
        MapJobsTest.wait(10);
        MapJobsTest.move(34.759, 113.776);
        // Resuming again and re-arriving at 东站 must not repeat the end message, start any screen
        // or close the guide.
        assertEquals(1, Collections.frequency(spoken, "到达终点目的地，自动导航结束！"));
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(guide.isFinishing());
    }

    @Test
    public void aTacticWithNoPlanFromWhereIAmNowGoesBackToThePlansShown() throws Exception {
        locate(34.7522, 113.6605);
        choose(touch(main, tab.findViewById(R.id.et_inputEnd)), "郑州东站");
        TransferSolutionsListActivity list = open(TransferSolutionsListActivity.class, planList());
        String first = firstRow(list, R.id.radio1, "全程预计所需时间:")[0];
        MapJobsTest.wait(10);
        // From this point no stop is near, so the next tab has no plan to show.
        MapJobsTest.move(34.95, 113.95); // out of town, far from any stop
        list.findViewById(R.id.radio2).performClick();
        await(() -> "未查询到相关数据".equals(ShadowToast.getTextOfLatestToast()));
        // The failed tab hands its selection back to radio1, and the plans shown before stay in
        // place.
        assertEquals(R.id.radio1, ((RadioGroup) list.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        assertEquals(first, firstRow(list, R.id.radio1, "全程预计所需时间:")[0]);
    }

    @Test
    public void guidedTransferOpenedWithoutARouteSaysThereIsNone() throws Exception {
        locate(34.7534, 113.6604); // the location client runs, as the app starts it
        final List<String> spoken = MapJobsTest.spoken();
        // An empty intent carries no route, so the guide has nothing to follow.
        open(MapDisplayFromTransferSolutionDetailActivity.class, new Intent());
        MapJobsTest.wait(4);
        // The last phrase spoken is the no-route message.
        assertEquals("无换乘线路信息，请重试！", spoken.get(spoken.size() - 1));
    }
}
