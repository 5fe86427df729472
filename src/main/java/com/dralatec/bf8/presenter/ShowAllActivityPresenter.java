/*
 * Loads the full list of activity banners for a screen: init() creates the ShowAllActivityNet, and
 * getAllActivity() requests the list using the application context. The result, or a bare failure
 * signal, is forwarded to the view given to the constructor.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.Banner;
import com.dralatec.bf8.model.net.ShowAllActivityNet;
import com.prirotor.app.engine.net.TaskCallback;

import java.util.List;

public class ShowAllActivityPresenter {

    private ShowAllActivityNet showAllActivityNet;
    private ShowAllActivityView showAllActivityView;


    public interface ShowAllActivityView {
        void refreshSuccess(List<Banner> bannerList);

        void refreshFail();

    }

    public ShowAllActivityPresenter(ShowAllActivityView view) {
        showAllActivityView = view;
    }

    public void init() {
        showAllActivityNet = new ShowAllActivityNet();
    }

    public void getAllActivity() {
        showAllActivityNet.getAllActivity(BF8Application.getAppContext(), new TaskCallback< List<Banner>>() {
            @Override
            public void onSuccess( List<Banner> bannerList) {
                // Unlike the other presenters, neither callback null-checks the view, so the view
                // must be non-null when a response arrives.
                showAllActivityView.refreshSuccess(bannerList);
            }

            @Override
            public void onError(Exception e) {
                showAllActivityView.refreshFail();
            }
        });
    }
}
