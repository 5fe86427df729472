/*
 * Signs a user in, or registers them, with a phone number and an SMS code. Tapping the get-code
 * view validates the number, starts a 60-second TimeCount and asks MobileSendCodeNet for a code.
 * Non-200 statuses stop the countdown, and may reveal an image captcha or offer a voice code.
 * Tapping login validates both inputs and opens a progress dialog. It then fetches a script with
 * PassportJsGetNet, runs it in a WebView, reads the jv cookie and passes it to LoginMCodeNet and
 * then loginSohuVideo. That last step stores a UserInfoEntity in UserSession and opens
 * SetPasswordActivity or HomeActivity. Every end of that chain must dismiss the progress dialog.
 */
package com.dralatec.bf8.activity;

import android.app.AlertDialog;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.config.DeviceInfo;
import com.dralatec.bf8.model.bean.LoginCommonResult;
import com.dralatec.bf8.model.bean.LoginPwdResult;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.passportnet.CaptchaNet;
import com.dralatec.bf8.model.net.passportnet.LoginMCodeNet;
import com.dralatec.bf8.model.net.passportnet.LoginSohuVideoNet;
import com.dralatec.bf8.model.net.passportnet.MobileSendCodeNet;
import com.dralatec.bf8.model.net.passportnet.PassportJsGetNet;
import com.dralatec.bf8.presenter.SaveUserDevicePresenter;
import com.dralatec.bf8.presenter.SaveUserDeviceView;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.bf8.videoedit.utils.BitmapScaler;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.Md5Utils;
import com.dralatec.common.utils.NetworkUtil;
import com.dralatec.common.utils.StringUtils2;
import com.dralatec.common.utils.ToastUtils;
import com.prirotor.app.engine.net.Callback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Filename:DynamicLoginActivity.java
 * Description:手机验证码注册与登录页面
 */
public class DynamicLoginActivity extends BaseTitleActivity implements
        View.OnClickListener, SaveUserDeviceView{

    private String TAG = DynamicLoginActivity.class.getSimpleName();

    private EditText mPhoneEt;
    private EditText mPhoneVerifyCodeEt;
    private EditText mPicVerifyEt;
    private TextView mGetPhoneVerifyCodeTv;
    private ImageView mVerifyIv;

    private TextView mTime;
    /**
     * One countdown is shared by the SMS and voice send paths. stopTime() is the only way the
     * callbacks undo a countdown they started.
     */
    private DynamicLoginActivity.TimeCount time;

    private static final String mApiKey = "YOUR_API_KEY";
    private String mPwd = "";
    private int mType=5;
    /**
     * Sent as the business key with every code request. It defaults to "signin" and is replaced in
     * onCreate by a non-empty BIZ_KEY extra.
     */
    private String mSendCodeBiz = "signin";
    private TextView mLoginTv;
    private SaveUserDevicePresenter mSaveDeviceIdPresenter;
    private String mobile;
    private String deviceId;
    private String phoneVerifyCode;
    private String codeStr;
    private UploadSpHelper spHelper;

    private WebView mWebView;

    /**
     * Both keys are read from the launching Intent in onCreate. Only UI_TYPE_REGIST changes the
     * title and the login button text; any other value gets the login wording.
     */
    public final static String BIZ_KEY = "BIZ_KEY";//页面业务功能主键
    public final static String UI_TYPE_KEY = "UI_TYPE_KEY";//页面显示内容
    public final static int UI_TYPE_REGIST = 1;
    public final static int UI_TYPE_OTHER = 2;
    private static final int REQUEST_CODE_SET_PWD = 1001;
    /**
     * A missing UI_TYPE_KEY extra keeps this default, so the page shows the login UI.
     */
    private int uiType = UI_TYPE_OTHER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加ac管理类
        DeviceInfo.getInstance().initGid(getApplicationContext());
        if(getIntent()!=null){
            String bizKey = getIntent().getStringExtra(BIZ_KEY);
            if(StringUtils2.isNotEmpty(bizKey)){
                mSendCodeBiz = bizKey;
            }
            // getIntExtra falls back to UI_TYPE_OTHER when the extra is absent.
            uiType = getIntent().getIntExtra(UI_TYPE_KEY, UI_TYPE_OTHER);
        }
        LogUtils2.info(TAG, "onCreate");
        // The layout is set before initView and initData, because those and later findViewById
        // calls look views up by id in it.
        setRootContentView(R.layout.activity_dynamic_login);

        if(uiType == UI_TYPE_REGIST){
            setTitle("手机号注册");
        }else{
            setTitle("手机动态码登录");
        }

        initView();
        initData();
    }

    private void initView() {
        mVerifyIv= (ImageView) getView(R.id.iv_verify_pic);
        mLoginTv= (TextView) getView(R.id.tv_login);
        if (uiType == UI_TYPE_REGIST){
            //动态注册流程
            mLoginTv.setText("确定");
        }
        mPhoneEt= (EditText) getView(R.id.et_phone_num);
        // The two watchers keep the inputPhone and inputVerifyCode flags current. Those flags
        // enable the login button and colour the get-code view.
        mPhoneEt.addTextChangedListener(phoneNumberWatcher);
        mPhoneVerifyCodeEt= (EditText) getView(R.id.et_verify_code);
        mPhoneVerifyCodeEt.addTextChangedListener(verifyCodeWatcher);
        mGetPhoneVerifyCodeTv= (TextView) getView(R.id.tv_get_verify_code);
        mPicVerifyEt= (EditText) getView(R.id.et_verify_pic_word);
        mTime= (TextView) getView(R.id.tv_tick_time);
        // The countdown runs 60000 ms with a tick every 1000 ms. onTick shows the whole seconds
        // left.
        time = new TimeCount(60000, 1000);

        mLoginTv.setOnClickListener(this);
        mGetPhoneVerifyCodeTv.setOnClickListener(this);
        mVerifyIv.setOnClickListener(this);
    }

    private void initData() {
        // A presenter is created here for this activity as its SaveUserDeviceView. loginSuccess
        // later replaces it with a fresh one before uploading.
        mSaveDeviceIdPresenter = new SaveUserDevicePresenter(this);
        mSaveDeviceIdPresenter.initNet();
        spHelper = new UploadSpHelper(this);
    }

    /**
     * 获取captcha
     */
    private void getCaptcha() {
        // A non-empty captcha string is turned into a Bitmap by BitmapScaler and shown, and the
        // hidden captcha rows are revealed. An empty string changes nothing and shows no message.
        // The progress dialog is dismissed on both outcomes.
        CaptchaNet captchaNet = new CaptchaNet();
        captchaNet.getCaptcha(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                dismissProgressDialog();
                if (StringUtils2.isNotEmpty(data)) {
                    Bitmap bitmap = BitmapScaler.stringToBitmap(data);
                    // Once revealed, the captcha rows stay visible, and whatever is typed there is
                    // sent as picVerifyStr with every later code request.
                    findViewById(R.id.captcha_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.captcha_layout_divider_line).setVisibility(View.VISIBLE);
                    mVerifyIv.setImageBitmap(bitmap);
                    Toast.makeText(getApplicationContext(), "请输入图片验证码", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                ToastUtils.showToast(getApplicationContext(), "获取图片验证码失败，请检查网络");
            }
        });
    }

    /**
     * cancel() stops the ticks but does not call onFinish(). Calling it directly restores the
     * clickable get-code view and hides the counter, just as a natural expiry would.
     */
    public void stopTime() {
        time.cancel();
        time.onFinish();
    }

    @Override
    public void onClick(View view) {
        LogUtils2.info(TAG, "onClick");
        // Dispatches on the id of the clicked view; initView registers this listener for the login
        // view, the get-code view and the captcha image.
        int i = view.getId();
        if (i == R.id.tv_get_verify_code) {
            mobile = mPhoneEt.getText().toString();
            LogUtils2.info(TAG, "i == R.id.tv_get_verify_code");
            if (!TextUtils.isEmpty(mobile)) {
                if (StringUtils2.isMobileNo(mobile)) {
                    // Read even while the captcha rows are hidden. It is final so the voice-code
                    // request in the dialog can resend the same value.
                    final String picVerifyStr = mPicVerifyEt.getText().toString();
                    LogUtils2.info(TAG, "step 1 phoneNum = ?" + mobile);
                    LogUtils2.info(TAG, "step 1 picVerifyStr = ? " + picVerifyStr);
                    // The countdown starts before the request returns, so every failure branch
                    // below calls stopTime() to give the user the button back. resetButton() makes
                    // the view unclickable during the wait.
                    time.start();
                    time.resetButton();
                    MobileSendCodeNet mobileSendCodeNet = new MobileSendCodeNet();
                    mobileSendCodeNet.getMobileSendCode(mobile, mSendCodeBiz, picVerifyStr, false, new Callback<Integer>() {
                        @Override
                        public void onSuccess(Integer data) {
                            int status = data;
                            LogUtils2.info(TAG, "onSuccess getMobileSendCode status ? " + status);
                            // Only 200 leaves the countdown running while the user waits for the
                            // SMS.
                            if (status == 200) {
                                //发送短信成功
                            } else if (status == 40201) {
                                stopTime();
                                Toast.makeText(getApplicationContext(), "操作频繁，稍后再试", Toast.LENGTH_SHORT).show();
                            } else if (status == 40105) {
                                stopTime();
                                Toast.makeText(getApplicationContext(), "图形验证码错误", Toast.LENGTH_SHORT).show();
                            } else if (status == 40108) {
                                //显示图片验证码
                                stopTime();
                                // For 40108 the countdown is reset and a captcha image is fetched.
                                // The user can then type it and tap get-code again, which sends it
                                // as picVerifyStr.
                                getCaptcha();
                            } else if (status == 40109) {
                                //受保护的mobile, 需要对该mobile进行语音验证
                                stopTime();
                                // For 40109 a dialog is shown. Confirm repeats the request with
                                // the fourth argument true, with the same mobile, biz key and
                                // captcha text, and restarts the countdown. Cancel only closes the
                                // dialog, leaving the countdown stopped.
                                AlertDialog.Builder builder = new AlertDialog.Builder(DynamicLoginActivity.this);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //对该mobile进行语音验证
                                        MobileSendCodeNet mobileSendCodeNet = new MobileSendCodeNet();
                                        // This callback handles 200, 40201, 40105 and 40108. Any
                                        // other status, including 40109 again, returns without
                                        // calling stopTime(), so the countdown keeps running.
                                        mobileSendCodeNet.getMobileSendCode(mobile, mSendCodeBiz, picVerifyStr, true,
                                                new Callback<Integer>() {
                                                    @Override
                                                    public void onSuccess(Integer data) {
                                                        int status = data;
                                                        if (status == 200) {
                                                            //发送短信成功
                                                        } else if (status == 40201) {
                                                            stopTime();
                                                            Toast.makeText(getApplicationContext(), "操作频繁，稍后再试", Toast.LENGTH_SHORT).show();
                                                        } else if (status == 40105) {
                                                            stopTime();
                                                            Toast.makeText(getApplicationContext(), "图形验证码错误", Toast.LENGTH_SHORT).show();
                                                        } else if (status == 40108) {
                                                            //显示图片验证码
                                                            stopTime();
                                                            getCaptcha();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Exception e) {
                                                        stopTime();
                                                        Toast.makeText(DynamicLoginActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                        dialog.dismiss();
                                        // The countdown restarts as soon as the voice request is
                                        // issued, mirroring the SMS path; the callback above stops
                                        // it again on error.
                                        time.start();
                                        time.resetButton();
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setMessage("为了您的账号安全，请稍后接听电话并回填语音验证码");
                                // Showing a dialog from an activity that is finishing can throw,
                                // so the dialog is skipped if the user has already left.
                                if (!isFinishing()) {
                                    builder.create().show();
                                }
                            } else {
                                // Unlisted statuses get a generic send-failure message, and the
                                // button becomes usable again.
                                stopTime();
                                Toast.makeText(getApplicationContext(), "发送异常, 稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            LogUtils2.info(TAG, "onError getMobileSendCode onError e ? " + e);
                            stopTime();
                            Toast.makeText(DynamicLoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "请输入正确电话号码", Toast.LENGTH_SHORT).show();
                    mPhoneEt.requestFocus();
                }
            } else {
                Toast.makeText(getApplicationContext(), "请输入您的电话号码", Toast.LENGTH_SHORT).show();
                mPhoneEt.requestFocus();
            }

        } else if (i == R.id.tv_login) {
            // Repeats the phone checks from the get-code path, then requires a non-empty code;
            // each failure focuses the offending field and returns before any network work.
            mobile = mPhoneEt.getText().toString();
            phoneVerifyCode = mPhoneVerifyCodeEt.getText().toString();
            if (StringUtils2.isEmpty(mobile)) {
                Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
                mPhoneEt.requestFocus();
                return;
            } else {
                if (!StringUtils2.isMobileNo(mobile)) {
                    Toast.makeText(getApplicationContext(), "请输入正确电话号码", Toast.LENGTH_SHORT).show();
                    mPhoneEt.requestFocus();
                    return;
                }
            }
            if (StringUtils2.isEmpty(phoneVerifyCode)) {
                Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
                mPhoneVerifyCodeEt.requestFocus();
                return;
            }

            // 检查网络
            NetworkUtil netchecker = null;
            // When no network is available, only a toast is shown; no progress dialog is opened,
            // so nothing needs dismissing.
            if (netchecker.isNetworkAvailable(getApplicationContext())) {
                // 显示转圈等待
                showProgressDialog("", "正在登录，请稍候");
                // The progress dialog opened above stays up until a getPassportJs error,
                // loginFail, or the loginSohuVideo success callback dismisses it.
                getPassportJs();
            } else {
            Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            }
        } else if(i == R.id.iv_verify_pic){
            // Tapping the captcha image fetches a new one.
            getCaptcha();
        }

    }

    /**
     * 计时类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        /**
         * Puts the get-code view into its waiting state (unclickable, "resend" text, grey) and
         * shows the counter; onFinish undoes exactly these changes.
         */
        public void resetButton() {
            mGetPhoneVerifyCodeTv.setClickable(false);
            mGetPhoneVerifyCodeTv.setText("重新发送");
            mGetPhoneVerifyCodeTv.setTextColor(getResources().getColor(R.color.light_gray_text));
            mTime.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // The counter text goes back to 60 while it is hidden. It therefore reads 60 when the
            // next countdown makes it visible, until the first tick replaces it.
            mTime.setText("60");
            mTime.setVisibility(View.INVISIBLE);
            mGetPhoneVerifyCodeTv.setText("重新获取");
            mGetPhoneVerifyCodeTv.setClickable(true);
            mGetPhoneVerifyCodeTv.setTextColor(getResources().getColor(R.color.black_base1));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division truncates; for example, 59999 ms left shows 59.
            mTime.setText(millisUntilFinished / 1000 + "");
        }
    }

    /**
     * 由设备id与硬件序列号生成设备唯一id
     */
    private String getUniqueDeviceId() {

        // Prefers the telephony device id, falls back to the subscriber id, and otherwise uses
        // null with a toast. It then appends the hardware serial and returns the hex form of the
        // MD5 digest of the combined string. The local deviceId shadows the field; loginSuccess
        // stores the returned value in it.
        Md5Utils digest = new Md5Utils();

        TelephonyManager phone = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);

        // Both telephony reads are skipped without READ_PHONE_STATE, which sends the method to the
        // failure toast with deviceId null.
        boolean canReadPhone = checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        String deviceId = canReadPhone ? phone.getDeviceId() : null;
        String imsi = canReadPhone ? phone.getSubscriberId() : null;

        //判断设备信息是否为null
        if (deviceId != null) {

        } else if (imsi != null) {
            deviceId = imsi;
        } else {
            deviceId = null;
            Toast.makeText(this, "获取设备唯一id失败", Toast.LENGTH_SHORT).show();
        }
        //通过反射获取系统的硬件信息
        String serial;
        try {
            // The serial is read through reflection on android.os.SystemProperties.get with the
            // default "unknown". Any reflection failure leaves serial null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serial = (String) (get.invoke(c, "ro.serialno", "unknown"));
        } catch (ClassNotFoundException e) {
            serial = null;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            serial = null;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            serial = null;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            serial = null;
            e.printStackTrace();
        }
        // Java string concatenation turns null into "null". With no id and no serial, the digest
        // input is "nullnull", so the method still returns a value instead of failing.
        deviceId = toHexString(digest.md5Encode(deviceId + serial));
        Log.i(TAG, "getDeviceId: ==========" + deviceId);
        return deviceId;
    }

    /**
     * 上传设备唯一id
     *
     * @param success
     */
    @Override
    public void saveUserDeviceSuccess(String success) {
        // Only the exact string "200" counts as success; any other value shows the upload-failure
        // toast.
        if (success.equals("200")) {
            Log.i(TAG, "saveUserDeviceSuccess: ========");
        } else {
            Toast.makeText(this, "设备信息上传失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传设备唯一id失败
     */
    @Override
    public void saveUserDeviceFail() {
        Toast.makeText(this, "设备信息上传失败", Toast.LENGTH_SHORT).show();
        LogUtils2.info(TAG+"===save device id fail===");
    }

    /**
     * Appends Integer.toHexString of each char with no zero padding. For example, "a1" becomes
     * "6131", and a char below 16 adds a single digit, so the output length varies.
     */
    public String toHexString(String s) {
        String str = "";
        for (int i = 0; i < s.length(); i ++) {
            int ch = (int)s.charAt(i);
            String s4 = Integer.toHexString(ch);
            str = str + s4;
        }
        return str;
    }

    /**
     * 获取passportJs文件
     */
    private void getPassportJs() {
        // The WebView is looked up on each login attempt and kept in mWebView for loadHtml.
        mWebView = (WebView) findViewById(R.id.web_view);
        LogUtils2.info(TAG, "new PassportJsGetNet().getPassportJs");
        PassportJsGetNet passportNet = new PassportJsGetNet();
        passportNet.getPassportJs(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils2.info(TAG, "onSuccess data");
                Context context = getApplicationContext();
                // Success does not dismiss the progress dialog; it stays up through the page load
                // and the login requests that follow.
                loadHtml(context, data);
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                LogUtils2.info(TAG, "onSuccess e ? " + e);
            }
        });
    }

    private void loadHtml(Context context, String data) {
        // Cookies must be accepted so the cookie the script sets can be read back in
        // onPageFinished; CookieSyncManager.createInstance is called before the CookieManager is
        // used.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // The loaded page is nothing but a script, so JavaScript has to be enabled for it to run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                LogUtils2.info(TAG, "onPageFinished ");

                String cookieStr = CookieManager.getInstance().getCookie(url);
                LogUtils2.info(TAG, "cookieStr = " + cookieStr);
                String jv = getCookieJv(cookieStr);
                LogUtils2.info(TAG, "jv = " + jv);
                //进行登录
                attempLogin(jv);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils2.info(TAG, "onReceivedError ");
            }

        });
        // The base URL gives the page an origin. Cookies the script sets are stored under it, and
        // getCookie(url) in onPageFinished reads them back.
        mWebView.loadDataWithBaseURL("http://tv.sohu.com", getHtml(data), "text/html", "utf-8", null);
    }

    /**
     * Returns the value of the jv cookie, or "" for null, empty or jv-less input. For "a=1;
     * jv=xyz; b=2", the split and trimmed part "jv=xyz" yields "xyz". A string with no ';', such
     * as "jv=abc", has every "jv=" removed and yields "abc". A ';' string with no part starting
     * with "jv=" yields "".
     */
    private String getCookieJv(String cookieStr) {
        String jv = "";
        if (StringUtils2.isNotEmpty(cookieStr)) {
            if (cookieStr.indexOf("jv=") >= 0) {
                if (cookieStr.indexOf(";") >= 0) {
                    String[] strArr = cookieStr.split(";");
                    for (int i = 0; i < strArr.length; i++) {
                        if (StringUtils2.isNotEmpty(strArr[i]) && strArr[i].trim().startsWith("jv=")) {
                            return strArr[i].trim().substring(3);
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
     * The fetched script is placed inside a single-quoted string passed to eval. It must contain
     * no unescaped single quote or line break, or the page script fails and no jv cookie is
     * produced.
     */
    private String getHtml(String data) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>");
        sb.append("<html lang=\"en\">");
        sb.append("<head>");
        sb.append("<meta charset=\"UTF-8\">");
        sb.append("</head>");
        sb.append("<body>");

        sb.append("<script>eval('");
        sb.append(data);
        sb.append("')</script>");

        sb.append("</body>");
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * 登录
     */
    private void attempLogin(String jv) {
        // Fields are re-read because this runs later from the WebView callback, after the user may
        // have edited them. Only the phone is rechecked; the code is sent as it stands.
        mobile = mPhoneEt.getText().toString();
        phoneVerifyCode = mPhoneVerifyCodeEt.getText().toString();

        if (mobile == null || "".equals(mobile)) {
            Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
            return;
        }
        LoginMCodeNet netService = new LoginMCodeNet();
        netService.phoneLogin(jv, mobile, phoneVerifyCode, new Callback<LoginPwdResult>() {
            @Override
            public void onSuccess(LoginPwdResult loginPwdResult) {
                LogUtils2.info(TAG, "onSuccess loginPwdResult.getStatus()" + loginPwdResult.getStatus());
                // A non-200 result goes to loginFail with the result so its status picks the
                // message; a transport error goes there with null.
                if (loginPwdResult.getStatus() != 200) {
                    loginFail(loginPwdResult);
                } else {

                    loginSohuVideo(loginPwdResult);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.info(TAG, "onError e" + e);
                loginFail(null);
            }
        });
    }

    /**
     * 捂视频服务器登录
     */
    public void loginSohuVideo(final LoginPwdResult loginPwdResult) {
        LogUtils2.info(TAG, "loginSohuVideo");
        LoginSohuVideoNet loginSohuVideoNet = new LoginSohuVideoNet();
        loginSohuVideoNet.phoneLogin(loginPwdResult, "", "", new Callback<LoginCommonResult>() {
            @Override
            public void onSuccess(LoginCommonResult resultVideo) {
                LogUtils2.info(TAG, "loginSohuVideo success===");
                dismissProgressDialog();
                // A null result ends with the dialog dismissed and no message.
                if (resultVideo != null) {
                    if (resultVideo.getStatus() == 200) {
                        // The existing session entity is reused when present. Fields missing from
                        // the response, or sitting in a null section, keep their old values, and
                        // only the returned sections are overwritten.
                        UserInfoEntity sp = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
                        if (sp == null) {
                            sp = new UserInfoEntity();
                        }

                        if (resultVideo.getPassportInfo() != null) {
                            sp.setAuth_token(resultVideo.getPassportInfo().getToken());
                            sp.setPassport(resultVideo.getPassportInfo().getPassport());
                            sp.setBindMobile(resultVideo.getPassportInfo().isBindMobile());
                            sp.setSecMobile(resultVideo.getPassportInfo().getSecMobile());
                            sp.setCreMobile(resultVideo.getPassportInfo().getCreMobile());
                        }
                        if (resultVideo.getUserInfo() != null) {
                            sp.setUid(resultVideo.getUserInfo().getUid());
                            sp.setBirthday(resultVideo.getUserInfo().getBirthday());
                            sp.setNickname(resultVideo.getUserInfo().getNick());
                            sp.setGender(resultVideo.getUserInfo().getGender());
                            sp.setSmallimg(resultVideo.getUserInfo().getSmallphoto());
                        }

                        // needSetPwd comes from the first-step LoginMCodeNet result, not from this
                        // response.
                        sp.setNeedSetPwd(loginPwdResult.isNeedSetPwd());

                        UserSession.getInstance(BF8Application.getAppContext()).setUserInfo(sp);
                        loginSuccess(sp);
                    } else if (resultVideo.getStatus() == 49996) {//被冻结的账号
                        Toast.makeText(DynamicLoginActivity.this, "当前账号违规多次，已被封号，请使用其他账号", Toast.LENGTH_SHORT).show();
                    } else if (resultVideo.getStatus() == 49999) {//密码不安全
                        Toast.makeText(DynamicLoginActivity.this, "帐户不安全，请立即修改密码", Toast.LENGTH_SHORT).show();
                    } else if (resultVideo.getStatus() == 70001) {
                        Toast.makeText(DynamicLoginActivity.this, "ip登录过于频繁，请24小时后重试", Toast.LENGTH_SHORT).show();
                    } else if (resultVideo.getStatus() == 70002) {
                        Toast.makeText(DynamicLoginActivity.this, "设备登录过于频繁，请24小时后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DynamicLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // The progress dialog is dismissed inside loginFail, which shows the network-error
                // message for null.
                loginFail(null);
                LogUtils2.info(TAG, "loginSohuVideo onError ? " + e);
            }
        });
    }

    /**
     * 动态登录失败回调
     */
    public void loginFail(LoginPwdResult loginPwdResult) {
        // Maps the first-step status to a message: null means a network error, and 40101, 40102,
        // 40104 and 40301 get specific texts. Any other status only dismisses the dialog, with no
        // message.
        dismissProgressDialog();
        if (loginPwdResult == null) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        } else if (loginPwdResult.getStatus() == 40101) {
            Toast.makeText(this, "验证码有误", Toast.LENGTH_SHORT).show();
        } else if (loginPwdResult.getStatus() == 40102) {
            Toast.makeText(this, "请重新获取验证码", Toast.LENGTH_SHORT).show();
        } else if (loginPwdResult.getStatus() == 40104) {
            Toast.makeText(this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
        } else if (loginPwdResult.getStatus() == 40301) {
            Toast.makeText(this, "帐号异常", Toast.LENGTH_SHORT).show();
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * 动态登录成功回调
     */
    public void loginSuccess(UserInfoEntity sp) {
        // A null entity only dismisses the dialog and stays on this page.
        dismissProgressDialog();
        if (sp != null) {
            LogUtils2.info(TAG+"dynamic login success===" + sp);
            ToastUtils.showToast(this, "登录成功");

            //保存当前登录的用户信息
            UserSession.getInstance(BF8Application.getAppContext()).setUserInfo(sp);
            // A fresh presenter replaces the one from initData before the device upload; its
            // result arrives in saveUserDeviceSuccess or saveUserDeviceFail.
            mSaveDeviceIdPresenter = new SaveUserDevicePresenter(this);
            mSaveDeviceIdPresenter.initNet();
            // The device id is computed and stored in the field before saveUserDevice is called;
            // the presenter is handed only this activity.
            deviceId = getUniqueDeviceId();
            LogUtils2.info(TAG+"===save device id==="+deviceId);
            //上传设备唯一id
            mSaveDeviceIdPresenter.saveUserDevice(this);

            // When a password is still needed, this activity stays open so onActivityResult can
            // route to home afterwards. Otherwise home opens and this page finishes at once.
            if(sp.isNeedSetPwd()){
                //登录成功并且需要设置密码，则进入设置密码页面
                Intent intent = new Intent(this, SetPasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("PASSPORT_KEY", sp.getPassport());
                bundle.putString("APP_SESSION_TOKEN_KEY", sp.getAuth_token());
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_SET_PWD);
            }else{
                //不需要设置密码，进入
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
        }
    }

    /**
     * 密码设置完毕之后回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the set-password page, including a cancel, leads to HomeActivity and
        // closes this page.
        if (REQUEST_CODE_SET_PWD == requestCode) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        }
    }

    /**
     * Both start false and change only in the watchers' onTextChanged. They track only
     * non-emptiness, not format, which onClick checks.
     */
    private boolean inputPhone;
    private boolean inputVerifyCode;

    /**
     * The login view is enabled only while both fields hold text; until the first edit, its state
     * comes from the layout.
     */
    private void changeLoginTVStatus() {
        if (inputPhone && inputVerifyCode) {
            mLoginTv.setTextColor(getResources().getColor(R.color.black_base1));
            mLoginTv.setEnabled(true);
        } else {
            mLoginTv.setTextColor(getResources().getColor(R.color.light_gray_text));
            mLoginTv.setEnabled(false);
        }
    }

    /**
     * Only the colour follows the phone field; clickability of the get-code view is managed by
     * TimeCount.
     */
    private void changeGetVefifyTvStatus() {
        if (inputPhone) {
            mGetPhoneVerifyCodeTv.setTextColor(getResources().getColor(R.color.black_base1));
        } else {
            mGetPhoneVerifyCodeTv.setTextColor(getResources().getColor(R.color.light_gray_text));
        }
    }

    /**
     * Updates inputPhone on every edit of the phone field, then refreshes both the login view and
     * the get-code view.
     */
    TextWatcher phoneNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (StringUtils2.isNotEmpty(s.toString())) {
                inputPhone = true;
            } else {
                inputPhone = false;
            }
            changeLoginTVStatus();
            changeGetVefifyTvStatus();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Updates inputVerifyCode on every edit of the code field; only the login view depends on it.
     */
    TextWatcher verifyCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (StringUtils2.isNotEmpty(s.toString())) {
                inputVerifyCode = true;
            } else {
                inputVerifyCode = false;
            }
            changeLoginTVStatus();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
