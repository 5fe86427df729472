/*
 * Asks the passport server to send a phone verification code and reports the server's status
 * number. getPhonecode creates the task, stores the passport, the picture code and the two int
 * flags through setParams, then executes it. buildRequest appends the base info map, the device
 * uid and these four values to the phone-code URL and sends a GET. parse reads only the status
 * from the passport JSON envelope.
 */
package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.PassportBaseJson;
import com.dralatec.bf8.model.bean.PhoneAppInfoMap;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.bf8.model.net.UrlUtil;
import com.dralatec.bf8.passport.login.PassportApi;
import com.dralatec.common.utils.DeviceUtils;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.util.Map;

/**
 * Description: 获取手机验证码
 */

public class LoginVideoPhonecodeNet {

	private static final String TAG = LoginVideoPhonecodeNet.class.getSimpleName();

	/**
	 * Requests the phone-code URL and produces the response status as an Integer.
	 */
	private class GetImgCodeTask extends BaseNetworkTask<Integer> {

		private String passport;
		private String pic_code;
		/**
		 * Both ints are sent as decimal strings, so tryvoice 1 becomes the parameter value 1 and
		 * send 0 becomes 0.
		 */
		private int tryvoice;
		private int send;

		public void setParams(String passport, String pic_code, int tryvoice, int send) {
			this.passport = passport;
			this.pic_code = pic_code;
			this.tryvoice = tryvoice;
			this.send = send;
		}

		public GetImgCodeTask(Context context, Callback<Integer> callback) {
			super(context);
			setCallback(callback);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class getType() {
			return Integer.class;
		}

		@Override
		public ParsedRequest buildRequest() {

			Map<String, String> paramMap = new PhoneAppInfoMap().getBaseInfoMap();
			paramMap.put("uid", DeviceUtils.getUid());
			paramMap.put("passport", passport);
			paramMap.put("pic_code", pic_code);
			paramMap.put("tryvoice", String.valueOf(tryvoice));
			paramMap.put("send", String.valueOf(send));

			// All parameters are placed into the GET query string of the phone-code URL.
			String url = UrlUtil.getUrlWithParams(PassportApi.getPhoneCodeUrl(), paramMap);

			LogUtils2.info(TAG, "url ？ " + url);
			LogUtils2.info(TAG, "mParamMap ？ " + paramMap);
			// method 0 is GET
			return getRequestBuilder()
					.url(url)
					.method(Request.Method.GET)
					.params(paramMap).build();
		}

		@Override
		public Integer parse(final NetworkResponse response, final String parsed) throws ParseError {
			LogUtils2.info(TAG, "===parsed===" + parsed);
			Gson gson = new Gson();
			PassportBaseJson ret = gson.fromJson(parsed, PassportBaseJson.class);
			// The initial 0 is never returned: a null envelope throws, and otherwise the status
			// replaces it.
			Integer result = 0;
			// Gson returns null for an empty body, which becomes a ParseError carrying the raw
			// text.
			if (ret == null) {
				throw new ParseError(parsed);
			} else {
				result = ret.getStatus();
				LogUtils2.info(TAG, "result===" + result);
			}

			return result;
		}

	}

	/**
	 * tyrVoice and send are forwarded unchanged as the tryvoice and send parameters.
	 */
	public void getPhonecode(String passport, String picCode, int tyrVoice, int send, Callback<Integer> callback) {

		GetImgCodeTask task = new GetImgCodeTask(BF8Application.getAppContext(), callback);
		task.setParams(passport, picCode, tyrVoice, send);
		task.execute();
		LogUtils2.info(TAG, "task.execute();");
	}

}
