/*
 * Asks VersionUpdateNet about a newer version for a channel id and current version string, and
 * passes the NewVersionEntity to VersionUpdateView. init, overriding BasePresenter, creates the
 * net object and must run before checkNewVersion. A failed request gives the view a fixed
 * network-error message, and with no view set the result is dropped.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.bean.NewVersionEntity;
import com.dralatec.bf8.model.net.VersionUpdateNet;
import com.prirotor.app.engine.net.Callback;

public class VersionUpdatePresenter extends BasePresenter {
    private VersionUpdateView view;
    private VersionUpdateNet versionNet;
    private String TAG = VersionUpdatePresenter.class.getSimpleName();

    public VersionUpdatePresenter(VersionUpdateView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void init() {
        versionNet = new VersionUpdateNet();
    }

    public void checkNewVersion(int channelId, String version) {
        versionNet.getNewVersion(channelId, version, new Callback<NewVersionEntity>() {
            @Override
            public void onSuccess(NewVersionEntity result) {
                if (view != null) {
                    view.getNewVersionSuccess(result);
                }
            }

            @Override
            public void onError(Exception e) {
                if (view != null) {
                    view.getNewVersionFail("网络异常，请稍候重试");
                }
            }
        });
    }

    public interface VersionUpdateView {
        void getNewVersionSuccess(NewVersionEntity entity);
        void getNewVersionFail(String content);
    }
}
