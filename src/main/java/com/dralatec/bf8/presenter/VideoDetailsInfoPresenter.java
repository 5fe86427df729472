/*
 * Loads a video's detail record and its playable URLs through VideoDetailsInfoNet and hands the
 * results to the view given in the constructor. The view must be non-null, because it supplies the
 * Context for each request and receives results without null checks. init must run before either
 * fetch method. Both requests report errors through showFail with the exception message.
 */
package com.dralatec.bf8.presenter;

import android.content.Context;

import com.dralatec.bf8.model.bean.PlayVideoUrlJson;
import com.dralatec.bf8.model.bean.VideoDetailsInfoEntity;
import com.dralatec.bf8.model.net.VideoDetailsInfoNet;
import com.prirotor.app.engine.net.TaskCallback;

import java.util.List;

public class VideoDetailsInfoPresenter {

    private VideoDetailsInfoView videoDetailsInfoView;
    private VideoDetailsInfoNet videoDetailsInfoNet;

    public VideoDetailsInfoPresenter(VideoDetailsInfoView videoDetailsInfoView) {
        this.videoDetailsInfoView = videoDetailsInfoView;
    }

    public void init() {
        videoDetailsInfoNet = new VideoDetailsInfoNet();
    }

    public void getVideoDetailsInfo(long videoId) {
        videoDetailsInfoNet.getVideoDetailsInfo(videoDetailsInfoView.getContext(), videoId, new TaskCallback<VideoDetailsInfoEntity>() {
            @Override
            public void onSuccess(VideoDetailsInfoEntity videoDetailsInfoEntity) {
                videoDetailsInfoView.showSuccess(videoDetailsInfoEntity);
            }

            @Override
            public void onError(Exception error) {
                videoDetailsInfoView.showFail(error.getMessage());
            }
        });
    }


    /**
     * versionCode, phoneType and osCode are passed unchanged to the request. The reply is filtered
     * by each entry's own version code, not by this argument.
     */
    public void getPlayVideoUrl(long videoId, int versionCode, String phoneType, String osCode) {
        videoDetailsInfoNet.getVideoPlayUrl(videoDetailsInfoView.getContext(), videoId, versionCode, phoneType, osCode, new TaskCallback<List<PlayVideoUrlJson>>() {
            @Override
            public void onSuccess(List<PlayVideoUrlJson> playVideoUrl) {
                for (int i = 0; i < playVideoUrl.size(); i++) {
                    // Every entry whose version code is 1 is passed to playVideoUrl, so the view
                    // may get several calls, or none if no entry matches.
                    if (1 == playVideoUrl.get(i).getVersionCode()) {
                        videoDetailsInfoView.playVideoUrl(playVideoUrl.get(i));
                    }
                }

            }

            @Override
            public void onError(Exception error) {
                videoDetailsInfoView.showFail(error.getMessage());
            }
        });

    }


    public interface VideoDetailsInfoView {

        public Context getContext();

        public void playVideoUrl(PlayVideoUrlJson playVideoUrl);

        public void showSuccess(VideoDetailsInfoEntity videoDetailsInfoEntity);

        public void showFail(String message);
    }
}
