/*
 * Sends one withdrawal request for a bank card and reports the outcome through a callback.
 * Constructing ApplyWithdrawNet builds a task, stores the bank id in it and starts it at once. The
 * task appends that id to the user-parameter URL of PROFIT_APPLY_WITHDRAW. On reply it turns the
 * body into ApplyWithdrawJson and accepts it only when its status is 1.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.dralatec.bf8.model.bean.ApplyWithdrawJson;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

public class ApplyWithdrawNet {

    private static final String TAG = ApplyWithdrawNet.class.getSimpleName();

    private class ApplyWithdrawTask extends BaseNetworkTask<ApplyWithdrawJson> {

        private int bankId;

        public void setBankId(int bankId) {
            this.bankId = bankId;
        }

        public ApplyWithdrawTask(Context context, Callback<ApplyWithdrawJson> callback) {
            super(context);
            setCallback(callback);
        }

        @Override
        public Class<ApplyWithdrawJson> getType() {
            return ApplyWithdrawJson.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            // The id follows the trailing '&' that getCompleteUrlWithUser leaves after the user
            // parameters, so a bankId of 7 gives ...&token=abc&bankId=7.
            return getRequestBuilder().url(BF8Api.PROFIT_APPLY_WITHDRAW.getCompleteUrlWithUser() + "bankId=" + bankId)
                    .method(BF8Api.PROFIT_APPLY_WITHDRAW.getMethod()).build();
        }

        @Override
        public ApplyWithdrawJson parse(NetworkResponse response, String parsed) throws ParseError {
            ApplyWithdrawJson json = new Gson().fromJson(parsed, ApplyWithdrawJson.class);
            if (json == null) {
                throw new ParseError("Unknow");
            }
            // Success here is status 1, not the 200 that BaseNetworkTask.parse checks, because
            // this override replaces that method; any other status turns the server's message into
            // the ParseError text.
            if (json != null && json.getStatus() != 1) {
                throw new ParseError(json.getMessage());
            }

            return json;
        }
    }

    /**
     * Construction is the whole call: the request starts immediately, and the result reaches only
     * the callback.
     */
    public ApplyWithdrawNet(Context context, int bankId, Callback<ApplyWithdrawJson> callback) {
        ApplyWithdrawTask task = new ApplyWithdrawTask(context, callback);
        task.setBankId(bankId);
        task.execute();
    }

}
