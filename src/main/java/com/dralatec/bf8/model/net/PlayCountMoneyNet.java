/*
 * Loads a list of play-count earnings entries from PROFIT_GETPLAYFEEDS. The request is sent inside
 * the constructor, so each new PlayCountMoneyNet sends exactly one request. The instance keeps no
 * state after that, and there is no separate method to call.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.model.bean.BaseJson;
import com.dralatec.bf8.model.bean.PlayCountMoneyEntity;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.lang.reflect.Type;
import java.util.List;

public class PlayCountMoneyNet {
	private final static String TAG = PlayCountMoneyNet.class.getSimpleName();
	
	public PlayCountMoneyNet(Context context,
			Callback<List<PlayCountMoneyEntity>> callback) {
		PlayCountMoneyTask task = new PlayCountMoneyTask(context, callback);
		task.execute();
	}
	
	private class PlayCountMoneyTask extends BaseNetworkTask<List<PlayCountMoneyEntity>>{
		public PlayCountMoneyTask(Context context,
				Callback<List<PlayCountMoneyEntity>> callback) {
			super(context);
			setCallback(callback);
		}

		@Override
		public Class<List<PlayCountMoneyEntity>> getType() {
			@SuppressWarnings("serial")
			Type type = new TypeToken<List<PlayCountMoneyEntity>>(){}.getRawType();
			return (Class<List<PlayCountMoneyEntity>>) type;
		}

		@Override
		public ParsedRequest buildRequest() {
			return getRequestBuilder()
					.url(BF8Api.PROFIT_GETPLAYFEEDS.getCompleteUrlWithUser())
					.method(BF8Api.PROFIT_GETPLAYFEEDS.getMethod()).build();
		}

		@Override
		public List<PlayCountMoneyEntity> parse(NetworkResponse response, String content)
				throws ParseError {
			List<PlayCountMoneyEntity> entity = null;
			Gson gson = new Gson();
			BaseJson baseJson = gson.fromJson(content, BaseJson.class);
			if (baseJson != null && baseJson.getStatus() == 200) {
				JsonElement json = baseJson.getData();
				if (json != null) {
					Log.i(TAG, "JsonElement fencheng===" + json.toString());
					// data must be a JSON object with a "list" member; its text is then read into
					// PlayCountMoneyEntity objects.
					String listString = json.getAsJsonObject().get("list").toString();
					entity = gson.fromJson(listString, new TypeToken<List<PlayCountMoneyEntity>>(){}.getType());
				}
			}
			// A non-200 status, a null data field or a JSON null list all end here; the message is
			// statusText, or "Unknown" if nothing parsed.
			if (entity == null)
				throw new ParseError(baseJson == null ? "Unknown" : baseJson.getStatusText());
			return entity;
		}
	}
}
