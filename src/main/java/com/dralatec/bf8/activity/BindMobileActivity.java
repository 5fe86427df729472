/*
 * Runs the screen for binding a phone number: the user types a number, asks for a code, then
 * submits the number with the code. Tapping the get-code view starts a 60-second countdown that
 * locks that view, then sends MobileSendCodeNet. The returned status decides whether to stop the
 * countdown, fetch an image captcha through getCaptcha, or offer a voice code in a dialog. Tapping
 * bind checks the fields. It then either hands the number and code back to the caller, or sends
 * them through LoginOpenNet when open-login params came in the intent. Two text watchers write the
 * shared flags inputPhone and inputVerifyCode, which decide whether the bind view is enabled.
 */
package com.dralatec.bf8.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.LoginPwdResult;
import com.dralatec.bf8.model.net.passportnet.CaptchaNet;
import com.dralatec.bf8.model.net.passportnet.LoginOpenNet;
import com.dralatec.bf8.model.net.passportnet.MobileSendCodeNet;
import com.dralatec.bf8.utils.aj;
import com.dralatec.bf8.utils.ak;
import com.dralatec.bf8.utils.v;
import com.dralatec.bf8.videoedit.utils.b_2;
import com.prirotor.app.engine.net.Callback;

/**
 * The activity is its own click listener for the bind view, the get-code view and the captcha
 * image, and onClick picks the action by view id.
 */
public class BindMobileActivity extends BaseTitleActivity implements View.OnClickListener {
    private String TAG = BindMobileActivity.class.getSimpleName();

    private EditText mPhoneEt;
    private EditText mPhoneVerifyCodeEt;
    private EditText mPicVerifyEt;
    private TextView mGetPhoneVerifyCodeTv;

    private ImageView mVerifyIv;
    private TextView mTime;

    private TextView mBindTv;
    private TextView mTickTimeTv;
    /**
     * Stays null unless the starting intent carried OPEN_LOGIN_PARAMS_KEY. When it is set, bind
     * calls the open-login endpoint instead of only returning the entered values.
     */
    private LoginOpenNet.OpenLoginParams mOpenLoginParams;
    /**
     * Overwritten on every get-code or bind click and read again by the voice-code dialog, so that
     * dialog sends whichever number the latest click stored.
     */
    private String mobile;
    private String phoneVerifyCode;//验证码
    private String codeStr;

    /**
     * Keys under which the number and code go back to the caller when no open-login params were
     * given.
     */
    public static final String MOBILE_NO_KEY = "MOBILE_NO_KEY";
    public static final String PHONE_VERIFY_CODE = "PHONE_VERIFY_CODE";

    private com.dralatec.bf8.upload.a_2 spHelper;

    /**
     * One timer instance is shared by the first request and the voice retry. It is started before
     * each request so the get-code view is not clickable while the request is in flight.
     */
    private BindMobileActivity.CountDownTimerHelper time;

    private String mAuthCode;//验证码

    /**
     * Written only by the text watchers and read by changeLoginTVStatus; bind is enabled only when
     * both are true.
     */
    private boolean inputPhone;
    private boolean inputVerifyCode;
    public static final String OPEN_LOGIN_PARAMS_KEY = "OPEN_LOGIN_PARAMS_KEY";
    private int	mType = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_dynamic_login);
        setTitle("绑定手机号");
        // The extra is optional; when it is absent, mOpenLoginParams stays null and bind runs in
        // return-only mode.
        if (getIntent() != null) {
            mOpenLoginParams = (LoginOpenNet.OpenLoginParams) getIntent().getSerializableExtra(OPEN_LOGIN_PARAMS_KEY);
        }

        initView();
        initData();
    }

    private void initView() {
        mVerifyIv = (ImageView) getView(R.id.iv_verify_pic);
        mBindTv = getView(R.id.tv_login);
        mTickTimeTv = getView(R.id.tv_tick_time);
        mPhoneEt = getView(R.id.et_phone_num);
        mPhoneEt.addTextChangedListener(phoneNumberWatcher);
        mPhoneVerifyCodeEt =  getView(R.id.et_verify_code);
        mPhoneVerifyCodeEt.addTextChangedListener(verifyCodeWatcher);
        mGetPhoneVerifyCodeTv =  getView(R.id.tv_get_verify_code);
        mPicVerifyEt =  getView(R.id.et_verify_pic_word);
        // Points at the same tick view as mTickTimeTv; the timer helper writes the remaining
        // seconds through this field.
        mTime = (TextView) this.getView(R.id.tv_tick_time);
        // Sixty seconds with one-second ticks; a tick with 59,999 ms left shows 59 because the
        // division truncates.
        time = new CountDownTimerHelper(60000, 1000);
        // The dynamic-login layout is reused here, so its submit view is relabelled for binding.
        mBindTv.setText("绑定");
        mBindTv.setOnClickListener(this);
        mGetPhoneVerifyCodeTv.setOnClickListener(this);
        mVerifyIv.setOnClickListener(this);
    }

    private void initData() {
        spHelper = new com.dralatec.bf8.upload.a_2(this);
        Toast.makeText(BindMobileActivity.this, "请先绑定手机号", Toast.LENGTH_SHORT).show();
        codeStr = System.currentTimeMillis() + "";
    }

    /**
     * Fetches a captcha URL, turns it into a bitmap with b_2.a and shows the captcha row with its
     * divider. The user can then type the picture code, which the next get-code click sends.
     * Called on status 40108 and when the user taps the image.
     */
    private void getCaptcha() {
        new CaptchaNet().getCaptcha(new Callback<String>() {
            @Override
            public void onSuccess(String captchaUrl) {
                dismissProgressDialog();
                // When aj.b rejects the returned value, nothing new is shown, but the progress
                // dialog is still dismissed.
                if (aj.b(captchaUrl)) {
                    Bitmap mCaptchaBitmap = b_2
                            .a(captchaUrl);
                    BindMobileActivity.this.findViewById(R.id.captcha_layout).setVisibility(View.VISIBLE);
                    BindMobileActivity.this
                            .findViewById(R.id.captcha_layout_divider_line).setVisibility(View.VISIBLE);
                    mVerifyIv.setImageBitmap(mCaptchaBitmap);
                    Toast.makeText(
                            BindMobileActivity.this.getApplicationContext(),
                            "请输入图片验证码", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                // A failure only shows a message; an image already on screen stays in place.
                ak.a(BindMobileActivity.this.getApplicationContext(),
                        "获取图片验证码失败，请检查网络");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_verify_code:  // 获取验证码
            {
                mobile = mPhoneEt.getText().toString();//手机号码
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(BindMobileActivity.this, "请输入您的电话号码", Toast.LENGTH_LONG).show();
                    mPhoneEt.requestFocus();
                    return;
                }
                // Unlike the bind branch, this check has no explicit return: landing in the if
                // branch is what skips the request.
                if (!aj.c(mobile)) {
                    Toast.makeText(BindMobileActivity.this, "请输入正确电话号码", Toast.LENGTH_LONG).show();
                    mPhoneEt.requestFocus();
                } else {

                    // Final so the callbacks and the dialog listener below can capture it; it can
                    // be empty when the captcha row has never been shown.
                    final String picVerifyStr = mPicVerifyEt.getText().toString();
                    Log.i("step 1 phoneNum = ", mobile);
                    Log.i("step 1 picVerifyStr = ", picVerifyStr);

                    // The countdown starts before the request so repeated taps are blocked; each
                    // failure branch below calls stopTime to unlock the view.
                    time.start();
                    time.showCountingUi();
                    new MobileSendCodeNet().getMobileSendCode(mobile, "bind", picVerifyStr, false, new Callback<Integer>() {
                        @Override
                        public void onSuccess(Integer resultCode) {
                            v.a(TAG, "onSuccess getMobileSendCode status ? " + resultCode);
                            // On success the countdown keeps running and unlocks the view only
                            // when it expires.
                            if (resultCode == 200) {//无错 
                            } else if (resultCode == 40105) {// 40105 图形验证码错误
                                stopTime();
                                Toast.makeText(getApplicationContext(), "图形验证码错误", Toast.LENGTH_SHORT).show();
                            } else if (resultCode == 40201) {// 40201 操作频繁
                                stopTime();
                                Toast.makeText(getApplicationContext(), "操作频繁，稍后再试", Toast.LENGTH_SHORT).show();
                            } else if (resultCode == 40108) {// 40108 缺少图片验证码
                                stopTime();
                                getCaptcha();
                            } else if (resultCode == 40109) {// 语音验证码 40109 （需要短信验证码的时候，可以发送语音）

                                // The countdown is stopped before asking, so choosing cancel
                                // leaves the get-code view usable again.
                                stopTime();
                                AlertDialog.Builder builder = new AlertDialog.Builder(BindMobileActivity.this);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Same request with the last argument set to true, reusing
                                        // the stored number and picture code.
                                        new MobileSendCodeNet().getMobileSendCode(mobile, "bind", picVerifyStr, true, new Callback<Integer>() {
                                            @Override
                                            public void onSuccess(Integer resultCode) {
                                                v.a(TAG, "onSuccess getMobileSendCode status ? " + resultCode);
                                                if (resultCode == 200) {//无错
                                                } else if (resultCode == 40105) {// 40105 图形验证码错误
                                                    stopTime();
                                                    Toast.makeText(getApplicationContext(), "图形验证码错误", Toast.LENGTH_SHORT).show();
                                                } else if (resultCode == 40201) {// 40201 操作频繁
                                                    stopTime();
                                                    Toast.makeText(getApplicationContext(), "操作频繁，稍后再试", Toast.LENGTH_SHORT).show();
                                                } else if (resultCode == 40108) {// 40108 缺少图片验证码
                                                    stopTime();
                                                    getCaptcha();
                                                }
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                Toast.makeText(BindMobileActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        // The timer restarts after the request is dispatched,
                                        // locking the get-code view for another 60 seconds while
                                        // the voice code is awaited.
                                        dialog.dismiss();
                                        time.start();
                                        time.showCountingUi();
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setMessage("为了您的账号安全，请稍后接听电话并回填语音验证码");
                                // The callback can arrive after the user has left, and showing a
                                // dialog on a finishing activity can fail with a window-token
                                // error.
                                if (!isFinishing()) {
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            } else {// 未知错误
                                stopTime();
                                Toast.makeText(getApplicationContext(), "发送异常, 稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            v.a(TAG, "onError getMobileSendCode onError e ? " + e);
                            stopTime();
                            Toast.makeText(BindMobileActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            break;
            // Checks run in this order: number present, number format, code present. Each failure
            // focuses the field at fault and returns before any request.
            case R.id.tv_login: {
                mobile = mPhoneEt.getText().toString();//手机号码
                phoneVerifyCode = mPhoneVerifyCodeEt.getText().toString();//验证码

                //检测手机号
                if (aj.a(mobile)) {
                    Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
                    mPhoneEt.requestFocus();
                    return;
                }

                if (!aj.c(mobile)) {
                    Toast.makeText(getApplicationContext(),
                            "请输入正确电话号码", Toast.LENGTH_SHORT).show();
                    mPhoneEt.requestFocus();
                    return;
                }

                // 检测验证码
                if (aj.a(phoneVerifyCode)) {
                    Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
                    mPhoneVerifyCodeEt.requestFocus();
                    return;
                }

                // In return-only mode the caller receives the number and code through setResult
                // and does the binding itself.
                if (mOpenLoginParams == null) {
                    Intent intent = new Intent();
                    intent.putExtra(MOBILE_NO_KEY, mobile);
                    intent.putExtra(PHONE_VERIFY_CODE, phoneVerifyCode);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // The received params get the entered number and code before the whole object
                    // is sent.
                    mOpenLoginParams.mobile = mobile;
                    mOpenLoginParams.mcode = phoneVerifyCode;
                    new LoginOpenNet().loginOpen(mOpenLoginParams, new Callback<LoginPwdResult>() {

                        @Override
                        public void onSuccess(LoginPwdResult loginPwdResult) {
                            dismissProgressDialog();
                            v.a(TAG, "loginPwdResult.getStatus()"
                                    + loginPwdResult.getStatus());

                            if (loginPwdResult.getStatus() == 200) {// 200 请求成功
                                Intent intent = new Intent();
                                // On status 200 the full result object is returned to the caller
                                // under this key and the screen closes.
                                intent.putExtra("INTENT_KEY_LOGINPWD_RESULT", loginPwdResult);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else if (loginPwdResult.getStatus() == 40301) {
                                Toast.makeText(getApplicationContext(),
                                        "帐号异常，稍后再试", Toast.LENGTH_SHORT).show();

                            } else if (loginPwdResult.getStatus() == 40102) {
                                Toast.makeText(getApplicationContext(),
                                        "请重新获取验证码", Toast.LENGTH_SHORT).show();
                            } else if (loginPwdResult.getStatus() == 40101) {//40101 验证码错误
                                Toast.makeText(getApplicationContext(),
                                        "验证码有误", Toast.LENGTH_SHORT).show();
                            } else if (loginPwdResult.getStatus() == 40323) {  // 403 23 手机号无绑定帐号
                                Toast.makeText(getApplicationContext(),
                                        "为了您的帐号安全，登录前需绑定手机", Toast.LENGTH_SHORT).show();
                            } else if (loginPwdResult.getStatus() == 40321) {// 40321 手机号关联的 OpenId 数量超过限制
                                Toast.makeText(getApplicationContext(),
                                        "手机绑定账号超限，请更换手机再试", Toast.LENGTH_SHORT).show();
                            } else if (loginPwdResult.getStatus() == 40601) {
                                Toast.makeText(getApplicationContext(),
                                        "授权失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Exception exceptionn) {
                            dismissProgressDialog();
                            v.a(TAG, "onError e " + exceptionn);
                            Toast.makeText(getApplicationContext(),
                                    "网络异常，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The dialog is shown right after the request starts, and both callbacks
                    // dismiss it.
                    showProgressDialog("", "正在绑定，请稍候");
                }


            }
            break;
            // Tapping the captcha image requests a fresh image.
            case R.id.iv_verify_pic:
                getCaptcha();
                break;
        }
    }

    /**
     * CountDownTimer.cancel does not call onFinish, so it is called by hand to re-enable the view
     * and hide the seconds at once.
     */
    public void stopTime() {
        time.cancel();
        time.onFinish();
    }

    /**
     * Inner class, so its callbacks can reach the activity's get-code and tick views directly.
     */
    class CountDownTimerHelper extends CountDownTimer {

        public CountDownTimerHelper(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Locks the get-code view and shows the seconds view; callers pair it with start.
         */
        public void showCountingUi() {
            mGetPhoneVerifyCodeTv.setClickable(false);
            mGetPhoneVerifyCodeTv.setText("重新发送");
            mGetPhoneVerifyCodeTv.setTextColor(getResources().getColor(R.color.light_gray_text));
            mTime.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {

            // Runs both on natural expiry and through stopTime, setting the tick view back to 60
            // before hiding it.
            mTime.setText("60");
            mTime.setVisibility(View.INVISIBLE);
            mGetPhoneVerifyCodeTv.setText("重新获取");
            mGetPhoneVerifyCodeTv.setClickable(true);
            mGetPhoneVerifyCodeTv.setTextColor(getResources().getColor(R.color.black_base1));

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left; for example, 42,700 ms shows 42.
            mTime.setText(millisUntilFinished / 1000 + "");

        }
    }

    /**
     * On every edit, recomputes inputPhone from aj.b on the current text and refreshes both the
     * bind and get-code views.
     */
    TextWatcher phoneNumberWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence text, int start, int before,
                                  int count) {
            if (aj.b(text.toString())) {
                inputPhone = true;
            } else {
                inputPhone = false;
            }
            changeLoginTVStatus();
            // Only the colour of the get-code view follows the phone field; whether it is
            // clickable is set by the timer.
            changeGetVefifyTvStatus();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same pattern for the code field, except that only the bind view depends on it.
     */
    TextWatcher verifyCodeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence text, int start, int before,
                                  int count) {
            if (aj.b(text.toString())) {
                inputVerifyCode = true;
            } else {
                inputVerifyCode = false;
            }
            changeLoginTVStatus();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Example: with a number typed and the code field empty, inputPhone is true and
     * inputVerifyCode is false, so bind stays grey and disabled.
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
     * Changes only the text colour, dark when inputPhone is true and grey otherwise.
     */
    private void changeGetVefifyTvStatus() {
        if (inputPhone) {
            mGetPhoneVerifyCodeTv.setTextColor(getResources().getColor(R.color.black_base1));
        } else {
            mGetPhoneVerifyCodeTv.setTextColor(getResources().getColor(R.color.light_gray_text));
        }
    }

}
