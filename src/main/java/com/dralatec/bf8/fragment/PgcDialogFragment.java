/*
 * Shows a web page in a dialog pinned to the right edge, 40% of the screen wide and as tall as the
 * screen minus the status bar. newInstanceAndShow packs the URL, feedback flag and title into
 * arguments and shows the dialog. onCreateDialog inflates the layout and finds the WebView and
 * title view. onActivityCreated, which follows it in the DialogFragment lifecycle, configures the
 * WebView, reads the arguments and loads the URL. The back key steps back through web history
 * before it reaches the dialog, and every dismissal posts a DISMISS_DIALOG_FRAGMENT_EVENT on the
 * default EventBus. Static helpers parse JSON with Gson into a given class and read a closeWebView
 * flag.
 */
package com.dralatec.bf8.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.config.DeviceInfo;
import com.dralatec.bf8.model.BaseSubscribeEvent;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;
import com.sohu.uploadsdk.commontool.DisplayUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PgcDialogFragment extends DialogFragment {

    private static final String TAG = PgcDialogFragment.class.getSimpleName();
    /**
     * Argument keys written by newInstanceAndShow and read back in onActivityCreated.
     */
    public static final String H5_URT_KEY = "H5_URT_KEY";
    public static final String IS_FEEDBACK_H5 = "is_feedback_h5";
    public static final String TITLE_KEY = "TITLE_KEY";
    /** web view 使用的UserAgent */
    private String mUserAgent;

    private Activity thisActivity;

    /**
     * Static, so one value is shared by every instance and is overwritten each time any instance
     * runs onActivityCreated.
     */
    private static String title;
    private static String mLoadUrl;
    private boolean mIsFeedBackH5Url;
    private WebView mWebView;

    private TextView mTitleTextView;
    // 是否显示关闭图标
    private boolean mIsShowCloseImageFlag;

    private Button mBtnVideoDownloaded;

    private boolean mIsShowLoading;

    private ImageView mCloseImageView;

    private Handler mHandler;

    ViewStub mNetworkErrorViewStub;
    private View ViewStubContentView;// 网络错误页面的view
    private Button mBtnTryAgain;

    private Handler mhandler = new Handler();

    private View mContentView;

    private TextView mTitleTV;

    private ImageView mH5BackImg;

    private ImageView mStarMenu;

    private View right_view_divider;

    /**
     * Any exception from show is swallowed, including the ClassCastException when context is not a
     * FragmentActivity, so the returned instance may never have been shown.
     */
    public static PgcDialogFragment newInstanceAndShow(Context context, String url, boolean isFeedback, String title) {
        PgcDialogFragment pgcDialogFragment = new PgcDialogFragment();
        Bundle args = new Bundle();
        args.putString(H5_URT_KEY, url);
        args.putBoolean(IS_FEEDBACK_H5, isFeedback);
        args.putString(TITLE_KEY, title);
        pgcDialogFragment.setArguments(args);
        try {
            // The fragment manager tag under which the dialog is added.
            pgcDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "passport_app_center");
        } catch (Exception e) {
            // ignored
        }
        return pgcDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent; it is attached to the dialog through addContentView below.
        mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.star_show_h5_fragment, null, false);

        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // Example: screenHeight 1920 with a 60 px status bar gives 1860; screenWidth 1080 times
        // 0.4 gives a width of 432.
        lp.height = BF8Application.screenHeight - DisplayUtils.getStatusHeight(getActivity());
        lp.width = (int) (BF8Application.screenWidth * 0.4); // 设置宽度
        dialogWindow.setAttributes(lp);
        // The content view reuses the window's layout params, so it gets the same size as the
        // dialog.
        dialog.addContentView(mContentView, lp);
        dialog.setCanceledOnTouchOutside(true);

        mWebView = (WebView) mContentView.findViewById(R.id.star_webview);
        mTitleTV = (TextView) mContentView.findViewById(R.id.title);
        // The back icon closes the whole dialog rather than stepping back in web history.
        mContentView.findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        thisActivity = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHandler = new Handler();

        // Must run after onCreateDialog has found mWebView; with a null mWebView, initWebView
        // configures nothing.
        initWebView();

        Bundle bundle = getArguments();

        if (bundle != null) {
            mLoadUrl = bundle.getString(H5_URT_KEY);
            mIsFeedBackH5Url = bundle.getBoolean(IS_FEEDBACK_H5, false);
            title = bundle.getString(TITLE_KEY);
            if (null != mTitleTV) {
                mTitleTV.setText(title);
            }
        }

        // Loads only when StringUtils2 reports the URL as non-empty. The WebView's layout size is
        // set right after the load starts.
        if (StringUtils2.isNotEmpty(mLoadUrl) && mWebView != null) {
            mWebView.loadUrl(mLoadUrl);
            setWebViewOrNetworkErrorParams(mWebView);
        }
    }

    private void initWebView() {
        if (mWebView != null) {
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    boolean result = false;
                    // The back key is consumed only on key-down when the page has history.
                    // Otherwise it returns false, so the event goes on to the dialog.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        result = true;
                    }
                    return result;
                }
            });
            WebSettings ws = mWebView.getSettings();
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            ws.setJavaScriptEnabled(true);
            ws.setBuiltInZoomControls(false);
            ws.setSupportZoom(true);
            ws.setUseWideViewPort(true);
            ws.setAllowFileAccess(true);
            ws.setDomStorageEnabled(true);
            ws.setDatabaseEnabled(true);

            if (ws != null) {
                // Replaces the WebView's default user agent with the one from DeviceInfo.
                mUserAgent = DeviceInfo.getInstance().getUserAgent();
                ws.setUserAgentString(mUserAgent);
            }

            try {
                ws.setJavaScriptEnabled(true);
            } catch (Exception e) {
                LogUtils2.debug(TAG, "setJavaScriptEnabled() or addJavascriptInterface() NullPointerException!!!");
                e.printStackTrace();
            }
            mWebView.requestFocus();
        }
    }

    private void setWebViewOrNetworkErrorParams(View view) {
        if (null != view) {
            // Does nothing when the view has no layout params yet. Otherwise it matches the
            // parent's width and uses the same height as the dialog window.
            if (view.getLayoutParams() != null) {
                view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.getLayoutParams().height = (BF8Application.screenHeight - DisplayUtils.getStatusHeight(getActivity()));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils2.debug(TAG, "onDestroyView");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted on every dismissal, whether it comes from the back icon, a touch outside or a
        // dismiss call.
        EventBus.getDefault().post(new BaseSubscribeEvent(BaseSubscribeEvent.Tag.DISMISS_DIALOG_FRAGMENT_EVENT));
    }

    /**
     * 刷新 WebView 的广播接收器
     */
    class ReloadReceiver extends BroadcastReceiver {
        /**
         * Reloads the current page for any broadcast it receives, whatever the intent holds. It
         * does nothing once onDestroy has set mWebView to null.
         */
        @Override
        public void onReceive(Context context, Intent arg1) {
            // 重新加载数据
            if (mWebView != null) {
                mWebView.reload();
            }
        }
    }

    /**
     * Each Gson failure, and an IllegalArgumentException, is rethrown as a JSONException with the
     * same message, so callers handle only the org.json type.
     */
    public static <T> T parseH5JsonContent(Class<T> clazzH5JsonContent, String jsonContent) throws JSONException, RemoteException {
        try {
            Gson gson = new Gson();
            T obj = gson.fromJson(jsonContent, clazzH5JsonContent);
            return obj;
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Example: {"closeWebView":1} returns true. {"closeWebView":0}, a missing key, an empty string
     * or unparsable text all return false.
     */
    public static boolean exeCloseWebview(String json) {
        boolean isClose = false;
        if (!StringUtils2.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.optInt("closeWebView", 0) == 1) {
                    isClose = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isClose;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is taken out of its parent before loading stops and it is destroyed. The
        // field is then nulled so that later calls such as ReloadReceiver skip it.
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.clearHistory();
            mWebView.destroy();
        }
        mWebView = null;
        LogUtils2.debug(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
