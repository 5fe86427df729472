/*
 * Event holding one package-private int type with no accessor; it starts at 0.
 */
package com.dralatec.bf8.utils;

public class EventBusMessageRefresh {

    int type;
}
