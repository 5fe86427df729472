/*
 * Fetches one settlement record. getSettlement builds a HomeSettlementTask with the caller's
 * callback and executes it at once. The task requests NEW_SETTLEMENT through the plain complete
 * URL, with neither the user nor the header variant. Its parse reads the BaseJson envelope and
 * maps the whole data object to a SettlementEntity.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.model.bean.BaseJson;
import com.dralatec.bf8.model.bean.SettlementEntity;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.lang.reflect.Type;

public class HomeSettlementNet {
	private static final String TAG = HomeSettlementTask.class.getSimpleName();
	public void getSettlement(Context context, Callback<SettlementEntity> callback) {
		HomeSettlementTask task = new HomeSettlementTask(context, callback);
		task.execute();
	}

	private class HomeSettlementTask extends BaseNetworkTask<SettlementEntity>{
		public HomeSettlementTask(Context context, Callback<SettlementEntity> callback) {
			super(context);
			setCallback(callback);
		}

		@Override
		public Class<SettlementEntity> getType() {
			@SuppressWarnings("serial")
			Type type = new TypeToken<SettlementEntity>(){}.getRawType();
			return (Class<SettlementEntity>) type;
		}

		@Override
		public ParsedRequest buildRequest() {
			return getRequestBuilder()
					.url(BF8Api.NEW_SETTLEMENT.getCompleteUrl())
					.method(BF8Api.NEW_SETTLEMENT.getMethod()).build();
		}

		@Override
		public SettlementEntity parse(NetworkResponse response, String content)
				throws ParseError {
			SettlementEntity entity = null;
			Gson gson = new Gson();
			BaseJson baseJson = gson.fromJson(content, BaseJson.class);
			if (baseJson != null && baseJson.getStatus() == 200) {
				JsonElement json = baseJson.getData();
				if (json != null) {
					// data is turned back into text and read as one object; a missing data field
					// or a non-200 status leaves entity null and leads to the ParseError below.
					entity = gson.fromJson(json.toString(), SettlementEntity.class);
				}
			}
			if (entity == null)
				throw new ParseError(baseJson == null ? "Unknown" : baseJson.getStatusText());
			return entity;
		}
	}

}
