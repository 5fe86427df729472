/*
 * Loads the common tag strings through CommonTagsNet and hands them, or a failure signal, to a
 * CommonTagsView. initNet must run before loadTags, because it creates the network helper.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.net.CommonTagsNet;
import com.prirotor.app.engine.net.Callback;

import java.util.List;

public class CommonTagsPresenter{

    private String TAG = ColumnPresenter.class.getSimpleName();

    private CommonTagsView view;
    private CommonTagsNet tagsNet;

    public CommonTagsPresenter(CommonTagsView tagsView){
        this.view = tagsView;
    }

    public void initNet(){
        tagsNet = new CommonTagsNet();
    }

    public void loadTags(){
        tagsNet.getCommonTags(new Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                // A null view drops the result. Otherwise the list goes to showTags exactly as
                // received, and the exception in the failure branch is discarded.
                if (view != null){
                    view.showTags(data);
                }
            }

            @Override
            public void onError(Exception e) {
                if (view != null){
                    view.onTagsFailed();
                }
            }
        });
    }

}
