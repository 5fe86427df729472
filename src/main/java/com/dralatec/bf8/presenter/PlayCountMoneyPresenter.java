/*
 * Requests the play-count earnings list and passes it to a PlayCountMoneyView, or shows an error
 * message on failure. The request is set up by constructing PlayCountMoneyNet with the application
 * context and the callback inside loadPlayCountMoney.
 */
package com.dralatec.bf8.presenter;

import android.util.Log;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.PlayCountMoneyEntity;
import com.dralatec.bf8.model.net.PlayCountMoneyNet;
import com.dralatec.bf8.view.PlayCountMoneyView;
import com.prirotor.app.engine.net.Callback;

import java.util.List;

public class PlayCountMoneyPresenter {
    private static final String TAG = PlayCountMoneyPresenter.class.getSimpleName();
    private PlayCountMoneyNet net;
    private PlayCountMoneyView view;

    public PlayCountMoneyPresenter(PlayCountMoneyView view) {
        this.view = view;
    }

    public void loadPlayCountMoney() {
        net = new PlayCountMoneyNet(BF8Application.getAppContext(), new Callback<List<PlayCountMoneyEntity>>() {
            @Override
            public void onSuccess(List<PlayCountMoneyEntity> response) {
                // An empty list leads to no view call, so the view is not notified at all.
                if (response.size()!=0) {
                    view.showPlayCountMoneyList(response);
                    Log.i(TAG, "date===" + response.get(0).getSettleDt());
                }
            }

            @Override
            public void onError(Exception error) {
                view.showMessage("数据获取异常，请稍后再试");
            }
        });
    }
}
