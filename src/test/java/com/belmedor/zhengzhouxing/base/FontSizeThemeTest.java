package com.belmedor.zhengzhouxing.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.MainActivity;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The font size picked in the settings (SimpleListDialog) sets the theme of every screen opened after it. */
@RunWith(RobolectricTestRunner.class)
public class FontSizeThemeTest {

    @Test
    public void largeFontChoiceRestylesTheScreensOpenedAfterIt() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView label = (TextView) setting.findViewById(R.id.tv_font_size);
        assertEquals("小", label.getText().toString());
        float small = label.getTextSize();

        setting.findViewById(R.id.btn_fontsize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = (ListView) dialog.findViewById(R.id.dialog_simplelist_list);
        options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView large = (TextView) reopened.findViewById(R.id.tv_font_size);
        assertEquals("大", large.getText().toString());
        assertEquals(small * 19 / 14, large.getTextSize(), 0.5f); // font_size_16: 14sp small, 19sp large
    }
}
