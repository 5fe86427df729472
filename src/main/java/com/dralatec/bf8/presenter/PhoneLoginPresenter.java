/*
 * Handles phone login: init() must run first to create the PhoneLoginNet, and attemptLogin then
 * sends the passport, password and device codes through it. On success the returned user is stored
 * in the UserHelper singleton before the view hears about it. On failure only the exception
 * message reaches the view.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.UserHelper;
import com.dralatec.bf8.model.bean.Upgrade;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.PhoneLoginNet;
import com.prirotor.app.engine.log.Logger;
import com.prirotor.app.engine.net.TaskCallback;

public class PhoneLoginPresenter extends BasePresenter<PhoneLoginPresenter.PhoneLoginView> {
    private PhoneLoginNet net;

    private final static String TAG = PhoneLoginPresenter.class.getSimpleName();

    public interface PhoneLoginView {
        void loginSuccess(UserInfoEntity userInfoEntity);

        void loginFail(String msg);

        void showLoading();

        void showUpgrade(Upgrade data);
    }

    public PhoneLoginPresenter(PhoneLoginView view) {
        super(view);
    }

    @Override
    public void init() {
        net = new PhoneLoginNet();
    }

    public void attemptLogin(String passport, String password, String imei_code, String imsi_code) {
        net.phoneLogin(passport, password, imei_code, imsi_code, new TaskCallback<UserInfoEntity>() {

            @Override
            public void onSuccess(UserInfoEntity userInfoEntity) {
                Logger.i(TAG, "login success===");
                // The user is stored before the view null check, so a successful login is kept
                // even if the view has already detached.
                UserHelper.getInstance().setUser(userInfoEntity);
                // getView() is checked on each path because the response can arrive after the view
                // is gone.
                if (getView() != null) {
                    getView().loginSuccess(userInfoEntity);
                }
            }

            @Override
            public void onError(Exception e) {
                if (getView() != null) {
                    // The message may be null if the exception carries none.
                    getView().loginFail(e.getMessage());
                }
            }
        });
    }
}
