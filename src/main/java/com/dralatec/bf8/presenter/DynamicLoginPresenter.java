/*
 * Runs a dynamic-password login through DynamicLoginNet and passes the outcome to the view given
 * at construction. init must be called first to create the net object. On success the view is
 * notified and the returned user is then stored in UserHelper; a failure is only reported to the
 * view.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.UserHelper;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.DynamicLoginNet;
import com.dralatec.bf8.utils.L;
import com.prirotor.app.engine.net.TaskCallback;

/**
 * [动态密码登录]
 */
public class DynamicLoginPresenter {
    private String TAG = DynamicLoginPresenter.class.getSimpleName();
    private DynamicLoginView mView;
    private DynamicLoginNet net;
    private String mApiKey;
    private String mMobile;
    private String mCode;

    public interface DynamicLoginView {
        void dynamicLoginSuccess(UserInfoEntity data);

        void dynamicLoginFail(Exception e);
    }

    public DynamicLoginPresenter(DynamicLoginView view) {
        mView = view;
    }

    public void init() {
        net = new DynamicLoginNet();
    }

    /**
     * Passes all four arguments unchanged to the network call.
     */
    public void dynamicLogin(String apiKey, String m_mobile, String m_pwd, String code) {
        net.dynamicLogin(apiKey, m_mobile, m_pwd, code, new TaskCallback<UserInfoEntity>() {
            @Override
            public void onSuccess(UserInfoEntity obj) {
                L.i(TAG + "dynamic login success===" + obj);
                // The user is stored only when a view is attached, and only after that view has
                // been notified.
                if (mView != null) {
                    mView.dynamicLoginSuccess(obj);
                    UserHelper.getInstance().setUser(obj);
                }
            }

            @Override
            public void onError(Exception e) {
                L.i(TAG + "dynamic login fail===" + e);
                if (mView != null) {
                    mView.dynamicLoginFail(e);
                }
            }
        });
    }

}
