package com.baidu.location;

/** Stand-in for the Baidu location SDK's listener, which can't be had here. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
