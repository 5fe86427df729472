/*
 * Requests an upload-method configuration for a platform and client version and delivers it as
 * QianliyanMethodData. qianliyanMethodGetData creates a QianliyanMethodTask, whose setParams
 * stores plat and sver on the enclosing QianliyanMethodNet instance. buildRequest later reads them
 * back to form a query string, and parse checks the envelope status before decoding its data
 * element. Because the parameters live on the outer object, one QianliyanMethodNet used for
 * several calls holds only the most recent pair.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.QianliyanMethodData;
import com.dralatec.bf8.model.bean.QianliyanMethodJson;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QianliyanMethodNet {

    private String TAG=QianliyanMethodNet.class.getSimpleName();
    /**
     * These request parameters are shared by every task this instance creates; setParams writes
     * them and buildRequest reads them.
     */
    private int mPlat;
    private String mSver;

    /**
     * 获取钱眼图片上传方式配置文件
     **/
    public void qianliyanMethodGetData(int plat, String sver, Callback<QianliyanMethodData> callback) {
        QianliyanMethodTask task = new QianliyanMethodTask(BF8Application.getAppContext(), callback);
        task.setParams(plat, sver);
        task.execute();
    }

    private class QianliyanMethodTask extends BaseNetworkTask {

        public QianliyanMethodTask(Context context, Callback<QianliyanMethodData> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(int plat, String sver) {
            QianliyanMethodNet.this.mPlat = plat;
            QianliyanMethodNet.this.mSver = sver;
        }

        @Override
        public Class getType() {
            return QianliyanMethodData.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            String urlParams = "";
            try {
                // The "" + prefix turns each value into text first, so a null sver is sent as the
                // literal text null. For plat 1 and sver 2.3, the result is plat=1&sver=2.3.
                String plat= "plat=" + URLEncoder.encode("" + mPlat, "UTF-8");
                String sver = "&sver=" + URLEncoder.encode("" + mSver, "UTF-8");

                urlParams = plat+sver;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return getRequestBuilder().url(BF8Api.QIANLIYAN_METHOD.getCompleteUrl()+"?"+urlParams)
                    .method(BF8Api.QIANLIYAN_METHOD.getMethod()).build();
        }

        @Override
        public QianliyanMethodData parse(NetworkResponse response, String body) throws ParseError {
            Gson gson = new Gson();
            LogUtils2.info(TAG+"===parsed==="+body);
            QianliyanMethodJson baseJson = gson.fromJson(body, QianliyanMethodJson.class);
            // Success needs a non-null envelope with status 200. Otherwise the ParseError carries
            // the server's status text, or Unknow when the body did not parse to an object.
            if (baseJson!=null&&baseJson.getStatus()==200){

                LogUtils2.info(TAG+"===baseJson==="+baseJson);
                JsonElement data = baseJson.getData();

                QianliyanMethodData qianliyanMethodData = gson.fromJson(data.toString(), QianliyanMethodData.class);

                return qianliyanMethodData;

            }else {

                throw new ParseError(baseJson == null ? "Unknow" : baseJson.getStatusText());
            }
        }
    }


}
