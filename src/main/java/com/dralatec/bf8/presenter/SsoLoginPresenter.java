/*
 * Runs an SSO login through SsoLoginNet with the account fields supplied and passes the
 * UserInfoEntity, or a failure, to SsoLoginView. The net object is created in init, an override
 * from BasePresenter, which must run before ssoLogin. Results arriving with no view set are
 * dropped.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.passportnet.SsoLoginNet;
import com.prirotor.app.engine.net.Callback;

public class SsoLoginPresenter extends BasePresenter {
    private SsoLoginView view;
    private SsoLoginNet ssoNet;
    private String TAG = SsoLoginPresenter.class.getSimpleName();

    public SsoLoginPresenter(SsoLoginView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void init() {
        ssoNet = new SsoLoginNet();
    }

    public void ssoLogin(String memId, String token, String wechat, String nickname, long userStatus, String user,
                         String userId) {
        ssoNet.ssoLogin(memId, token, wechat, nickname, userStatus, user, userId, new Callback<UserInfoEntity>() {
            @Override
            public void onSuccess(UserInfoEntity result) {
                if (view != null) {
                    view.ssoLoginSuccess(result);
                }
            }

            @Override
            public void onError(Exception e) {
                if (view != null) {
                    view.ssoLoginFail();
                }
            }
        });
    }
}
