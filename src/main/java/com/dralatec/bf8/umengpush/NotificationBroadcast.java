/*
 * Handles the click and dismiss intents of this app's push notifications. Each intent carries the
 * message JSON in MSG and a code in ACTION; the message is rebuilt as a UMessage and reported to
 * UTrack, and a click also brings up the launcher activity. Once a message has been read, it
 * clears the static MyNotificationService.lastMessage that it shares with the service that shows
 * the notifications.
 */
package com.dralatec.bf8.umengpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.UTrack;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * Receives the click (ACTION 10) and dismiss (ACTION 11) intents of the notifications that
 * MyNotificationService shows: reports them to UTrack, and on a click opens the app.
 */
public class NotificationBroadcast extends BroadcastReceiver {

    public static final int ACTION_CLICK = 10;
    public static final int ACTION_DISMISS = 11;

    private static final String TAG = NotificationBroadcast.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing MSG extra gives null, which makes the JSONObject constructor throw; the catch
        // below only logs it, and lastMessage is then not cleared.
        String message = intent.getStringExtra("MSG");
        // When there is no ACTION extra the value is -1, which falls to default and reports
        // nothing, yet lastMessage is still cleared.
        int action = intent.getIntExtra("ACTION", -1);
        try {
            UMessage msg = new UMessage(new JSONObject(message));
            switch (action) {
                case ACTION_CLICK:
                    UTrack.getInstance(context).trackMsgClick(msg);
                    // This is the app's launcher activity, or null when the app has none, in which
                    // case nothing is opened.
                    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (launch != null) {
                        // NEW_TASK is required because the receiver's context is not an activity.
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launch);
                    }
                    break;
                case ACTION_DISMISS:
                    UTrack.getInstance(context).trackMsgDismissed(msg);
                    break;
                default:
                    break;
            }
            // This message has been reported, so the next notification does not report it again.
            MyNotificationService.lastMessage = null;
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text null.
            UmLog.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
