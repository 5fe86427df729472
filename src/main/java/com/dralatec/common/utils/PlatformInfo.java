package com.dralatec.common.utils;

/**
 * Another name of PhoneInfo (getOsType, getClientType).
 */
public class PlatformInfo extends PhoneInfo {
}
