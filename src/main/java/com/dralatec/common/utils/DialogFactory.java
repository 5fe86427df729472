/*
 * Each public method only picks three string resources; create builds the dialog, so any change to
 * the buttons or to cancelling belongs there.
 */
package com.dralatec.common.utils;

import android.app.Activity;
import android.app.Dialog;

import com.dralatec.bf8.R;

/**
 * The player's dialogs (the ButtonCallback form of bf8.utils.PlayUtil). Each has a confirm button
 * (callback id 1) and a cancel button (id 0) and cannot be cancelled with Back.
 */
public class DialogFactory {

    /** 播放异常，重试或退出 */
    public static Dialog createErrorTryAgainDialog(Activity activity, DialogUtils.ButtonCallback callback) {
        return create(activity, R.string.sorry, R.string.error_try_again, R.string.tryagain, callback);
    }

    /** 网络异常 */
    public static Dialog createNetErrorDialog(Activity activity, DialogUtils.ButtonCallback callback) {
        return create(activity, R.string.sorry, R.string.error_try_again_net, R.string.tryagain, callback);
    }

    /** m3u8 播放异常 */
    public static Dialog createM3u8ErrorDialog(Activity activity, DialogUtils.ButtonCallback callback) {
        return create(activity, R.string.sorry, R.string.error_try_again_m3u8, R.string.tryagain, callback);
    }

    /** 移动网络下播放提醒 */
    public static Dialog createMobileNetAlertDialog(Activity activity, DialogUtils.ButtonCallback callback) {
        return create(activity, R.string.alert, R.string.mobile_net_alert_on_play, R.string.resume, callback);
    }

    private static Dialog create(Activity activity, int title, int message, int confirm,
                                 DialogUtils.ButtonCallback callback) {
        // Strings are resolved through the activity here so that callers pass only resource ids;
        // the cancel label is always R.string.cancel.
        Dialog dialog = DialogUtils.createCallbackDialog(activity, activity.getString(title),
                activity.getString(message), activity.getString(confirm), null,
                activity.getString(R.string.cancel), callback);
        // Set after creation so that neither Back nor a touch outside dismisses the dialog,
        // leaving the user to choose a button.
        dialog.setCancelable(false);
        return dialog;
    }
}
