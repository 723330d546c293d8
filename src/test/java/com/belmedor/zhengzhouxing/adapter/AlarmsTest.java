/*
 * Checks the boarding and get-off alarm rules against the FinalDb store, opening
 * AlarmInsertActivity with a three-stop line passed in its intent. A boarding pick must be saved
 * once and must start the AlarmGeton service. It must be removable through AlarmGeton's manager by
 * station name, line name and direction. A get-off alarm must be switchable and deletable from
 * AlarmGetoffActivity's list after that list's one-second refresh has run. Each test reads the
 * database directly to see what the screens stored.
 */
package com.belmedor.zhengzhouxing.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belmedor.zhengzhouxing.activity.AlarmGetoffActivity;
import com.belmedor.zhengzhouxing.activity.AlarmInsertActivity;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.info.AlarmGetoffInfo;
import com.belmedor.zhengzhouxing.info.AlarmGetonInfo;
import com.belmedor.zhengzhouxing.info.LineStationInfo;
import com.belmedor.zhengzhouxing.service.AlarmGeton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules of the alarm lists: one boarding alarm a stop, removed as the wait screen's bell does; get-off switch and delete, in a list that its refresh keeps. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * Three stops of one line, which Gson turns into LineStationInfo objects. Order matters:
     * picking index 1 must store stop number 2, with the last stop as the direction.
     */
    private static final String STATIONS = "[{\"stationId\":\"s1\",\"stationName\":\"火车站\",\"lat\":34.745,\"lng\":113.657},"
            + "{\"stationId\":\"s2\",\"stationName\":\"二七广场\",\"lat\":34.756,\"lng\":113.665},"
            + "{\"stationId\":\"s3\",\"stationName\":\"紫荆山\",\"lat\":34.771,\"lng\":113.684}]";
    private Application app;
    private FinalDb db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = FinalDb.create(app);
    }

    /**
     * alarmflag picks the kind of alarm, 0 for boarding and 1 for get-off in these tests. The
     * ArrayList goes in through the Serializable overload of putExtra. setup() takes the activity
     * through create, start and resume, so its list exists on return.
     */
    private AlarmInsertActivity openInsert(int alarmflag) {
        ArrayList<LineStationInfo> stations = new Gson().fromJson(STATIONS, new TypeToken<ArrayList<LineStationInfo>>() {
        }.getType());
        Intent intent = new Intent(app, AlarmInsertActivity.class).putExtra("alarmflag", alarmflag)
                .putExtra("stations", stations).putExtra("linename", "1路").putExtra("isupdown", 0);
        return Robolectric.buildActivity(AlarmInsertActivity.class, intent).setup().get();
    }

    /**
     * Builds a fresh row view from the adapter instead of taking a child of the list, so it works
     * before any layout pass has given the list children.
     */
    private static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void boardingAlarmIsStoredOnceAndRemovedByStationLineAndDirection() {
        AlarmInsertActivity insert = openInsert(0);
        // Tapping the second stop saves the alarm, starts AlarmGeton and finishes the screen.
        // Tapping it again must only show the already-added toast, leaving a single stored row.
        row(insert, R.id.listView_result, 1).performClick();
        assertTrue(insert.isFinishing());
        assertEquals(AlarmGeton.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        row(insert, R.id.listView_result, 1).performClick();
        assertEquals("已添加", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.findAll(AlarmGetonInfo.class).size());
        AlarmGetonInfo saved = db.findAll(AlarmGetonInfo.class).get(0);
        assertEquals("二七广场", saved.getStationName());
        // Stop numbers count from 1, so index 1 in STATIONS is stop 2. The orientation is the name
        // of the line's last stop.
        assertEquals(2, saved.getStationNum().intValue());
        assertEquals("紫荆山", saved.getOrientationInfo());

        // Removal by station, line and direction must clear both the database row and the
        // manager's count.
        AlarmGeton.getAlarmManager(app).removeAlarm("二七广场", "1路", 0);
        assertTrue(db.findAll(AlarmGetonInfo.class).isEmpty());
        assertEquals(0, AlarmGeton.getAlarmManager(app).getAlarmGetonInfoListCount());
    }

    @Test
    public void getOffAlarmListSwitchesOffAndDeletesTheStoredAlarm() {
        // A get-off alarm is added through the insert screen first, so the list has a row to show.
        row(openInsert(1), R.id.listView_result, 0).performClick();
        AlarmGetoffActivity list = Robolectric.buildActivity(AlarmGetoffActivity.class).setup().get();
        ListAdapter shown = ((ListView) list.findViewById(R.id.lv_alarm)).getAdapter();
        // Running the main looper for a second lets the list's periodic refresh fire. The adapter
        // must still be the same object afterwards, so the row taken below belongs to the adapter
        // in use.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's refresh tick
        assertSame("the refresh reset the list", shown, ((ListView) list.findViewById(R.id.lv_alarm)).getAdapter());
        View alarm = row(list, R.id.lv_alarm, 0);
        alarm.findViewById(R.id.btn_switch).performClick();
        // The switch stores its state as the string "false", not as a boolean.
        assertEquals("false", db.findAll(AlarmGetoffInfo.class).get(0).getAlarmSwitch());
        alarm.findViewById(R.id.tv_delete).performClick();
        assertTrue(db.findAll(AlarmGetoffInfo.class).isEmpty());
    }
}
