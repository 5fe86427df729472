/*
 * Null-tolerant string checks, mainland mobile number validation and duration formatting for
 * display.
 */
package com.dralatec.common.utils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils2 {

    /** 大陆手机号：1开头，第二位3-9，共11位数字 */
    private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(String str) {
        // trim() drops characters up to U+0020, so tabs and newlines count as blank but a
        // full-width space does not.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** 是否为手机号码，前后空格不算 */
    public static boolean isMobileNo(String mobile) {
        return mobile != null && MOBILE_NO.matcher(mobile.trim()).matches();
    }

    /**
     * 毫秒时长转为 "mm:ss"，满一小时为 "h:mm:ss"，负数按0算。
     */
    public static String formatDuration(long millis) {
        // Division truncates, so 59,999 ms shows "00:59"; 3,725,000 ms is 3725 s, which gives 1 h,
        // 2 min, 5 s and "1:02:05".
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** Video length from the server, in milliseconds like the local one. */
    public static String formatVideoLength(long millis) {
        return formatDuration(millis);
    }
}
