/*
 * Fetches a picture verification code as a Bitmap. getImgcode creates a GetImgCodeTask and
 * executes it. buildRequest puts the base info map, the device uid and a time-based code into the
 * query string of the passport image-code URL and sends a GET. parse decodes the raw response
 * bytes into the image.
 */
package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.dralatec.bf8.BF8Application;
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
 * Description: 获取图片验证码
 */

public class LoginVideoImgcodeNet {

	private static final String TAG = LoginVideoImgcodeNet.class.getSimpleName();

	private class GetImgCodeTask extends BaseNetworkTask<Bitmap> {
		public GetImgCodeTask(Context context, Callback<Bitmap> callback) {
			super(context);
			setCallback(callback);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class getType() {
			return Bitmap.class;
		}

		@Override
		public ParsedRequest buildRequest() {

			Map<String, String> paramMap = new PhoneAppInfoMap().getBaseInfoMap();
			paramMap.put("uid", DeviceUtils.getUid());
			// The current time in milliseconds is used as the code, so two calls made at different
			// moments produce different request URLs.
			paramMap.put("code", String.valueOf(System.currentTimeMillis()));

			// The parameters end up in the URL query string and are also handed to params on the
			// builder.
			String url = UrlUtil.getUrlWithParams(PassportApi.getImgCodeUrl(), paramMap);

			LogUtils2.info(TAG, "url ？ " + url);
			LogUtils2.info(TAG, "mParamMap ？ " + paramMap + "");
			// method 0 is GET
			return getRequestBuilder()
					.url(url)
					.method(Request.Method.GET)
					.params(paramMap).build();
		}

		@Override
		public Bitmap parse(final NetworkResponse response, final String parsed) throws ParseError {

			// The string form of the body is ignored and the bytes are decoded directly.
			// BitmapFactory returns null when they are not a decodable image.
			Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
			return bitmap;
		}

	}

	public void getImgcode(Callback<Bitmap> callback) {

		GetImgCodeTask task = new GetImgCodeTask(BF8Application.getAppContext(), callback);
		task.execute();
		LogUtils2.info(TAG, "task.execute();");
	}

}
