/*
 * Runs the login screen, with two routes that end in the same steps. The password route goes
 * prepareToLogin, then getPassportJs, loadHtml and onPageFinished, which reads a jv cookie and
 * calls attempLogin. That hands the account, the hashed password, jv and the captcha token to
 * mPresenter. The third-party route goes auth, the share SDK's umAuthListener, ssoLogin and
 * loginPassportForSso. Either route can stop to open a mobile binding or verification activity,
 * and onActivityResult picks up from there using the saved mJv and mCtoken. On success the user
 * entity is stored, a hashed device id is submitted through mSaveDeviceIdPresenter, and the screen
 * finishes with RESULT_OK.
 */
package com.dralatec.bf8.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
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
import com.dralatec.bf8.f.ae;
import com.dralatec.bf8.f.af;
import com.dralatec.bf8.f.ai;
import com.dralatec.bf8.f.aj;
import com.dralatec.bf8.f.u;
import com.dralatec.bf8.fragment.PgcDialogFragment;
import com.dralatec.bf8.model.bean.LoginCommonResult;
import com.dralatec.bf8.model.bean.LoginPwdResult;
import com.dralatec.bf8.model.bean.Upgrade;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.passportnet.CaptchaNet;
import com.dralatec.bf8.model.net.passportnet.LoginOpenNet;
import com.dralatec.bf8.model.net.passportnet.PassportJsGetNet;
import com.dralatec.bf8.utils.ak;
import com.dralatec.bf8.utils.g;
import com.dralatec.bf8.utils.v;
import com.dralatec.bf8.utils.y;
import com.dralatec.bf8.videoedit.utils.b_2;
import com.prirotor.app.engine.net.Callback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The same instance is the click listener for every wired view and the Handler.Callback; af, aj
 * and u.a_2 supply the other overridden callbacks below, such as loginSuccess, loginFail,
 * saveUserDeviceSuccess and ssoLoginSuccess, where results are handled.
 */
public class LoginActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, af, aj, u.a_2 {
    private String TAG = LoginActivity.class.getSimpleName();

    /**
     * Extra key under which the activity started with REQUEST_CODE_BIND_MOBILE_FOR_SSO returns a
     * serialized LoginPwdResult; onActivityResult reads it back and passes it to mPresenter.a. It
     * is public, so other classes can use the same key.
     */
    public static final String INTENT_KEY_LOGINPWD_RESULT = "INTENT_KEY_LOGINPWD_RESULT";

    //登录处理类
    private u mPresenter;

    private Button login_close;
    private RelativeLayout mWechatRl;
    private RelativeLayout mQQRl;
    private RelativeLayout mSinaBlogRl;
    private RelativeLayout mPhoneLoginRl;
    private TextView mForgetTv;
    private TextView mRegistTv;
    /**
     * Starts dimmed at alpha 0.6 with no click listener; the listener and full alpha are added
     * only after both text watchers have fired.
     */
    private TextView mLoginTv;

    /**
     * mEtPicCode is empty unless a captcha was shown, yet its trimmed text is sent with every
     * password attempt and with the retry after mobile binding.
     */
    private EditText mPassportEt, mPwdEt, mEtPicCode;
    /**
     * Hidden until getCaptcha receives a non-empty image string; from then on it stays visible.
     */
    private ViewGroup mPicCodeLayout;
    private ImageView mPicCode;

    private RelativeLayout mLoginRl;

    /**
     * Assigned in getPassportJs before the script request starts, so it is null until the first
     * password attempt; loadHtml depends on that assignment having happened.
     */
    private WebView mWebView;
    //md5处理
    private y md5;
    //账号密码的输入状态
    private boolean inputPassport, inputPwd;

    /**
     * Captcha token and jv from the most recent attempt, set in attempLogin; the
     * REQUEST_CODE_BIND_MOBILE_FOR_SOHU branch of onActivityResult resends exactly these two with
     * the mobile number and code.
     */
    private String mCtoken;
    private String mJv;

    /**
     * 记录用户的设备id
     */
    private ae mSaveDeviceIdPresenter;

    private ai ssoLoginPresenter;

    /**
     * A separate dialog from the one behind showProgressDialog: the share SDK listener shows and
     * closes it, and the last branch of onActivityResult and onDestroy close it too.
     */
    private ProgressDialog dialog;
    private UMShareAPI mShareAPI;
    /**
     * Set in auth before the authorization request and read by ssoLogin once it returns, to pick
     * which map keys fill the login params; it must hold wechat, qq or sina for any field to be
     * filled.
     */
    private String platNameStr;
    private SHARE_MEDIA shareMedia;


    /**
     * Filled only in initData; without READ_PHONE_STATE, or on a null telephony value, imei_code
     * becomes empty and imsi_code a fixed text.
     */
    private String imei_code;//设备id
    private String imsi_code;//sim卡id
    /**
     * Holds the hashed id from the latest getDeviceId call, just before it is submitted.
     */
    private String deviceId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v.a(TAG, "onCreate");
        setContentView(R.layout.activity_login);
        // Runs com.dralatec.bf8.c.a_2.a().b with the application context before the views and
        // presenters exist; handleForgetPwd later reads e() from the same singleton.
        com.dralatec.bf8.c.a_2.a().b(getApplicationContext());
        initView();
        initData();
    }


    /**
     * Binds views and wires listeners. rl_login gets its click listener at once, so a login can
     * start before any text is typed, and the empty-field check in prepareToLogin is what stops
     * that. tv_login gets its listener later, from the watchers.
     */
    private void initView() {
        dialog = new ProgressDialog(this);
        login_close = getView(R.id.login_close);
        mWechatRl = getView(R.id.rl_wechat);
        mQQRl = getView(R.id.rl_qq);
        mSinaBlogRl = getView(R.id.rl_sina_blog);
        mPhoneLoginRl = getView(R.id.rl_phone);
        mForgetTv = getView(R.id.forget_password);
        mRegistTv = getView(R.id.tv_regist);
        mLoginTv = getView(R.id.tv_login);
        mLoginTv.setAlpha(0.6f);
        mPassportEt = getView(R.id.et_login_method);
        mPassportEt.addTextChangedListener(passportWatcher);
        mPwdEt = getView(R.id.et_input_password);
        mLoginRl = getView(R.id.rl_login);
        mPicCodeLayout = getView(R.id.pic_code_layout);
        mEtPicCode = getView(R.id.et_pic_code);
        mPicCode = getView(R.id.pic_code);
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
     * Paired with onPageEnd in onPause under the same page name, so the analytics agent counts
     * time on this screen; changing one name without the other splits the page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("denglvyemian");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("denglvyemian");
    }

    /**
     * Creates the password presenter, the SSO presenter and the share API, then reads the phone
     * identifiers. Both presenters have b() called right after they are built.
     */
    private void initData() {
        md5 = new y();
        mPresenter = new u(this);
        mPresenter.b();
        ssoLoginPresenter = new ai(this);
        ssoLoginPresenter.b();
        mShareAPI = UMShareAPI.get(this);
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        boolean canReadPhone = checkPermission(this, Manifest.permission.READ_PHONE_STATE);
        // The short-circuit means tm.getDeviceId() is never called without READ_PHONE_STATE, and
        // the assignment inside the condition also turns a null return into the empty fallback.
        if (!canReadPhone || (imei_code = tm.getDeviceId()) == null) {
            imei_code = ""; // 获取设备ID
        }
        Log.i(TAG, "initData: imei code========" + imei_code);
        // Same pattern for the subscriber id, but the fallback is a fixed message instead of an
        // empty string.
        if (!canReadPhone || (imsi_code = tm.getSubscriberId()) == null) {
            imsi_code = "phone SIM card is null";// 获取用户ID

        }
        Log.i(TAG, "initData: imsi code=====" + imsi_code);

        // The presenter is built and a() called here, and again before each a(deviceId) submit in
        // loginSuccess, ssoLoginSuccess and onActivityResult.
        mSaveDeviceIdPresenter = new ae(this);
        mSaveDeviceIdPresenter.a();
        getDeviceInfo(this);
    }

    /**
     * 获取设备信息
     */
    public String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = null;

            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                device_id = tm.getDeviceId();
            }

            String wifiMac = null;
            FileReader fstream = null;
            try {
                // wlan0 is tried first; only a FileNotFoundException moves to eth0, and a failure
                // there escapes to the outer catch.
                fstream = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException e) {
                fstream = new FileReader("/sys/class/net/eth0/address");
            }
            if (fstream != null) {
                BufferedReader in = null;
                try {
                    in = new BufferedReader(fstream, 1024);
                    // Only the first line is read; an IOException here is swallowed and leaves
                    // wifiMac null.
                    wifiMac = in.readLine();
                } catch (IOException e) {
                } finally {
                    if (fstream != null) {
                        try {
                            fstream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // JSONObject.put with a null value removes the key, so an unreadable address leaves
            // mac out of the JSON entirely.
            json.put("mac", wifiMac);
            // TextUtils.isEmpty treats null and zero length alike, so an empty telephony id also
            // falls through to the MAC, and an empty MAC falls through to ANDROID_ID.
            if (TextUtils.isEmpty(device_id)) {
                device_id = wifiMac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            Log.i(TAG, "getDeviceInfo: =======" + json.toString());
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * check application's permission
     *
     * @param context context
     * @param permission permission
     * @return permission granted?
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rest = (Integer) method.invoke(context, permission);
                result = rest == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                result = false;
            }

        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sets inputPassport on any edit and, if pwdWatcher has already fired, enables mLoginTv. The
     * flags are never cleared, so after the button is enabled, emptying a field leaves it active,
     * and prepareToLogin's check catches that.
     */
    TextWatcher passportWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            inputPassport = true;
            if (inputPwd) {
                mLoginTv.setAlpha(1.0f);
                mLoginTv.setOnClickListener(LoginActivity.this);
            }
        }
    };

    /**
     * Mirror of passportWatcher: whichever watcher fires second enables the login view. Example:
     * typing in the account field first sets inputPassport while inputPwd is false, so nothing
     * changes; the first password character then enables it.
     */
    TextWatcher pwdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            inputPwd = true;
            if (inputPassport) {
                mLoginTv.setAlpha(1.0f);
                mLoginTv.setOnClickListener(LoginActivity.this);
            }
        }
    };

    /**
     * Single dispatcher for every view wired with this. rl_login and tv_login both lead to
     * prepareToLogin. The register entry and the phone entry both open DynamicLoginActivity:
     * register adds BIZ_KEY signup and UI_TYPE_KEY 1, and the phone entry sends no extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_close:
                finish();
                break;
            case R.id.tv_regist://注册
                Intent intent = new Intent(this, DynamicLoginActivity.class);
                intent.putExtra("BIZ_KEY", "signup");
                intent.putExtra("UI_TYPE_KEY", 1);
                startActivity(intent);
                break;
            case R.id.rl_login:
            case R.id.tv_login:
                prepareToLogin();
                break;
            case R.id.forget_password:
                handleForgetPwd();
                break;
            case R.id.rl_phone:
                startActivity(new Intent(this, DynamicLoginActivity.class));
                break;
            // The three platform entries differ only in the name passed to auth; that name later
            // also picks the field mapping in ssoLogin.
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
     * When a.a.a.a.a_2.a(getApplicationContext()) returns true, a map of Path, Domain and gidinf
     * is passed to g.a together with com.dralatec.bf8.c.a.b.d(), and then PgcDialogFragment opens
     * on com.dralatec.bf8.c.a.b.f(). Otherwise only a toast is shown.
     */
    private void handleForgetPwd() {
        if (a.a.a.a.a_2.a(getApplicationContext())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("Path", "/");  //	路径
            map.put("Domain", ".sohu.com"); //	域名
            // gidinf is read from the singleton prepared in onCreate, so that call must have run
            // before this screen is used.
            map.put("gidinf", com.dralatec.bf8.c.a_2.a().e());    //	单点登录/系统唯一标识
            g.a(com.dralatec.bf8.c.a.b.d(), map);
            PgcDialogFragment.newInstanceAndShow(this,
                    com.dralatec.bf8.c.a.b.f(), false);
        } else {
            Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Trims both fields and stops with a toast when com.dralatec.bf8.utils.aj.a returns true for
     * either. Otherwise it shows the progress dialog and starts the asynchronous chain that ends
     * in attempLogin. The dialog stays up until a failure path or a result callback dismisses it.
     */
    private void prepareToLogin() {
        String passport = mPassportEt.getText().toString().trim();
        String pwd = mPwdEt.getText().toString().trim();
        if (com.dralatec.bf8.utils.aj.a(passport) || com.dralatec.bf8.utils.aj.a(pwd)) {
            Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog("", getString(R.string.attempt_login));
        getPassportJs();

    }

    /**
     * The WebView is looked up before the request so loadHtml has it when the callback arrives. On
     * success the script text goes straight to loadHtml; on error the dialog is dismissed and the
     * chain stops there.
     */
    private void getPassportJs() {
        mWebView = (WebView) findViewById(R.id.web_view);

        v.a(TAG, "new PassportJsGetNet().getPassportJs");
        PassportJsGetNet getNet = new PassportJsGetNet();
        getNet.getPassportJs(new Callback<String>() {
            @Override
            public void onSuccess(String s) {
                v.a(TAG, "onSuccess data");
                // The application context passed here is only used for
                // CookieSyncManager.createInstance.
                loadHtml(getApplicationContext(), s);
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                Toast.makeText(LoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();

                v.a(TAG, "onError e ? " + e);
            }
        });
    }

    /**
     * Last step of the password route, called from onPageFinished. The captcha token is read from
     * the static CaptchaNet.ctoken at call time, and it is kept with jv so the retry after mobile
     * binding sends the same pair. The account text goes untrimmed, the password trimmed and
     * through md5.b, and the two trailing empty strings carry the mobile number and code only on
     * that retry.
     */
    private void attempLogin(String jv) {
        String pwd = mPwdEt.getText().toString().trim();
        String picCode = mEtPicCode.getText().toString().trim();
        mCtoken = CaptchaNet.ctoken;
        mJv = jv;
        mPresenter.a(jv, mPassportEt.getText().toString(), md5.b(pwd), picCode, mCtoken, "", "");
    }

    private void loadHtml(Context context, String code) {

        //1. 获取cookie的输出参数
        CookieSyncManager.createInstance(context);
        // Cookies must be accepted before the page loads, because jv is read back from the cookie
        // store, not from the page content.
        CookieManager.getInstance().setAcceptCookie(true);


        //启用JavaScript
        WebSettings webSettings = mWebView.getSettings();
        // Without JavaScript the loaded script would not run at all.
        webSettings.setJavaScriptEnabled(true);

        //2. 执行js获取JV
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                v.a(TAG, "onPageFinished ");
                CookieManager cookieManager = CookieManager.getInstance();
                // The cookie string for the finished page's url is handed to getCookieJv; if it
                // has no jv, attempLogin still runs, with an empty string.
                String cookieStr = cookieManager.getCookie(url);
                v.a(TAG, "cookieStr = " + cookieStr);
                String jv = getCookieJv(cookieStr);
                v.a(TAG, "jv = " + jv);
                attempLogin(jv);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error is only logged; the login continues only if onPageFinished runs.
                super.onReceivedError(view, errorCode, description, failingUrl);
                v.a(TAG, "onReceivedError ");
            }
        });
        String html = getHtml(code);
        // Loaded with a base URL rather than as bare data, so the page gets that origin, which
        // governs the cookies its script can set and the url onPageFinished reads them for.
        mWebView.loadDataWithBaseURL("http://tv.sohu.com", html, "text/html", "utf-8", null);
    }

    /**
     * Returns the value of the first cookie named jv, or an empty string; nothing is parsed unless
     * com.dralatec.bf8.utils.aj.b accepts the input. With semicolons, each trimmed part is checked
     * for the 3-character prefix, so "uid=7; jv=abc" gives "abc". Without them, the whole string
     * is taken as the single cookie and "jv=" is removed, so "jv=abc" gives "abc". If no part
     * starts with jv=, the result stays empty.
     */
    private String getCookieJv(String cookieStr) {
        String jv = "";
        if (com.dralatec.bf8.utils.aj.b(cookieStr)) {

            if (cookieStr.indexOf("jv=") >= 0) {
                if (cookieStr.indexOf(";") >= 0) {
                    String[] cookies = cookieStr.split(";");
                    for (int i = 0; i < cookies.length; i++) {
                        if (com.dralatec.bf8.utils.aj.b(cookies[i])) {
                            if (cookies[i].trim().startsWith("jv=")) {
                                jv = cookies[i].trim().substring(3);
                                break;
                            }
                        }
                    }
                } else {
                    jv = cookieStr.replace("jv=", "");
                }
            }

        }

        return jv;
    }

    /**
     * Places the script text between single quotes inside eval in a minimal UTF-8 page. Nothing is
     * escaped, so the fetched text must already be valid inside a single-quoted JavaScript string.
     */
    private String getHtml(String code) {
        String html = "<!DOCTYPE html>" +
                "<html lang=\"en\">" +
                "<head>" +
                "<meta charset=\"UTF-8\">" +
                "</head>" +
                "<body>" +
                "<script>" +
                "eval('" +
                code +
                "')" +
                "</script>" +
                "</body>" +
                "</html>";
        return html;
    }

    /**
     * Checked first with a.a.a.a.a_2.a. The name becomes a code and the code a SHARE_MEDIA, then
     * OAuth starts with umAuthListener. platNameStr is set before the request because ssoLogin
     * reads it when the result returns. An unknown name leaves platCode at -1 and shareMedia at
     * its previous value, which is null on first use.
     */
    private void auth(String plat) {
        if (a.a.a.a.a_2.a(getApplicationContext())) {
            platNameStr = plat;
            int platCode = -1;
            switch (plat) {
                case "wechat":
                    platCode = 0;
                    break;
                case "qq":
                    platCode = 1;
                    break;
                case "sina":
                    platCode = 2;
                    break;
            }
            switch (platCode) {
                case 0:
                    shareMedia = SHARE_MEDIA.WEIXIN;
                    break;
                case 1:
                    shareMedia = SHARE_MEDIA.QQ;
                    break;
                case 2:
                    shareMedia = SHARE_MEDIA.SINA;
                    break;
            }
            UMShareAPI.get(this).doOauthVerify(this, shareMedia, umAuthListener);
        } else {
            Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Forwards the bundle to UMShareAPI so it can record its own state alongside the activity's.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    /**
     * onStart shows the local ProgressDialog, and every outcome closes it. Only onComplete goes
     * on, passing the returned map to ssoLogin; error and cancel end with a toast.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);

            v.b(TAG, "platform = " + platform.toString());
            Toast.makeText(LoginActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
            ssoLogin(data);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            v.b(TAG, "Throwable =" + t.toString());
            Toast.makeText(LoginActivity.this, "授权失败：" + t.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Turns the platform's authorization map into LoginOpenNet.OpenLoginParams. Each field is
     * checked under two spellings, underscore and camel case, and the other spelling is used when
     * com.dralatec.bf8.utils.aj.a returns true for the first. openkey is a fixed string per
     * platform. A null or empty map stops with a toast before platNameStr is read.
     */
    private void ssoLogin(Map<String, String> data) {
        v.a(TAG, "data ? " + data);
        if (data == null || data.isEmpty()) {
            Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            return;
        }
        final Set<Map.Entry<String, String>> entrySet = data.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            v.a(TAG, entry.getKey() + " : " + entry.getValue());
        }

        LoginOpenNet.OpenLoginParams loginParams = new LoginOpenNet.OpenLoginParams();
        // A platNameStr outside the three cases leaves loginParams as freshly constructed, and it
        // is still sent.
        switch (platNameStr) {
            case "qq":
                //openkey：QQ的APP_ID
                loginParams.openkey = "YOUR_QQ_APP_ID";
                loginParams.openid = data.get("openid");
                loginParams.userid = data.get("openid");
                loginParams.platform = "qq";
                // QQ tries access_token and expires_in first, then accessToken and expiration; it
                // sets no refresh token.
                if (com.dralatec.bf8.utils.aj.a(data.get("access_token"))) {
                    loginParams.accesstoken = data.get("accessToken");
                } else {
                    loginParams.accesstoken = data.get("access_token");
                }

                if (com.dralatec.bf8.utils.aj.a(data.get("expires_in"))) {
                    loginParams.expirein = data.get("expiration");
                } else {
                    loginParams.expirein = data.get("expires_in");
                }
                break;

            case "sina":
                //openkey：WEIBO的APP_ID
                loginParams.openkey = "YOUR_WEIBO_APP_KEY";
                loginParams.openid = data.get("uid");
                loginParams.userid = data.get("uid");
                loginParams.platform = "sina";
                // Sina checks the camel-case names first, the opposite order to QQ and wechat, and
                // its openid and userid both come from uid.
                if (com.dralatec.bf8.utils.aj.a(data.get("accessToken"))) {
                    loginParams.accesstoken = data.get("access_token");
                } else {
                    loginParams.accesstoken = data.get("accessToken");
                }

                if (com.dralatec.bf8.utils.aj.a(data.get("refreshToken"))) {
                    loginParams.refreshtoken = data.get("refresh_token");
                } else {
                    loginParams.refreshtoken = data.get("refreshToken");
                }
                if (com.dralatec.bf8.utils.aj.a(data.get("expiration"))) {
                    loginParams.expirein = data.get("expires_in");
                } else {
                    loginParams.expirein = data.get("expiration");
                }

                break;

            case "wechat":
                //openkey：WEIXIN的APP_ID
                loginParams.openkey = "YOUR_WECHAT_APP_ID";
                loginParams.openid = data.get("openid");
                // userid takes unionid when com.dralatec.bf8.utils.aj.b accepts it; otherwise it
                // repeats openid.
                if (com.dralatec.bf8.utils.aj.b(data.get("unionid"))) {
                    loginParams.userid = data.get("unionid");
                } else {
                    loginParams.userid = data.get("openid");

                }

                loginParams.platform = "wechat";
                if (com.dralatec.bf8.utils.aj.a(data.get("access_token"))) {
                    loginParams.accesstoken = data.get("accessToken");
                } else {
                    loginParams.accesstoken = data.get("access_token");
                }

                if (com.dralatec.bf8.utils.aj.a(data.get("refresh_token"))) {
                    loginParams.refreshtoken = data.get("refreshToken");
                } else {
                    loginParams.refreshtoken = data.get("refresh_token");

                }
                if (com.dralatec.bf8.utils.aj.a(data.get("expires_in"))) {
                    loginParams.expirein = data.get("expiration");
                } else {
                    loginParams.expirein = data.get("expires_in");
                }

                break;
        }
        loginPassportForSso(loginParams);
    }

    /**
     * Sends the params through LoginOpenNet. On status 200 the result goes to mPresenter.a(result)
     * with the progress dialog still showing, leaving its dismissal to the result callbacks; every
     * other status dismisses it here. 40323 also opens BindMobileActivity under
     * REQUEST_CODE_BIND_MOBILE_FOR_SSO, and onActivityResult continues from there.
     */
    private void loginPassportForSso(final LoginOpenNet.OpenLoginParams loginParams) {
        showProgressDialog("", "正在登录，请稍候");
        LoginOpenNet net = new LoginOpenNet();
        net.loginOpen(loginParams, new Callback<LoginPwdResult>() {
            @Override
            public void onSuccess(LoginPwdResult result) {
                if (result.getStatus() == 200) {
                    mPresenter.a(result);
                } else if (result.getStatus() == 40101) {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), "验证码有误", Toast.LENGTH_SHORT).show();
                } else if (result.getStatus() == 40102) {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), "请重新获取验证码", Toast.LENGTH_SHORT).show();
                } else if (result.getStatus() == 40301) {//账号异常
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), "帐号异常，稍后再试", Toast.LENGTH_SHORT).show();
                } else if (result.getStatus() == 40321) {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), "手机绑定账号超限，请更换手机再试", Toast.LENGTH_SHORT).show();
                } else if (result.getStatus() == 40323) {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), "为了您的帐号安全，登录前需绑定手机", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // loginParams is final so this callback can forward it; since it travels in an
                    // intent, OpenLoginParams must be a type putExtra accepts.
                    intent.putExtra("OPEN_LOGIN_PARAMS_KEY", loginParams);
                    intent.setClass(getApplicationContext(), BindMobileActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_BIND_MOBILE_FOR_SSO);
                } else if (result.getStatus() == 40601) {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), "授权失败，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), "登录异常，请重试", Toast.LENGTH_SHORT).show();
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
     * Request codes that onActivityResult tells apart: mobile binding after a third-party login,
     * mobile verification after status 70057 in loginSuccess, and mobile binding after a password
     * login.
     */
    private static final int REQUEST_CODE_BIND_MOBILE_FOR_SSO = 1001;
    private static final int REQUEST_CODE_CHECK_MOBILE = 1002;
    private static final int REQUEST_CODE_BIND_MOBILE_FOR_SOHU = 1003;

    /**
     * Picks up whichever flow opened a child activity. Each of the first three branches needs both
     * its request code and RESULT_OK. Any other pair, including a cancelled detour, falls to the
     * last branch, which closes both dialogs and forwards the result to UMShareAPI for the share
     * SDK's own requests.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requeseCode ? " + requestCode);
        Log.i(TAG, "onActivityResult resultCode ? " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BIND_MOBILE_FOR_SSO && resultCode == RESULT_OK) {
            // Continues only if the child returned a LoginPwdResult under
            // INTENT_KEY_LOGINPWD_RESULT; it then enters mPresenter.a(result), as a status-200
            // result does in loginPassportForSso.
            if (data != null && data.getSerializableExtra(INTENT_KEY_LOGINPWD_RESULT) != null) {

                Log.i(TAG, "data.getSerializableExtra(INTENT_KEY_LOGINPWD_RESULT) ? " + data.getSerializableExtra(INTENT_KEY_LOGINPWD_RESULT));
                showProgressDialog("", "正在登录，请稍候");
                LoginPwdResult result = (LoginPwdResult) data.getSerializableExtra(INTENT_KEY_LOGINPWD_RESULT);
                mPresenter.a(result);

            }

        } else if (requestCode == REQUEST_CODE_CHECK_MOBILE && resultCode == RESULT_OK) {
            //提交设备id到服务器
            if (com.dralatec.bf8.h.a_2.a(BF8Application.a()).b() != null) {
                // Reached only when com.dralatec.bf8.h.a_2 already holds a stored user. Otherwise
                // the verified result does nothing and the screen stays open.
                mSaveDeviceIdPresenter = new ae(this);
                mSaveDeviceIdPresenter.a();

                //提交设备id到服务器
                deviceId = getDeviceId();
                v.a(TAG + "===save device id===" + deviceId);
                mSaveDeviceIdPresenter.a(deviceId);
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_BIND_MOBILE_FOR_SOHU && resultCode == RESULT_OK) {

            // Retries the password login with the saved mJv and mCtoken plus the mobile number and
            // code from MOBILE_NO_KEY and PHONE_VERIFY_CODE. The password and picture code are
            // read again from the fields, so editing them during the detour changes what is sent.
            if (data != null) {
                String pwd = mPwdEt.getText().toString().trim();
                String picCode = mEtPicCode.getText().toString().trim();
                String mobile = data.getStringExtra("MOBILE_NO_KEY");
                String phoneCode = data.getStringExtra("PHONE_VERIFY_CODE");
                showProgressDialog("", "正在登录，请稍候");
                mPresenter.a(mJv, mPassportEt.getText().toString(), md5.b(pwd), picCode, mCtoken, mobile, phoneCode);
            }
        } else {
            Log.i(TAG, "else ");
            dismissProgressDialog();
            SocializeUtils.safeCloseDialog(dialog);
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Left empty, so an upgrade notice has no effect on this screen.
     */
    @Override
    public void showUpgrade(Upgrade upgrade) {

    }

    /**
     * The message depends on reason: text containing "Unable to resolve host" gets the connection
     * toast; any other non-blank text gets a generic toast and is logged; null or whitespace-only
     * text gets the retry toast. The dialog is dismissed in every case.
     */
    @Override
    public void loginFail(String reason) {
        if (reason != null && reason.trim().length() != 0) {
            if (reason.contains("Unable to resolve host")) {
                Toast.makeText(this, "无法连接网络，请查看网络设置", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                v.b(TAG, "loginFail_reason:" + reason);
            }
        } else {
            Toast.makeText(this, "请稍后刷新重试", Toast.LENGTH_SHORT).show();
        }
        dismissProgressDialog();
    }

    /**
     * Dismisses the dialog, then maps the status to a toast. 40108 alone calls getCaptcha, after
     * which the user enters the picture code and logs in again. 40323 opens BindMobileActivity
     * under REQUEST_CODE_BIND_MOBILE_FOR_SOHU, whose result retries with a mobile number. Unknown
     * statuses get the network toast, and result must not be null.
     */
    @Override
    public void loginFail(LoginPwdResult result) {
        dismissProgressDialog();
        v.a(TAG, "loginFail");
        if (result.getStatus() == 40108) {
            getCaptcha();
        } else if (result.getStatus() == 40101) {
            Toast.makeText(this, "验证码有误", Toast.LENGTH_SHORT).show();
        } else if (result.getStatus() == 40102) {
            Toast.makeText(this, "请重新获取验证码", Toast.LENGTH_SHORT).show();
        } else if (result.getStatus() == 40104) {
            Toast.makeText(this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
        } else if (result.getStatus() == 40105) {
            Toast.makeText(this, "图片验证码有误", Toast.LENGTH_SHORT).show();
        } else if (result.getStatus() == 40501) {//账号错误
            Toast.makeText(this, "帐号或密码错误", Toast.LENGTH_SHORT).show();
        } else if (result.getStatus() == 40502) {//账号错误
            Toast.makeText(this, "帐号或密码错误", Toast.LENGTH_SHORT).show();
        } else if (result.getStatus() == 40301) {//账号异常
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

    /**
     * On a non-empty string, shows the picture-code row and its divider, sets the Bitmap from
     * b_2.a, and lets a tap on the image fetch a new one. The token for the next attempt is read
     * from CaptchaNet.ctoken in attempLogin, not here. An error only dismisses the dialog and
     * logs.
     */
    private void getCaptcha() {
        v.a(TAG, "getCaptcha");
        CaptchaNet captchaNet = new CaptchaNet();
        captchaNet.getCaptcha(new Callback<String>() {
            @Override
            public void onSuccess(String s) {
                v.a(TAG, "onSuccess data ? " + s);
                dismissProgressDialog();
                if (com.dralatec.bf8.utils.aj.b(s)) {
                    mPicCodeLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.divider_line4).setVisibility(View.VISIBLE);
                    Bitmap bp = b_2.a(s);
                    mPicCode.setImageBitmap(bp);
                    // Setting the listener on every success replaces the previous one, so one tap
                    // starts one refresh.
                    mPicCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getCaptcha();
                        }
                    });
                    Toast.makeText(LoginActivity.this, "请输入图片验证码", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                v.a(TAG, "onError e ? " + e);
            }
        });
    }

    /**
     * A null result only dismisses the dialog. 70057 opens CheckPhoneActivity with result1 and the
     * mobile, and continues under REQUEST_CODE_CHECK_MOBILE. 200 merges the passport and user
     * fields into the stored entity, saves it, submits the hashed device id and finishes with
     * RESULT_OK. The other listed statuses only show a toast and keep the screen open.
     */
    @Override
    public void loginSuccess(LoginCommonResult result, LoginPwdResult result1) {
        dismissProgressDialog();

        if (result != null) {
            if (result.getStatus() == 70057) {//手机未经过验证，跳到验证手机号界面
                Intent intent = new Intent();
                intent.putExtra("LOGIN_PWD_RESULT_KEY", result1);
                intent.putExtra("MOBILE_KEY", result.getMobile());
                intent.setClass(getApplicationContext(), CheckPhoneActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CHECK_MOBILE);
            } else if (result.getStatus() == 200) {
                // The stored entity is updated, not replaced, so fields not set below keep their
                // old values; each block is skipped when its part of the result is null.
                UserInfoEntity entity = com.dralatec.bf8.h.a_2.a(BF8Application.a()).b();
                if (entity == null) {
                    entity = new UserInfoEntity();
                }

                if (result.getPassportInfo() != null) {
                    entity.setAuth_token(result.getPassportInfo().getToken());
                    entity.setPassport(result.getPassportInfo().getPassport());
                    entity.setBindMobile(result.getPassportInfo().isBindMobile());
                    entity.setSecMobile(result.getPassportInfo().getSecMobile());
                    entity.setCreMobile(result.getPassportInfo().getCreMobile());
                }

                if (result.getUserInfo() != null) {
                    entity.setUid(result.getUserInfo().getUid());
                    entity.setBirthday(result.getUserInfo().getBirthday());
                    entity.setNickname(result.getUserInfo().getNick());
                    entity.setGender(result.getUserInfo().getGender());
                    entity.setSmallimg(result.getUserInfo().getSmallphoto());
                }

                com.dralatec.bf8.h.a_2.a(BF8Application.a()).a(entity);

                // The presenter is rebuilt and a() called before a(deviceId), the same two steps
                // used in ssoLoginSuccess and onActivityResult.
                mSaveDeviceIdPresenter = new ae(this);
                mSaveDeviceIdPresenter.a();

                //提交设备id到服务器
                deviceId = getDeviceId();
                v.a(TAG + "===save device id===" + deviceId);
                mSaveDeviceIdPresenter.a(deviceId);
                setResult(RESULT_OK);
                finish();
            } else if (result.getStatus() == 49996) {//当前账号违规多次，已被封号，请使用其他账号
                Toast.makeText(this, "当前账号违规多次，已被封号，请使用其他账号", Toast.LENGTH_SHORT).show();
            } else if (result.getStatus() == 49999) {//账户不安全，请立即修改密码
                Toast.makeText(this, "帐户不安全，请立即修改密码", Toast.LENGTH_SHORT).show();
            } else if (result.getStatus() == 70001) {//ip登录过于频繁
                Toast.makeText(this, "ip登录过于频繁，请24小时后重试", Toast.LENGTH_SHORT).show();
            } else if (result.getStatus() == 70002) {//设备登录过于频繁
                Toast.makeText(this, "设备登录过于频繁，请24小时后重试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * 设备id提交成功的回调
     */
    @Override
    public void saveUserDeviceSuccess(String code) {
        // Only logs, and only for the code "200"; code must not be null, because equals is called
        // on it.
        if (code.equals("200")) {
            Log.i(TAG, "saveUserDeviceSuccess: ========");
        }
    }

    @Override
    public void saveUserDeviceFail() {
        v.a(TAG + "===save device id fail===");
    }

    @Override
    public void ssoLoginSuccess(UserInfoEntity userInfo) {
        ak.a(this, "登录成功");
        String platform = "";
        Log.i(TAG, "ssoLoginSuccess: entity==========" + userInfo.toString());
        com.dralatec.bf8.h.a_2.a(BF8Application.a()).a(userInfo);
        switch (userInfo.getUtype()) {
            case 1://passport
                platform = "PASSPORT";
                MobclickAgent.onProfileSignIn(platform, "" + userInfo.getUid());
                break;
            case 32://qq
                platform = "QQ";
                MobclickAgent.onProfileSignIn(platform, "" + userInfo.getUid());
                break;
            case 31://sina
                platform = "SINA";
                MobclickAgent.onProfileSignIn(platform, "" + userInfo.getUid());
                break;
            case 33://wechat
                platform = "WECHAT";
                MobclickAgent.onProfileSignIn(platform, "" + userInfo.getUid());
                break;
        }
        mSaveDeviceIdPresenter = new ae(this);
        mSaveDeviceIdPresenter.a();

        //提交设备id到服务器
        deviceId = getDeviceId();
        v.a(TAG + "===save device id===" + deviceId);
        mSaveDeviceIdPresenter.a(deviceId);
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public void ssoLoginFail() {
        Toast.makeText(this, "请稍后刷新重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the telephony device id, or the subscriber id when it is null, and appends ro.serialno
     * read through reflection on android.os.SystemProperties, with "unknown" as the default. It
     * passes the joined string through md5Helper.b and toHexString. Example: device id D and
     * serial S give toHexString(md5Helper.b("DS")). A reflection failure is printed and leaves
     * serial null.
     */
    private String getDeviceId() {
        String m_szDeviceId = null;//设备唯一识别码
        y md5Helper = new y();
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId1 = tm.getDeviceId();// 获取设备ID，叫做IMEI号
        String deviceId2 = tm.getSubscriberId();// 获取用户ID

        if (deviceId1 != null) {
            m_szDeviceId = deviceId1;
        } else {
            if (deviceId2 != null) {
                m_szDeviceId = deviceId2;
            } else {
                Toast.makeText(this, "获取设备唯一id失败", Toast.LENGTH_SHORT).show();
            }
        }

        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // invoke receives the Class object as its receiver; for a static method Java ignores
            // the receiver.
            serial = (String) get.invoke(c, "ro.serialno", "unknown");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        String m_szLongID = m_szDeviceId + serial;
        String m_szUniqueID = null;
        if (m_szLongID != null) {
            m_szUniqueID = toHexString(md5Helper.b(m_szLongID));
        }
        Log.i(TAG, "getDeviceId: ==========" + m_szUniqueID);
        return m_szUniqueID;
    }

    /**
     * Appends Integer.toHexString of each char code with no padding, so a char becomes one to four
     * hex digits. Example: "A\n" gives "41" then "a", so "41a".
     */
    public String toHexString(String input) {
        int i;
        String hex = "";
        for (i = 0; i < input.length(); i++) {
            hex += Integer.toHexString(input.charAt(i));
        }
        return hex;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the share dialog in case the activity is destroyed mid-authorization, then calls
        // release on the share API for this activity.
        SocializeUtils.safeCloseDialog(dialog);
        UMShareAPI.get(this).release();
    }

    /**
     * msg.what values handleMessage responds to; any other value goes through without a toast.
     */
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;

    /**
     * Shows one toast per code. For MSG_AUTH_COMPLETE, msg.obj must be an Object[] holding a
     * String and then a HashMap, or the casts throw ClassCastException. Returning false leaves the
     * message to the Handler's own handleMessage as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH_CANCEL:
                Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                break;
            case MSG_AUTH_ERROR:
                Toast.makeText(LoginActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
                break;
            case MSG_AUTH_COMPLETE:
                Toast.makeText(LoginActivity.this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
                Object[] objs = (Object[]) msg.obj;
                String platform = (String) objs[0];
                HashMap<String, String> data = (HashMap<String, String>) objs[1];

                break;
        }

        return false;
    }
}
