/*
 * Lets a user set a new account password: the screen reads a passport and a session token from the
 * launching intent, checks the two typed entries locally, then sends them through SetPwdNet and
 * reports the server's status code as a toast. onCreate builds the views before it reads the
 * extras. A progress dialog covers the request until either callback dismisses it.
 */
package com.dralatec.bf8.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.net.passportnet.SetPwdNet;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.RsaCrypto;
import com.dralatec.common.utils.ToastUtils;
import com.prirotor.app.engine.net.Callback;

import java.security.interfaces.RSAPublicKey;

public class SetPasswordActivity extends BaseTitleActivity implements View.OnClickListener {

	private String TAG = SetPasswordActivity.class.getSimpleName();

	/**
	 * Intent extra key under which the caller passes the passport string read in initData;
	 * APP_SESSION_TOKEN_KEY plays the same role for the session token.
	 */
	public static final String PASSPORT_KEY = "PASSPORT_KEY";

	private TextView mSureTv;
	private EditText mSetPasswordEt;
	private EditText mRepeatPasswordEt;
	private String passport;
	private String appSessionToken;
	public static final String APP_SESSION_TOKEN_KEY = "APP_SESSION_TOKEN_KEY";
	private String phoneVerifyCode;

	private String pwd;
	private String repeatPwd;



	/**
	 * rsa 加密
	 */

	private String miEncoded;
	private String mi;
	private RsaCrypto mRSA;


	
	private RSAPublicKey publicKey;
	/** 公钥 */
	private static final String pubKeyStr = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALOnU7PeOe8edF1DLWf5UVgy8JH5ukokW3oig2gnubkyFN5Q2OfQ+NO2RSykBrp6cNezztXVUsK5F+Bp8Gz5ZycCAwEAAQ==";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRootContentView(R.layout.activity_set_pwd);
		setTitle("设置密码");
		initView();
		initData();
	}

	private void initView() {

		mSetPasswordEt = (EditText) getView(R.id.et_set_password);
		mRepeatPasswordEt = (EditText) getView(R.id.et_repeat_password);
		mSureTv = (TextView) getView(R.id.tv_sure);
		mSureTv.setOnClickListener(this);

		
		// The device ID is read only when READ_PHONE_STATE is granted and otherwise stays null; it
		// and the two SDK values below are only logged.
		TelephonyManager mTelephonyMgr = (TelephonyManager) this
		.getSystemService(Context.TELEPHONY_SERVICE);
		boolean canReadPhone = checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
		String DEVICE_ID = canReadPhone ? mTelephonyMgr.getDeviceId() : null;
		LogUtils2.info(TAG+"DEVICE_ID==="+DEVICE_ID);

		
		
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		LogUtils2.info(TAG+"currentapiVersion==="+currentapiVersion);

		String sdkVersion = android.os.Build.VERSION.SDK;		
		LogUtils2.info(TAG+"sdkVersion==="+sdkVersion);
		
	}

	private void initData() {
		// getExtras returns null when the intent carries no extras, so callers must supply them; a
		// missing key leaves the field null, and it is passed to setPwd that way.
		Bundle bundle = getIntent().getExtras();
		passport = bundle.getString(PASSPORT_KEY);
		appSessionToken = bundle.getString(APP_SESSION_TOKEN_KEY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:

			pwd = mSetPasswordEt.getText().toString();
			repeatPwd = mRepeatPasswordEt.getText().toString();
			// Local checks run in order: an entry shorter than 4 characters, such as "abc", stops
			// here, and otherwise both entries must match exactly. The server applies its own
			// rules afterwards, which come back as 40503 or 40504 below.
			if (pwd != null && pwd.toString().length() < 4) {
				ToastUtils.show(this, "密码长度不能小于4位");
			} else if (!pwd.equals(repeatPwd)) {
				ToastUtils.show(this, "密码不一致");
			} else {

				LogUtils2.info(TAG + "===set pwd===");
				SetPwdNet setPwdNet = new SetPwdNet();

				// Only the first entry is sent, because it is known to equal the repeat at this
				// point.
				setPwdNet.setPwd(passport, appSessionToken, pwd, new Callback<Integer>() {
					@Override
					public void onSuccess(Integer data) {

						LogUtils2.info(TAG, "onSuccess status ? " + data);
						dismissProgressDialog();
						// Only 200 closes the screen. The listed error codes keep it open with a
						// message, and any other code only dismisses the dialog, with no message.
						if (data == 200) {// 设置成功
							
							ToastUtils.show(SetPasswordActivity.this, "密码设置成功");
							finish();
						} else if (data == 40110) { // 登录失效
							
							ToastUtils.show(SetPasswordActivity.this, "登录失效，请重新登录");
						} else if (data == 40301) { // 帐号异常
							
							ToastUtils.show(SetPasswordActivity.this, "帐号异常，稍后再试");
						} else if (data == 40503) { // 密码强度太弱
							
							ToastUtils.show(SetPasswordActivity.this, "密码太弱，请更换密码");
						} else if (data == 40504) { // 密码不符合规则
							
							ToastUtils.show(SetPasswordActivity.this, "密码不符合规则，密码要求：长度为[8,16]位，必须包含字母和数字，可以包含特殊字符。");
						}
					}

					@Override
					public void onError(Exception e) {
						dismissProgressDialog();

						LogUtils2.info(TAG, "e ? " + e);
						if (e != null) {
							LogUtils2.info(TAG, "e.getMessage() ? " + e.getMessage());
						}

						// Every failure, including a null exception, ends with the same retry
						// message.
						ToastUtils.show(SetPasswordActivity.this, "网络异常，请重试");
					}
				});

				// The dialog is shown after the request has been started; onSuccess and onError
				// each dismiss it.
				showProgressDialog("", "设置中，请稍候");
			}
			break;

		default:
			break;
		}

	}

}
