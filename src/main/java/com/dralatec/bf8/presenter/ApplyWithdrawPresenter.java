/*
 * Sends a withdrawal request for a given amount and routes the reply to an ApplyWithdrawView. On
 * success the view gets the status from ApplyWithdrawJson, and on failure it gets the exception's
 * message text.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.ApplyWithdrawJson;
import com.dralatec.bf8.model.net.ApplyWithdrawNet;
import com.dralatec.bf8.view.ApplyWithdrawView;
import com.prirotor.app.engine.net.Callback;

public class ApplyWithdrawPresenter {

    private ApplyWithdrawView view;
    private ApplyWithdrawNet applyWithdrawNet;

    public ApplyWithdrawPresenter(ApplyWithdrawView view) {
        this.view = view;
    }

    /**
     * Each call builds a new ApplyWithdrawNet from the application context, the amount and this
     * callback, and stores it in applyWithdrawNet, replacing whatever the field held before.
     */
    public void applyWithdraw(final int price) {
        applyWithdrawNet = new ApplyWithdrawNet(BF8Application.getAppContext(), price, new Callback<ApplyWithdrawJson>() {
            @Override
            public void onSuccess(ApplyWithdrawJson data) {
                view.showApplyWithdrawResult(data.getStatus());
            }

            // String.valueOf turns a null exception message into the text "null", so the view
            // never receives a null string.
            @Override
            public void onError(Exception e) {
                // The server's refusal code ("countFail", "cashFail") is the error's message.
                view.showMessage(String.valueOf(e.getMessage()));
            }
        });
    }
}
