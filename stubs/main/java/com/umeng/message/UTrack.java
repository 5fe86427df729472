package com.umeng.message;

import android.content.Context;

import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's UTrack, which can't be had here. The real one reports clicks
 * and dismissals to the push server; this one logs them.
 */
public class UTrack {
    private static UTrack instance;
    private boolean clearPrevMessage;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void setClearPrevMessage(boolean clear) {
        clearPrevMessage = clear;
    }

    public void trackMsgClick(UMessage msg) {
        UmLog.i("UTrack", "click " + msg.msg_id);
    }

    public void trackMsgDismissed(UMessage msg) {
        UmLog.i("UTrack", "dismissed " + msg.msg_id + (clearPrevMessage ? " (cleared)" : ""));
    }
}
