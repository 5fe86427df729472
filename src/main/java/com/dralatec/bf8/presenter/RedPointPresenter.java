/*
 * Fetches RedPointCache data through RedPointNet and passes it, or a failure, to RedPointView.
 * initNet must be called before requestRedPointUpdate, and results arriving with no view set are
 * dropped.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.cache.RedPointCache;
import com.dralatec.bf8.model.net.RedPointNet;
import com.prirotor.app.engine.net.Callback;

public class RedPointPresenter {
    private RedPointView view;
    private RedPointNet redPointNet;
    private String TAG = RedPointPresenter.class.getSimpleName();

    public RedPointPresenter(RedPointView view) {
        this.view = view;
    }

    public void initNet() {
        redPointNet = new RedPointNet();
    }

    public void requestRedPointUpdate() {
        redPointNet.getUpdate(new Callback<RedPointCache>() {
            @Override
            public void onSuccess(RedPointCache result) {
                if (view != null) {
                    view.getUpdateSuccess(result);
                }
            }

            @Override
            public void onError(Exception e) {
                if (view != null) {
                    view.getUpdateFail();
                }
            }
        });
    }
}
