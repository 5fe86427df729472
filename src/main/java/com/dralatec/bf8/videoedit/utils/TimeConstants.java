/*
 * Collects unit conversion factors for durations as long constants, with larger units derived from
 * smaller ones; a month is fixed at 30 days and a year at 365.
 */
package com.dralatec.bf8.videoedit.utils;

public class TimeConstants {
    public static final long NANOS_PER_MILLI   = 1000 * 1000;
    public static final long MICROS_PER_MILLI  = 1000;

    public static final long MILLIS_PER_SECOND = 1000;
    /**
     * The product is evaluated in int, and 1,000,000,000 is below the int limit, so it widens to
     * long without overflow.
     */
    public static final long NANOS_PER_SECOND  = 1000 * 1000 * 1000;
    public static final long MICROS_PER_SECOND = 1000 * 1000;
    public static final long NANOS_PER_MICRO   = 1000;

    public static final long SECONDS_PER_MINUTE = 60;
    public static final long MINUTES_PER_HOUR   = 60;
    public static final long HOURS_PER_DAY      = 24;

    public static final long DAYS_PER_WEEK  = 7;
    public static final long DAYS_PER_MONTH = 30;
    public static final long DAYS_PER_YEAR  = 365;

    /**
     * Operands are long from here on, so MILLIS_PER_YEAR, 31,536,000,000, is computed without
     * overflow; MILLIS_PER_DAY is 86,400,000.
     */
    public static final long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * SECONDS_PER_MINUTE;
    public static final long MILLIS_PER_HOUR   = MILLIS_PER_MINUTE * MINUTES_PER_HOUR;
    public static final long MILLIS_PER_DAY    = MILLIS_PER_HOUR   * HOURS_PER_DAY;
    public static final long MILLIS_PER_WEEK   = MILLIS_PER_DAY    * DAYS_PER_WEEK;
    public static final long MILLIS_PER_YEAR   = MILLIS_PER_DAY    * DAYS_PER_YEAR;

    public static final long SECONDS_PER_HOUR  = SECONDS_PER_MINUTE * MINUTES_PER_HOUR;
    public static final long SECONDS_PER_DAY   = SECONDS_PER_HOUR   * HOURS_PER_DAY;
    public static final long SECONDS_PER_WEEK  = SECONDS_PER_DAY    * DAYS_PER_WEEK;
    public static final long SECONDS_PER_MONTH = SECONDS_PER_DAY    * 30;
    public static final long SECONDS_PER_YEAR  = SECONDS_PER_DAY    * 365;
}
