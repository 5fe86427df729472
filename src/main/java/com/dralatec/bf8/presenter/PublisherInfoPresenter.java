/*
 * Fetches publisher info over the network and passes either the entity or a fixed error message to
 * a PublisherInfoCallback. The constructor hands the callback to BasePresenter and also keeps its
 * own reference. init() creates the PublisherInfoNet that fetchPublisherInfo uses, so init() has
 * to run before any fetch.
 */
package com.dralatec.bf8.presenter;

import android.util.Log;

import com.dralatec.bf8.model.bean.PublisherInfoEntity;
import com.dralatec.bf8.model.net.passportnet.PublisherInfoNet;
import com.prirotor.app.engine.net.Callback;

public class PublisherInfoPresenter extends BasePresenter {
    private String tag = PublisherInfoPresenter.class.getSimpleName();
    private PublisherInfoNet publisherInfoNet;

    /**
     * Kept separately from the copy given to BasePresenter and checked for null before each use.
     */
    private PublisherInfoCallback callback;

    public PublisherInfoPresenter(PublisherInfoCallback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void init() {
        publisherInfoNet = new PublisherInfoNet();
    }

    public void fetchPublisherInfo() {
        publisherInfoNet.getPublisherInfo(new Callback<PublisherInfoEntity>() {
            @Override
            public void onSuccess(PublisherInfoEntity data) {
                Log.i(tag, "get publisher info success");
                if (callback != null) {
                    callback.getPublisherInfoSuccess(data);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.i(tag, "get publisher info fail");
                if (callback != null) {
                    // The exception is dropped, so the callback always receives the same
                    // failed-to-get-data message.
                    callback.getPublisherInfoFail("获取数据异常");
                }
            }
        });
    }

    public interface PublisherInfoCallback {
        void getPublisherInfoSuccess(PublisherInfoEntity entity);

        void getPublisherInfoFail(String message);
    }

}
