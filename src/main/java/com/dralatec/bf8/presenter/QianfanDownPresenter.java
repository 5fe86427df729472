/*
 * Requests a download URL for the given type and qianfanADKType and reports it to the view held by
 * BasePresenter. init() creates the QianfanDownNet, so it has to be called before fetchDownUrl.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.QianfanDownData;
import com.dralatec.bf8.model.net.QianfanDownNet;
import com.dralatec.common.utils.ToastUtils;
import com.prirotor.app.engine.log.BfLog;
import com.prirotor.app.engine.net.Callback;

public class QianfanDownPresenter extends BasePresenter<QianfanDownPresenter.QianfanDownCallback> {

    private static final String TAG = QianfanDownPresenter.class.getSimpleName();

    private QianfanDownNet qianfanDownNet;

    public QianfanDownPresenter(QianfanDownCallback view) {
        super(view);

    }

    @Override
    public void init() {

        qianfanDownNet = new QianfanDownNet();

    }

    public void fetchDownUrl(final int type, final int qianfanADKType) {
        qianfanDownNet.getQianfanDownUrl(type, qianfanADKType, new Callback<QianfanDownData>() {
            @Override
            public void onSuccess(QianfanDownData data) {
                BfLog.info(TAG, "login success===");
                // getView() is checked on each callback, so a null view just skips the
                // notification.
                if (getView() != null) {
                    getView().getUrlSuccess(data);
                }
            }

            @Override
            public void onError(Exception e) {
                if (getView() != null) {
                    getView().getUrlFail("获取数据异常");
                }
                // The toast is shown through the application context even when no view is
                // attached, so errors surface twice when one is.
                ToastUtils.showToast(BF8Application.getAppContext(), "获取数据异常");
            }
        });

    }

    public interface QianfanDownCallback {

        void getUrlSuccess(QianfanDownData qianfanDownData);

        void getUrlFail(String message);
    }
}
