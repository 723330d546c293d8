/*
 * Drives the search screen against StubServer. It types 公园 and pumps the main looper until the
 * result list holds a SearchResultAdapter. It then finds the row titled 紫荆山公园 and checks its
 * address. Last, it clicks that row and reads the PoiInfo that the started intent carries under
 * "poiinfo".
 */
package com.belmedor.zhengzhouxing.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.PoiMapSearchActivity;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.activity.SearchActivity;
import com.belmedor.zhengzhouxing.adapter.SearchResultAdapter;
import com.belmedor.zhengzhouxing.info.PoiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The search screen: a keyword lists the matching places (DataUtil) by name and address; a pick opens its map. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {

    @Test
    public void keywordListsPlacesAndAPickOpensItsMap() throws InterruptedException {
        StubServer.start();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_inputLine)).setText("公园");
        ListView list = (ListView) activity.findViewById(R.id.listView_result);
        // Polls at most 1500 times, each round idling the main looper 10 ms and sleeping 10 ms of
        // real time, so the wait ends after about 30 s.
        for (int i = 0; i < 1500 && !(list.getAdapter() instanceof SearchResultAdapter); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        int park = -1;
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount() && park < 0; i++) {
            row = list.getAdapter().getView(i, null, list);
            // A row that doesn't match resets park to -1, so the loop goes on. On a match the loop
            // stops with row still holding that view, which the address check then reads.
            park = "紫荆山公园".equals(((TextView) row.findViewById(R.id.textView1)).getText().toString()) ? i : -1;
        }
        assertEquals("金水区金水路", ((TextView) row.findViewById(R.id.textView2)).getText().toString());

        list.performItemClick(row, park, park);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(PoiMapSearchActivity.class.getName(), map.getComponent().getClassName());
        PoiInfo place = (PoiInfo) map.getSerializableExtra("poiinfo");
        assertEquals("紫荆山公园", place.name);
        // Web Mercator x is 6378137 m times the longitude in radians. About 113.66° gives 6378137
        // × 1.9837 ≈ 1.265e7, inside the 1e5 m (about 0.9°) tolerance.
        assertEquals(1.26e7, place.point2d.x, 1e5); // map (Mercator) metres
    }
}
