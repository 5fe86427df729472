/*
 * Holds one compile-time sample count, set to 4.
 */
package com.dralatec.util;

public class SamplingConfig {
    public static final int SAMPLE_COUNT = 4;
}
