/*
 * Fetches two lists of new-video entries, each through its own task: one from NEW_VIDEO_LIST,
 * limited to three items, and one from HOME_MY_NEW_VIDEO_LIST, addressed with the user URL. Each
 * public method builds a task, gives it the caller's callback and executes it at once, so every
 * call sends one request. Both tasks read the same response shape: a BaseJson with status 200
 * whose data object holds a "list" array.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.model.bean.BaseJson;
import com.dralatec.bf8.model.bean.MyNewVideoEntity;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.lang.reflect.Type;
import java.util.List;

public class HomeMyNewVideoNet {
	private static final String TAG = HomeMyNewVideoTask.class.getSimpleName();
	public void getHomeMyNewVideo(Context context,
			Callback<List<MyNewVideoEntity>> callback) {
		HomeMyNewVideoTask task = new HomeMyNewVideoTask(context, callback);
		task.execute();
	}
	
	
	public void getHomeNewVideo(Context context,
			Callback<List<MyNewVideoEntity>> myNewVideoEntityCallback) {
		HomeNewVideoTask task = new HomeNewVideoTask(context, myNewVideoEntityCallback);
		task.execute();
	}

	private class HomeNewVideoTask extends BaseNetworkTask<List<MyNewVideoEntity>>{
		public HomeNewVideoTask(Context context,
				Callback<List<MyNewVideoEntity>> callback) {
			super(context);
			setCallback(callback);
		}

		@Override
		public Class<List<MyNewVideoEntity>> getType() {
			// TypeToken.getRawType() on List<MyNewVideoEntity> yields List.class, so the unchecked
			// cast returns a class without the element type; that type is kept only by the
			// TypeToken in parse.
			@SuppressWarnings("serial")
			Type listType = new TypeToken<List<MyNewVideoEntity>>(){}.getRawType();
			return (Class<List<MyNewVideoEntity>>) listType;
		}

		@Override
		public ParsedRequest buildRequest() {
			Log.i(TAG, "url=my=video="+BF8Api.NEW_VIDEO_LIST.getCompleteUrlWithHeader());
			// Appended after the query's trailing "&"; asks for three items with 640x360 covers.
			return getRequestBuilder().url(BF8Api.NEW_VIDEO_LIST.getCompleteUrlWithHeader()
					+ "coverWidth=640&coverHeight=360&num=3")
					.method(BF8Api.NEW_VIDEO_LIST.getMethod()).build();
		}

		@Override
		public List<MyNewVideoEntity> parse(NetworkResponse response, String content)
				throws ParseError {
			List<MyNewVideoEntity> entity = null;
			Gson gson = new Gson();
			BaseJson baseJson = gson.fromJson(content, BaseJson.class);
			// Only status 200 is read; any other status, a null envelope or a null data field
			// leaves entity null, and the throw below runs.
			if (baseJson != null && baseJson.getStatus() == 200) {
				JsonElement json = baseJson.getData();
				if (json != null) {
					// data must be a JSON object with a "list" member; a JSON null list turns into
					// the text "null", Gson reads that back as null, and a ParseError follows.
					String listString = json.getAsJsonObject().get("list").toString();
					entity = gson.fromJson(listString,new TypeToken<List<MyNewVideoEntity>>(){}.getType());
				}
			}
			if (entity == null)
				throw new ParseError(baseJson == null ? "Unknown" : baseJson.getStatusText());
			return entity;
		}
	}
	
	
	
	
	private class HomeMyNewVideoTask extends BaseNetworkTask<List<MyNewVideoEntity>>{
		public HomeMyNewVideoTask(Context context, Callback<List<MyNewVideoEntity>> callback) {
			super(context);
			setCallback(callback);
		}

		@Override
		public Class<List<MyNewVideoEntity>> getType() {
			@SuppressWarnings("serial")
			Type listType = new TypeToken<List<MyNewVideoEntity>>(){}.getRawType();
			return (Class<List<MyNewVideoEntity>>) listType;
		}

		@Override
		public ParsedRequest buildRequest() {
			Log.i(TAG, "url=my=video="+BF8Api.HOME_MY_NEW_VIDEO_LIST.getCompleteUrlWithHeader());
			// This task uses the user variant of the URL and sends no num parameter.
			return getRequestBuilder().url(BF8Api.HOME_MY_NEW_VIDEO_LIST.getCompleteUrlWithUser() 
					+ "coverWidth=640&coverHeight=360")
					.method(BF8Api.HOME_MY_NEW_VIDEO_LIST.getMethod()).build();
		}

		@Override
		public List<MyNewVideoEntity> parse(NetworkResponse response, String content)
				throws ParseError {
			List<MyNewVideoEntity> entity = null;
			Gson gson = new Gson();
			BaseJson baseJson = gson.fromJson(content, BaseJson.class);
			// Same envelope rules as in HomeNewVideoTask.parse: status 200, data object, "list"
			// array.
			if (baseJson != null && baseJson.getStatus() == 200) {
				JsonElement json = baseJson.getData();
				if (json != null) {
					String listString = json.getAsJsonObject().get("list").toString();
					entity = gson.fromJson(listString,new TypeToken<List<MyNewVideoEntity>>(){}.getType());
				}
			}
			if (entity == null)
				throw new ParseError(baseJson == null ? "Unknown" : baseJson.getStatusText());
			return entity;
		}
	}
	

}
