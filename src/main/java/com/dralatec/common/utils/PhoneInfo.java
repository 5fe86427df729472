/*
 * Exposes the inherited device and app fields under longer getter names; each getter forwards to
 * one inherited getter and adds no logic.
 */
package com.dralatec.common.utils;

/**
 * bf8.utils.PhoneInfo under the names the request maps use.
 */
public class PhoneInfo extends com.dralatec.bf8.utils.PhoneInfo {

    public String getAppKey() {
        return getApi_key();
    }

    public String getClientType() {
        return getPlat();
    }

    public String getChannelType() {
        return getPartner();
    }

    /**
     * getOsType returns getPoid, not getSys; getOsName is the one that returns getSys.
     */
    public String getOsType() {
        return getPoid();
    }

    public String getProductName() {
        return getPn();
    }

    public String getManufacturer() {
        return getMfo();
    }

    public String getModel() {
        return getMfov();
    }

    public String getOsName() {
        return getSys();
    }
}
