/*
 * Formats time values as text. It shifts epoch milliseconds by the fixed PST raw offset, and
 * writes relative phrases such as "2m later" and unit-by-unit durations. Its clock strings show
 * hours only when nonzero. The duration formatter depends on the suffix table having one more
 * entry than the unit table.
 */
package com.dralatec.bf8.videoedit.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatter {
    private static final long[] UNIT_MILLIS = {
            // order: day, hour, minute, sec
            TimeConstants.MILLIS_PER_DAY,
            TimeConstants.MILLIS_PER_HOUR,
            TimeConstants.MILLIS_PER_MINUTE,
            TimeConstants.MILLIS_PER_SECOND,
    };

    /**
     * Has one entry more than UNIT_MILLIS. After the unit loop the index equals UNIT_MILLIS.length
     * and selects "ms" for the remainder, so the two arrays must stay aligned.
     */
    private static final String[] UNIT_SUFFIXES = {
            "d",
            "h",
            "m",
            "s",
            "ms",
    };

    public static long toPstSeconds(long utcMillis) {
        // getRawOffset leaves out daylight saving, so the shift is constant. For "PST" the offset
        // is negative, so epoch 0 gives -28800 seconds; the division truncates toward zero.
        long pstTimeStamp = utcMillis + TimeZone.getTimeZone("PST").getRawOffset();
        return pstTimeStamp / 1000;
    }


    /**
     * Takes seconds and undoes the toPstSeconds shift by multiplying by 1000 and subtracting the
     * offset. toPstMillis(toPstSeconds(t)) returns t to within one second.
     */
    public static long toPstMillis(long utc) {
        return utc * 1000 - TimeZone.getTimeZone("PST").getRawOffset();
    }


    /**
     * The long literal makes the multiply 64-bit, so large minute counts do not overflow int.
     */
    public static long minutesToMillis(int mins) {
        return mins * 60000L;
    }


    public static String formatRelativeTime(long utcMillis, long nowMillis) {
        if (utcMillis == nowMillis) {
            return "now";
        }

        StringBuilder sb = new StringBuilder();
        // Example: utcMillis 90000 ahead of nowMillis gives "1m 30s later"; equal values give
        // "now".
        String suffix = utcMillis > nowMillis ? "later" : "ago";
        sb.append(formatDuration(Math.abs(utcMillis - nowMillis)))
                .append(' ')
                .append(suffix);
        return sb.toString();
    }


    /**
     * Works greedily from day to second, printing each nonzero whole count and carrying the
     * remainder on: 3723004 gives "1h 2m 3s 4ms". Leftover milliseconds follow larger units only
     * when nonzero. Alone they are always printed, so 0 gives "0ms" and 500 gives "500ms".
     */
    public static String formatDuration(long millis) {
        StringBuilder sb = new StringBuilder();
        int i, n;
        for (i = 0, n = UNIT_MILLIS.length; i < n; ++i) {
            long current = millis / UNIT_MILLIS[i];
            if (current > 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(current)
                        .append(UNIT_SUFFIXES[i]);
                millis = millis % UNIT_MILLIS[i];
            }
        }

        if (sb.length() > 0) {
            if (millis > 0) {
                sb.append(' ')
                        .append(millis)
                        .append(UNIT_SUFFIXES[i]);
            }
        } else {
            sb.append(millis)
                    .append(UNIT_SUFFIXES[i]);
        }

        return sb.toString();
    }


    public static String formatClock(int millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        // The formatter uses the default time zone, so the hours are that zone's time of day at
        // millis after the epoch, and they wrap at 24.
        String hms = simpleDateFormat.format(new Date(millis));
        return hms;
    }


    public static String formatPreciseTime(long millis) {
        long hours = millis / TimeConstants.MILLIS_PER_HOUR;
        long minutes = (millis - hours * TimeConstants.MILLIS_PER_HOUR) / TimeConstants.MILLIS_PER_MINUTE;
        // Seconds are rounded half up to one decimal and can reach 60.0; the carries below then
        // move them into minutes, and minutes into hours. Example: 59960 gives 60.0 seconds,
        // carried to "01:00.0", and 3723400 gives "01:02:03.4".
        double seconds = new BigDecimal((millis - hours * TimeConstants.MILLIS_PER_HOUR -
                minutes * TimeConstants.MILLIS_PER_MINUTE) / 1000.0)
                .setScale(1, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
        if (seconds >= 60) {
            minutes += seconds / 60;
            seconds %= 60;
        }

        if (minutes >= 60) {
            hours += minutes / 60;
            minutes %= 60;
        }

        StringBuilder sb = new StringBuilder();
        // Hours appear only when nonzero and are padded to two digits below 10; minutes are always
        // shown.
        if (hours > 0) {
            if (hours < 10) {
                sb.append('0');
            }
            sb.append(String.valueOf(hours))
                    .append(':');
        }

        if (minutes < 10) {
            sb.append('0');
        }

        sb.append(String.valueOf(minutes))
                .append(':');
        // format double to BigDecimal for keep digits.
        double fixedSeconds = new BigDecimal(seconds)
                .setScale(1, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
        if (fixedSeconds < 10) {
            sb.append('0');
        }

        sb.append(fixedSeconds);
        return sb.toString();
    }


    public static String formatHms(long millis) {
        // Rounds to whole seconds half up before splitting into hours, minutes and seconds, so
        // 61400 gives 61 seconds and "01:01", and 3723600 gives "01:02:04".
        double fixedSeconds = new BigDecimal(millis * 0.001f)
                .setScale(0, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
        long hours = (long) (fixedSeconds / 3600.0);
        long minutes = (long) ((fixedSeconds - hours * 3600) / 60.0);
        long seconds = (long) (fixedSeconds - hours * 3600 - minutes * 60);
        if (seconds >= 60) {
            seconds %= 60;
            minutes += seconds / 60;
        }

        if (minutes >= 60) {
            minutes %= 60;
            hours += minutes / 60;
        }

        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            if (hours < 10) {
                sb.append('0');
            }

            sb.append(String.valueOf(hours)).append(':');
        }

        if (minutes < 10) {
            sb.append('0');
        }

        sb.append(String.valueOf(minutes)).append(':');
        if (seconds < 10) {
            sb.append('0');
        }

        sb.append(String.valueOf(seconds));
        return sb.toString();
    }

}
