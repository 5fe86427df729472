/*
 * Shows the signed-in user's profile from the UserSession record: the nickname, the avatar drawn
 * as a circle and a bound phone number. It also handles logout and opening the user center.
 * onCreate sets the layout and starts a token refresh, then wires the views. It next registers a
 * local receiver for "NICKCHANGED" and "IMGCHANGED" and fills the views from the cached session. A
 * successful refresh and either broadcast fill the views again, and a dialog-fragment dismissal
 * event starts another refresh. If the refresh needs a captcha, local sign-out runs and a forced
 * dialog follows. The mDestroyed flag, set first in onDestroy, stops the refresh success callback
 * from reloading views after the activity is gone.
 */
package com.dralatec.bf8.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.fragment.PgcDialogFragment;
import com.dralatec.bf8.login.LoginActivity;
import com.dralatec.bf8.model.BaseSubscribeEvent;
import com.dralatec.bf8.model.bean.PassportCookieResult;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.passportnet.PassportCookieNet;
import com.dralatec.bf8.config.DeviceInfo;
import com.dralatec.bf8.passport.login.LoginManager;
import com.dralatec.bf8.passport.login.PassportApi;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadManager;
import com.dralatec.bf8.upload.UploadServiceManager;
import com.dralatec.common.utils.CookieUtils;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;
import com.dralatec.bf8.view.ChangeNickDialog;
import com.prirotor.app.engine.net.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

/**
 * 用户信息修改
 */


public class PersonelInfoActivity extends UploadActivity implements View.OnClickListener {

    /**
     * Log tag shared by every log line in this activity.
     */
    private String TAG = PersonelInfoActivity.class.getCanonicalName();

    /**
     * 个人头像区域
     */
    private RelativeLayout mHeadImgRl;

    /**
     * 个人昵称区域
     */
    private RelativeLayout mNicknameRl;

    /**
     * Row that opens the user center; tapping it first fetches passport cookies through
     * getLoginCookie.
     */
    private RelativeLayout mAppCenterRl;

    /**
     * 个人头像
     */
    private ImageView mHeadImgIv;

    /**
     * 个人昵称
     */
    private TextView mNicknameTv;

    /**
     * 手机号
     */
    private TextView mPhoneNum;

    /***
     * 修改昵称对话框
     */
    private ChangeNickDialog mNickDialog;

    /**
     * Nickname saved by initData; changeNickDialog passes it to the dialog as the starting value.
     */
    private String nickname;
    /**
     * Avatar URL last read from the session by initData and handed to Glide.
     */
    private String headImgUri;

    /**
     * Held in fields so onDestroy can unregister the same receiver instance from the same manager.
     */
    private LocalBroadcastManager manager;
    private LinearLayout mExitLl;
    private PublisherInfoReceiver publisherInfoReceiver;
    /**
     * Set only in onDestroy and read only in the refresh success callback.
     */
    private boolean mDestroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils2.info(TAG, "onCreate");

        // The layout must be in place before initView looks up its rows and text views.
        setRootContentView(R.layout.activity_personel_info);
        //刷新token
        refreshToken();
        setTitle("个人信息");
        initView();
        // The receiver is registered before the first initData, so nickname or avatar broadcasts
        // sent from then on refresh the views.
        manager = LocalBroadcastManager.getInstance(this);
        publisherInfoReceiver = new PublisherInfoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NICKCHANGED");
        intentFilter.addAction("IMGCHANGED");
        manager.registerReceiver(publisherInfoReceiver, intentFilter);
        // Fills the views at once from the cached session, without waiting for the refresh.
        initData();
    }

    /**
     * Does nothing when no user is in the session. Otherwise LoginManager refreshes the record,
     * and success reloads the views unless the activity is destroyed. A captcha demand instead
     * clears the session and all upload data, then shows the expired-login dialog.
     */
    private void refreshToken() {
        LogUtils2.info(TAG, "refreshUserInfo");
        final UserInfoEntity userInfoEntity = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
        if (userInfoEntity != null) {
            LoginManager.refreshUserInfo(userInfoEntity, new LoginManager.LoginCallback() {

                @Override
                public void onSuccess() {
                    if (!mDestroyed) {
                        initData();
                    }
                }

                @Override
                public void onCaptchaRequired() {
                    UserInfoEntity userInfoEntity = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
                    if (userInfoEntity != null) {
                        // Same local sign-out as the logout dialogs: revoke third-party auth, then
                        // clear the stored session.
                        LoginManager.revokeThirdPartyAuth(userInfoEntity, PersonelInfoActivity.this);
                        LoginManager.clearSession(getApplicationContext());
                    }
                    MobclickAgent.onProfileSignOff();
                    // The upload service may not exist, so its data is cleared only when it is
                    // present.
                    if (UploadServiceManager.getInstance().getUploadService() != null) {
                        UploadServiceManager.getInstance().getUploadService().clearUploadData();
                    }
                    UploadManager.getInstance(BF8Application.getAppContext()).clearAllUploadData();
                    // Shown only after the session and uploads are cleared, so either button
                    // leaves this screen with nobody signed in.
                    goUserExpiredDialog();

                }
            });
        }
    }
    /**
     * Not cancelable, so the user must pick a button. Exit opens LoginActivity and finishes, and
     * cancel just closes the dialog and finishes; both leave this screen.
     */
    private void goUserExpiredDialog() {
        final Dialog dialog = new Dialog(PersonelInfoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.userinfo_expired_dialog);
        // A transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.show();
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exitId);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancleId);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
    }

    /**
     * Returns true so this activity takes part in event-bus delivery, which subscribeEvent depends
     * on.
     */
    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Looks up the rows and text views and sends the head, nickname, app-center and exit rows to
     * onClick.
     */
    private void initView() {
        mHeadImgRl = (RelativeLayout) getView(R.id.rl_head_img);
        mNicknameRl = (RelativeLayout) getView(R.id.rl_nick_name);
        mAppCenterRl = (RelativeLayout) getView(R.id.rl_appcenter);
        mHeadImgIv = (ImageView) getView(R.id.iv_head_img);
        mNicknameTv = (TextView) getView(R.id.tv_nick_name);
        mPhoneNum = (TextView) getView(R.id.tv_phone_num);
        mExitLl=(LinearLayout)getView(R.id.my_info_exit_ll_id);
        mHeadImgRl.setOnClickListener(this);
        mNicknameRl.setOnClickListener(this);
        mAppCenterRl.setOnClickListener(this);
        mExitLl.setOnClickListener(this);
    }

    /**
     * Leaves the views untouched when the session has no user. The phone shown is the first
     * non-empty of secMobile, creMobile and mobile; for example, empty secMobile and creMobile
     * with a set mobile shows mobile. If all three are empty, "未绑定" is shown in red.
     */
    private void initData() {
        UserInfoEntity userInfoEntity = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
        if (null != userInfoEntity) {
            nickname = userInfoEntity.getNickname();
            mNicknameTv.setText(nickname);
            LogUtils2.debug(TAG, "userInfoEntity.getSecMobile()? " + userInfoEntity.getSecMobile());
            LogUtils2.debug(TAG, "userInfoEntity.getCreMobile()? " + userInfoEntity.getCreMobile());
            LogUtils2.debug(TAG, "userInfoEntity.getMobile()? " + userInfoEntity.getMobile());
            if (StringUtils2.isNotEmpty(userInfoEntity.getSecMobile())) {
                mPhoneNum.setText(userInfoEntity.getSecMobile());
            } else if (StringUtils2.isNotEmpty(userInfoEntity.getCreMobile())) {
                mPhoneNum.setText(userInfoEntity.getCreMobile());
            } else if (StringUtils2.isNotEmpty(userInfoEntity.getMobile())) {
                mPhoneNum.setText(userInfoEntity.getMobile());
            } else {
                mPhoneNum.setText("未绑定");
                mPhoneNum.setTextColor(getResources().getColor(R.color.red_text));
            }
            // The small image URL is used for the avatar.
            headImgUri = userInfoEntity.getSmallimg();
            Log.i(TAG, "initData: ===now nick===" + nickname);
            // 头像以圆形图片显示
            Glide.with(this)
                    .load(headImgUri)
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(mHeadImgIv) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            mHeadImgIv.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id, matching the rows registered in initView.
        int id = view.getId();
        if (id == R.id.rl_head_img) {
            showImageSelectPopup(view);
        } else if (id == R.id.rl_nick_name) {
            changeNickDialog();
        }
        else if(id==R.id.my_info_exit_ll_id){
            LogUtils2.info(TAG,"onClick: logout========");
            // With any queued upload, the upload-aware dialog is used, and it also clears upload
            // data on exit.
            if (UploadManager.getInstance(BF8Application.getAppContext()).getUploadVideoList().size() != 0) {
                goOutForUploadDialog();
            } else {
                goOutDialog();
            }
        }
        else if (id == R.id.rl_appcenter) {
            // The cookie fetch needs the session's passport and token, so nothing happens without
            // a user.
            UserInfoEntity userInfo = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
            if (null != userInfo) {
                getLoginCookie(userInfo);
            }
        }

    }

    /**
     * 获取用户的cookie信息
     *
     * @param userInfo
     */
    private void getLoginCookie(final UserInfoEntity userInfo) {

        // Asks for login cookies with the user's passport and auth token. Status 40110 only shows
        // a toast asking the user to log in again. Any other status builds a cookie map from the
        // auth token, the device gid and the three values in the reply, with path "/" and a fixed
        // domain. The map is set for the user-center URL, which then opens in a PgcDialogFragment
        // titled "安全中心". A request error shows "网络异常".
        new PassportCookieNet().getCookie(userInfo.getPassport(), userInfo.getAuth_token(), new Callback<PassportCookieResult>() {
            @Override
            public void onSuccess(PassportCookieResult data) {
                if (data.getStatus()==40110){
                    Toast.makeText(PersonelInfoActivity.this,"登录用户过期，请重新登录",Toast.LENGTH_SHORT).show();
                }else{
                    HashMap<String, String> cookieMap = new HashMap<String, String>();
                    cookieMap.put("Path", "/");
                    cookieMap.put("Domain", ".sohu.com");
                    cookieMap.put("sstoken", userInfo.getAuth_token());
                    cookieMap.put("gidinf", DeviceInfo.getInstance().getGid2());
                    cookieMap.put("ppinf", data.getPpinf());
                    cookieMap.put("pprdig", data.getPprdig());
                    cookieMap.put("ppsmu", data.getPpsmu());

                    // Cookies are set before the fragment opens so the page is loaded with them.
                    CookieUtils.setCookies(PassportApi.getUserCenterUrl(), cookieMap);
                    PgcDialogFragment.newInstanceAndShow(PersonelInfoActivity.this, PassportApi.getUserCenterUrl(), false, "安全中心");

                }
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(PersonelInfoActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Subscribe
    public void subscribeEvent(BaseSubscribeEvent event) {
        LogUtils2.info(TAG, "subscribeEvent event.getTag() ? " + event.getTag());
        // Any dismiss-dialog-fragment event runs refreshToken again, which on success re-reads the
        // session into the views.
        if (event.getTag() == BaseSubscribeEvent.Tag.DISMISS_DIALOG_FRAGMENT_EVENT) {
            refreshToken();
        }
    }


    /**
     * Cancelable logout dialog used while uploads are queued. Confirm revokes auth, clears the
     * session, reports sign-off and clears upload service and manager data, then returns RESULT_OK
     * and finishes. Cancel only closes the dialog.
     */
    private void goOutForUploadDialog() {

        final Dialog dialog = new Dialog(PersonelInfoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_upload_exit);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exitId);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                UserInfoEntity userInfoEntity = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
                if (userInfoEntity != null) {
                    LoginManager.revokeThirdPartyAuth(userInfoEntity, PersonelInfoActivity.this);
                    LoginManager.clearSession(getApplicationContext());
                }
                MobclickAgent.onProfileSignOff();
                if (UploadServiceManager.getInstance().getUploadService() != null) {
                    UploadServiceManager.getInstance().getUploadService().clearUploadData();
                }
                UploadManager.getInstance(BF8Application.getAppContext()).clearAllUploadData();
                setResult(RESULT_OK);
                dialog.cancel();
                finish();
            }
        });
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancleId);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

    }

    /**
     * Logout dialog without queued uploads: the same sign-out as goOutForUploadDialog but leaving
     * upload data untouched; cancel only closes it.
     */
    private void goOutDialog() {
        final Dialog dialog = new Dialog(PersonelInfoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exitId);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                UserInfoEntity userInfoEntity = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
                if (userInfoEntity != null) {
                    LoginManager.revokeThirdPartyAuth(userInfoEntity, PersonelInfoActivity.this);
                    LoginManager.clearSession(getApplicationContext());
                }
                MobclickAgent.onProfileSignOff();
                // RESULT_OK is set before finish so the caller receives it when this activity
                // closes.
                setResult(RESULT_OK);
                dialog.cancel();
                finish();

            }
        });
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancleId);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
    }
    /**
     * 修改昵称
     */
    private void changeNickDialog() {
        // A new dialog is built on each tap, seeded with the nickname from the last initData.
        mNickDialog = new ChangeNickDialog(PersonelInfoActivity.this, nickname);
        mNickDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mNickDialog.show();
    }

    @Override
    public void onDestroy() {
        // Raised before the rest of teardown so a refresh completing afterwards skips initData.
        mDestroyed = true;
        super.onDestroy();
        // Pairs with the registration in onCreate on the same manager.
        manager.unregisterReceiver(publisherInfoReceiver);
    }

    /**
     * Reacts the same way to both registered actions: it re-reads the session and redraws
     * nickname, phone and avatar.
     */
    private class PublisherInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }
}
