/*
 * Reads the stored mobile_play_tip flag and the active network type into static fields, then works
 * out whether to alert or to toast. Because the state is static, every instance shares it. init
 * must run before needAlert or needToast are read.
 */
package com.dralatec.bf8.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetWorkStateUtil {

    private static final String TAG = "NetWorkStateUtil";

    public static boolean openWarn = true;

    public static boolean connectWifi = false;

    public static boolean connect4G = false;

    public static boolean needAlert = false;

    public static boolean needToast = false;

    private Context mContext;

    public NetWorkStateUtil(Context mContext) {

        this.mContext = mContext;
    }


    /**
     * 初始化数据，获取网络状态
     */
    public void init() {
        // The preference defaults to false, so with nothing saved, both needAlert and needToast
        // become true.
        openWarn = ConfigSharedPreferences.getIsmobilePlay(mContext);
        Log.i(TAG, "openWarn = " + openWarn);
        ConnectivityManager manager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, or a type that is neither Wi-Fi nor mobile, the connection flags
        // keep their values from the previous call.
        if (network != null) {
            if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                connectWifi = true;
                connect4G = false;
            } else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                connect4G = true;
                connectWifi = false;
            }
        }
        // 未开启提醒
        if (!openWarn) {
            needAlert = true;
            needToast = true;
        }
        // 开启提醒
        else if (openWarn) {
            // 当前无网络或不在wifi和移动网络条件下
            if (!connectWifi && !connect4G) {
                needToast = true;
                needAlert = false;
            }
            // 在4G下，不在wifi
            if (connect4G && !connectWifi) {
                needAlert = true;
                needToast = false;
            }
            // 不在4G下
            if (!connect4G) {
                needAlert = false;
            }
        }
        Log.i(TAG, "init: open warn=====" + openWarn);
        Log.i(TAG, "init: connect wifi=====" + connectWifi);
        Log.i(TAG, "init: connect 4g=====" + connect4G);
        Log.i(TAG, "init: need alert=====" + needAlert);
        Log.i(TAG, "init: need toast=====" + needToast);
    }

}
