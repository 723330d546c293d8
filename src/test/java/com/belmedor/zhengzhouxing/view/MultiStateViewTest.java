/*
 * Points the static LocationUtil.geoPointGCJ02 at a place with no near lines, builds
 * NearLineActivity against StubServer and waits for its error view. It then moves the point next
 * to a stop, clicks the error view and waits for the list. The finally block puts back the saved
 * point, because the static field outlives this test.
 */
package com.belmedor.zhengzhouxing.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.belmedor.zhengzhouxing.activity.NearLineActivity;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.activity.Screens;
import com.belmedor.zhengzhouxing.util.LocationUtil;
import com.supermap.android.maps.Point2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The near-lines screen: no line near the fix shows the error view; tapping it after a move shows the lines. */
@RunWith(RobolectricTestRunner.class)
public class MultiStateViewTest {

    @Test
    public void errorViewRetriesIntoTheContent() throws Exception {
        StubServer.start();
        Point2D home = LocationUtil.geoPointGCJ02;
        // Point2D takes x then y, so this is longitude 100, latitude 30, far from the city's
        // lines.
        LocationUtil.geoPointGCJ02 = new Point2D(100.0, 30.0);
        try {
            NearLineActivity activity = Robolectric.buildActivity(NearLineActivity.class).setup().get();
            MultiStateView states = (MultiStateView) activity.findViewById(R.id.multiStateView);
            ListView list = (ListView) activity.findViewById(R.id.listView_result);
            View error = states.getView(MultiStateView.ViewState.ERROR);
            waitFor(error);
            // While the error view shows, the result list stays hidden.
            assertEquals(View.GONE, list.getVisibility());

            // The coordinate is WGS-84. It goes through the converter to GCJ-02 before it is
            // stored in the field, longitude as x and latitude as y.
            LatLng square = new CoordinateConverter(activity).from(CoordinateConverter.CoordType.GPS)
                    .coord(new LatLng(34.7530, 113.6610)).convert(); // by the 二七广场 stop
            LocationUtil.geoPointGCJ02 = new Point2D(square.longitude, square.latitude);
            // Clicking the error view starts the retry with the new point.
            error.performClick();
            waitFor(list);
            assertEquals(View.GONE, error.getVisibility());
            // After the retry, the error and loading views are both hidden and the list has rows.
            assertEquals(View.GONE, states.getView(MultiStateView.ViewState.LOADING).getVisibility());
            assertTrue(list.getAdapter().getCount() > 0);
        } finally {
            LocationUtil.geoPointGCJ02 = home;
        }
    }

    private static void waitFor(View view) throws Exception {
        // Screens.await gets a condition that holds once the view is VISIBLE.
        Screens.await(() -> view.getVisibility() == View.VISIBLE);
    }
}
