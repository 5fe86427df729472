/*
 * Checks the phone number bound to an account as a second login step. The caller passes a
 * serializable LoginPwdResult and the mobile number through the intent. The activity loads a
 * picture captcha, then requests an SMS or voice code and runs a 60-second countdown that blocks
 * repeat requests. The entered code goes to phoneLogin; on status 200 the returned passport and
 * profile data are merged into UserSession and the activity finishes with RESULT_OK.
 */
package com.dralatec.bf8.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.LoginCommonResult;
import com.dralatec.bf8.model.bean.LoginPwdResult;
import com.dralatec.bf8.model.bean.PhoneAppInfoMap;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.UrlUtil;
import com.dralatec.bf8.model.net.passportnet.LoginSohuVideoNet;
import com.dralatec.bf8.model.net.passportnet.LoginVideoImgcodeNet;
import com.dralatec.bf8.model.net.passportnet.LoginVideoPhonecodeNet;
import com.dralatec.bf8.passport.login.PassportApi;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.DeviceInfo;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;
import com.dralatec.bf8.view.CustomToastUtil;
import com.prirotor.app.engine.net.Callback;

import java.util.Map;

/**
 * 类说明 手机验证界面
 */
public class CheckPhoneActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate. The caller must supply both: the mobile string is only
     * shown in the label, but the LoginPwdResult feeds phoneLogin and its passport feeds every
     * code request.
     */
    public static final String MOBILE_KEY = "MOBILE_KEY";
    public static final String LOGIN_PWD_RESULT_KEY = "LOGIN_PWD_RESULT_KEY";
    private EditText mPhoneVerifyCodeEt, mPicVerifyEt;
    private TextView mBindTv;
    private TextView mGetPhoneVerifyCodeTv;
    private TextView mTvGetVoiceCode;
    private TextView mTickTimeTv;
    private TextView mPhoneNumEt, mTime;
    private ImageView mVerifyIv;

    /**
     * Only used for the label text; if the extra is absent, string concatenation shows "null"
     * after the prefix.
     */
    private String mMobile;
    private String phoneVerifyCode;
    private UploadSpHelper spHelper;//本地存储
    private String TAG = CheckPhoneActivity.class.getSimpleName();

    private String codeStr;
    /**
     * Set by verifyCodeWatcher on every edit and read by changeLoginTVStatus to enable or disable
     * the login button.
     */
    private boolean inputVerifyCode;
    private LoginPwdResult mLoginPwdResult;
    /**
     * One timer for the activity's lifetime, restarted by each getPhoneCode call and reset through
     * stopTime.
     */
    private ResendTimer time;
    private String mAuthCode;
    private int mType = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before initView because initView writes mMobile into the phone label.
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_check_mobile);
        setTitle("手机验证");
        if(getIntent()!=null){
            mLoginPwdResult = (LoginPwdResult) getIntent().getSerializableExtra(LOGIN_PWD_RESULT_KEY);
            mMobile = getIntent().getStringExtra(MOBILE_KEY);
        }

        initView();
        initData();
    }

    /**
     * Binds views and listeners; the login button starts disabled and only the watcher on the code
     * field turns it on.
     */
    private void initView() {
        mVerifyIv = getView(R.id.iv_verify_pic);
        mBindTv = getView(R.id.tv_login);
        mPhoneNumEt = getView(R.id.tv_phone_num);
        mPhoneNumEt.setText("当前绑定手机 "+mMobile);
        mTickTimeTv = getView(R.id.tv_tick_time);
        mPhoneVerifyCodeEt = getView(R.id.et_verify_code);
        mPhoneVerifyCodeEt.addTextChangedListener(verifyCodeWatcher);
        mGetPhoneVerifyCodeTv = getView(R.id.tv_get_verify_code);
        mTvGetVoiceCode = getView(R.id.tv_get_voice_code);
        mPicVerifyEt = getView(R.id.et_verify_pic_word);
        // Same view id as mTickTimeTv, so both fields refer to the one countdown view; the timer
        // writes through mTime.
        mTime = getView(R.id.tv_tick_time);
        // 60000 ms total with 1000 ms ticks, so the label counts down from about 59 to 0 over one
        // minute.
        time = new ResendTimer(60000, 1000);

        mBindTv.setOnClickListener(this);
        mBindTv.setEnabled(false);
        mGetPhoneVerifyCodeTv.setOnClickListener(this);
        mTvGetVoiceCode.setOnClickListener(this);
        mVerifyIv.setOnClickListener(this);
    }

    /**
     * The captcha is fetched as soon as the screen opens so the picture code can be typed before a
     * phone code is requested.
     */
    private void initData() {
        Toast.makeText(this, "请校验绑定的手机号", Toast.LENGTH_SHORT).show();
        spHelper = new UploadSpHelper(this);
        getVideoImgcode();
    }

    /**
     * Builds a parameter map from base info, the device uid and the current time in milliseconds,
     * and an image-code URL from it. Both are only logged; getImgcode is given just the callback.
     */
    private void getVideoImgcode() {
        Map mParamMap = new PhoneAppInfoMap().getBaseInfoMap();
        mParamMap.put("uid", DeviceInfo.getUid());
        mParamMap.put("code", String.valueOf(System.currentTimeMillis()));
        final String url = UrlUtil.getUrlWithParams(PassportApi.getImgCodeUrl(), mParamMap);
        LogUtils2.info(TAG, "url ？ " + url);
        LogUtils2.info(TAG, "mParamMap ？ " + mParamMap);
        // Success replaces the captcha image; failure leaves the old image and shows a network
        // toast. Tapping the image calls this method again.
        new LoginVideoImgcodeNet().getImgcode(new Callback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                mVerifyIv.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.info(TAG, "onError e ? " + e);
                CustomToastUtil.makeShortText(CheckPhoneActivity.this, "获取图片验证码失败，请检查网络");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify_code:
                getPhoneCode(false,false);
                break;
            case R.id.tv_login:
                // The button is already disabled while the field is empty, but the text is read
                // and checked again at click time.
                phoneVerifyCode = mPhoneVerifyCodeEt.getText().toString();
                if (StringUtils2.isEmpty(phoneVerifyCode)) {
                    Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
                } else {
                    String picCode = mPicVerifyEt.getText().toString();
                    // Sends the password-login result, the picture code and the phone code
                    // together. The progress dialog is shown right after the request starts, and
                    // both callbacks dismiss it.
                    new LoginSohuVideoNet().phoneLogin(mLoginPwdResult, picCode, phoneVerifyCode, new Callback<LoginCommonResult>() {
                        @Override
                        public void onSuccess(LoginCommonResult result) {
                            dismissProgressDialog();
                            // A null result only closes the dialog, with no message and no state
                            // change.
                            if (result != null) {
                                // Only status 200 finishes the activity. Each other listed status
                                // shows its own fixed toast, any unlisted status shows the generic
                                // failure toast, and in all those cases the user stays here to try
                                // again.
                                if (result.getStatus() == 70056) {
                                    Toast.makeText(CheckPhoneActivity.this, "手机验证码校验失败", Toast.LENGTH_SHORT).show();
                                } else if (result.getStatus() == 200) {
                                    Toast.makeText(CheckPhoneActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

                                    // The existing session entity is reused so fields the response
                                    // does not carry survive. Passport and profile fields are
                                    // copied only when their block in the result is non-null.
                                    UserInfoEntity userInfoEntity = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
                                    if (userInfoEntity == null) {
                                        userInfoEntity = new UserInfoEntity();
                                    }
                                    if (result.getPassportInfo() != null) {
                                        userInfoEntity.setAuth_token(result.getPassportInfo().getToken());
                                        userInfoEntity.setPassport(result.getPassportInfo().getPassport());
                                        userInfoEntity.setBindMobile(result.getPassportInfo().isBindMobile());
                                        userInfoEntity.setSecMobile(result.getPassportInfo().getSecMobile());
                                        userInfoEntity.setCreMobile(result.getPassportInfo().getCreMobile());
                                    }
                                    if (result.getUserInfo() != null) {
                                        userInfoEntity.setUid(result.getUserInfo().getUid());
                                        userInfoEntity.setBirthday(result.getUserInfo().getBirthday());
                                        userInfoEntity.setNickname(result.getUserInfo().getNick());
                                        userInfoEntity.setGender(result.getUserInfo().getGender());
                                        userInfoEntity.setSmallimg(result.getUserInfo().getSmallphoto());
                                    }

                                    // The session is written back before setResult and finish, so
                                    // the caller already sees the logged-in user when it gets
                                    // RESULT_OK.
                                    UserSession.getInstance(BF8Application.getAppContext()).setUserInfo(userInfoEntity);

                                    CheckPhoneActivity.this.setResult(RESULT_OK);
                                    CheckPhoneActivity.this.finish();
                                } else if (result.getStatus() == 49996) {
                                    Toast.makeText(CheckPhoneActivity.this, "当前账号违规多次，已被封号，请使用其他账号", Toast.LENGTH_SHORT).show();
                                } else if (result.getStatus() == 49999) {
                                    Toast.makeText(CheckPhoneActivity.this, "帐户不安全，请立即修改密码", Toast.LENGTH_SHORT).show();
                                } else if (result.getStatus() == 70001) {
                                    Toast.makeText(CheckPhoneActivity.this, "ip登录过于频繁，请24小时后重试", Toast.LENGTH_SHORT).show();
                                } else if (result.getStatus() == 70002) {
                                    Toast.makeText(CheckPhoneActivity.this, "设备登录过于频繁，请24小时后重试", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CheckPhoneActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            dismissProgressDialog();
                            Toast.makeText(CheckPhoneActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    showProgressDialog("", "正在验证，请稍候");
                }
                break;
            case R.id.iv_verify_pic:
                getVideoImgcode();
                break;
            case R.id.tv_get_voice_code:
                // A voice code first needs confirmation; only the positive button calls
                // getPhoneCode with isVoice true. isFinishing is checked so no dialog is shown on
                // a closing activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPhoneCode(true,false);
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
                if (!CheckPhoneActivity.this.isFinishing()) {
                    builder.create().show();
                }
                break;
        }
    }

    /**
     * The two booleans are sent as 1 or 0 flags. The countdown starts before the request, so the
     * button is locked at once, and every outcome except status 200 unlocks it again through
     * stopTime.
     */
    private void getPhoneCode(boolean isVoice,boolean isRetry) {
        String picCode = mPicVerifyEt.getText().toString();
        LogUtils2.info(TAG, "mobile" + mMobile);
        LogUtils2.info(TAG, picCode);
        time.start();
        time.showCountingState();
        // The passport comes from mLoginPwdResult, so the intent extra must be present before any
        // code can be requested.
        new LoginVideoPhonecodeNet().getPhonecode(mLoginPwdResult.getPassport(), picCode, (isVoice ? 1 : 0), (isRetry ? 1 : 0), new Callback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                LogUtils2.info(TAG, "onSuccess getMobileSendCode status ? " + status);
                // 200 means the code was sent; the countdown keeps running until it finishes by
                // itself.
                if (status == 200) {
                    // 发送成功，倒计时继续
                } else if (status == 70050) {
                    stopTime();
                    Toast.makeText(getApplicationContext(), "图形验证码错误", Toast.LENGTH_SHORT).show();
                } else if (status == 70051) {
                    stopTime();
                    Toast.makeText(getApplicationContext(), "发送过于频繁，请1分钟后重试（u70051）", Toast.LENGTH_SHORT).show();
                } else if (status == 70052) {
                    stopTime();
                    Toast.makeText(getApplicationContext(), "发送过于频繁，请24小时后重试（u70052）", Toast.LENGTH_SHORT).show();
                } else if (status == 70053) {
                    stopTime();
                    Toast.makeText(getApplicationContext(), "从passport没有获取到手机号码", Toast.LENGTH_SHORT).show();
                } else if (status == 70055) {
                    //更换获取语音提示框内容
                    stopTime();
                    // For this status the user is offered a new request; confirming calls
                    // getPhoneCode with isVoice false and isRetry true, which starts the countdown
                    // again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CheckPhoneActivity.this);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPhoneCode(false, true);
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
                    if (!CheckPhoneActivity.this.isFinishing()) {
                        builder.create().show();
                    }
                } else {
                    stopTime();
                    Toast.makeText(getApplicationContext(), "发送异常, 稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.info(TAG, "onError getMobileSendCode onError e ? " + e);
                // Network failure resets the countdown so the user can request again right away.
                stopTime();
                Toast.makeText(CheckPhoneActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * CountDownTimer.cancel does not call onFinish, so it is called directly to restore the label
     * and make the button clickable again.
     */
    public void stopTime() {
        time.cancel();
        time.onFinish();
    }

    /**
     * Only onTextChanged does anything; it updates the flag from the current text and refreshes
     * the login button after each edit.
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

    /**
     * Text color and enabled state always change together: dark and enabled when a code is
     * entered, grey and disabled when empty.
     */
    private void changeLoginTVStatus() {
        if (inputVerifyCode) {
            mBindTv.setTextColor(getResources().getColor(R.color.black_base1));
            mBindTv.setEnabled(true);
        } else {
            mBindTv.setTextColor(getResources().getColor(R.color.light_gray_text));
            mBindTv.setEnabled(false);
        }
    }

    /**
     * Inner timer that drives the activity's countdown views. A countdown starts with start plus
     * showCountingState, and onFinish returns the views to their idle state.
     */
    class ResendTimer extends CountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division of the remaining time; for example, 45300 ms left shows "45".
            mTime.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            // Resets the label to "60" and hides it so the next countdown starts clean. The
            // request button is relabelled and made clickable again.
            mTime.setText("60");
            mTime.setVisibility(View.INVISIBLE);
            mGetPhoneVerifyCodeTv.setText("重新获取");
            mGetPhoneVerifyCodeTv.setClickable(true);
            mGetPhoneVerifyCodeTv.setTextColor(getResources().getColor(R.color.black_base1));
        }

        /**
         * Kept apart from start and called right after it in getPhoneCode. It makes the button
         * unclickable until onFinish runs, whether the timer ends on its own or through stopTime.
         */
        public void showCountingState() {
            //倒计时期间禁用获取验证码按钮并显示剩余秒数
            mGetPhoneVerifyCodeTv.setClickable(false);
            mGetPhoneVerifyCodeTv.setText("重新发送");
            mGetPhoneVerifyCodeTv.setTextColor(getResources().getColor(R.color.light_gray_text));
            mTime.setVisibility(View.VISIBLE);
        }
    }

}
