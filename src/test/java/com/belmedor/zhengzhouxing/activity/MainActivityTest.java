/*
 * Drives MainActivity's side menu and its broadcast receiver. Before each test StubServer is
 * started and a fresh, resumed MainActivity is built. next() pops the oldest queued started intent
 * from the activity's shadow. A click that starts nothing makes it throw, and a click that starts
 * two screens shifts every later comparison.
 */
package com.belmedor.zhengzhouxing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belmedor.zhengzhouxing.activity.custombus.CharteredBusGridActivity;
import com.belmedor.zhengzhouxing.activity.custombus.CustomBusSearchActivity;
import com.belmedor.zhengzhouxing.activity.custombus.LineTempActivity;
import com.belmedor.zhengzhouxing.activity.custombus.LoginActivity;
import com.belmedor.zhengzhouxing.activity.custombus.UserActivity;
import com.belmedor.zhengzhouxing.info.SearchInfo;
import com.belmedor.zhengzhouxing.util.CollectRms;
import com.belmedor.zhengzhouxing.util.Constants;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The home screen: its menu opens the screens nothing else starts; broadcasts reach its tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        StubServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the target class name of the next queued start. getComponent() on a null intent
     * throws here, which fails the test.
     */
    private String next() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuRowsOpenTheirScreens() {
        activity.findViewById(R.id.menu).performClick();
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // Entries are matched to menu rows by position. Row 5 opens LoginActivity while no uid is
        // stored, and the same row is clicked again after login.
        Class<?>[] screens = {BuswaitCollectActivity.class, NewsActivity.class, AlarmGetonActivity.class,
                AlarmGetoffActivity.class, YDHMainActivity.class, LoginActivity.class, CustomBusSearchActivity.class,
                LineTempActivity.class, CharteredBusGridActivity.class, SettingActivity.class};
        // Checking the row count first makes a missing or extra menu row fail plainly, not through
        // a shifted class comparison.
        assertEquals(screens.length, menu.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), next());
        }
        // the user centre once logged in
        new CollectRms(activity).saveData("uid", "1");
        // With uid "1" saved through CollectRms, row 5 now opens UserActivity, so the row picks
        // its target from the stored uid at click time.
        menu.performItemClick(null, 5, 5);
        assertEquals(UserActivity.class.getName(), next());
    }

    @Test
    public void updateBroadcastReachesSearchTab() {
        ListView history = (ListView) activity.findViewById(R.id.listView_history);
        // The history list must be empty before the save, so the final count of 1 comes from this
        // one SearchInfo.
        assertEquals(0, history.getAdapter().getCount());
        SearchInfo info = new SearchInfo();
        info.setName("1路");
        FinalDb.create(activity).save(info);
        // The fragmenttag extra names the tab that should refresh. Idling the main looper delivers
        // the broadcast before the list is counted.
        activity.sendBroadcast(new Intent(Constants.updateBroadcast).putExtra("fragmenttag", "searchFragment"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, history.getAdapter().getCount());
    }
}
