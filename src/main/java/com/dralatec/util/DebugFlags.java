/*
 * Holds one compile-time flag, set to true.
 */
package com.dralatec.util;

public class DebugFlags {
    public static final boolean ENABLED = true;
}
