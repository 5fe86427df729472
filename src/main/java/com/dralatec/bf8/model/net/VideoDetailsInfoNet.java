/*
 * Requests three things for a single video: its details, its list of playable URLs, and an edit
 * that sends a category code and a pid. Each public method creates a new BaseNetworkTask subclass,
 * sets that task's inputs, attaches the caller's Callback and calls execute. The task's
 * buildRequest then builds the URL, and its parse turns the response text into the typed result or
 * throws ParseError. The details and play-URL tasks each build one of two URL forms, depending on
 * whether UserSession holds user info at the moment the request is built.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AddColumnJson;
import com.dralatec.bf8.model.bean.BaseJson;
import com.dralatec.bf8.model.bean.PlayVideoInfoJson;
import com.dralatec.bf8.model.bean.PlayVideoUrlJson;
import com.dralatec.bf8.model.bean.VideoDetailsInfoEntity;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.common.utils.DeviceInfo;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.util.List;

public class VideoDetailsInfoNet {
	private static final String TAG = "VideoDetailsInfoNet";

	public void getVideoDetailsInfo(Context context, long id, Callback<VideoDetailsInfoEntity> callback) {
		VideoDetailsInfoTask task = new VideoDetailsInfoTask(context);
		task.setVideoId(id);
		task.setCallback(callback);
		task.execute();
	}

	/**
	 * The gid is read from a new DeviceInfo on every call and is sent twice, as both _gid and uid;
	 * phoneType and OsCode go into the URL without URL-encoding.
	 */
	public void getVideoPlayUrl(Context context, long videoId, int versionCode, String phoneType, String OsCode, Callback<List<PlayVideoUrlJson>> callback) {
		VideoPlayUrl task = new VideoPlayUrl(context);
		DeviceInfo deviceInfo = new DeviceInfo();
		String gid = deviceInfo.getGid();
		task.setVideoInfo(videoId, versionCode, phoneType, OsCode, gid);
		task.setCallback(callback);
		task.execute();
	}


	public void getEditVideoInfo(Context context, long videoId, long pid, int code, Callback<AddColumnJson> callback) {
		EditVideoInfoTask task = new EditVideoInfoTask(context);
		task.setVideoInfo(videoId, pid, code);
		task.setCallback(callback);
		task.execute();
	}

	/**
	 * Sends an edit for one video; the query string goes both onto the URL and into the request
	 * body.
	 */
	private class EditVideoInfoTask extends BaseNetworkTask<AddColumnJson> {

		private long videoId;
		private long pid;
		private int code;

		/**
		 * Must be called before execute, because buildRequest reads these fields and does not
		 * check them.
		 */
		public void setVideoInfo(long videoId, long pid, int code) {
			this.videoId = videoId;
			this.code = code;
			this.pid = pid;
		}

		public EditVideoInfoTask(Context context) {
			super(context);
		}

		@Override
		public Class<AddColumnJson> getType() {
			return AddColumnJson.class;
		}


		@Override
		public ParsedRequest buildRequest() {
			String query = "";
			try {
				// For example, videoId 42, code 3 and pid 7 give "id=42&cateCode=3&pid=7".
				query = "id=" + videoId + "&cateCode=" + code + "&pid=" + pid;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The query follows the URL from getCompleteUrlWithUser after an extra "&", and the
			// same text is also set as the body.
			return getRequestBuilder()
					.url(BF8Api.EDIT_VIDEO_INFO.getCompleteUrlWithUser()
							+ "&" + query).method(BF8Api.EDIT_VIDEO_INFO.getMethod())
					.body(query)
					.build();
		}

		@Override
		public AddColumnJson parse(NetworkResponse response, String responseContent) throws ParseError {
			final Gson gson = new Gson();
			// The decoded object is returned with no status or null check, so an empty response
			// body reaches the callback as null, because Gson returns null for empty input.
			AddColumnJson addColumnJson = gson.fromJson(responseContent, AddColumnJson.class);

			LogUtils2.info(TAG + "add column json===" + addColumnJson);
			return addColumnJson;
		}
	}


	private class VideoPlayUrl extends BaseNetworkTask<List<PlayVideoUrlJson>> {
		private long videoId;
		private int versionCode;
		private String phoneType;
		private String OsCode;
		private String gid;

		public void setVideoInfo(long videoId, int versionCode, String phoneType, String OsCode, String gid) {
			this.videoId = videoId;
			this.versionCode = versionCode;
			this.phoneType = phoneType;
			this.OsCode = OsCode;
			this.gid = gid;
		}

		public VideoPlayUrl(Context context) {
			super(context);
		}

		@Override
		public Class<List<PlayVideoUrlJson>> getType() {
			// Type erasure leaves only the raw List class here, cast through a raw Class, so the
			// element type is unknown at this point and parse decodes the elements itself with a
			// full TypeToken.
			return (Class<List<PlayVideoUrlJson>>) (Class) new TypeToken<List<PlayVideoUrlJson>>() {
			}.getRawType();

		}


		@Override
		public ParsedRequest buildRequest() {

			// A logged-in request adds _passport and _token from PLAY_VIDEO_URL.getUserInfoMap();
			// an anonymous one stops at vertype. In both, _cpv is the device's
			// Build.VERSION.SDK_INT.
			if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) {
				return getRequestBuilder().url(BF8Api.PLAY_VIDEO_URL.getCompleteUrl() +
						"?id=" + videoId + "&_src=app&_cn=bf8&_cpv=" + Build.VERSION.SDK_INT + "&plat=6&pt=5&_cv=" + versionCode + "&_gid=" + gid +
						"&uid=" + gid + "&_cp=" + phoneType + "&_cos=Android" + OsCode + "&vertype=o" + "&_passport=" +
						BF8Api.PLAY_VIDEO_URL.getUserInfoMap().get("passport") + "&_token=" + BF8Api.PLAY_VIDEO_URL.getUserInfoMap().get("token"))
						.method(BF8Api.PLAY_VIDEO_URL.getMethod())
						.build();
			} else {
				return getRequestBuilder().url(BF8Api.PLAY_VIDEO_URL.getCompleteUrl() +
						"?id=" + videoId + "&_src=app&_cn=bf8&_cpv=" + Build.VERSION.SDK_INT + "&plat=6&pt=5&_cv=" + versionCode + "&_gid=" + gid +
						"&uid=" + gid + "&_cp=" + phoneType + "&_cos=Android" + OsCode + "&vertype=o")
						.method(BF8Api.PLAY_VIDEO_URL.getMethod())
						.build();
			}
		}

		@Override
		public List<PlayVideoUrlJson> parse(NetworkResponse response, String responseContent) throws ParseError {
			Log.i(TAG, "parse: get video url=======" + responseContent);
			final Gson gson = new Gson();
			// Decoding takes two steps: first the outer PlayVideoInfoJson, then its playinfo
			// element as a list. A null envelope or a missing playinfo leads to ParseError with
			// the raw text, while an empty JSON array gives an empty list, which is returned.
			PlayVideoInfoJson playVideoInfoJson = gson.fromJson(responseContent, PlayVideoInfoJson.class);
			List<PlayVideoUrlJson> obj = null;
			if (playVideoInfoJson != null) {

				JsonElement videoUrlJson = playVideoInfoJson.getPlayinfo();
				if (videoUrlJson != null) {
					obj = gson.fromJson(videoUrlJson, new TypeToken<List<PlayVideoUrlJson>>() {
					}.getType());
				}
			}
			if (obj == null) {
				throw new ParseError(responseContent);
			}
			return obj;
		}
	}

	private class VideoDetailsInfoTask extends
			BaseNetworkTask<VideoDetailsInfoEntity> {

		private long videoId;

		public VideoDetailsInfoTask(Context context) {
			super(context);
		}

		private void setVideoId(long id) {
			videoId = id;
		}

		@Override
		public Class<VideoDetailsInfoEntity> getType() {
			return VideoDetailsInfoEntity.class;
		}

		@Override
		public ParsedRequest buildRequest() {

			// The URL from getCompleteUrlWithUser is joined straight to "videoId=" with no
			// separator, whereas the anonymous form adds "?" itself. The cover size is fixed at
			// 640x360 in both forms.
			if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) {
				return this.getRequestBuilder()
						.url(BF8Api.VIDEO_DETAIL.getCompleteUrlWithUser()
								+ "videoId=" + videoId
								+ "&coverWidth=640&coverHeight=360")
						.method(BF8Api.VIDEO_DETAIL.getMethod())
						.build();
			} else {
				return this.getRequestBuilder()
						.url(BF8Api.VIDEO_DETAIL.getCompleteUrl()
								+ "?videoId=" + videoId
								+ "&coverWidth=640&coverHeight=360")
						.method(BF8Api.VIDEO_DETAIL.getMethod())
						.build();
			}
		}

		@Override
		public VideoDetailsInfoEntity parse(NetworkResponse response,
											String responseContent) throws ParseError {
			VideoDetailsInfoEntity obj = null;
			final Gson gson = new Gson();
			// The data element is turned back into text and decoded again as
			// VideoDetailsInfoEntity. On failure, ParseError carries the server's statusText if
			// the envelope parsed, and otherwise the raw response.
			BaseJson baseJson = gson.fromJson(responseContent, BaseJson.class);
			LogUtils2.debug(TAG, "gson = " + baseJson);
			if (baseJson != null && baseJson.getData() != null) {
				obj = gson.fromJson(baseJson.getData().toString(),
						VideoDetailsInfoEntity.class);
			}
			if (obj == null) {
				throw new ParseError(baseJson != null ? baseJson.getStatusText() : responseContent);
			}
			return obj;
		}
	}

}
