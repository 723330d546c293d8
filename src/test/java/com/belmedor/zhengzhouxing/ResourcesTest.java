/*
 * Checks that R constants resolve to the packaged resources. The adapter_menu id has the expected
 * type and entry name, and it inflates to a view holding tv, img and divider_layout. The ding raw
 * entry has its name, and net_error is non-empty. A mismatch between R.java and the built
 * resources shows as a wrong name, a null view or an exception.
 */
package com.belmedor.zhengzhouxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource apk carries the ids of the committed R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutAndIdsMatchCommittedR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("layout", context.getResources().getResourceTypeName(R.layout.adapter_menu));
        assertEquals("adapter_menu", context.getResources().getResourceEntryName(R.layout.adapter_menu));
        // Inflated with no parent, since only the presence of the child ids matters here.
        View row = LayoutInflater.from(context).inflate(R.layout.adapter_menu, null);
        TextView tv = (TextView) row.findViewById(R.id.tv);
        assertNotNull(tv);
        assertNotNull(row.findViewById(R.id.img));
        assertNotNull(row.findViewById(R.id.divider_layout));
        assertEquals("ding", context.getResources().getResourceEntryName(R.raw.ding));
        assertTrue(context.getString(R.string.net_error).length() > 0);
    }
}
