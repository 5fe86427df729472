/*
 * Sends a user's feedback text and contact details through FeedBackNet and reports the outcome to
 * a FeedBackView. The network helper is created in init(), so init must run before submitFeedback.
 * Each callback checks that the view is non-null before reporting success or failure.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.net.FeedBackNet;
import com.prirotor.app.engine.net.Callback;

public class FeedBackPresenter extends BasePresenter {
    private FeedBackView view;
    private FeedBackNet feedBackNet;

    public FeedBackPresenter(FeedBackView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void init() {
        feedBackNet = new FeedBackNet();
    }

    public void submitFeedback(String content, String contact) {
        feedBackNet.submitFeedBack(content, contact, new Callback<String>() {

            @Override
            public void onSuccess(String response) {
                if (view != null) {
                    view.submitFeedBackSuccess();
                }
            }

            @Override
            public void onError(Exception error) {
                if (view != null) {
                    view.submitFeedBackFail();
                }
            }
        });

    }


    /**
     * Implemented by the screen that submits feedback; a success or failure call arrives after
     * each request.
     */
    public interface FeedBackView {

        void submitFeedBackSuccess();
        void submitFeedBackFail();
    }
}
