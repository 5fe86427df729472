package com.baidu.location;

/** Stand-in for the Baidu location SDK's location, which can't be had here: a place and its coordinates. */
public class BDLocation {
    private final String addrStr;
    private final String province;
    private final String city;
    private final double latitude;
    private final double longitude;

    public BDLocation(String addrStr, String province, String city, double latitude, double longitude) {
        this.addrStr = addrStr;
        this.province = province;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
