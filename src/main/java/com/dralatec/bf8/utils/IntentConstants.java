/*
 * Shared intent extra key, with an int code for the start action, used by callers on both sides of
 * an intent.
 */
package com.dralatec.bf8.utils;

public class IntentConstants {

    public final static String KEY_UPLOADING = "uploading";

    public final static int UPLOADING_ACTION_START = 2;

}
