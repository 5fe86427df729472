/*
 * Static logger that sends every message through Log.println under one shared tag. Each message is
 * prefixed with a caller-supplied label in square brackets and can have a stack trace appended.
 * Each method compares the current level with a fixed threshold for its severity, so a larger
 * level lets more messages through. stackTraceToString is also public, for building trace text
 * elsewhere.
 */
package com.prirotor.app.engine.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class BfLog {

    /**
     * The severity values equal the android.util.Log priority constants and are passed straight to
     * Log.println.
     */
    public static final int VERBOSE = 2;

    public static final int DEBUG = 3;

    public static final int INFO = 4;

    public static final int WARN = 5;

    public static final int ERROR = 6;

    /**
     * A message is written when level is at least its threshold. With level 4, error (2), warn (3)
     * and info (4) pass, while debug (5) and verbose (6) are dropped.
     */
    private static final int ERROR_THRESHOLD = 2;

    private static final int WARN_THRESHOLD = 3;

    private static final int INFO_THRESHOLD = 4;

    private static final int DEBUG_THRESHOLD = 5;

    private static final int VERBOSE_THRESHOLD = 6;

    private static String tag = "bf8";

    /**
     * The default of 6 meets every threshold, so all severities are logged until setLevel lowers
     * it.
     */
    private static int level = ERROR;

    private static boolean dumpStackEnabled = false;

    private BfLog() {
    }

    /**
     * All output uses this tag; the first argument of each log method only ends up inside the
     * message text.
     */
    public static final void setTag(String s) {
        tag = s;
    }

    /**
     * Any value below 2 silences every method.
     */
    public static final void setLevel(int i) {
        level = i;
    }

    public static final void verbose(String s, String s1) {
        if (level >= VERBOSE_THRESHOLD) {
            printLine(VERBOSE, tag, formatMessage(s, s1, null));
        }
    }

    public static final void verboseWithThrowable(String s, String s1, Throwable throwable) {
        if (level >= VERBOSE_THRESHOLD) {
            printLine(VERBOSE, tag, formatMessage(s, s1, throwable));
        }
    }

    public static final void debug(String s, String s1) {
        if (level >= DEBUG_THRESHOLD) {
            printLine(DEBUG, tag, formatMessage(s, s1, null));
        }
    }

    public static final void debugWithThrowable(String s, String s1, Throwable throwable) {
        if (level >= DEBUG_THRESHOLD) {
            printLine(DEBUG, tag, formatMessage(s, s1, throwable));
        }
    }

    public static final void info(String s, String s1) {
        if (level >= INFO_THRESHOLD) {
            printLine(INFO, tag, formatMessage(s, s1, null));
        }
    }
    public static final void infoWithThrowable(String s, String s1, Throwable throwable) {
        if (level >= INFO_THRESHOLD) {
            printLine(INFO, tag, formatMessage(s, s1, throwable));
        }
    }
    public static final void warn(String s, String s1) {
        if (level >= WARN_THRESHOLD) {
            printLine(WARN, tag, formatMessage(s, s1, null));
        }
    }
    public static final void warnWithThrowable(String s, String s1, Throwable throwable) {
        if (level >= WARN_THRESHOLD) {
            printLine(WARN, tag, formatMessage(s, s1, throwable));
        }
    }
    public static final void error(String s, String s1) {
        if (level >= ERROR_THRESHOLD) {
            printLine(ERROR, tag, formatMessage(s, s1, null));
        }
    }

    public static final void errorWithThrowable(String s, String s1, Throwable throwable) {
        if (level >= ERROR_THRESHOLD) {
            printLine(ERROR, tag, formatMessage(s, s1, throwable));
        }
    }

    private static final void printLine(int i, String s, String s1) {
        Log.println(i, s, s1);
        if (dumpStackEnabled) {
            dumpState();
        }
    }

    /**
     * 格式化字符
     * @param tag 标签
     * @param message 信息内容
     * @param throwable 异常信息信息内容
     */
    private static final String formatMessage(String tag, String message, Throwable
            throwable) {
        String msg;

        if (throwable != null) {
            msg = message + "\n" + stackTraceToString(throwable);
        } else {
            msg = message;
        }

        // For example, label "Dispatcher" and message "oops" with no throwable give
        // "[Dispatcher]oops".
        return (new StringBuffer()).append("[").append(tag).append("]").append(msg).toString();
    }

    private static final void dumpState() {

    }

    /**
     * 讲异常信息转成堆栈信息字符串
     * @param throwable 异常信息
     */
    public static String stackTraceToString(Throwable throwable) {
        if (throwable != null) {
            Throwable throwable2 = throwable;
            while (throwable2 != null) {
                // An UnknownHostException anywhere in the cause chain suppresses the whole trace,
                // leaving the formatted message followed only by a newline.
                if (throwable2 instanceof UnknownHostException) {
                    return "";
                }
                throwable2 = throwable2.getCause();
            }
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter, false);
            throwable.printStackTrace(printWriter);
            // The writer was made without auto-flush, so this flush makes sure all trace text
            // reaches the StringWriter before it is read.
            printWriter.flush();
            return stringWriter.toString();
        } else {
            return "";
        }
    }


}
