/*
 * Delegates getInstance to the config class, so both names share one object and whatever state it
 * holds.
 */
package com.dralatec.bf8.passport;

/**
 * The older name of {@link com.dralatec.bf8.config.DeviceInfo}, still used by the passport login
 * nets: getInstance() gives the same single instance.
 */
public class DeviceInfo {

    public static com.dralatec.bf8.config.DeviceInfo getInstance() {
        return com.dralatec.bf8.config.DeviceInfo.getInstance();
    }
}
