/*
 * Sends a new nickname through PublisherInfoNet and reports the outcome to an optional
 * NickUpdateView. Call setView and initNet before updateNickname; results arriving with no view
 * set are dropped.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.bean.AttachmentJson;
import com.dralatec.bf8.model.net.passportnet.PublisherInfoNet;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;

public class NickUpdatePresenter {
    private NickUpdateView view;
    private PublisherInfoNet publisherNet;
    private String TAG = NickUpdatePresenter.class.getSimpleName();

    public void setView(NickUpdateView view) {
        this.view = view;
    }

    public void initNet() {
        publisherNet = new PublisherInfoNet();
    }

    public void updateNickname(String nickname) {
        publisherNet.updateUserInfo(nickname, new Callback<AttachmentJson>() {

            @Override
            public void onSuccess(AttachmentJson result) {
                // Status 0 means success. Any other status passes the server's status text to the
                // view, while a network error passes a fixed message instead.
                if (result.getStatus() == 0) {
                    LogUtils2.info(TAG + "===update success===");
                    if (view != null) {
                        view.updateNickSuccess();
                    }
                } else {
                    if (view != null) {
                        view.updateNickFail(result.getStatusText());
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (view != null) {
                    view.updateNickFail("网络异常，请稍候重试");
                }
            }
        });
    }

    public interface NickUpdateView {
        void updateNickSuccess();
        void updateNickFail(String content);
    }
}
