/*
 * Checks StringUtils2's mobile number rule and its duration formats, StringEncoder's URL encoding,
 * and a SharedPrefsHelper round trip against the Robolectric application.
 */
package com.dralatec.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void mobileNumberRule() {
        assertTrue(StringUtils2.isMobileNo("13812345678"));
        // Surrounding spaces are ignored.
        assertTrue(StringUtils2.isMobileNo(" 19912345678 "));
        // A number starting with 12 is rejected even though it has 11 digits.
        assertFalse(StringUtils2.isMobileNo("12812345678"));
        // Only exactly 11 digits pass: 10 and 12 digits both fail.
        assertFalse(StringUtils2.isMobileNo("1381234567"));
        assertFalse(StringUtils2.isMobileNo("138123456789"));
        assertFalse(StringUtils2.isMobileNo(null));
    }

    @Test
    public void durationFormat() {
        // 999 ms is under one second and shows as 00:00, so partial seconds are dropped.
        assertEquals("00:00", StringUtils2.formatDuration(999));
        assertEquals("01:05", StringUtils2.formatDuration(65_000));
        // 3725000 ms is 1 h 2 min 5 s, and the hour is shown without padding.
        assertEquals("1:02:05", StringUtils2.formatVideoLength(3_725_000));
    }

    @Test
    public void encodedTitleDecodesBack() throws Exception {
        String title = "我的视频 & 100% = ok?";
        String encoded = StringEncoder.encode(title);
        // Spaces, & and = must all be escaped, and decoding with UTF-8 must return the original
        // title.
        assertFalse(encoded.contains(" ") || encoded.contains("&") || encoded.contains("="));
        assertEquals(title, URLDecoder.decode(encoded, "UTF-8"));
    }

    @Test
    public void prefsKeepValueAndType() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsHelper.save(context, "token", "abc");
        SharedPrefsHelper.save(context, "count", 3);
        assertEquals("abc", SharedPrefsHelper.load(context, "token", ""));
        // The default's type picks the loader, so an int default reads back the saved int.
        assertEquals(3, SharedPrefsHelper.load(context, "count", 0));
        assertEquals("", SharedPrefsHelper.load(context, "missing", ""));
    }
}
