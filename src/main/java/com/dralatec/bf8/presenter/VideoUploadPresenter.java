/*
 * Sends video changes through UploadVideoTitleNet: replacing an old video id with a new one, and
 * renaming a video. Each call creates a fresh net object on the application context, and status 1
 * counts as success in both. setView must be called before any result arrives, because the
 * callbacks call the view directly.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.VideoInfoJson;
import com.dralatec.bf8.model.net.UploadVideoTitleNet;
import com.prirotor.app.engine.net.Callback;

public class VideoUploadPresenter {
    private VideoUploadView view;
    private UploadVideoTitleNet uploadNet;
    private String TAG = VideoUploadPresenter.class.getSimpleName();

    public void setView(VideoUploadView view) {
        this.view = view;
    }

    public void changeVideoUrl(long oldVideoId, long newVideoId) {
        uploadNet = new UploadVideoTitleNet(BF8Application.getAppContext());
        // A status other than 1 and a network error both end in changeVideoFail, so the view
        // receives no way to tell them apart.
        uploadNet.uploadVideoUrl(oldVideoId, newVideoId, new Callback<VideoInfoJson>() {
            @Override
            public void onSuccess(VideoInfoJson result) {
                if (result.getStatus() == 1) {
                    view.changeVideoUrlSuccess(result);
                } else {
                    view.changeVideoFail();
                }
            }

            @Override
            public void onError(Exception e) {
                view.changeVideoFail();
            }
        });
    }

    public void updateVideoTitle(String title, long videoId) {
        uploadNet = new UploadVideoTitleNet(BF8Application.getAppContext());
        uploadNet.uploadVideoTitle(title, videoId, new Callback<VideoInfoJson>() {
            @Override
            public void onSuccess(VideoInfoJson result) {
                int status = result.getStatus();
                // The data field serves as the message text for both the success and the failure
                // call.
                String statusText = result.getData();
                if (status == 1) {
                    view.updateVidepTitleSuccess(statusText);
                } else {
                    view.updateVidepTitleFail(statusText);
                }
            }

            @Override
            public void onError(Exception e) {
                view.updateVidepTitleFail("网络异常，请稍后重试");
            }
        });
    }

    public interface VideoUploadView {
        void changeVideoUrlSuccess(VideoInfoJson result);

        void changeVideoFail();

        void updateVidepTitleSuccess(String content);

        void updateVidepTitleFail(String content);
    }
}
