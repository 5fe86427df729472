/*
 * Fetches method data for a qianfanADKType and timestamp and reports the data or a fixed failure
 * message to a QianliyanMethodView. initNet() must be called before fetchMethodData, since it
 * creates the network helper.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.bean.QianliyanMethodData;
import com.dralatec.bf8.model.net.QianliyanMethodNet;
import com.prirotor.app.engine.net.Callback;

public class QianliyanMethodPresenter {
    private String tag = QianliyanMethodPresenter.class.getSimpleName();

    private QianliyanMethodView callback;

    private QianliyanMethodNet qianliyanMethodNet;

    /**
     * Written only inside onSuccess, and only while a callback is set.
     */
    private QianliyanMethodData qianliyanMethodData;

    public QianliyanMethodPresenter(QianliyanMethodView callback){
        this.callback = callback;

    }

    /**
     * 初始化网络请求
     */
    public void initNet() {
        qianliyanMethodNet = new QianliyanMethodNet();
    }

    public QianliyanMethodData fetchMethodData(int qianfanADKType,String time_stamp) {
        qianliyanMethodNet.qianliyanMethodGetData(qianfanADKType,time_stamp, new Callback<QianliyanMethodData>() {
            @Override
            public void onSuccess(QianliyanMethodData data) {
                if (callback != null) {
                    callback.qianliyanMethodSuccess(data);
                    qianliyanMethodData = data;
                }
            }

            @Override
            public void onError(Exception e) {

                if (callback != null) {
                    callback.qianliyanMethodFail("获取数据异常");
                }
            }
        });

        // Returns whatever the field holds when the request call returns: null before any stored
        // success, otherwise the most recent stored result.
        return qianliyanMethodData;
    }
}
