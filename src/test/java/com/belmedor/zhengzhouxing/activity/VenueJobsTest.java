/*
 * Drives the venue screen in Robolectric: each test builds YDHMainActivity, switches tabs through
 * tab(), waits with Screens.await for server data to fill a list or grid, then clicks views and
 * checks the intent started next or the toast shown. setUp fixes the server clock at 10:00 and
 * clears the go time kept statically in TrafficTransferUtil, and tearDown undoes the clock, so no
 * test inherits these values from another. Tests that swap a server reply with Routes.answer
 * restore it in a finally block, so a failed assertion cannot leave other tests with the swapped
 * reply. Several tests then build the started screen from its intent and go on inside it.
 */
package com.belmedor.zhengzhouxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.belmedor.zhengzhouxing.activity.Screens.await;
import static com.belmedor.zhengzhouxing.activity.Screens.fix;
import static com.belmedor.zhengzhouxing.activity.Screens.row;
import static com.belmedor.zhengzhouxing.activity.Screens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belmedor.zhengzhouxing.activity.custombus.LoginActivity;
import com.belmedor.zhengzhouxing.activity.custombus.UserActivity;
import com.belmedor.zhengzhouxing.activity.custombus.WebActivity;
import com.belmedor.zhengzhouxing.dialog.CommonListDialog;
import com.belmedor.zhengzhouxing.info.TrafficInfo;
import com.belmedor.zhengzhouxing.util.CollectRms;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.TrafficTransferUtil;
import com.supermap.android.maps.Util;
import com.zbar.lib.CaptureActivity;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.Routes;

/** The venue section (YDHMainActivity and its four tabs) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VenueJobsTest {

    /**
     * The go time lives in a static of TrafficTransferUtil, so without clearing it a value set by
     * one test, such as "23:40", would still be there in the next.
     */
    @Before
    public void setUp() {
        Screens.serverAt("10:00");
        TrafficTransferUtil.setTravelTime(null); // no go time chosen yet
    }

    @After
    public void tearDown() {
        // Pairs with the serverAt call in setUp so the fixed 10:00 does not outlast this test.
        Screens.serverAt(null);
    }

    /**
     * Reads the text from the toast's own layout by R.id.toast_text instead of asking ShadowToast
     * for plain toast text; it throws if no toast has been shown yet.
     */
    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * The activity under test; tab() and next() both read it, so each test assigns it first.
     */
    private YDHMainActivity venue;

    /**
     * Checks the radio button for index 0 to 3 and returns the root view of the fragment tagged
     * "tag_" + (index + 1); index 2, for example, looks up "tag_3". An index outside 0..3 throws
     * ArrayIndexOutOfBoundsException from the id array.
     */
    private View tab(int index) {
        ((RadioGroup) venue.findViewById(R.id.radioGroup)).check(
                new int[] {R.id.rbtn_ydh0, R.id.rbtn_ydh1, R.id.rbtn_ydh2, R.id.rbtn_ydh3}[index]);
        // The tab change commits its fragment transaction on the main looper, so without idling,
        // findFragmentByTag could return null or the fragment shown before.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = venue.getSupportFragmentManager().findFragmentByTag("tag_" + (index + 1));
        assertTrue(fragment.isVisible());
        return fragment.getView();
    }

    /**
     * Returns the intent the venue activity started last, through Screens.next.
     */
    private Intent next() {
        return Screens.next(venue);
    }

    /**
     * Opens the section from menu item 4 of MainActivity, then checks that the venue tab (tag_2,
     * tab index 1) is shown first, that the help overlay hides on a tap, and that it stays hidden.
     */
    @Test
    public void sectionOpensFromTheMenuOnTheVenueTabWithItsHelpUntilTapped() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu).performClick();
        tap((ListView) main.findViewById(R.id.menu_list), 4);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(YDHMainActivity.class.getName(), intent.getComponent().getClassName());

        venue = Robolectric.buildActivity(YDHMainActivity.class, intent).setup().get();
        View help = venue.findViewById(R.id.ydh_changguan_help);
        assertTrue(venue.getSupportFragmentManager().findFragmentByTag("tag_2").isVisible());
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());
        assertTrue(tab(0).findViewById(R.id.list_view) != null);
        assertTrue(tab(2).findViewById(R.id.multiStateView) != null);
        assertTrue(tab(3).findViewById(R.id.btn_submit) != null);
        // Coming back to the venue tab must not bring the help back.
        tab(1);
        assertEquals(View.GONE, help.getVisibility());

        // A fresh activity with no intent still hides the help, so the dismissal is kept beyond
        // one activity instance.
        venue = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        assertEquals("once tapped, the help stays closed", View.GONE,
                venue.findViewById(R.id.ydh_changguan_help).getVisibility());
    }

    /**
     * Waits for the two stories, opens the first in WebActivity with its text passed as the
     * "message" extra, and checks that the second, which has no page, gives a toast instead.
     */
    @Test
    public void newsListOpensTheStoryPage() throws Exception {
        venue = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        final ListView list = (ListView) tab(0).findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = row(list, 0);
        assertEquals("体育中心周末赛事公交指南", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        tap(list, 0);
        Intent intent = next();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("详情", intent.getStringExtra("title"));
        assertTrue(intent.getStringExtra("message").contains("体育中心站"));
        tap(list, 1); // a story without a page
        assertEquals("没有详情内容", toastText());

        // a refresh that finds no news keeps the stories shown
        Routes.answer(ServerURL.url_YDHNewList, "[]");
        // The finally block puts back the normal news reply even if an assertion here fails.
        try {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab(0).findViewById(R.id.swipeLayout);
            Screens.pull(swipe);
            // The count is only checked once the pull-to-refresh has finished; checking earlier
            // could still see the old list before the empty reply was handled.
            await(() -> !swipe.isRefreshing());
            assertEquals(2, list.getAdapter().getCount());
        } finally {
            Routes.answer(ServerURL.url_YDHNewList, null);
        }
    }

    /**
     * Uses the venue tab's grid of venues and its radio group of nearby lines: a line opens the
     * waiting screen, the more-lines link opens a full list, and the transfer button carries the
     * chosen venue as the trip's end.
     */
    @Test
    public void venuesAndTheirLinesLeadToWaitingLinesAndTransfer() throws Exception {
        venue = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        View root = tab(1);
        final AdapterView<?> grid = (AdapterView<?>) root.findViewById(R.id.gridview1);
        final RadioGroup lines = (RadioGroup) root.findViewById(R.id.tab_passLine);
        // Both the grid and the line buttons are filled from server data, so the test waits for
        // both before reading either.
        await(() -> grid.getAdapter() != null && lines.getChildCount() > 0);
        assertEquals(2, grid.getAdapter().getCount()); // the parking venue (vtype 2) is left out
        TextView first = (TextView) lines.getChildAt(0);
        String line = first.getText().toString();
        first.performClick();
        Intent intent = next();
        assertEquals(BusWaitActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(line, intent.getStringExtra("name"));
        assertEquals("体育中心", intent.getStringExtra("stationName"));
        // The default of 0 given to getIntExtra means a missing extra fails this check, because
        // the screen must pass -1 itself.
        assertEquals(-1, intent.getIntExtra("stationNum", 0));

        // The more-lines link shows only when there are more lines than fit; the list it opens has
        // one row per radio button, and its first row starts the same line as the first button.
        View moreLines = root.findViewById(R.id.txt_bottom_morelines);
        assertEquals("more than three lines", View.VISIBLE, moreLines.getVisibility());
        moreLines.performClick();
        intent = next();
        assertEquals(YDHChangGUanNearLineActivity.class.getName(), intent.getComponent().getClassName());
        YDHChangGUanNearLineActivity more = Robolectric.buildActivity(YDHChangGUanNearLineActivity.class, intent)
                .setup().get();
        ListView moreList = (ListView) more.findViewById(R.id.listView_result);
        assertEquals(lines.getChildCount(), moreList.getAdapter().getCount());
        tap(moreList, 0);
        assertEquals(line, shadowOf(more).getNextStartedActivity().getStringExtra("name"));

        // Position 1 is the second venue left after the filtering, which the following checks
        // expect to be the exhibition centre.
        tap(grid, 1);
        root.findViewById(R.id.btn_tranfer).performClick();
        intent = next();
        assertEquals(YDHTransferActivity.class.getName(), intent.getComponent().getClassName());
        TrafficInfo end = (TrafficInfo) intent.getSerializableExtra("endInfo");
        assertEquals("会展中心", end.getName());
        // The end point's coordinates are Mercator metres held as strings; Util.Mercator2lonLat
        // turns them back into degrees, and x, the longitude, must be about 113.73 within 0.01.
        assertEquals(113.73, Util.Mercator2lonLat(Double.parseDouble(end.getLng()), Double.parseDouble(end.getLat())).x, 0.01);
    }

    /**
     * Without the camera permission the first click only requests it; once granted, the same click
     * opens CaptureActivity.
     */
    @Test
    public void scanButtonAsksForTheCameraThenOpensTheScanner() {
        venue = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        View scan = tab(1).findViewById(R.id.img_qr_code);
        scan.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(venue).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(venue.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.performClick();
        assertEquals(CaptureActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Keeps the controller so the activity can later be taken through stop and restart.
     */
    @Test
    public void openCustomLinesAskForLoginThenOpenTheOrderPage() throws Exception {
        ActivityController<YDHMainActivity> controller = Robolectric.buildActivity(YDHMainActivity.class).setup();
        venue = controller.get();
        View root = tab(2);
        final ListView list = (ListView) root.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = row(list, 0);
        assertEquals("发车时间:07:30 车号:豫A10001", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        // No uid is stored yet, so buying a seat leads to the login screen, as do the login link
        // below it.
        row.findViewById(R.id.btn_buy).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        root.findViewById(R.id.txt_login).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        root.findViewById(R.id.txt_phone).performClick();
        Intent intent = next();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:000-5550100", intent.getDataString());
        root.findViewById(R.id.txt_email).performClick();
        assertEquals("mailto:service@example.com", next().getDataString());

        // Storing uid "7" does what a successful login stores; the restart below makes the tab
        // read it again, hiding the login link and enabling buying.
        new CollectRms(venue).saveData("uid", "7"); // back from the login screen
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, root.findViewById(R.id.txt_login).getVisibility());
        root.findViewById(R.id.img_userinfo).performClick();
        assertEquals(UserActivity.class.getName(), next().getComponent().getClassName());
        row.findViewById(R.id.btn_buy).performClick();
        intent = next();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The order address joins the line's open id from the server data (11) with the stored uid
        // (7).
        assertEquals(ServerURL.url_order + "?lineOpenId=11&id=7", intent.getStringExtra("url"));
        assertEquals("购买", intent.getStringExtra("title"));
    }

    /**
     * Picks a type and subtype from list dialogs, submits, checks the parameters the server
     * received, then finds the message at the end of the user's own feedback list.
     */
    @Test
    public void feedbackIsSentAndListedAmongMine() throws Exception {
        venue = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        View root = tab(3);
        final View type = root.findViewById(R.id.feedback_type);
        type.performClick();
        // The types are not loaded before the first tap, so that tap only gives this toast; the
        // await then keeps tapping until a CommonListDialog appears.
        assertEquals("没有获取到意见类型,请稍后再试", toastText());
        await(() -> {
            type.performClick(); // the types are fetched by the first tap
            return ShadowDialog.getLatestDialog() instanceof CommonListDialog;
        });
        pick(0);
        assertEquals("线路", ((TextView) type).getText().toString());
        root.findViewById(R.id.subtype).performClick();
        pick(1);
        assertEquals("发车间隔长", ((TextView) root.findViewById(R.id.subtype)).getText().toString());

        // nanoTime makes the message differ on every run, so the row matched later is this
        // submission and not an older one.
        String message = "赛后加开班次 " + System.nanoTime();
        ((TextView) root.findViewById(R.id.et_content)).setText(message);
        ((TextView) root.findViewById(R.id.et_name)).setText("李雷");
        ((TextView) root.findViewById(R.id.et_phone)).setText("13800138000");
        // The returned list fills with the parameters of each request posted to the send address;
        // get(0) below is this submission.
        List<Map<String, String>> sent = Routes.answer(ServerURL.url_YDH_sendMsg, null);
        root.findViewById(R.id.btn_submit).performClick();
        await(() -> "提交成功".equals(toastText()));
        assertEquals("1", sent.get(0).get("type")); // 线路
        assertEquals("发车间隔长", sent.get(0).get("feedbackType"));
        // A successful submit empties the content field.
        assertEquals("", ((TextView) root.findViewById(R.id.et_content)).getText().toString());

        root.findViewById(R.id.txt_myfeedback).performClick();
        Intent intent = next();
        assertEquals(YDHMYFeedBackActivity.class.getName(), intent.getComponent().getClassName());
        YDHMYFeedBackActivity mine = Robolectric.buildActivity(YDHMYFeedBackActivity.class, intent).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null);
        // The newest feedback is expected as the last row.
        View row = row(list, list.getAdapter().getCount() - 1);
        assertEquals("我的留言: " + message, ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
    }

    /**
     * Taps a row in the dialog shown last, after checking it is still open.
     */
    private static void pick(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap((ListView) dialog.findViewById(R.id.listView), position);
    }

    /**
     * Empty content is refused first; once content is given, a seven-digit phone is refused, and
     * the typed content is kept for another try.
     */
    @Test
    public void feedbackWithoutContentOrWithABadPhoneIsRefused() {
        venue = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        View root = tab(3);
        ((TextView) root.findViewById(R.id.et_name)).setText("李雷");
        ((TextView) root.findViewById(R.id.et_phone)).setText("13800138000");
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("反馈内容不能为空", toastText());
        ((TextView) root.findViewById(R.id.et_content)).setText("站牌看不清");
        ((TextView) root.findViewById(R.id.et_phone)).setText("1380013");
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("手机号格式不正确", toastText());
        assertEquals("站牌看不清", ((TextView) root.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void venueTransferQueriesFromMyPositionAtOnce() throws Exception {
        // The position fix must be set before the activity is built so the transfer screen can
        // start from it.
        fix(34.753, 113.661); // at 二七广场
        venue = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        View root = tab(1);
        final AdapterView<?> grid = (AdapterView<?>) root.findViewById(R.id.gridview1);
        await(() -> grid.getAdapter() != null);
        tap(grid, 1);
        root.findViewById(R.id.btn_tranfer).performClick();
        // Set after the transfer intent exists but before its screen is built; the screen must
        // ignore it and show the current time.
        TrafficTransferUtil.setTravelTime("23:40"); // chosen on an earlier visit; the screen shows now

        final YDHTransferActivity transfer = Robolectric.buildActivity(YDHTransferActivity.class, next()).setup().get();
        assertEquals("我的位置", ((TextView) transfer.findViewById(R.id.et_inputStart)).getText().toString());
        assertEquals("会展中心", ((TextView) transfer.findViewById(R.id.et_inputEnd)).getText().toString());
        // One-element array so the lambda can hand out the intent it found.
        final Intent[] plans = new Intent[1];
        // No query button is pressed: the screen queries from the current position as soon as it
        // opens.
        await(() -> (plans[0] = shadowOf(transfer).getNextStartedActivity()) != null);
        assertEquals(TransferSolutionsListActivity.class.getName(), plans[0].getComponent().getClassName());
        TrafficTransferUtil.SolutionsResult result = (TrafficTransferUtil.SolutionsResult) plans[0]
                .getSerializableExtra("result");
        assertTrue(result.groupNames.size() > 0);
        assertTrue(result.groupNames.toString(), result.groupNames.get(0).contains("1路"));
        ListView history = (ListView) transfer.findViewById(R.id.listView_result);
        View row = row(history, 1); // row 0 is home/company
        assertEquals("我的位置＞会展中心", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        transfer.findViewById(R.id.btn_query).performClick();
        // Pressing query stores the shown go time in TrafficTransferUtil, replacing the "23:40"
        // set earlier.
        assertEquals(((TextView) transfer.findViewById(R.id.txt_gotime)).getText().toString(), TrafficTransferUtil.getTravelTime());
    }

    /**
     * Picks 00:00, which is before now, and expects a toast with the go time left unchanged; 23:59
     * is never before now and must be taken.
     */
    @Test
    public void venueGoTimeBeforeNowIsRefused() throws Exception {
        YDHTransferActivity transfer = Robolectric.buildActivity(YDHTransferActivity.class).setup().get();
        TextView goTime = (TextView) transfer.findViewById(R.id.txt_gotime);
        String now = goTime.getText().toString();
        // At exactly 00:00 no earlier time exists, so the test waits until the clock has passed
        // that minute.
        while (StringUtils.getHHmm().equals("00:00")) {
            Thread.sleep(1000); // a time before now exists from 00:01 on
        }
        try {
            chooseGoTime(goTime, 0, 0);
            assertEquals("出发时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
            assertEquals(now, goTime.getText().toString());
            chooseGoTime(goTime, 23, 59);
            assertEquals("23:59", goTime.getText().toString());
        } finally {
            // Clears the 23:59 stored by the accepted choice so it does not reach other tests.
            TrafficTransferUtil.setTravelTime(null);
        }
    }

    /**
     * Opens the time dialog by clicking the go time, sets the picker and presses the dialog's
     * first button to confirm.
     */
    private static void chooseGoTime(TextView goTime, int hour, int minute) {
        goTime.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker1);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        dialog.findViewById(R.id.dialog_generic_btn_button1).performClick();
    }
}
