/*
 * Fetches a configuration record for one partner and platform and hands it to a callback as
 * QianfanDownData. getQianfanDownUrl builds a QianfanDownTask on the application context, stores
 * the two ids on it and then executes it. The task's buildRequest turns those ids into the request
 * URL, and parse unwraps the response envelope. setParams must run before execute, because
 * buildRequest reads the fields when the request is built.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.QianfanDownData;
import com.dralatec.bf8.model.bean.QianfanDownJson;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

public class QianfanDownNet {

    /**
     * 获取后台获取钱帆配置文件
     * */
    public void getQianfanDownUrl(int parterNo,int plat, Callback<QianfanDownData> callback) {
        QianfanDownTask task = new QianfanDownTask(BF8Application.getAppContext(), callback);
        task.setParams(parterNo,plat);
        task.execute();
    }

    private class QianfanDownTask extends BaseNetworkTask<QianfanDownData> {

        /**
         * These ids are kept on each task instance, and every call creates a new task, so separate
         * calls do not overwrite each other's values.
         */
        private int mParterNo;
        private int mPlat;

        public void setParams(int parterNo,int plat){
            this.mParterNo = parterNo;
            this.mPlat = plat;
        }


        public QianfanDownTask(Context context, Callback<QianfanDownData> callback){
            super(context);
            setCallback(callback);
        }

        @Override
        public Class<QianfanDownData> getType() {
            return QianfanDownData.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            // Both values are path segments, not query parameters. The base ends in "/", so
            // partner 3 and plat 1 give "<base>3/1/s.do".
            return getRequestBuilder().url(BF8Api.QIANFAN_DOWN_URL.getCompleteUrl()+mParterNo+"/"+mPlat+"/s.do").method(BF8Api.PHONE_LOGIN.getMethod()).build();
        }

        @Override
        public QianfanDownData parse(NetworkResponse volleyResponse, String loginResponse) throws ParseError {
            Gson gson = new Gson();
            QianfanDownJson json = gson.fromJson(loginResponse, QianfanDownJson.class);
            if (json.getStatus() != 200) {
                throw new ParseError(json.getStatusText());
            }
            JsonElement data = json.getData();
            if (data != null) {
                QianfanDownData qianfanDownData = gson.fromJson(data.toString(), QianfanDownData.class);
                if (qianfanDownData != null) {
                    return qianfanDownData;
                }
            }
            return null;
        }
    }




}
