/*
 * Gives request tasks a shared parse for replies shaped as a status/data wrapper. The body becomes
 * a BaseJson, any status other than 200 aborts with ParseError, and the data part is converted to
 * the subclass's getType(). Subclasses supply getType and buildRequest, and those whose replies
 * have another shape override parse.
 */
package com.dralatec.bf8.model.net;

import android.app.Activity;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dralatec.bf8.model.bean.BaseJson;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.log.BfLog;
import com.prirotor.app.engine.net.NetworkTask;
import com.prirotor.app.engine.net.ParseError;

/**
 * 基础网络请求任务框架，自动解析 Http 请求返回的状态和 JSON 数据。
 */
public abstract class BaseNetworkTask<T> extends NetworkTask<T> {

    private static final String TAG = "BaseNetworkTask";

    protected Context mContext;

    protected Gson mGson;

    /**
     * data 字段要转换成的类型
     */
    public abstract Class<T> getType();

    public BaseNetworkTask(Context context) {
        // An Activity is replaced by its application context, so a task still waiting for its
        // reply does not keep the Activity alive.
        if (context != null && context instanceof Activity) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
        mGson = new Gson();
    }

    /**
     * @param response 服务端返回的结果
     * @param parsed   由服务端返回的 raw 数据转换而来的 JSON 字符串
     *                 <p/>
     *                 <p>服务端给出的状态码为 200 表示请求成功 </p>
     */
    @Override
    public T parse(NetworkResponse response, String parsed) throws ParseError {
        //接口返回状态码 如果不是成功状态直接抛出 ParseError

        LogUtils2.info(TAG, "parsed ? " + parsed);
        BaseJson base = mGson.fromJson(parsed, BaseJson.class);
        BfLog.debug(TAG, parsed);


        // The server's statusText becomes the error message, or "Unknown" when the body parsed to
        // null.
        if (base == null || base.getStatus() != 200) {
            throw new ParseError(base == null ? "Unknown" : base.getStatusText());
        }
        JsonElement data = base.getData();
        BfLog.info(TAG,"parse data json" + data);
        T result = null;
        // A missing data field gives a null result instead of an error. Otherwise data is turned
        // back into text and read as getType(), so {"status":200,"data":{...}} yields the object
        // inside data.
        if (data != null) {
            result = mGson.fromJson(data.toString(), getType());
            BfLog.info(TAG,"parse result json" + result );
        }
        return result;
    }
}
