/*
 * Receives the logged-in user's UserInfoEntity, or a failure without detail.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.bean.UserInfoEntity;

public interface SsoLoginView {
    void ssoLoginSuccess(UserInfoEntity entity);
    void ssoLoginFail();
}
