/*
 * Calls StringUtils' static checks directly, with accepted and rejected samples for each format.
 */
package com.belmedor.zhengzhouxing.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The checks the screens rely on: empty text (tags read back as "null"), phone and ID formats. */
public class StringUtilsTest {

    @Test
    public void emptyStringCoversNullBlankAndTheTextNull() {
        assertTrue(StringUtils.isEmptyString(null));
        assertTrue(StringUtils.isEmptyString("  "));
        // null + "" is the four-letter text "null", which isEmptyString must treat as empty.
        assertTrue(StringUtils.isEmptyString(null + ""));
        assertFalse(StringUtils.isEmptyString(new StringBuilder("1路")));
    }

    @Test
    public void phoneAndIdCardFormats() {
        assertTrue(StringUtils.isMobileNO("13812345678"));
        assertFalse(StringUtils.isMobileNO("1381234567"));
        // Eleven digits but starting with 2, so only the leading digit fails.
        assertFalse(StringUtils.isMobileNO("23812345678"));
        assertTrue(StringUtils.isPhoneValidate("0371-66668888"));
        assertFalse(StringUtils.isPhoneValidate("12345"));
        assertTrue(StringUtils.isIDCard("41010219900101123X"));
        // Sixteen characters, two short of the eighteen-character form above.
        assertFalse(StringUtils.isIDCard("4101021990010112"));
    }

    @Test
    public void departureTimeIsZeroPaddedSoItComparesAsText() {
        // Both fields need two digits, so 09:05 passes and 9:05 fails. Padded times sort as text,
        // with "09:05" before "10:00".
        assertTrue(StringUtils.getHHmm().matches("\\d\\d:\\d\\d"));
    }
}
