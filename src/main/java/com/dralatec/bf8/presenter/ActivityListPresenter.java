/*
 * Loads the full Banner list through ShowAllActivityNet and reports success or failure to its
 * ActivityListView. initNet must run before requestAllActivity, because the request uses the net
 * object it creates.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.Banner;
import com.dralatec.bf8.model.net.ShowAllActivityNet;
import com.prirotor.app.engine.net.Callback;

import java.util.List;

public class ActivityListPresenter {
    private ActivityListView view;
    private ShowAllActivityNet allActivityNet;

    public ActivityListPresenter(ActivityListView view) {
        this.view = view;
    }

    public void initNet() {
        allActivityNet = new ShowAllActivityNet();
    }

    public void requestAllActivity() {
        allActivityNet.getAllActivity(BF8Application.getAppContext(), new Callback<List<Banner>>() {
            @Override
            public void onSuccess(List<Banner> result) {
                view.refreshSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                view.refreshFail();
            }
        });
    }

    /**
     * Receives the loaded banners, or a failure that carries no error detail.
     */
    public interface ActivityListView {
        void refreshSuccess(List<Banner> result);

        void refreshFail();
    }
}
