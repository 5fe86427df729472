/*
 * Builds an id string by joining fixed OS, model and app codes, a four-character mask, and the MD5
 * of the Wi-Fi MAC address. Each getGid call recomputes every part and overwrites the instance
 * fields, so nothing is cached between calls.
 */
package com.dralatec.bf8.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dralatec.common.utils.Md5Utils;

public class GIDUtil {

    private String TAG = GIDUtil.class.getSimpleName();

    private String ostype, modeltype, appid, mask, mac, imei, imsi, mMac, uuid, mUUID, gid;
    private UUIDUtil mUUIDUtil;

    private Context mContext;

    private Md5Utils md5;

    public GIDUtil(Context context) {
        this.mContext = context;
    }

    /**
     * 制作gid
     *
     * @return
     */
    public String getGid() {
        // 1、OSTYPE
        ostype = "02";
        // 2、MODELTYPE
        modeltype = "ffff";
        // 3、APPID
        appid = "1074";
        // 4、MASK
        // 4.1、IMEI
        imei = "";
        // 4.2、IMSI
        imsi = "";
        // 4.3、MAC address
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // 获得Mac地址
        mac = info.getMacAddress();
        if (mac != null) {
            mMac = "1";
        } else {
            mMac = "0";
        }
        // 获得uuid
        mUUIDUtil = new UUIDUtil();
        uuid = mUUIDUtil.getUUID();
        // 判断uuid是否为空
        if (uuid != null) {
            mUUID = "1";
        } else {
            mUUID = "0";
        }
        // "00" followed by one digit each for whether the MAC and the UUID were non-null. For
        // example, MAC present and UUID null gives "0010".
        mask = "00" + mMac + mUUID;
        // encode md5
        md5 = new Md5Utils();
        // Only the MAC goes into the hash; the UUID affects nothing but its mask digit.
        String md5_mac = md5.md5Encode(mac);
        // produce gid
        gid = ostype + modeltype + appid + mask + md5_mac;
        L.i(TAG + "===gid===" + gid);

        return gid;
    }

}
