/*
 * Returns the uid by creating a new UUIDUtil on every call and reading its uuid.
 */
package com.dralatec.common.utils;

import com.dralatec.bf8.utils.UUIDUtil;

/**
 * 设备标识
 */
public class DeviceUtils {

    /** The device uid sent as "uid" in request parameters (UUIDUtil's uuid). */
    public static String getUid() {
        return new UUIDUtil().getUUID();
    }
}
