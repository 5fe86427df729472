/*
 * Loads pages of in-app station messages and delivers them to a StationMessageView obtained
 * through getView from BasePresenter. init creates the StationMessageNet, so it must run before
 * either load method. getMessageList handles the first load and loadMoreMessages handles paging.
 * Both send the same request and differ only in which view callbacks and texts they use.
 */
package com.dralatec.bf8.presenter;

import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.MessageEntity;
import com.dralatec.bf8.model.net.StationMessageNet;
import com.dralatec.common.utils.ToastUtils;
import com.prirotor.app.engine.net.Callback;

import java.util.List;

public class StationMessagePresenter extends BasePresenter<StationMessagePresenter.StationMessageView> {
    private StationMessageNet messageNet;
    private String tag = StationMessagePresenter.class.getSimpleName();

    public StationMessagePresenter(StationMessageView view) {
        super(view);
    }

    @Override
    public void init() {
        messageNet = new StationMessageNet();

    }

    public void getMessageList(int page, int size) {
        messageNet.getMessageList(page, size, new Callback<List<MessageEntity>>() {
            @Override
            public void onSuccess(List<MessageEntity> response) {
                // A null list is treated as no messages: a toast is shown and the view gets no
                // call.
                if (response != null) {
                    if (getView() != null)
                        getView().getMessageListSuccess(response);
                } else {
                    ToastUtils.showInfo(BF8Application.getAppContext(), "没有站内消息");
                }
            }

            @Override
            public void onError(Exception error) {
                // Only a host-resolution failure produces a toast here; other errors, and any
                // error after the view is gone, are not shown to the user.
                if (getView() != null)
                    if (error.getMessage() != null && error.getMessage().contains("Unable to resolve host")) {
                        Toast.makeText(BF8Application.getAppContext(), "无法连接网络，请查看网络设置", Toast
                                .LENGTH_SHORT).show();
                    }

            }
        });
    }

    public void loadMoreMessages(int page, int size) {
        messageNet.getMessageList(page, size, new Callback<List<MessageEntity>>() {
            @Override
            public void onSuccess(List<MessageEntity> response) {
                if (response != null) {
                    if (getView() != null)
                        getView().loadMoreSuccess(response);
                } else {
                    ToastUtils.showInfo(BF8Application.getAppContext(), "没有更多站内消息");
                }
            }

            @Override
            public void onError(Exception error) {
                // Unlike the first load, every error here calls loadMoreFail and shows the raw
                // exception message in a toast.
                if (getView() != null) {
                    getView().loadMoreFail();
                    Toast.makeText(BF8Application.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public interface StationMessageView {
        void getMessageListSuccess(List<MessageEntity> response);

        void getMessageListFail();

        void loadMoreSuccess(List<MessageEntity> response);

        void loadMoreFail();
    }
}
