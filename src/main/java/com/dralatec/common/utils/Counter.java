/*
 * Holds a single package-visible int count, which starts at 0, with no methods.
 */
package com.dralatec.common.utils;

public class Counter {
    int count;

}
