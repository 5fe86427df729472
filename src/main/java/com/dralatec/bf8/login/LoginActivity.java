/*
 * Signs a user in by one of two routes: a typed account and password, or third-party OAuth for
 * WeChat, QQ or Sina through UMShareAPI. The password route fetches a script, runs it in a WebView
 * to obtain a "jv" cookie, then posts the account, the MD5 of the password, any picture captcha
 * and that jv through PhoneLoginNet. The OAuth route turns the SDK's token map into
 * OpenLoginParams for LoginOpenNet. Both routes then go through loginSohuVideo and loginSuccess,
 * which writes the user into UserSession, uploads the device id, returns RESULT_OK and finishes.
 * Some server status codes send the flow to a captcha image, BindMobileActivity or
 * CheckPhoneActivity; their results come back through onActivityResult and re-enter the same
 * chain, using jv and ctoken cached in fields.
 */
package com.dralatec.bf8.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.BaseActivity;
import com.dralatec.bf8.activity.CheckPhoneActivity;
import com.dralatec.bf8.activity.DynamicLoginActivity;
import com.dralatec.bf8.config.DeviceInfo;
import com.dralatec.bf8.passport.login.PassportApi;
import com.dralatec.bf8.fragment.PgcDialogFragment;
import com.dralatec.bf8.login.captcha.CaptchaContract;
import com.dralatec.bf8.login.captcha.CaptchaPresenter;
import com.dralatec.bf8.model.bean.LoginCommonResult;
import com.dralatec.bf8.model.bean.LoginPwdResult;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.passportnet.CaptchaNet;
import com.dralatec.bf8.model.net.passportnet.LoginOpenNet;
import com.dralatec.bf8.model.net.passportnet.LoginSohuVideoNet;
import com.dralatec.bf8.model.net.passportnet.PassportJsGetNet;
import com.dralatec.bf8.model.net.passportnet.PhoneLoginNet;
import com.dralatec.bf8.presenter.SaveUserDevicePresenter;
import com.dralatec.bf8.presenter.SaveUserDeviceView;
import com.dralatec.bf8.presenter.SsoLoginPresenter;
import com.dralatec.bf8.presenter.SsoLoginView;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.common.utils.CookieUtils;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.Md5Utils;
import com.dralatec.common.utils.NetworkUtil;
import com.dralatec.common.utils.StringUtils2;
import com.dralatec.common.utils.ToastUtils;
import com.prirotor.app.engine.net.Callback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the view for several presenters and as the click, message and text listener for its
 * own widgets, so most callbacks arrive on this one instance.
 */
public class LoginActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, SaveUserDeviceView,
    SsoLoginView, LoginContract.View2, CaptchaContract.View2{
    private EditText mPassportEt;
    private EditText mPwdEt;
    private TextView mLoginTv;
    private TextView mForgetTv;
    private TextView mRegistTv;
    private RelativeLayout mPhoneLoginRl;
    private RelativeLayout mWechatRl;
    private RelativeLayout mQQRl;
    private RelativeLayout mSinaBlogRl;
    private ProgressDialog dialog;
    private SHARE_MEDIA shareMedia;
    private Button login_close;
    private RelativeLayout mLoginRl;

    /**
     * Message codes read by handleMessage; they only need to be distinct from each other.
     */
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;

    /**
     * Set in initData, but auth and the lifecycle methods call UMShareAPI.get(this) again rather
     * than reading this field.
     */
    private UMShareAPI mShareAPI;

    private SaveUserDevicePresenter mSaveDeviceIdPresenter;

    /**
     * Created and initialised in initData; its outcomes come back through ssoLoginSuccess and
     * ssoLoginFail.
     */
    private SsoLoginPresenter ssoLoginPresenter;

    /**
     * Records which button started OAuth, so that ssoLogin, which runs later inside the SDK
     * callback, knows which key names to read. It holds one of "wechat", "qq" or "sina".
     */
    private String platNameStr;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH_CANCEL: {
                Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(LoginActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(LoginActivity.this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
                Object[] objs = (Object[]) msg.obj;
                String platform = (String) objs[0];
                HashMap<String, String> res = (HashMap<String, String>) objs[1];
            }
            break;
        }
        return false;
    }

    @Override
    public void saveUserDeviceSuccess(String str) {
        // Logs only when the reply string equals "200"; any other reply is ignored.
        if (str.equals("200")) {
            Log.i(TAG, "saveUserDeviceSuccess: ========");
        }
    }

    @Override
    public void saveUserDeviceFail() {
        LogUtils2.info(TAG + "===save device id fail===");
    }

    @Override
    public void ssoLoginSuccess(UserInfoEntity entity) {
        ToastUtils.showToast(this, "登录成功");
        Log.i(TAG, "ssoLoginSuccess: entity==========" + entity.toString());
        UserSession.getInstance(BF8Application.getAppContext()).setUserInfo(entity);
        switch (entity.getUtype()) {
            case 1:
                MobclickAgent.onProfileSignIn("PASSPORT", "" + entity.getUid());
                break;
            case 31:
                MobclickAgent.onProfileSignIn("SINA", "" + entity.getUid());
                break;
            case 32:
                MobclickAgent.onProfileSignIn("QQ", "" + entity.getUid());
                break;
            case 33:
                MobclickAgent.onProfileSignIn("WECHAT", "" + entity.getUid());
                break;
        }
        //保存设备ID到服务器
        mSaveDeviceIdPresenter = new SaveUserDevicePresenter(this);
        // initNet has to run before saveUserDevice; initData, onActivityResult and loginSuccess
        // use the same order.
        mSaveDeviceIdPresenter.initNet();
        mSaveDeviceIdPresenter.saveUserDevice(getApplicationContext());

        // setResult comes before finish so that the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void ssoLoginFail() {
        Toast.makeText(this, "请稍后刷新重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the OAuth progress dialog and releases the SDK's hold on this activity, so
        // neither outlives the screen.
        SocializeUtils.safeCloseDialog(dialog);//关闭Dialog
        UMShareAPI.get(LoginActivity.this).release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The start here and the end in onPause use the same page name, so the analytics library
        // can time how long this screen is visible.
        MobclickAgent.onPageStart("denglvyemian");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("denglvyemian");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils2.info(TAG, "onCreate");
        setContentView(R.layout.activity_login);
        // The presenters exist before initView wires any listener, so no click can reach a null
        // presenter. initGid runs before handleForgetPwd can read getGid2.
        mLoginPresenter = new LoginPresenter(this);
        mCaptchaContract = new CaptchaPresenter(this);
        DeviceInfo.getInstance().initGid(getApplicationContext());
        initView();
        initData();
    }

    /**
     * tv_login starts dimmed at 0.6 alpha and has no click listener; the two text watchers restore
     * full alpha and attach this activity once both fields have changed. rl_login is clickable
     * from the start, and both routes lead to prepareToLogin.
     */
    private void initView() {
        dialog = new ProgressDialog(LoginActivity.this);
        login_close = (Button) getView(R.id.login_close);
        mWechatRl = (RelativeLayout) getView(R.id.rl_wechat);
        mQQRl = (RelativeLayout) getView(R.id.rl_qq);
        mSinaBlogRl = (RelativeLayout) getView(R.id.rl_sina_blog);
        mPhoneLoginRl = (RelativeLayout) getView(R.id.rl_phone);

        mForgetTv = (TextView) getView(R.id.forget_password);
        mRegistTv = (TextView) getView(R.id.tv_regist);
        mLoginTv = (TextView) getView(R.id.tv_login);

        mLoginTv.setAlpha(0.6f);
        mPassportEt = (EditText) getView(R.id.et_login_method);
        mPassportEt.addTextChangedListener(passportWatcher);
        mPwdEt = (EditText) getView(R.id.et_input_password);
        mLoginRl = (RelativeLayout) getView(R.id.rl_login);

        // setCaptcha is what makes this row visible. Until then mEtPicCode is normally empty, and
        // an empty captcha is sent.
        mPicCodeLayout = (ViewGroup) getView(R.id.pic_code_layout);
        mEtPicCode = (EditText) getView(R.id.et_pic_code);
        mPicCode = (ImageView) getView(R.id.pic_code);

        mPwdEt.addTextChangedListener(pwdWatcher);

        mRegistTv.setOnClickListener(this);
        mForgetTv.setOnClickListener(this);
        mPhoneLoginRl.setOnClickListener(this);
        mWechatRl.setOnClickListener(this);
        mQQRl.setOnClickListener(this);
        mSinaBlogRl.setOnClickListener(this);
        mLoginRl.setOnClickListener(this);
        login_close.setOnClickListener(this);

    }

    /**
     * Hashes the trimmed password before any request carries it.
     */
    private Md5Utils md5;
    /**
     * Bound in getPassportJs and used only later, in loadHtml, so loadHtml must not run before it.
     */
    private WebView mWebView;
    private CaptchaContract.Presenter mCaptchaContract;
    private EditText mEtPicCode;
    private ImageView mPicCode;
    private ViewGroup mPicCodeLayout;
    private LoginContract.Presenter mLoginPresenter;
    /**
     * mCtoken and mJv keep the values of the last password attempt, so the bind-mobile retry in
     * onActivityResult can send them again along with the phone number and code.
     */
    private String mCtoken;
    private String mJv;
    private String TAG = LoginActivity.class.getSimpleName();

    /**
     * Sets up the hash helper, the SSO presenter and a device-id presenter. The success paths each
     * build a new device-id presenter and call initNet again before using it.
     */
    private void initData() {
        md5 = new Md5Utils();
        ssoLoginPresenter = new SsoLoginPresenter(this);
        ssoLoginPresenter.init();

        mShareAPI = UMShareAPI.get(this);
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mSaveDeviceIdPresenter = new SaveUserDevicePresenter(this);
        mSaveDeviceIdPresenter.initNet();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_close:
                finish();
                break;

            case R.id.tv_regist:
                Intent intent = new Intent(this, DynamicLoginActivity.class);
                intent.putExtra("BIZ_KEY", "signup");
                intent.putExtra("UI_TYPE_KEY", 1);
                startActivity(intent);
                break;

            case R.id.rl_login:
                prepareToLogin();
                break;

            case R.id.tv_login:
                prepareToLogin();
                break;

            case R.id.forget_password:
                handleForgetPwd();
                break;

            case R.id.rl_phone:
                Intent phoneLoginIntent = new Intent();
                phoneLoginIntent.setClass(this, DynamicLoginActivity.class);
                startActivity(phoneLoginIntent);
                break;

            case R.id.rl_wechat:
                auth("wechat");
                break;

            case R.id.rl_qq:
                auth("qq");
                break;

            case R.id.rl_sina_blog:
                auth("sina");
                break;

        }
    }

    /**
     * When online, sets a gidinf cookie with the device gid, Path / and a domain-wide Domain on
     * the forgot-password URL before opening that URL in PgcDialogFragment, so the page loads with
     * the cookie already present. When offline it only shows a network toast.
     */
    private void handleForgetPwd() {
        boolean isNetwork = NetworkUtil.isNetworkAvailable(getApplicationContext());
        if (isNetwork) {
            Map<String, String> cookies = new HashMap<String, String>();
            cookies.put("Path", "/");
            cookies.put("Domain", ".sohu.com");
            cookies.put("gidinf", DeviceInfo.getInstance().getGid2());
            CookieUtils.setCookies(PassportApi.getForgetPasswordUrl(), cookies);

            PgcDialogFragment.newInstanceAndShow(this, PassportApi.getForgetPasswordUrl(), false, "");
        } else {
            Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rejects the attempt when either trimmed field is empty; for example, a password of three
     * spaces trims to "" and is refused. Otherwise it opens the progress dialog, which every later
     * failure branch must dismiss, and starts the jv step.
     */
    private void prepareToLogin() {
        String passport = mPassportEt.getText().toString().trim();
        String pwd = mPwdEt.getText().toString().trim();
        if (StringUtils2.isEmpty(passport) || StringUtils2.isEmpty(pwd)) {
            Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog("", getString(R.string.attempt_login));
        getPassportJs();
    }

    /**
     * First network step of the password route. Success passes the script text to loadHtml;
     * failure closes the progress dialog and shows a network toast, which ends the attempt.
     */
    private void getPassportJs() {
        mWebView = (WebView) findViewById(R.id.web_view);
        LogUtils2.info(TAG, "new PassportJsGetNet().getPassportJs");
        new PassportJsGetNet().getPassportJs(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils2.info(TAG, "onSuccess data");
                loadHtml(getApplicationContext(), data);
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                Toast.makeText(LoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
                LogUtils2.info(TAG, "onError e ? " + e);
            }
        });
    }

    /**
     * Called from onPageFinished once jv is known. The account text is sent untrimmed even though
     * prepareToLogin checked the trimmed form. The password is trimmed and then hashed, and the
     * current CaptchaNet.ctoken is copied. The last two arguments are empty because no phone
     * number or SMS code exists yet.
     */
    private void attempLogin(String jv) {
        String passport = mPassportEt.getText().toString();

        String pwd = mPwdEt.getText().toString().trim();

        String picCode = mEtPicCode.getText().toString().trim();

        mCtoken = CaptchaNet.ctoken;
        mJv = jv;
        attemptLogin(jv, passport, md5.md5Encode(pwd), picCode, mCtoken, "", "");
    }

    /**
     * Turns on cookies and JavaScript, then loads the page built by getHtml under a fixed base
     * URL, so the cookies the script sets are stored for that origin. onPageFinished reads the
     * cookie string for that URL, extracts jv and continues the login; a missing jv is still sent,
     * as "". onReceivedError only logs, so the login continues only through onPageFinished.
     */
    private void loadHtml(Context context, String html) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils2.info(TAG, "onPageFinished ");
                CookieManager cookieManager = CookieManager.getInstance();

                String cookieStr = cookieManager.getCookie(url);
                LogUtils2.info(TAG, "cookieStr = " + cookieStr);
                String jv = getCookieJv(cookieStr);
                LogUtils2.info(TAG, "jv = " + jv);

                attempLogin(jv);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils2.info(TAG, "onReceivedError ");
            }
        });

        mWebView.loadDataWithBaseURL("http://tv.sohu.com", getHtml(html), "text/html", "utf-8", null);
    }

    /**
     * Returns the value after "jv=" in a semicolon-separated cookie string, or "" when there is
     * none. For "a=1; jv=abc; b=2" the pieces trim to "a=1", "jv=abc" and "b=2", and "abc" is
     * returned. A lone "jv=xyz" with no semicolon gives "xyz". "ajv=1" passes the indexOf test,
     * but no piece starts with "jv=", so the result is "".
     */
    private String getCookieJv(String cookieStr) {
        String jv = "";
        if (StringUtils2.isNotEmpty(cookieStr) && cookieStr.indexOf("jv=") >= 0) {
            if (cookieStr.indexOf(";") >= 0) {
                String[] cookies = cookieStr.split(";");
                for (int i = 0; i < cookies.length; i++) {
                    String cookie = cookies[i].trim();
                    if (cookie.startsWith("jv=")) {
                        return cookie.substring(3);
                    }
                }
            } else {
                return cookieStr.trim().startsWith("jv=") ? cookieStr.trim().substring(3) : jv;
            }
        }
        return jv;
    }

    /**
     * Places the script text inside a single-quoted literal passed to eval. The text therefore
     * must not contain an unescaped single quote or line break; otherwise the page script fails to
     * parse and jv is never set.
     */
    private String getHtml(String data) {
        String html = "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"UTF-8\"></head><body>" +
            "<script>eval('" + data + "')</script></body></html>";

        return html;
    }

    /**
     * When online, records the platform name and maps it to a SHARE_MEDIA value before starting
     * OAuth; the outcome arrives in umAuthListener. A name matching no case leaves shareMedia at
     * its previous value.
     */
    private void auth(String platNameStr) {
        boolean isNetwork = NetworkUtil.isNetworkAvailable(getApplicationContext());
        if (isNetwork) {
            this.platNameStr = platNameStr;
            switch (platNameStr) {
                case "wechat":
                    shareMedia = SHARE_MEDIA.WEIXIN;
                    break;
                case "qq":
                    shareMedia = SHARE_MEDIA.QQ;
                    break;
                case "sina":
                    shareMedia = SHARE_MEDIA.SINA;
                    break;
            }
            UMShareAPI.get(this).doOauthVerify(LoginActivity.this, shareMedia, umAuthListener);
        } else {
            Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    /**
     * The shared ProgressDialog shown in onStart is closed in each of the three end callbacks.
     * Only onComplete continues, passing the SDK's map to ssoLogin.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);//关闭Dialog
            LogUtils2.debug(TAG, "platform = " + platform.toString());
            Toast.makeText(LoginActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
            ssoLogin(data);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);//关闭Dialog
            LogUtils2.debug(TAG, "Throwable =" + t.toString());
            Toast.makeText(LoginActivity.this, "授权失败：" + t.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);//关闭Dialog
            Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds OpenLoginParams for the platform in platNameStr; a null or empty map ends with a
     * failure toast. Each token field accepts both snake_case and camelCase keys. WeChat and QQ
     * try access_token first and fall back to accessToken; Sina tries the camelCase key first.
     * WeChat prefers unionid over openid as userid, while QQ and Sina reuse openid or uid for both
     * ids.
     */
    private void ssoLogin(Map<String, String> data) {
        // Only the keys are logged, the values hold tokens
        LogUtils2.info(TAG, "data ? " + (data == null ? null : data.keySet()));
        if (data == null || data.isEmpty()) {
            Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            return;
        }

        for (Map.Entry<String, String> entry : data.entrySet()) {
            // A non-null value prints as ***, so this loop writes the keys but never the token
            // values.
            LogUtils2.info(TAG, entry.getKey() + " : " + (entry.getValue() == null ? "null" : "***"));
        }

        LoginOpenNet.OpenLoginParams params = new LoginOpenNet.OpenLoginParams();
        switch (platNameStr) {
            case "wechat":
                params.openkey = "YOUR_WECHAT_APP_ID";
                params.openid = data.get("openid");
                if (StringUtils2.isNotEmpty(data.get("unionid"))) {
                    params.userid = data.get("unionid");
                } else {
                    params.userid = data.get("openid");
                }
                params.platform = "wechat";
                if (StringUtils2.isEmpty(data.get("access_token"))) {
                    params.accesstoken = data.get("accessToken");
                } else {
                    params.accesstoken = data.get("access_token");
                }

                if (StringUtils2.isEmpty(data.get("refresh_token"))) {
                    params.refreshtoken = data.get("refreshToken");
                } else {
                    params.refreshtoken = data.get("refresh_token");
                }

                if (StringUtils2.isEmpty(data.get("expires_in"))) {
                    params.expirein = data.get("expiration");
                } else {
                    params.expirein = data.get("expires_in");
                }

                break;
            case "qq":
                params.openkey = "YOUR_QQ_APP_ID";
                params.openid = data.get("openid");
                params.userid = data.get("openid");
                params.platform = "qq";
                if (StringUtils2.isEmpty(data.get("access_token"))) {
                    params.accesstoken = data.get("accessToken");
                } else {
                    params.accesstoken = data.get("access_token");
                }

                if (StringUtils2.isEmpty(data.get("expires_in"))) {
                    params.expirein = data.get("expiration");
                } else {
                    params.expirein = data.get("expires_in");
                }
                break;
            case "sina":
                params.openkey = "YOUR_SINA_APP_KEY";
                params.openid = data.get("uid");
                params.userid = data.get("uid");
                params.platform = "sina";
                if (StringUtils2.isEmpty(data.get("accessToken"))) {
                    params.accesstoken = data.get("access_token");
                } else {
                    params.accesstoken = data.get("accessToken");
                }

                if (StringUtils2.isEmpty(data.get("refreshToken"))) {
                    params.refreshtoken = data.get("refresh_token");
                } else {
                    params.refreshtoken = data.get("refreshToken");
                }

                if (StringUtils2.isEmpty(data.get("expiration"))) {
                    params.expirein = data.get("expires_in");
                } else {
                    params.expirein = data.get("expiration");
                }
                break;
        }

        loginPassportForSso(params);

    }

    /**
     * Sends the open-login params. Status 200 continues into loginSohuVideo with the progress
     * dialog still open; every other status dismisses it and shows a message. For 40323 it also
     * opens BindMobileActivity with the params under OPEN_LOGIN_PARAMS_KEY, and the result returns
     * through onActivityResult with REQUEST_CODE_BIND_MOBILE_FOR_SSO.
     */
    private void loginPassportForSso(final LoginOpenNet.OpenLoginParams params) {
        showProgressDialog("", "正在登录，请稍候");
        new LoginOpenNet().loginOpen(params, new Callback<LoginPwdResult>() {
            @Override
            public void onSuccess(LoginPwdResult loginPwdResult) {
                if (loginPwdResult.getStatus() == 200) {
                    loginSohuVideo(loginPwdResult);
                } else {
                    if (loginPwdResult.getStatus() == 40101) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), "验证码有误", Toast.LENGTH_SHORT).show();
                    } else if (loginPwdResult.getStatus() == 40102) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), "请重新获取验证码", Toast.LENGTH_SHORT).show();
                    } else if (loginPwdResult.getStatus() == 40301) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), "帐号异常，稍后再试", Toast.LENGTH_SHORT).show();
                    } else if (loginPwdResult.getStatus() == 40321) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), "手机绑定账号超限，请更换手机再试", Toast.LENGTH_SHORT).show();
                    } else if (loginPwdResult.getStatus() == 40323) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), "为了您的帐号安全，登录前需绑定手机", Toast.LENGTH_SHORT)
                            .show();
                        Intent intent = new Intent();
                        intent.putExtra("OPEN_LOGIN_PARAMS_KEY", params);
                        intent.setClass(getApplicationContext(), BindMobileActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_BIND_MOBILE_FOR_SSO);
                    } else if (loginPwdResult.getStatus() == 40601) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), "授权失败，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), "登录异常，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The three request codes are distinct so onActivityResult can tell the child flows apart. Any
     * other code, or a result that is not OK, falls to the branch that hands the result to
     * UMShareAPI.
     */
    private static final int REQUEST_CODE_BIND_MOBILE_FOR_SSO = 1001;

    private static final int REQUEST_CODE_CHECK_MOBILE = 1002;

    /**
     * Key under which onActivityResult reads the LoginPwdResult returned after SSO phone binding.
     */
    public static final String INTENT_KEY_LOGINPWD_RESULT = "INTENT_KEY_LOGINPWD_RESULT";

    private static final int REQUEST_CODE_BIND_MOBILE_FOR_SOHU = 1003;

    /**
     * inputPwd and inputPassport are only ever set to true. Once both fields have been edited,
     * tv_login stays enabled even if a field is cleared later, and prepareToLogin's empty check is
     * what blocks such an attempt. Later edits attach the same listener again.
     */
    private boolean inputPwd;
    TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            inputPwd = true;
            if (inputPassport) {
                mLoginTv.setAlpha(1f);
                mLoginTv.setOnClickListener(LoginActivity.this);
            }
        }
    };
    /**
     * Same gating as pwdWatcher, seen from the account field; whichever field changes second
     * enables tv_login.
     */
    private boolean inputPassport;
    TextWatcher passportWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            inputPassport = true;
            if (inputPwd) {
                mLoginTv.setAlpha(1f);
                mLoginTv.setOnClickListener(LoginActivity.this);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requeseCode ? " + requestCode);
        Log.i(TAG, "onActivityResult resultCode ? " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_BIND_MOBILE_FOR_SSO && resultCode == RESULT_OK) {
            if (data != null && data.getSerializableExtra(INTENT_KEY_LOGINPWD_RESULT) != null) {
                Log.i(TAG,
                    "data.getSerializableExtra(INTENT_KEY_LOGINPWD_RESULT) ? " + data.getSerializableExtra
                        (INTENT_KEY_LOGINPWD_RESULT));
                showProgressDialog("", "正在登录，请稍候");
                loginSohuVideo((LoginPwdResult) data.getSerializableExtra(INTENT_KEY_LOGINPWD_RESULT));
            }
        } else if (requestCode == REQUEST_CODE_CHECK_MOBILE && resultCode == RESULT_OK) {
            if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) {
                //保存设备ID到服务器
                mSaveDeviceIdPresenter = new SaveUserDevicePresenter(this);
                mSaveDeviceIdPresenter.initNet();
                mSaveDeviceIdPresenter.saveUserDevice(getApplicationContext());

                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_BIND_MOBILE_FOR_SOHU && resultCode == RESULT_OK) {
            if (data != null) {
                String pwd = mPwdEt.getText().toString().trim();
                String picCode = mEtPicCode.getText().toString().trim();

                String mobileNo = data.getStringExtra("MOBILE_NO_KEY");
                String verifyCodeStr = data.getStringExtra("PHONE_VERIFY_CODE");

                showProgressDialog("", "正在登录，请稍候");
                // jv and ctoken come from the fields set by attempLogin, while the password and
                // captcha are read again from the inputs, so their current text is what is sent.
                attemptLogin(mJv, mPassportEt.getText().toString(), md5
                    .md5Encode(pwd), picCode, mCtoken, mobileNo, verifyCodeStr);
            }
        } else {
            Log.i(TAG, "else ");
            dismissProgressDialog();
            SocializeUtils.safeCloseDialog(dialog);//关闭Dialog
            UMShareAPI.get(LoginActivity.this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Status 200 moves on to loginSohuVideo. Any other status goes to loginFail(LoginPwdResult),
     * and a transport error goes to loginFail(String) with the exception message.
     */
    public void attemptLogin(String jv, String loginMethod, String mdpassword, String captchacode, String ctoken,
                             String mobiletoken, String verifycode) {
        new PhoneLoginNet().phoneLogin(jv, loginMethod, mdpassword, captchacode, ctoken, mobiletoken, verifycode, new
            Callback<LoginPwdResult>() {
                @Override
                public void onSuccess(LoginPwdResult result) {
                    LogUtils2.info(TAG, "login success===");
                    if (result.getStatus() == 200) {
                        loginSohuVideo(result);
                    } else {
                        loginFail(result);
                    }

                }

                @Override
                public void onError(Exception e) {
                    loginFail(e.getMessage());
                }
            });
    }

    /**
     * Second step, shared by both routes. It exchanges the passport result for a LoginCommonResult
     * and passes both to loginSuccess, which needs the passport result again if a phone check is
     * required. The progress dialog stays open until loginSuccess or loginFail.
     */
    public void loginSohuVideo(final LoginPwdResult loginPwdResult) {
        LogUtils2.info(TAG, "loginSohuVideo");
        new LoginSohuVideoNet().phoneLogin(loginPwdResult, "", "", new Callback<LoginCommonResult>() {
            @Override
            public void onSuccess(LoginCommonResult result) {
                LogUtils2.info(TAG, "login success===");
                loginSuccess(result, loginPwdResult);
            }

            @Override
            public void onError(Exception e) {
                loginFail(e.getMessage());
            }
        });
    }

    /**
     * Picks a toast from the error text: null or blank gives a generic retry message, text
     * containing "Unable to resolve host" gives a network message, and anything else gives a plain
     * failure with the reason logged. The progress dialog is always closed.
     */
    public void loginFail(String msg) {
        if (msg == null || msg.trim().length() == 0) {
            Toast.makeText(this, "请稍后刷新重试", Toast.LENGTH_SHORT).show();
        } else {
            if (msg.contains("Unable to resolve host")) {
                Toast.makeText(this, "无法连接网络，请查看网络设置", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                LogUtils2.debug(TAG, "loginFail_reason:" + msg);
            }
        }
        dismissProgressDialog();
    }

    /**
     * Closes progress first, then maps the status. 40108 requests a captcha image instead of a
     * toast; the image arrives in setCaptcha, and the user must press login again, which reruns
     * the whole jv step. 40323 opens BindMobileActivity with REQUEST_CODE_BIND_MOBILE_FOR_SOHU.
     * Any status not listed falls through to the network-error toast.
     */
    public void loginFail(LoginPwdResult result) {
        dismissProgressDialog();
        LogUtils2.info(TAG, "loginFail");
        if (result.getStatus() == 40108) {
            mCaptchaContract.getCaptcha2();
        } else if (result.getStatus() == 40101) {
            Toast.makeText(this, "验证码有误", Toast.LENGTH_SHORT).show();
        } else if (result.getStatus() == 40102) {
            Toast.makeText(this, "请重新获取验证码", Toast.LENGTH_SHORT).show();
        } else if (result.getStatus() == 40104) {
            Toast.makeText(this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
        } else if (result.getStatus() == 40105) {
            Toast.makeText(this, "图片验证码有误", Toast.LENGTH_SHORT).show();
        } else if (result.getStatus() == 40501) {
            Toast.makeText(this, "帐号或密码错误", Toast.LENGTH_SHORT).show();
        } else if (result.getStatus() == 40502) {
            Toast.makeText(this, "帐号或密码错误", Toast.LENGTH_SHORT).show();
        } else if (result.getStatus() == 40301) {
            Toast.makeText(this, "帐号异常", Toast.LENGTH_SHORT).show();
        } else if (result.getStatus() == 40321) {
            Toast.makeText(this, "手机绑定账号超限，请更换手机再试", Toast.LENGTH_SHORT).show();
        } else if (result.getStatus() == 40323) {
            Toast.makeText(this, "账户未绑定手机，需要手机号和手机验证码", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), BindMobileActivity.class);
            startActivityForResult(intent, REQUEST_CODE_BIND_MOBILE_FOR_SOHU);
        } else {
            Toast.makeText(this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setCaptcha(Bitmap bitmap) {
        mPicCodeLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.divider_line4).setVisibility(View.VISIBLE);
        mPicCode.setImageBitmap(bitmap);
        mPicCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCaptchaContract.getCaptcha2();
            }
        });
        showShortToast("请输入图片验证码");
    }

    /**
     * Status 70057 opens CheckPhoneActivity with the passport result and the mobile number, and
     * completion returns as REQUEST_CODE_CHECK_MOBILE. Status 200 merges passport and profile
     * fields into the stored user, creating one if none exists, so fields absent from the reply
     * keep their earlier values. Other statuses only show a toast, and a null result returns
     * silently after progress is dismissed.
     */
    public void loginSuccess(LoginCommonResult result, LoginPwdResult loginPwdResult) {
        dismissProgressDialog();

        if (result != null && result.getStatus() == 70057) {
            Intent intent = new Intent();
            intent.putExtra("LOGIN_PWD_RESULT_KEY", loginPwdResult);
            intent.putExtra("MOBILE_KEY", result.getMobile());
            intent.setClass(getApplicationContext(), CheckPhoneActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CHECK_MOBILE);
        } else if (result != null && result.getStatus() == 200) {

            UserInfoEntity userInfo = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
            if (userInfo == null) {
                userInfo = new UserInfoEntity();
            }
            if (result.getPassportInfo() != null) {
                userInfo.setAuth_token(result.getPassportInfo().getToken());
                userInfo.setPassport(result.getPassportInfo().getPassport());
                userInfo.setBindMobile(result.getPassportInfo().isBindMobile());
                userInfo.setSecMobile(result.getPassportInfo().getSecMobile());
                userInfo.setCreMobile(result.getPassportInfo().getCreMobile());
            }
            if (result.getUserInfo() != null) {
                userInfo.setUid(result.getUserInfo().getUid());
                userInfo.setBirthday(result.getUserInfo().getBirthday());
                userInfo.setNickname(result.getUserInfo().getNick());
                userInfo.setGender(result.getUserInfo().getGender());
                userInfo.setSmallimg(result.getUserInfo().getSmallphoto());
            }
            UserSession.getInstance(BF8Application.getAppContext()).setUserInfo(userInfo);
            //保存设备ID到服务器
            mSaveDeviceIdPresenter = new SaveUserDevicePresenter(this);
            mSaveDeviceIdPresenter.initNet();
            mSaveDeviceIdPresenter.saveUserDevice(getApplicationContext());

            setResult(RESULT_OK);
            finish();
        } else {
            if (result == null) {
                return;
            }
            if (result.getStatus() == 49996) {
                Toast.makeText(this, "当前账号违规多次，已被封号，请使用其他账号", Toast.LENGTH_SHORT).show();
            } else if (result.getStatus() == 49999) {
                Toast.makeText(this, "帐户不安全，请立即修改密码", Toast.LENGTH_SHORT).show();
            } else if (result.getStatus() == 70001) {
                Toast.makeText(this, "ip登录过于频繁，请24小时后重试", Toast.LENGTH_SHORT).show();
            } else if (result.getStatus() == 70002) {
                Toast.makeText(this, "设备登录过于频繁，请24小时后重试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
