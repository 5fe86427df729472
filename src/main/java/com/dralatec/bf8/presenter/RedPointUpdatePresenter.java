/*
 * Sends a red-point update for the page flags given and forwards the returned number to
 * RedPointUpdateView, also keeping it in latestRedPoint. initNet must run before updateRedPoint.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.net.UpdateRedPointNet;
import com.prirotor.app.engine.net.Callback;

public class RedPointUpdatePresenter {
    private RedPointUpdateView view;
    private UpdateRedPointNet redPointNet;
    private int latestRedPoint;
    private String TAG = RedPointUpdatePresenter.class.getSimpleName();

    public RedPointUpdatePresenter(RedPointUpdateView view) {
        this.view = view;
    }

    public void initNet() {
        redPointNet = new UpdateRedPointNet();
    }

    /**
     * Returns latestRedPoint as it stands when getUpdate returns. Unless the callback ran before
     * that point, the value comes from an earlier success, or is 0 on the first call. It is stored
     * only while a view is attached.
     */
    public Integer updateRedPoint(boolean isFromKapiao, boolean isFromPaiji, boolean isFromSpeedPage) {
        redPointNet.getUpdate(isFromKapiao, isFromPaiji, isFromSpeedPage, new Callback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (view != null) {
                    view.updateRedPointSuccess(result);
                    latestRedPoint = result;
                }
            }

            @Override
            public void onError(Exception e) {
                if (view != null) {
                    view.updateRedPointFail();
                }
            }
        });
        return latestRedPoint;
    }
}
