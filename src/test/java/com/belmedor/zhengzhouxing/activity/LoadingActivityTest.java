/*
 * Checks that the splash screen's timed fallback starts MainActivity, both when the splash is left
 * alone and after a pause, stop and restart. Each test starts StubServer, builds LoadingActivity
 * through Robolectric and then moves the paused main looper's clock forward, so the delayed
 * hand-over runs only when the test idles the looper.
 */
package com.belmedor.zhengzhouxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import server.StubServer;

/** The splash hands over to MainActivity by its 5 s fallback (the skip button: LaunchJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Before
    public void server() {
        StubServer.start();
    }

    @Test
    public void fallbackOpensMainActivityAfterFiveSeconds() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The first idle reaches 4900 ms, just short of 5 s, and must start nothing. The next 200
        // ms pass the 5000 ms mark and must start MainActivity. Together they pin the delay above
        // 4.9 s and at most 5.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashLeftAndReturnedToStillOpensMainActivity() {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        // The clock does not move while the screen is stopped. The 5100 ms idle after the restart
        // must still produce the hand-over, so the fallback has to survive the stop and restart
        // round trip.
        splash.pause().stop(); // the home key
        splash.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
