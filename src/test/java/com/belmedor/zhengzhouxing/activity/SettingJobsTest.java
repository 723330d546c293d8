/*
 * Drives the settings screen, the load-test screen and the alternative splash under Robolectric,
 * with StubServer started before each test. The settings test enters from the main screen's menu
 * and flips the voice switch. It then picks a speaker and a font size through the SimpleListDialog
 * rows that pick taps, and checks the stored values and the theme dimension that fontSize18 reads.
 * The helpers open, follow, text, type and crm come from AccountJobsTest.
 */
package com.belmedor.zhengzhouxing.activity;

import static com.belmedor.zhengzhouxing.activity.Screens.await;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.crm;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.follow;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.open;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.text;
import static com.belmedor.zhengzhouxing.activity.custombus.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.ListView;

import com.belmedor.zhengzhouxing.util.SharedPreferencesUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Settings (voice, speaker, font size), the load-test screen and the alternative splash. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    @Before
    public void setUp() {
        // Started before each test, ahead of any screen being built, so the screens opened below
        // have a server to reach.
        StubServer.start();
    }

    /** Picks a row of the SimpleListDialog on screen. */
    private static void pick(int position) {
        // getLatestDialog returns the most recently shown dialog, so pick only works straight
        // after the click that opened the list.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
        // The row is drawn by the adapter and passed to performItemClick, so the dialog's item
        // listener runs as it would for a tap; the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static float fontSize18(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.font_size_18, value, true);
        // The resolved pixel size is divided by scaledDensity to turn it back into sp, so the
        // check reads 16 for the default theme and 21 for the large one whatever the emulated
        // density is.
        return value.getDimension(activity.getResources().getDisplayMetrics())
                / activity.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void settingsStoreVoiceSpeakerAndFontSize() throws Exception {
        Activity main = open(MainActivity.class, null);
        assertEquals(16f, fontSize18(main), 0.01); // small by default
        ((ListView) main.findViewById(R.id.menu_list)).performItemClick(null, 9, 9); // 设置
        Activity setting = follow(main);
        assertEquals("小", text(setting, R.id.tv_font_size));
        setting.findViewById(R.id.swit1).performClick();
        // The default passed here is false, so reading true proves the switch's click wrote the
        // key.
        assertTrue(crm().loadConfigData("voice", false));
        setting.findViewById(R.id.layout_item3).performClick();
        pick(1);
        assertEquals("普通男声", text(setting, R.id.tv_language));
        // For row 1 of the speaker list, the stored voicer key reads "1".
        assertEquals("1", crm().loadData("voicer"));

        setting.findViewById(R.id.btn_fontsize).performClick();
        pick(2);
        // The default 2 is what an unwritten key would give, so reading 3 proves that picking row
        // 2 stored the mode.
        assertEquals(3, SharedPreferencesUtils.getIntValue("mode", 2));
        assertTrue(setting.isFinishing());
        // peek leaves the intent queued, so follow(setting) below can still take it; the mask
        // checks only CLEAR_TOP and ignores any other flags.
        Intent restart = shadowOf(setting).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(21f, fontSize18(follow(setting)), 0.01); // the large theme

        // A fresh SettingActivity must read its labels and switch state from storage, which shows
        // that the choices outlived the first screen.
        Activity again = open(SettingActivity.class, null);
        assertEquals("大", text(again, R.id.tv_font_size));
        assertEquals("普通男声", text(again, R.id.tv_language));
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.swit1)).isChecked());
    }

    @Test
    public void loadTestCountsRequestsAndReplies() throws Exception {
        final Activity test = open(UrlTestActivity.class, null);
        // 9999999999 is above Integer.MAX_VALUE (2147483647), so it cannot be read as an int and
        // the toast asks for a number.
        type(test, R.id.input_counts, "9999999999"); // beyond an int
        test.findViewById(R.id.sure_btn).performClick();
        assertEquals("请输入数值", ShadowToast.getTextOfLatestToast());
        type(test, R.id.input_counts, "2");
        test.findViewById(R.id.sure_btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "8".equals(text(test, R.id.success_counts));
            }
        });
        assertEquals("8", text(test, R.id.counts)); // 2×2 points, nearby stations and lines each
        assertTrue(text(test, R.id.txt_latlng).contains("34.02"));
    }

    @Test
    public void alternativeSplashOpensTheMainScreen() {
        Activity splash = open(LoadingAd.class, null);
        // Advancing the main looper's clock 800 ms is enough for the splash's delayed start of
        // MainActivity to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
