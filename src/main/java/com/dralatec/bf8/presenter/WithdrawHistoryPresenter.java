/*
 * Requests withdrawal history between two time strings and shows either the returned list or a
 * fixed error text on a WithdrawHistoryView.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.WithdrawHistoryEntity;
import com.dralatec.bf8.model.net.WithdrawHistoryNet;
import com.dralatec.bf8.view.WithdrawHistoryView;
import com.prirotor.app.engine.net.Callback;

import java.util.List;

public class WithdrawHistoryPresenter {

    private WithdrawHistoryView view;
    private WithdrawHistoryNet withdrawHistoryNet;

    public WithdrawHistoryPresenter(WithdrawHistoryView view) {
        this.view = view;
    }

    /**
     * Each call builds a new WithdrawHistoryNet from the application context and both bounds,
     * replacing the field. The bounds are passed on unchanged, so they must be in the format that
     * class expects.
     */
    public void loadWithdrawHistory(final String timeStart, final String timeEnd) {
        withdrawHistoryNet = new WithdrawHistoryNet(BF8Application.getAppContext(), timeStart, timeEnd, new Callback<List<WithdrawHistoryEntity>>() {

            @Override
            public void onSuccess(List<WithdrawHistoryEntity> data) {
                view.showWithdrawHistoryList(data);
            }

            // The exception is discarded, and the view always gets the same fixed message.
            @Override
            public void onError(Exception e) {
                view.showMessage("获取数据异常");
            }
        });
    }
}
