/*
 * Wraps four profit calls that use the user URL: the balance, the per-level and per-traffic
 * monthly details, and a withdraw check. The context given to the constructor is kept and reused
 * for every task. Each public method builds a fresh task with the caller's callback and executes
 * it at once, so calls share no request. The balance and withdraw tasks read the whole response
 * body into a bean, while the two detail tasks unwrap the BaseJson envelope and its "list" array.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.ApplyWithdrawJson;
import com.dralatec.bf8.model.bean.BaseJson;
import com.dralatec.bf8.model.bean.ProfitBalanceEntity;
import com.dralatec.bf8.model.bean.ProfitLevelEntity;
import com.dralatec.bf8.model.bean.ProfitTrafficEntity;
import com.dralatec.common.utils.ToastUtils;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.lang.reflect.Type;
import java.util.List;

public class ProfitBalanceNet {
	private static final String TAG = ProfitBalanceNet.class.getSimpleName();
	/**
	 * Held for the object's lifetime and passed to each task's constructor.
	 */
	private Context context;
	
	public ProfitBalanceNet(Context context){
		this.context = context;
	}

	public void getProfitBalanceInfo(Callback<ProfitBalanceEntity> callback) {
		ProfitBalanceTask balanceTask = new ProfitBalanceTask(context, callback);
		balanceTask.execute();
	}

	/**
	 * date goes into the month query parameter as given, without URL encoding, so it must already
	 * be in the form the server reads.
	 */
	public void getProfitLevelDetails(String date, Callback<List<ProfitLevelEntity>> callback) {
		ProfitLevelDetailsTask detailsTask = new ProfitLevelDetailsTask(context, callback, date);
		detailsTask.execute();
	}

	public void getProfitTrafficDetails(String date, Callback<List<ProfitTrafficEntity>> callback) {
		ProfitTrafficDetailsTask trafficDetailsTask = new ProfitTrafficDetailsTask(context, callback, date);
		trafficDetailsTask.execute();
	}

	public void applyWithdraw(Callback<ApplyWithdrawJson> callback) {
		ApplyWithdrawTask task = new ApplyWithdrawTask(context, callback);
		task.execute();
	}
	
	
	private class ApplyWithdrawTask extends BaseNetworkTask<ApplyWithdrawJson>{

		public ApplyWithdrawTask(Context context,
				Callback<ApplyWithdrawJson> callback) {
			super(context);
			setCallback(callback);
		}

		@Override
		public Class<ApplyWithdrawJson> getType() {
			return ApplyWithdrawJson.class;
		}

		@Override
		public ParsedRequest buildRequest() {
			return getRequestBuilder().url(BF8Api.PROFIT_APPLY_WITHDRAW_VERIFY.getCompleteUrlWithUser())
					.method(BF8Api.PROFIT_APPLY_WITHDRAW_VERIFY.getMethod()).build();
		}

		@Override
		public ApplyWithdrawJson parse(NetworkResponse response, String content)
				throws ParseError {
			Log.i(TAG, "parse: ===="+content);
			// There is no status check: any body that Gson maps to a non-null object is returned,
			// and only a null result from Gson raises ParseError.
			ApplyWithdrawJson json = new Gson().fromJson(content, ApplyWithdrawJson.class);
			if (json != null) {
				return json;
			}else {
				throw new ParseError("Unknow");
			}
		}
	}
	
	
	private class ProfitTrafficDetailsTask extends BaseNetworkTask<List<ProfitTrafficEntity>>{
		private String date = "2016-04";
		public ProfitTrafficDetailsTask(Context context,
				Callback<List<ProfitTrafficEntity>> callback, String date) {
			super(context);
			setCallback(callback);
			// The constructor always overwrites the field's initial value, so that value never
			// reaches the URL; a null date becomes "month=null".
			this.date = date;
		}

		@Override
		public Class<List<ProfitTrafficEntity>> getType() {
			@SuppressWarnings("serial")
			Type type = new TypeToken<List<ProfitTrafficEntity>>(){}.getRawType();
			return (Class<List<ProfitTrafficEntity>>) type;
		}

		@Override
		public ParsedRequest buildRequest() {
			// Shares the PROFIT_LEVEL_DETAIL endpoint with ProfitLevelDetailsTask and differs only
			// by type=traffic; the query text is appended to the user URL as it is.
			return getRequestBuilder().url(BF8Api.PROFIT_LEVEL_DETAIL.getCompleteUrlWithUser()
					+ "type=traffic&month=" + date)
					.method(BF8Api.PROFIT_LEVEL_DETAIL.getMethod()).build();
		}

		@Override
		public List<ProfitTrafficEntity> parse(NetworkResponse response, String content)
				throws ParseError {
			
			List<ProfitTrafficEntity> entity = null;
			Gson gson = new Gson();
			BaseJson baseJson = gson.fromJson(content, BaseJson.class);
			if (baseJson != null && baseJson.getStatus() == 200) {
				JsonElement json = baseJson.getData();
				if (json != null) {
					JsonObject object = json.getAsJsonObject();
					// get("list") is read here, before the parse, so a data object without "list"
					// stops on this log line.
					Log.i(TAG, "parse===object.get(\"list\").toString()===" + object.get("list").toString());
					// Gson reads the JsonElement directly, without the toString round trip used in
					// the other parsers, into a list of ProfitTrafficEntity.
					entity = gson.fromJson(object.get("list"), new TypeToken<List<ProfitTrafficEntity>>(){}.getType());
				}
			}
			if (entity == null)
				throw new ParseError(baseJson == null ? "Unknown" : baseJson.getStatusText());
			return entity;
		}
	}

	private class ProfitLevelDetailsTask extends BaseNetworkTask<List<ProfitLevelEntity>>{
		private String date = "2016-04";
		public ProfitLevelDetailsTask(Context context,
									  Callback<List<ProfitLevelEntity>> callback, String date) {
			super(context);
			setCallback(callback);
			this.date = date;
		}

		@Override
		public Class<List<ProfitLevelEntity>> getType() {
			@SuppressWarnings("serial")
			Type type = new TypeToken<List<ProfitLevelEntity>>(){}.getRawType();
			return (Class<List<ProfitLevelEntity>>) type;
		}

		@Override
		public ParsedRequest buildRequest() {
			return getRequestBuilder().url(BF8Api.PROFIT_LEVEL_DETAIL.getCompleteUrlWithUser()
					+ "type=level&month=" + date)
					.method(BF8Api.PROFIT_LEVEL_DETAIL.getMethod()).build();
		}

		@Override
		public List<ProfitLevelEntity> parse(NetworkResponse response, String content)
				throws ParseError {

			List<ProfitLevelEntity> entity = null;
			Log.i(TAG, "===profit level==="+content);
			Gson gson = new Gson();
			BaseJson baseJson = gson.fromJson(content, BaseJson.class);
			if (baseJson != null && baseJson.getStatus() == 200) {
				JsonElement json = baseJson.getData();
				if (json != null) {
					JsonObject object = json.getAsJsonObject();
					Log.i(TAG, "parse===object.get(\"list\").toString()===" + object.get("list").toString());
					entity = gson.fromJson(object.get("list"), new TypeToken<List<ProfitLevelEntity>>(){}.getType());
				}else{
					// An empty data field shows a toast on the application context, then still
					// falls through to the ParseError below, so the user sees the toast and the
					// task still fails.
					ToastUtils.showToast(BF8Application.getAppContext(), "无补贴明细信息");
				}
			}
			if (entity == null)
				throw new ParseError(baseJson == null ? "Unknown" : baseJson.getStatusText());
			return entity;
		}
	}

	/**
	 * 收益余额获取
	 *
	 */
	private class ProfitBalanceTask extends BaseNetworkTask<ProfitBalanceEntity>{
		public ProfitBalanceTask(Context context,
				Callback<ProfitBalanceEntity> callback) {
			super(context);
			setCallback(callback);
		}

		@Override
		public Class<ProfitBalanceEntity> getType() {
			return ProfitBalanceEntity.class;
		}

		@Override
		public ParsedRequest buildRequest() {
			return getRequestBuilder().url(BF8Api.PROFIT_BALANCE_INFO.getCompleteUrlWithUser())
					.method(BF8Api.PROFIT_BALANCE_INFO.getMethod()).build();
		}

		@Override
		public ProfitBalanceEntity parse(NetworkResponse response, String content)
				throws ParseError {
			Log.i(TAG, "profit balance response===" + content);
			ProfitBalanceEntity profitBalanceEntity = null;
			Gson gson = new Gson();
			ProfitBalanceEntity entity = gson.fromJson(content,
					ProfitBalanceEntity.class);
			// The bean is the whole body and carries its own status: 1 means success, and the bean
			// is returned.
			if (entity != null && entity.getStatus() == 1) {
				profitBalanceEntity = entity;
			}
			// Status 0 throws with the result text; any other status, or a null bean, falls
			// through and returns null without an error, e.g. status 2 gives a null result.
			if (entity != null && entity.getStatus() == 0) {
				throw new ParseError(entity.getResult());
			}
			Log.i(TAG, "profit balance entity===" + response);
			return profitBalanceEntity;
		}
	}

}
