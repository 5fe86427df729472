/*
 * Base fragment that gives subclasses helpers to find views and show toasts, plus one spinner
 * progress dialog. The dialog is created on first use and reused after that, so repeated show and
 * dismiss calls all work on the same instance.
 */
package com.dralatec.bf8.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.dralatec.bf8.R;

public class BaseFragment extends Fragment {
    /**
     * Null until the first showProgressDialog call. dismissProgressDialog does nothing while it is
     * null.
     */
    private ProgressDialog mProgressDialog;

    /**
     * 获取到控件对象
     */
    @SuppressWarnings("unchecked")
    protected final <E extends View> E getView(View parent, int id) {
        // Unchecked cast: if the found view is not the type the caller expects, the
        // ClassCastException appears where the result is assigned.
        return (E) parent.findViewById(id);
    }

    /**
     * show a long toast message
     */
    protected void showLongToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * show a short toast message
     */
    protected void showShortToast(String msg) {
        if (getActivity() != null) {
            // For "Unauthorized" the localized text is queued first, and the toast with the
            // original msg below is still shown after it.
            if (msg.equals("Unauthorized")) {
                Toast.makeText(getActivity(), "用户未授权", Toast.LENGTH_SHORT).show();
            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * show progress dialog with message
     */
    protected void showProgressDialog(String titleId, String messageId) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        // set title
        String title;
        // A null title or message becomes an empty string, so the dialog shows no text in that
        // slot.
        if (titleId == null)
            title = "";
        else
            title = titleId;
        mProgressDialog.setTitle(title);
        // set message
        String message;
        if (messageId == null)
            message = "";
        else
            message = messageId;
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * dismiss progress dialog
     */
    protected void dismissProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * Uses an empty title and the common loading string as the message.
     */
    public void showLoading() {
        String title = "";
        String message = getString(R.string.common_loading);
        showProgressDialog(title, message);
    }
}
