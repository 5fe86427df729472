/*
 * Logs in again with a stored auth token. loginWithToken takes a UserInfoEntity, builds a
 * PhoneLoginTask on the application context, stores the entity with setParams and executes.
 * buildRequest sends the same field set as the passport-result login, but uses the entity's
 * auth_token as token and empty picture and phone codes. It POSTs them unsigned to
 * BF8Api.LOGIN_WITH_TOKEN. parse returns the LoginCommonResult that Gson builds from the body.
 */
package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.passport.DeviceInfo;
import com.dralatec.bf8.model.bean.LoginCommonResult;
import com.dralatec.bf8.model.bean.PhoneAppInfoMap;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.common.utils.DeviceUtils;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;
import com.sohu.uploadsdk.commontool.MD5Utils;

import java.util.Map;

/**
 * Description: 拿token登陆
 */
public class LoginWithTokenNet {

	private String TAG = LoginWithTokenNet.class.getSimpleName();

	private class PhoneLoginTask extends BaseNetworkTask<LoginCommonResult> {
		/**
		 * Set by setParams before execute. It supplies both the passport and the auth token used
		 * in enCode and in the plain parameters.
		 */
		private UserInfoEntity mUserInfoEntity;

		public PhoneLoginTask(Context context, Callback<LoginCommonResult> callback) {
			super(context);
			setCallback(callback);
		}

		public void setParams(UserInfoEntity loginPwdResult) {
			this.mUserInfoEntity = loginPwdResult;

		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<LoginCommonResult> getType() {
			return LoginCommonResult.class;
		}

		@Override
		public ParsedRequest buildRequest() {
			DeviceUtils deviceInfo = new DeviceUtils();

			// enCode is MD5Utils.crypt over app id, passport, auth token, gid2, uid, app version
			// and a fixed suffix, joined in this order with no separators. Changing the order or
			// any piece changes the value.
			String saltToken = MD5Utils.crypt(DeviceInfo.getInstance().getAppId()+mUserInfoEntity.getPassport()
					+ mUserInfoEntity.getAuth_token() + DeviceInfo.getInstance().getGid2()
					+ deviceInfo.getUid() + DeviceInfo.getInstance().getAppVersion() + "APP_SALT_PLACEHOLDER");

			LogUtils2.info(TAG, "url ？ " + BF8Api.LOGIN_WITH_TOKEN.getCompleteUrl());
			// Login fields are put over the base info map, so a base key with the same name is
			// overwritten.
			Map<String, String> paramMap = new PhoneAppInfoMap().getBaseInfoMap();
			paramMap.put("uid", deviceInfo.getUid());
			paramMap.put("passport", mUserInfoEntity.getPassport());
			paramMap.put("token", mUserInfoEntity.getAuth_token());
			paramMap.put("gid", DeviceInfo.getInstance().getGid2());
			paramMap.put("appid", DeviceInfo.getInstance().getAppId());
			paramMap.put("ua", DeviceInfo.getInstance().getUserAgent());
			paramMap.put("enCode", saltToken);
			// activeId is always the fixed string -1.
			paramMap.put("activeId", "-1");
			// Both code fields are always present as empty strings, so the field set matches the
			// code-based login at BF8Api.LOGIN_COMMON.
			paramMap.put("pic_code", "");
			paramMap.put("mobile_code", "");
			paramMap.put("deviceName", DeviceInfo.getInstance().getModel());
			// only the keys are logged, the values hold the auth token
			LogUtils2.info(TAG, "mParamMap ？ " + paramMap.keySet());
			// method 1 is POST
			return getRequestBuilder().url(BF8Api.LOGIN_WITH_TOKEN.getCompleteUrl())
					.method(Request.Method.POST)
					.params(paramMap).build();
		}

		@Override
		public LoginCommonResult parse(final NetworkResponse response, final String parsed) throws ParseError {
			LogUtils2.info(TAG, "===parsed===" + parsed);
			Gson gson = new Gson();
			// Gson gives null for an empty body, and that null, like any parsed result, reaches
			// the callback without a status check.
			LoginCommonResult loginCommonResult = gson.fromJson(parsed, LoginCommonResult.class);
			LogUtils2.info(TAG, "parsed loginCommonResult ? " + loginCommonResult);
			return loginCommonResult;
		}
	}

	public void loginWithToken(UserInfoEntity pwdResult, Callback<LoginCommonResult> callback) {

		PhoneLoginTask task = new PhoneLoginTask(BF8Application.getAppContext(), callback);
		task.setParams(pwdResult);
		task.execute();
	}

}
