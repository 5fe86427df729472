/*
 * Wraps the inherited network check so each instance keeps its own Wi-Fi and 4G flags, copying
 * them into the inherited fields before the check and back out afterwards.
 */
package com.dralatec.common.utils;

import android.content.Context;

import com.dralatec.bf8.utils.NetWorkStateUtil;

/**
 * NetWorkStateUtil with per-instance connection flags. init() starts from the flags set here
 * (a caller resets or presets them before init), runs NetWorkStateUtil.init() and reads the
 * result back; the alert/toast flags stay in NetWorkStateUtil.
 */
public class NetworkStateChecker extends NetWorkStateUtil {

    public boolean connectedWifi = false;

    public boolean connected4g = false;

    public NetworkStateChecker(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // Seeding first makes super.init() start from this instance's flags; the copy back after
        // it is what callers then read.
        connectWifi = connectedWifi;
        connect4G = connected4g;
        super.init();
        connectedWifi = connectWifi;
        connected4g = connect4G;
    }
}
