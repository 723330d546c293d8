/*
 * Drives the custom-bus screens end to end under Robolectric, against StubServer, which is started
 * before each test. Each test checks what a screen lists and which activity or URL a tap leads to.
 * The screens are chained: a tap records the next activity to start, follow opens it, and await
 * polls a condition until asynchronous replies have filled a list or enabled a button. Login state
 * comes from loggedIn and is taken away by removing uid through crm, so the login gates on the
 * home menu, temporary lines, chartered-bus grid and line detail can each be checked. One test
 * overrides the line-search reply and hands null back for it in a finally block.
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import static com.belmedor.zhengzhouxing.activity.Screens.await;
import static com.belmedor.zhengzhouxing.activity.Screens.row;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.awaitToast;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.crm;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.follow;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.loggedIn;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.open;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.text;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.MainActivity;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.view.AbSlidingPlayView;
import com.belmedor.zhengzhouxing.view.MultiStateView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Routes;
import server.StubServer;

/** Custom-bus jobs: line search and detail, temporary lines, chartered buses and charter orders. */
@RunWith(RobolectricTestRunner.class)
public class CustomBusJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so the server is up before any screen sends its first request.
        StubServer.start();
    }

    /**
     * Poll condition for await: a screen counts as loaded once its list or grid has an adapter.
     * The chartered-bus grid keeps its items in traffic_GridView and every other screen here uses
     * listView. Both are cast to AbsListView, so one check covers ListView and GridView. On an
     * empty orders reply this stays false, which anotherUserHasNoCharterOrders relies on.
     */
    static Callable<Boolean> content(final Activity screen) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return ((AbsListView) screen.findViewById(screen instanceof CharteredBusGridActivity ? R.id.traffic_GridView
                        : R.id.listView)).getAdapter() != null;
            }
        };
    }

    static String loadedUrl(Activity web) {
        // Reads, through Robolectric's shadow, the last URL the screen's WebView was asked to
        // load, so a test can check the address and query without rendering the page.
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void searchCustomLinesAndOpenTheirDetail() throws Exception {
        final Activity search = open(CustomBusSearchActivity.class, null);
        // Typing the query starts the search, and content(search) then waits for the list's
        // adapter.
        type(search, R.id.et_inputLine, "会展");
        await(content(search));
        ListView list = (ListView) search.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, search.findViewById(R.id.radioGroup).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("大学路", ((TextView) row(list, 0).findViewById(R.id.tv_startAddress)).getText().toString());
        // radio1 switches the list to the second group of lines, so the same row 0 shows a
        // different start address. radio0 switches back before the detail tap.
        search.findViewById(R.id.radio1).performClick();
        assertEquals("农业路", ((TextView) row(list, 0).findViewById(R.id.tv_startAddress)).getText().toString());
        search.findViewById(R.id.radio0).performClick();
        row(list, 0).findViewById(R.id.btn_detail).performClick();
        // peekNextStartedActivity reads the intent without consuming it, so follow can still open
        // that screen. Both extras are strings, not ints.
        Intent next = shadowOf(search).peekNextStartedActivity();
        assertEquals("1", next.getStringExtra("lineId"));
        assertEquals("1", next.getStringExtra("status"));
        final Activity detail = follow(search);
        // The test takes an enabled buy button as the sign that the line detail has arrived.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.btn_buy).isEnabled();
            }
        });
        assertEquals("下车:会展中心 预计08:15", text(detail, R.id.tv_end));

        loggedIn("pw");
        detail.findViewById(R.id.btn_buy).performClick();
        Activity buy = follow(detail);
        // The expected buy URL is built from the same uid that crm holds after loggedIn, followed
        // by the line's open id of 11.
        assertEquals(ServerURL.url_order + "?lineOpenId=11&id=" + crm().loadData("uid"), loadedUrl(buy));

        // The first screen is still alive: a query with no match raises the no-data toast and
        // hides the radio group.
        type(search, R.id.et_inputLine, "没有的地方");
        awaitToast("未查询到相关数据");
        assertEquals(View.GONE, search.findViewById(R.id.radioGroup).getVisibility());

        // a reply with the opened lines alone lists them, and a reply that is no list empties the shown rows
        Routes.answer(ServerURL.url_lineSearch, "[[{\"lineId\":1,\"startAddress\":\"大学路\"}]]");
        // The finally block hands null back for the search URL even when an assertion fails, so
        // the override does not reach later tests.
        try {
            type(search, R.id.et_inputLine, "大学");
            // The reply holds a single inner list, so the first group has one row and radio1's
            // group has none, which gives the count of 0 below.
            await(() -> list.getAdapter().getCount() == 1);
            search.findViewById(R.id.radio1).performClick();
            assertEquals(0, list.getAdapter().getCount());
            search.findViewById(R.id.radio0).performClick();
            Routes.answer(ServerURL.url_lineSearch, "维护中");
            ShadowToast.reset(); // the toast of the last search
            type(search, R.id.et_inputLine, "大学路");
            awaitToast("未查询到相关数据");
            // With zero children after a layout pass, the rows of the earlier search are gone from
            // the screen, not only from the count.
            list.layout(0, 0, 480, 800); // as the next frame does
            assertEquals(0, list.getChildCount());
        } finally {
            Routes.answer(ServerURL.url_lineSearch, null);
        }
    }

    @Test
    public void joinARecruitingLine() throws Exception {
        loggedIn("pw");
        // With status "0" the detail opens in the mode where the buy button carries the join label
        // checked below.
        Intent intent = new Intent().putExtra("lineId", "3").putExtra("status", "0");
        final Activity detail = open(LineDetailActivity.class, intent);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.btn_buy).isEnabled();
            }
        });
        assertEquals("我要参与", text(detail, R.id.btn_buy));
        detail.findViewById(R.id.btn_buy).performClick();
        // The success toast is matched by prefix, so any text after it is allowed. A second tap on
        // the same line must then report that the user has already joined.
        await(new Callable<Boolean>() {
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.startsWith("参与成功");
            }
        });
        detail.findViewById(R.id.btn_buy).performClick();
        awaitToast("您已参与该线路");
    }

    @Test
    public void temporaryLinesOpenTheirPageForALoggedInUser() throws Exception {
        loggedIn("pw");
        Activity temp = open(LineTempActivity.class, null);
        await(content(temp));
        ListView list = (ListView) temp.findViewById(R.id.listView);
        // The temporary-lines reply holds two lines. Row 0 has id 21, which must appear in the
        // detail URL.
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("体育中心", ((TextView) first.findViewById(R.id.tv_startAddress)).getText().toString());
        first.findViewById(R.id.btn_detail).performClick();
        Activity web = follow(temp);
        assertEquals("线路详情", text(web, R.id.tv_title));
        assertEquals(ServerURL.url_getTempLinesDetail + "?id=21", loadedUrl(web));
        assertTrue(AccountJobsTest.post(loadedUrl(web)).contains("赛事散场专线"));
    }

    @Test
    public void eachLoginGateSendsALoggedOutUserToLogin() throws Exception {
        loggedIn("pw");
        // Removing uid right after loggedIn leaves a logged-out user, so each of the four gates
        // below must start LoginActivity instead of its own target.
        crm().removeData("uid");
        Activity main = open(MainActivity.class, null);
        ListView menu = (ListView) main.findViewById(R.id.menu_list);
        // Position 5 of the side menu is the personal-centre entry named in the comment; the view
        // argument is null here.
        menu.performItemClick(null, 5, 5); // 个人中心
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Activity temp = open(LineTempActivity.class, null);
        await(content(temp));
        row((ListView) temp.findViewById(R.id.listView), 0).findViewById(R.id.btn_detail).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(temp).getNextStartedActivity().getComponent().getClassName());

        Activity grid = open(CharteredBusGridActivity.class, null);
        await(content(grid));
        AbsListView buses = (AbsListView) grid.findViewById(R.id.traffic_GridView);
        // Unlike the menu, the grid tap passes the cell view itself along with its position.
        buses.performItemClick(row(buses, 0), 0, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());

        final Activity detail = open(LineDetailActivity.class, new Intent().putExtra("lineId", "1").putExtra("status", "1"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.btn_buy).isEnabled();
            }
        });
        detail.findViewById(R.id.btn_buy).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void charterABusAndFollowTheOrder() throws Exception {
        // loggedIn returns the account's phone number, which is reused as the contact number on
        // the form.
        String phone = loggedIn("pw");
        Activity grid = open(CharteredBusGridActivity.class, null);
        await(content(grid));
        final AbsListView buses = (AbsListView) grid.findViewById(R.id.traffic_GridView);
        assertEquals(2, buses.getAdapter().getCount());
        final View cell = row(buses, 1);
        assertEquals("大型客车", ((TextView) cell.findViewById(R.id.textView)).getText().toString());
        // The cell's picture loads asynchronously. Waiting until it is a BitmapDrawable makes sure
        // it arrived before the tap.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) cell.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable;
            }
        });
        buses.performItemClick(cell, 1, 1);
        Activity form = follow(grid);
        assertEquals("车型:大型客车", text(form, R.id.tv_busname));
        // Submitting before any field is filled must raise the toast asking for complete charter
        // details.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写完整的包车信息!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ed_comName, "某公司");
        type(form, R.id.ed_linkMan, "张三");
        type(form, R.id.ed_linkTel, phone);
        type(form, R.id.startDate, "2024-06-10");
        type(form, R.id.endDate, "2024-06-11");
        form.findViewById(R.id.btn_submit).performClick();
        awaitToast("提交成功");
        // After a successful submit, the form finishes itself.
        assertTrue(form.isFinishing());

        Activity user = open(UserActivity.class, null);
        // layout_item4 on the user screen opens the charter orders list. That list must now hold
        // only the order just placed, still marked as not accepted.
        user.findViewById(R.id.layout_item4).performClick();
        Activity orders = follow(user);
        await(content(orders));
        ListView list = (ListView) orders.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View order = row(list, 0);
        assertEquals("车型规格:53座", ((TextView) order.findViewById(R.id.tv_busPc)).getText().toString());
        assertEquals("未受理", ((TextView) order.findViewById(R.id.tv_status)).getText().toString());
        order.findViewById(R.id.btn_detail).performClick();
        final Activity detail = follow(orders);
        // The wait needs both text in the company field and a child in the slider layout before
        // either is read.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, R.id.tv_comName).length() > 0
                        && ((ViewGroup) detail.findViewById(R.id.slidingPlayViewLayout)).getChildCount() > 0;
            }
        });
        assertEquals("2024-06-10", text(detail, R.id.tv_startDate));
        AbSlidingPlayView slides = (AbSlidingPlayView) ((ViewGroup) detail.findViewById(R.id.slidingPlayViewLayout)).getChildAt(0);
        assertEquals(2, slides.getViewPager().getAdapter().getCount()); // the bus's two images
        assertEquals("未受理", text(detail, R.id.tv_status));
        // For an order that is not yet accepted, the acceptance block stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.accept_layout).getVisibility());
        detail.findViewById(R.id.txt_pingjia).performClick();
        Activity evaluate = follow(detail);
        // The evaluate link opens a page under the group-order evaluate address. The text that
        // post returns for it must name this order's bus type and start date.
        assertTrue(loadedUrl(evaluate).startsWith(ServerURL.url_toGroupOrderEvaluate));
        assertTrue(AccountJobsTest.post(loadedUrl(evaluate)).contains("大型客车 2024-06-10"));
    }

    @Test
    public void anotherUserHasNoCharterOrders() throws Exception {
        loggedIn("pw");
        final Activity orders = open(GroupOrdersActivity.class, null);
        // The orders screen must settle on the empty view of its MultiStateView.
        final MultiStateView state = (MultiStateView) orders.findViewById(R.id.multiStateView);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return state.getView(MultiStateView.ViewState.EMPTY).getVisibility() == View.VISIBLE;
            }
        });
        // Calling the condition directly confirms that no adapter was set once the empty view
        // shows.
        assertFalse(content(orders).call());
    }
}
