/*
 * Picks lines from the all-lines grid and checks the order in which HistorySearchLinesAdapter then
 * lists them. Each pick must open BusWaitActivity with the line's name. The history must hold each
 * line once, newest first, while a saved place entry of type 1 stays out of it. Picks go through
 * performItemClick, so the grid's own click handler does the saving.
 */
package com.belmedor.zhengzhouxing.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.AllLineActivity;
import com.belmedor.zhengzhouxing.activity.BusWaitActivity;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.activity.Screens;
import com.belmedor.zhengzhouxing.info.AllLinesItem;
import com.belmedor.zhengzhouxing.info.SearchInfo;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** All lines → a picked line opens its wait screen and heads the line history (HistorySearchLinesAdapter). */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Test
    public void pickedLinesHeadTheHistoryNewestFirstAndPlacesStayOut() throws Exception {
        StubServer.start();
        AllLineActivity activity = Robolectric.buildActivity(AllLineActivity.class).setup().get();
        GridView common = (GridView) activity.findViewById(R.id.gridview1);
        // Two distinct lines are needed, so the test waits until the grid's load gives at least
        // two.
        Screens.await(() -> common.getAdapter().getCount() >= 2);
        String first = ((AllLinesItem) common.getAdapter().getItem(0)).getLine_name();
        String second = ((AllLinesItem) common.getAdapter().getItem(1)).getLine_name();
        SearchInfo place = new SearchInfo();
        // A place record of type 1 is stored beside the line history. The adapter must leave it
        // out, so the count below stays at 2.
        place.setName("{\"name\":\"紫荆山公园\"}");
        place.setType(1);
        FinalDb.create(activity).save(place);

        common.performItemClick(null, 1, 1);
        Intent wait = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusWaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(second, wait.getStringExtra("name"));
        common.performItemClick(null, 0, 0);
        common.performItemClick(null, 1, 1);

        HistorySearchLinesAdapter history = new HistorySearchLinesAdapter(activity);
        assertEquals(2, history.getCount());
        assertEquals(second, ((TextView) history.getView(0, null, null).findViewById(R.id.textView1)).getText().toString());
        assertEquals(first, ((SearchInfo) history.getItem(1)).getName());
    }
}
