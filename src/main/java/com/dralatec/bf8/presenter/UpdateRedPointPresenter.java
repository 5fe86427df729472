/*
 * Requests red-point status for the chosen categories (video, version, message) and passes the
 * resulting Integer to the view, or signals failure. init must be called first to create the
 * network helper.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.net.UpdateRedPointNet;
import com.prirotor.app.engine.net.TaskCallback;

public class UpdateRedPointPresenter {

    private UpdateRedPointNet mNet;
    private UpdateRedPointView mView;
    private String TAG = UpdateRedPointPresenter.class.getSimpleName();
    /**
     * Holds the last status received while a view was attached; it is zero until then.
     */
    private int mStatus;

    public UpdateRedPointPresenter(UpdateRedPointView mView) {
        this.mView = mView;
    }

    public void init() {
        mNet = new UpdateRedPointNet();
    }

    public Integer updateRedPoint(boolean video, boolean version, boolean message) {

        mNet.getUpdate(video, version, message, new TaskCallback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                if (mView != null) {
                    mView.updateRedPointSuccess(status);
                    mStatus = status;
                }
            }

            @Override
            public void onError(Exception error) {
                if (mView != null) {
                    mView.updateRedPointFail();
                }
            }
        });
        return mStatus;
    }
}
