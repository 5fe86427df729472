/*
 * Exposes the gid through an instance method while inheriting the static uid lookup; both delegate
 * to other classes.
 */
package com.dralatec.common.utils;

/**
 * Another name of DeviceUtils that also gives the gid. The gid is the app's one gid, kept by the
 * config.DeviceInfo singleton that the application initialises with its context.
 */
public class DeviceInfo extends DeviceUtils {

    public String getGid() {
        return com.dralatec.bf8.config.DeviceInfo.getInstance().getGid2();
    }
}
