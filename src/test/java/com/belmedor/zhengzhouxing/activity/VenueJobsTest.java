package com.belmedor.zhengzhouxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.custombus.LoginActivity;
import com.belmedor.zhengzhouxing.activity.custombus.UserActivity;
import com.belmedor.zhengzhouxing.activity.custombus.WebActivity;
import com.belmedor.zhengzhouxing.util.CollectRms;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.zbar.lib.CaptureActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The venue section (YDHMainActivity and its four tabs) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VenueJobsTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    /** Idles the main looper until the screen shows what is awaited (at most 10 s). */
    static void await(String what, BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 500 && !shown.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, shown.getAsBoolean());
    }

    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    static void click(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    private YDHMainActivity venue;

    private View tab(int index) {
        ((RadioGroup) venue.findViewById(R.id.radioGroup)).check(
                new int[] {R.id.rbtn_ydh0, R.id.rbtn_ydh1, R.id.rbtn_ydh2, R.id.rbtn_ydh3}[index]);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = venue.getSupportFragmentManager().findFragmentByTag("tag_" + (index + 1));
        assertTrue(fragment.isVisible());
        return fragment.getView();
    }

    private Intent next() {
        return shadowOf(venue).getNextStartedActivity();
    }

    @Test
    public void sectionOpensFromTheMenuOnTheVenueTabWithItsHelpUntilTapped() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu).performClick();
        click((ListView) main.findViewById(R.id.menu_list), 4);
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
        tab(1);
        assertEquals(View.GONE, help.getVisibility());

        venue = Robolectric.buildActivity(YDHMainActivity.class).setup().get();
        assertEquals("once tapped, the help stays closed", View.GONE,
                venue.findViewById(R.id.ydh_changguan_help).getVisibility());
    }
}
