package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location, which can't be had here. There is no location
 * service here, so every location is one without a fix: no address, no place, 0/0.
 */
public class BDLocation {

    public String getAddrStr() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }
}
