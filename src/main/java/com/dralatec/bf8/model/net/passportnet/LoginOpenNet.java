/*
 * Logs in through a third-party account and passes a LoginPwdResult to the callback. It POSTs the
 * caller's OpenLoginParams to the passport open-login URL. loginOpen builds a LoginOpenTask on the
 * application context, stores the parameters with setParams and only then calls execute, so
 * buildRequest finds them in place. buildRequest adds the optional fields only when they are
 * non-empty, then sends signed parameters with passport headers. parse turns the passport JSON
 * envelope into a LoginPwdResult whose status copies the envelope's status.
 */
package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.LoginPwdResult;
import com.dralatec.bf8.model.bean.PassportBaseJson;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.bf8.passport.login.PassportApi;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 第三方的登陆
 */

public class LoginOpenNet {

	private String TAG = LoginOpenNet.class.getSimpleName();
	private class LoginOpenTask extends BaseNetworkTask<LoginPwdResult> {
		private OpenLoginParams openLoginParams;

		public LoginOpenTask(Context context, Callback<LoginPwdResult> callback) {
			super(context);
			setCallback(callback);
		}

		public void setParams(OpenLoginParams openLoginParams) {
			this.openLoginParams = openLoginParams;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<LoginPwdResult> getType() {
			return LoginPwdResult.class;
		}

		@Override
		public ParsedRequest buildRequest() {
			LogUtils2.info(TAG, "url ？ " + PassportApi.getOpenLoginUrl());
			Map<String, String> paramMap = new HashMap<>();
			// The first five keys are put unconditionally, even when a field is null; only the
			// four keys below depend on StringUtils2.isNotEmpty.
			paramMap.put("openkey", openLoginParams.openkey);
			paramMap.put("openid", openLoginParams.openid);
			paramMap.put("userid", openLoginParams.userid);
			paramMap.put("platform", openLoginParams.platform);
			paramMap.put("accesstoken", openLoginParams.accesstoken);
			if(StringUtils2.isNotEmpty(openLoginParams.refreshtoken)){
				paramMap.put("refreshtoken", openLoginParams.refreshtoken);
			}
			if(StringUtils2.isNotEmpty(openLoginParams.expirein)) {
				paramMap.put("expirein", openLoginParams.expirein);
			}
			if(StringUtils2.isNotEmpty(openLoginParams.mobile)) {
				paramMap.put("mobile", openLoginParams.mobile);
			}
			if(StringUtils2.isNotEmpty(openLoginParams.mcode)) {
				paramMap.put("mcode", openLoginParams.mcode);
			}
			// only the keys are logged, the values hold access tokens
			LogUtils2.info(TAG, "mParamMap ？ " + paramMap.keySet());
			// method 1 is POST
			return getRequestBuilder().url(PassportApi.getOpenLoginUrl())
					.method(Request.Method.POST)
					.headers(PassportApi.buildHeaders(null))
					.params(PassportApi.signParams(paramMap)).build();
		}

		@Override
		public LoginPwdResult parse(final NetworkResponse response, final String parsed) throws ParseError {
			LogUtils2.info(TAG + "===parsed===" + parsed);
			Gson gson = new Gson();
			// Gson returns null for an empty body, and that case is thrown as a ParseError instead
			// of being handed to the callback.
			PassportBaseJson ret = gson.fromJson(parsed, PassportBaseJson.class);
			if (ret == null) {
				Log.i(TAG, "else===" + (LoginPwdResult) null);
				throw new ParseError(parsed);
			}
			LoginPwdResult entity;
			// Only status 200 unpacks data into a full result. Any other status gives a freshly
			// constructed LoginPwdResult with just the status set below, so callers must check
			// getStatus before reading passport or tokens.
			if (ret.getStatus() == 200) {
				entity = gson.fromJson(ret.getData(), LoginPwdResult.class);
				Log.i(TAG, "entity.getPassport()===" + entity.getPassport());
			} else {
				entity = new LoginPwdResult();
			}
			// The status is copied in both branches, so a success and a refusal reach the callback
			// as the same type.
			entity.setStatus(ret.getStatus());
			return entity;
		}
	}

	/**
	 * 第三方登陆参数
	 */
	public static class OpenLoginParams implements Serializable{
		/**
		 * A Serializable value holder with public fields. openkey, openid, userid, platform and
		 * accesstoken are always sent, and the other four only when non-empty.
		 */
		public String openid, accesstoken, expirein, openkey, refreshtoken, userid,
				platform, mobile, mcode;
	}

	/**
	 * Each call creates its own task, so parameters from two calls are never shared.
	 */
	public void loginOpen(OpenLoginParams openLoginParams, Callback<LoginPwdResult> callback) {
		LoginOpenTask task = new LoginOpenTask(BF8Application.getAppContext(), callback);
		task.setParams(openLoginParams);
		task.execute();
	}

}
