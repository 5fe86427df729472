/*
 * Sends a nickname change through PublisherInfoNet and reports the outcome to an optional view.
 * init must run before updatePerInfo, because that is where the network helper is created. The
 * view can be set or replaced at any time, and every callback checks it for null before using it.
 * Results are routed by the status code in the response.
 */
package com.dralatec.bf8.presenter;

import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AttachmentJson;
import com.dralatec.bf8.model.net.PublisherInfoNet;
import com.dralatec.bf8.utils.L;
import com.dralatec.bf8.utils.T;
import com.prirotor.app.engine.net.TaskCallback;

public class UpdatePersonelInfoPresenter {

    private UpdatePersonelInfoView mView;
    private PublisherInfoNet publisherInfoNet;
    private String TAG = UpdatePersonelInfoPresenter.class.getSimpleName();


    public void setmView(UpdatePersonelInfoView mView) {
        this.mView = mView;
    }

    public void init() {
        publisherInfoNet = new PublisherInfoNet();
    }

    /**
     * The outcome arrives asynchronously and is delivered only through the view callbacks; nothing
     * is returned to the caller.
     */
    public void updatePerInfo(String newNick) {

        publisherInfoNet.updateUserInfo(newNick, new TaskCallback<AttachmentJson>() {
            @Override
            public void onSuccess(AttachmentJson attachmentJson) {
                Gson gson = new Gson();
                int code = attachmentJson.getStatus();

                // Status 0 maps to updateNickSuccess, 40014 maps to nickOccupied, and any other
                // status maps to updateNickFail.
                if (code == 0) {
                    L.i(TAG + "===update success===");

                    if (mView != null) {
                        mView.updateNickSuccess();
                    }

                } else if (attachmentJson.getStatus() == 40014) {
                    if (mView != null) {
                        mView.nickOccupied();
                    }
                } else {
                    if (mView != null) {
                        mView.updateNickFail();
                    }

                }
            }

            @Override
            public void onError(Exception error) {
                // Transport errors count as a failure. The exception message is also shown as a
                // long toast through the application context, even when no view is attached.
                if (mView != null) {
                    mView.updateNickFail();
                }
                T.showLong(BF8Application.getAppContext(), error.getMessage());
            }
        });
    }

    public interface UpdatePersonelInfoView {
        public void updateNickSuccess();

        public void updateNickFail();

        public void nickOccupied();
    }

}
