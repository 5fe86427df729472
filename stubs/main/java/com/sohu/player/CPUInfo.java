// Stand-in for the Sohu player SDK's CPUInfo (native player SDK, which can't be had here).
package com.sohu.player;

import android.os.Build;

/** Describes the device's processor from the build's ABI and hardware names. */
public class CPUInfo {
    private static final CPUInfo INSTANCE = new CPUInfo();

    public static CPUInfo getInstance() {
        return INSTANCE;
    }

    public String getInfomation() {
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0
                ? Build.SUPPORTED_ABIS[0] : "unknown";
        return abi + "," + Build.HARDWARE;
    }
}
