/*
 * Screen that collects a phone number and an SMS or voice verification code to bind a mobile
 * number. The captcha and send-code presenters are built with this activity as their view and call
 * back through the View2 methods: they show the image captcha, request a reload, drive the resend
 * countdown and open the voice-code dialog. Two text watchers track whether the phone and code
 * fields hold text, and they enable the bind button only when both do. On bind, with no open-login
 * params in the launching intent, the mobile and code go back to the caller as the result.
 * Otherwise they are copied into those params and sent through LoginOpenNet, and the login result
 * is returned on status 200.
 */
package com.dralatec.bf8.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.BaseTitleActivity;
import com.dralatec.bf8.login.captcha.CaptchaContract;
import com.dralatec.bf8.login.captcha.CaptchaPresenter;
import com.dralatec.bf8.login.sendcode.SendCodeContract;
import com.dralatec.bf8.login.sendcode.SendCodePresenter;
import com.dralatec.bf8.model.bean.LoginPwdResult;
import com.dralatec.bf8.model.net.passportnet.LoginOpenNet;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;
import com.prirotor.app.engine.net.Callback;

public class BindMobileActivity extends BaseTitleActivity implements View.OnClickListener, CaptchaContract.View2, SendCodeContract.View2 {
    /**
     * Result extra key for the entered mobile number, used only when no open-login params were
     * passed in.
     */
    public static final String MOBILE_NO_KEY = "MOBILE_NO_KEY";
    private String mobile;
    /**
     * Result extra key for the entered SMS or voice code, paired with MOBILE_NO_KEY in the same
     * result intent.
     */
    public static final String PHONE_VERIFY_CODE = "PHONE_VERIFY_CODE";
    /**
     * Set in initData to the current time in milliseconds, as decimal text.
     */
    private String codeStr;
    /**
     * 手机验证码
     */
    private String mAuthCode;
    /**
     * 是否输入手机号码
     */
    private boolean inputPhone;
    /**
     * 是否输入验证码
     */
    private boolean inputVerifyCode;

    /**
     * Filled from the code field on each bind click, then either returned as a result extra or
     * copied into mOpenLoginParams.mcode.
     */
    private String phoneVerifyCode;
    private UploadSpHelper spHelper;
    //UI references.
    private EditText mPhoneEt;
    private EditText mPhoneVerifyCodeEt;
    private TextView mBindTv;
    /**
     * 获取电话号码的验证码button
     */
    private TextView mGetPhoneVerifyCodeTv;
    /**
     * 验证码图片
     */
    private ImageView mVerifyIv;

    private EditText mPicVerifyEt;
    /**
     * Both presenters are built in onCreate with this activity as their view, so their callbacks
     * arrive in the View2 methods below.
     */
    private CaptchaContract.Presenter mCaptchaPresenter;
    private SendCodeContract.Presenter mVerifyCodePresenter;
    /**
     * Null when the intent has no OPEN_LOGIN_PARAMS_KEY extra; that null is what picks the plain
     * result path over the network bind in onClick.
     */
    private LoginOpenNet.OpenLoginParams mOpenLoginParams;
    private String TAG = BindMobileActivity.class.getSimpleName();
    /**
     * 重新发送倒计时
     */
    private TextView mTime;
    /**
     * 语音验证码
     */
    private TextView mTvGetVoiceCode;
    /**
     * Bound to the same tv_tick_time view as mTime, so both fields refer to one widget.
     */
    private TextView mTickTimeTv;
    public static final String OPEN_LOGIN_PARAMS_KEY = "OPEN_LOGIN_PARAMS_KEY";

    private int mType = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every getView lookup there depends on
        // it.
        setRootContentView(R.layout.activity_dynamic_login);
        mCaptchaPresenter = new CaptchaPresenter(this);
        mVerifyCodePresenter = new SendCodePresenter(this);
        setTitle("绑定手机号");

        if (getIntent() != null) {
            // getSerializableExtra returns null when the extra is absent, which leaves
            // mOpenLoginParams null.
            mOpenLoginParams = (LoginOpenNet.OpenLoginParams) getIntent().getSerializableExtra(OPEN_LOGIN_PARAMS_KEY);
        }
        initView();
        initData();
    }

    private void initView() {

        mVerifyIv = (ImageView) getView(R.id.iv_verify_pic);
        mBindTv = (TextView) getView(R.id.tv_login);
        mTickTimeTv = (TextView) getView(R.id.tv_tick_time);
        mPhoneEt = (EditText) getView(R.id.et_phone_num);
        // The watcher fields are instance initializers, so they already exist when onCreate runs
        // and can be attached here.
        mPhoneEt.addTextChangedListener(phoneNumberWatcher);
        mPhoneVerifyCodeEt = (EditText) getView(R.id.et_verify_code);
        mPhoneVerifyCodeEt.addTextChangedListener(verifyCodeWatcher);
        mGetPhoneVerifyCodeTv = (TextView) getView(R.id.tv_get_verify_code);
        mTvGetVoiceCode = (TextView) getView(R.id.tv_get_voice_code);
        mPicVerifyEt = (EditText) getView(R.id.et_verify_pic_word);
        // Same id as mTickTimeTv; the countdown callbacks update this reference.
        mTime = (TextView) getView(R.id.tv_tick_time);
        mBindTv.setText("绑定");
        mBindTv.setOnClickListener(this);
        mGetPhoneVerifyCodeTv.setOnClickListener(this);
        mTvGetVoiceCode.setOnClickListener(this);
        mVerifyIv.setOnClickListener(this);
    }

    private void initData() {
        Toast.makeText(this, "请先绑定手机号", Toast.LENGTH_SHORT).show();
        // The time in milliseconds becomes its decimal string form, for example 1700000000000
        // becomes "1700000000000".
        codeStr = System.currentTimeMillis() + "";
        spHelper = new UploadSpHelper(this);
    }

    @Override
    public void setCaptcha(Bitmap bitmap) {
        // The captcha row and its divider are made visible only once an image arrives, so the row
        // shows only after the presenter has produced a captcha.
        findViewById(R.id.captcha_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.captcha_layout_divider_line).setVisibility(View.VISIBLE);
        mVerifyIv.setImageBitmap(bitmap);
        Toast.makeText(getApplicationContext(), "请输入图片验证码", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the four listeners set in initView each map to one
        // branch.
        int i = v.getId();
        if (i == R.id.tv_get_verify_code) {
            mobile = mPhoneEt.getText().toString();
            if (!TextUtils.isEmpty(mobile)) {
                if (StringUtils2.isMobileNo(mobile)) {
                    // The image captcha text is read even when the captcha row is hidden, in which
                    // case it is usually an empty string.
                    String captcha = mPicVerifyEt.getText().toString();
                    // The first argument false requests a text code; the voice dialog passes true
                    // for the same call.
                    mVerifyCodePresenter.sendCode(false, captcha, mobile,"bind");
                } else {
                    Toast.makeText(this, "请输入正确电话号码", Toast.LENGTH_LONG).show();
                    mPhoneEt.requestFocus();
                }
            } else {
                Toast.makeText(this, "请输入您的电话号码", Toast.LENGTH_LONG).show();
                mPhoneEt.requestFocus();
            }
        } else if (i == R.id.tv_login) {
            // Validation runs in order: empty phone, then bad phone format, then empty code, and
            // only the first failure shows a message.
            mobile = mPhoneEt.getText().toString();
            phoneVerifyCode = mPhoneVerifyCodeEt.getText().toString();
            if (StringUtils2.isEmpty(mobile)) {
                Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
                mPhoneEt.requestFocus();
            } else if (!StringUtils2.isMobileNo(mobile)) {
                Toast.makeText(getApplicationContext(), "请输入正确电话号码", Toast.LENGTH_SHORT).show();
                mPhoneEt.requestFocus();
            } else if (StringUtils2.isEmpty(phoneVerifyCode)) {
                Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
                mPhoneVerifyCodeEt.requestFocus();
            } else {

                // Without open-login params the caller does the binding itself, so the activity
                // just returns the values with RESULT_OK and closes.
                if (mOpenLoginParams == null) {
                    Intent intent = new Intent();
                    intent.putExtra(MOBILE_NO_KEY, mobile);
                    intent.putExtra(PHONE_VERIFY_CODE, phoneVerifyCode);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    mOpenLoginParams.mobile = mobile;
                    mOpenLoginParams.mcode = phoneVerifyCode;
                    // The shared params object is changed in place before the request, so the same
                    // instance carries mobile and mcode to LoginOpenNet.
                    loginOpen();
                }
            }
        } else if (i == R.id.iv_verify_pic) {
            // Tapping the captcha image asks the presenter for a new image, which comes back
            // through setCaptcha.
            mCaptchaPresenter.getCaptcha2();
        } else if (i == R.id.tv_get_voice_code) {
            // The mobile is stored in the field because the dialog's confirm button reads it
            // later, not the text field.
            mobile = mPhoneEt.getText().toString();
            if (!TextUtils.isEmpty(mobile)) {
                if (StringUtils2.isMobileNo(mobile)) {
                    showSendVoiceVerifyCodeDialog();
                } else {
                    Toast.makeText(this, "请输入正确电话号码", Toast.LENGTH_LONG).show();
                    mPhoneEt.requestFocus();
                }
            } else {
                Toast.makeText(this, "请输入您的电话号码", Toast.LENGTH_LONG).show();
                mPhoneEt.requestFocus();
            }
        }
    }

    private void loginOpen() {
        // The progress dialog is shown after the request is started; both callbacks dismiss it, so
        // it always closes when the request returns.
        LoginOpenNet mLoginOpenNet = new LoginOpenNet();
        mLoginOpenNet.loginOpen(mOpenLoginParams, new Callback<LoginPwdResult>() {
            @Override
            public void onSuccess(LoginPwdResult loginPwdResult) {
                dismissProgressDialog();
                LogUtils2.info(TAG, "loginPwdResult.getStatus()" + loginPwdResult.getStatus());
                // Only 200 closes the screen and returns the LoginPwdResult under
                // "INTENT_KEY_LOGINPWD_RESULT". The listed error codes show a toast and keep the
                // screen open, and any other status shows nothing.
                if (loginPwdResult.getStatus() == 200) {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_KEY_LOGINPWD_RESULT", loginPwdResult);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (loginPwdResult.getStatus() == 40101) {
                    showShortToast("验证码有误");
                } else if (loginPwdResult.getStatus() == 40102) {
                    showShortToast("请重新获取验证码");
                } else if (loginPwdResult.getStatus() == 40301) {
                    showShortToast("帐号异常，稍后再试");
                } else if (loginPwdResult.getStatus() == 40321) {
                    showShortToast("手机绑定账号超限，请更换手机再试");
                } else if (loginPwdResult.getStatus() == 40323) {
                    showShortToast("为了您的帐号安全，登录前需绑定手机");
                } else if (loginPwdResult.getStatus() == 40601) {
                    showShortToast("授权失败，请重试");
                }
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                LogUtils2.info(TAG, "onError e " + e);
                showShortToast("网络异常，请重试");
            }
        });
        showProgressDialog("", "正在绑定，请稍候");
    }

    @Override
    public void loadCaptcha() {
        mCaptchaPresenter.getCaptcha2();
    }

    @Override
    public void onTimeStart() {
        mGetPhoneVerifyCodeTv.setClickable(false);
        mGetPhoneVerifyCodeTv.setText("重新发送");
        mGetPhoneVerifyCodeTv.setTextColor(getResources().getColor(R.color.light_gray_text));
        mTime.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTimeFinish() {
        // The text is reset to "60" before hiding, so the next countdown starts from that value
        // until the first tick replaces it.
        mTime.setText("60");
        mTime.setVisibility(View.INVISIBLE);
        mGetPhoneVerifyCodeTv.setText("重新获取");
        mGetPhoneVerifyCodeTv.setClickable(true);
        mGetPhoneVerifyCodeTv.setTextColor(getResources().getColor(R.color.black_base1));
    }

    @Override
    public void onTimeTick(String i) {
        mTime.setText(i);
    }

    @Override
    public void showSendVoiceVerifyCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The captcha text is read when the user confirms, not when the dialog opens, so
                // edits made in between are sent.
                String captchaStr = mPicVerifyEt.getText().toString();
                mVerifyCodePresenter.sendCode(true, captchaStr, mobile,"bind");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage("为了您的账号安全，请稍后接听电话并回填语音验证码");
        // Skips showing the dialog when the activity is finishing, since its window may already be
        // going away.
        if (!isFinishing()) {
            builder.create().show();
        }
    }


    TextWatcher phoneNumberWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Any non-empty text counts as input, so one typed digit enables the buttons; format
        // checks happen only on click.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (StringUtils2.isNotEmpty(s.toString())) {
                inputPhone = true;
            } else {
                inputPhone = false;
            }
            changeLoginTVStatus();
            // Only the phone watcher refreshes the get-code button, because that button depends on
            // the phone field alone.
            changeGetVefifyTvStatus();
        }
    };
    TextWatcher verifyCodeWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Updates only inputVerifyCode and the bind button; the get-code button does not depend on
        // this field.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (StringUtils2.isNotEmpty(s.toString())) {
                inputVerifyCode = true;
            } else {
                inputVerifyCode = false;
            }
            changeLoginTVStatus();
        }
    };

    /**
     * 改变是否能登陆的状态
     */
    private void changeLoginTVStatus() {
        if (inputPhone && inputVerifyCode) {
            mBindTv.setTextColor(getResources().getColor(R.color.black_base1));
            mBindTv.setEnabled(true);
        } else {
            mBindTv.setTextColor(getResources().getColor(R.color.light_gray_text));
            mBindTv.setEnabled(false);
        }
    }

    /**
     * Changes only the text colour, not clickability; a click with an empty phone still reaches
     * onClick, which rejects it there.
     */
    private void changeGetVefifyTvStatus() {
        if (inputPhone) {
            mGetPhoneVerifyCodeTv.setTextColor(getResources().getColor(R.color.black_base1));
        } else {
            mGetPhoneVerifyCodeTv.setTextColor(getResources().getColor(R.color.light_gray_text));
        }
    }
}
