/*
 * Builds the player's modal error and warning dialogs: each factory loads a title, a message and
 * two button labels from string resources, hands them with the caller's listener to
 * DialogTools.getMessageDialog, and makes the result non-cancelable. The four methods differ only
 * in which title, message and confirm label they pick. The caller shows the returned dialog and
 * handles the retry, resume or cancel choice in its listener.
 */
package com.dralatec.bf8.utils;

import android.app.Dialog;
import android.content.Context;

import com.dralatec.bf8.R;

public class PlayUtil {


    //获取m3u8视频播放异常Dialog
    public static Dialog getOnErrorM3u8Dialog(Context mContext,DialogTools.DialogOnClickListener onErrorDialogListener) {
        String title = mContext.getString(R.string.sorry);
        String message = mContext.getString(R.string.error_try_again_m3u8);
        String confirmButtonTitle = mContext.getString(R.string.tryagain);
        String exitButtonTitle = mContext.getString(R.string.cancel);
        // null goes in the argument between the confirm and cancel labels; the listener passed in
        // receives the button events.
        Dialog dialog = DialogTools.getMessageDialog(mContext, title, message, confirmButtonTitle, null, exitButtonTitle, onErrorDialogListener);
        // With cancel turned off, Back and taps outside do not dismiss the dialog, so the user has
        // to leave it through one of its buttons.
        dialog.setCancelable(false);
        return dialog;
    }

    /**获取异常重试或者退出Dialog*/
    public static Dialog getOnErrorDialog(Context mContext,DialogTools.DialogOnClickListener onErrorDialogListener) {
        String title = mContext.getString(R.string.sorry);
        String message = mContext.getString(R.string.error_try_again);
        String confirmButtonTitle = mContext.getString(R.string.tryagain);
        String exitButtonTitle = mContext.getString(R.string.cancel);
        Dialog dialog = DialogTools.getMessageDialog(mContext, title, message, confirmButtonTitle, null, exitButtonTitle, onErrorDialogListener);
        dialog.setCancelable(false);
        return dialog;
    }
    /**获取网络异常Dialog*/
    public static Dialog getOnErrorNetDialog(Context mContext,DialogTools.DialogOnClickListener onErrorDialogListener) {
        String title = mContext.getString(R.string.sorry);
        // Same layout as the generic error dialog; only the message is the network one.
        String message = mContext.getString(R.string.error_try_again_net);
        String confirmButtonTitle = mContext.getString(R.string.tryagain);
        String exitButtonTitle = mContext.getString(R.string.cancel);
        Dialog dialog = DialogTools.getMessageDialog(mContext, title, message, confirmButtonTitle, null, exitButtonTitle, onErrorDialogListener);
        dialog.setCancelable(false);
        return dialog;
    }
    /**获取移动网络播放Dialog*/
    public static Dialog getMobileNetAlertDialog(Context mContext,DialogTools.DialogOnClickListener mobileAlertDialogListener) {
        // Uses the alert title rather than sorry, and below the resume label replaces try again as
        // the confirm text.
        String title = mContext.getString(R.string.alert);
        String message = mContext.getString(R.string.mobile_net_alert_on_play);
        String confirmButtonTitle = mContext.getString(R.string.resume);
        String exitButtonTitle = mContext.getString(R.string.cancel);
        Dialog dialog = DialogTools.getMessageDialog(mContext, title, message, confirmButtonTitle, null, exitButtonTitle, mobileAlertDialogListener);
        dialog.setCancelable(false);
        return dialog;
    }

}
