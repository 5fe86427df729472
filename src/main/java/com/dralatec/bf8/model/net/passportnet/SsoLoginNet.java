package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.LoginAttachJson;
import com.dralatec.bf8.model.bean.PhoneLoginJson;
import com.dralatec.bf8.model.bean.SsoUserInfoEntity;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登陆网络操作的封装
 */
public class SsoLoginNet {

	/**
	 * Log tag for this class; parse() also uses it as a prefix for LogUtils2 output.
	 */
	private String TAG = SsoLoginNet.class.getSimpleName();

	/**
	 * Starts an asynchronous SSO login. The result or ParseError reaches callback through the
	 * task. provider, openid, unionid and token must be non-null, since URLEncoder.encode throws
	 * on null.
	 */
	public void ssoLogin(String provider, String openid, String unionid, String token, long expire_time, String enCode, String nick,
			Callback<UserInfoEntity> callback) {

		SsoLoginTask task = new SsoLoginTask(BF8Application.getAppContext(), callback);
		task.setParams(provider, openid, unionid, token, expire_time, enCode, nick);
		task.execute();
	}

	private class SsoLoginTask extends BaseNetworkTask<UserInfoEntity> {

		private String mProvider;
		private String mOpenid;
		private String mUnionid;
		private String mToken;
		private long mExpire_time;
		private String mEnCode;
		private String mNick;

		public SsoLoginTask(Context context, Callback<UserInfoEntity> callback) {
			super(context);
			setCallback(callback);
		}

		public void setParams(String provider, String openid, String unionid, String token, long expire_time, String enCode,
				String nick) {
			this.mProvider = provider;
			this.mOpenid = openid;
			this.mUnionid = unionid;
			this.mToken = token;
			this.mExpire_time = expire_time;
			this.mEnCode = enCode;
			this.mNick = nick;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Class getType() {
			return SsoUserInfoEntity.class;
		}

		@Override
		public ParsedRequest buildRequest() {
			// If encoding fails, params stays empty and the request goes out with no query string.
			String params = "";
			try {
				// A null nick or enCode is sent as the text "null", because of the + ""
				// concatenation.
				params = "provider=" + URLEncoder.encode(mProvider, "UTF-8") + "&openid=" + URLEncoder.encode(mOpenid, "UTF-8")
						+ "&unionid=" + URLEncoder.encode(mUnionid, "UTF-8") + "&token="
						+ URLEncoder.encode(mToken, "UTF-8") + "&expire_time=" + URLEncoder.encode(mExpire_time + "", "UTF-8")
						+ "&nick=" + URLEncoder.encode(mNick + "", "UTF-8") + "&enCode=" + URLEncoder.encode(mEnCode + "", "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ParsedRequest request = getRequestBuilder().setUrl(BF8Api.SSO_LOGIN.getCompleteUrlWithHeader() + params)
					.setMethod(BF8Api.SSO_LOGIN.getMethod()).build();
			return request;
		}

		/**
		 * Only status 200 with a usable attachment yields a user. Status 200 with no attachment
		 * returns null and does not throw.
		 */
		@Override
		public UserInfoEntity parse(NetworkResponse response, String jsonString) throws ParseError {

			Log.i(TAG, "===parse---1" + jsonString);
			UserInfoEntity entity = null;
			Gson gson = new Gson();
			PhoneLoginJson oauth = gson.fromJson(jsonString, PhoneLoginJson.class);

			if (oauth != null && oauth.getStatus() == 200) {
				JsonElement attachment = oauth.getAttachment();
				if (attachment != null) {
					entity = gson.fromJson(attachment.toString(), UserInfoEntity.class);
					LogUtils2.info(TAG + "===user info entity===" + entity);
					// An expire_in of 0 counts as a failed login. The same attachment is re-read
					// as LoginAttachJson so its status text can become the error message.
					if (entity == null || entity.getExpire_in() == 0) {
						LoginAttachJson attachmentEntity = gson.fromJson(attachment.toString(), LoginAttachJson.class);
						LogUtils2.info(TAG + "===attachment===" + attachmentEntity);
						throw new ParseError(attachmentEntity == null ? "Unknown" : attachmentEntity.getStatusText());
					}
				}
			} else {
				// Any other status, or a body Gson turns into null, fails with the server message
				// or with "Unknown".
				throw new ParseError(oauth == null ? "Unknown" : oauth.getMessage());
			}
			LogUtils2.info(TAG + "===return entity===" + entity);
			return entity;
		}

	}

}
