/*
 * Callback contract for sign-in with a token and secret map, and for sign-up with user info.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.bean.UserInfoEntity;

import java.util.HashMap;

public interface OnLoginListener {
    boolean onSignin(String token, HashMap<String, Object> tokenSecret);

    boolean onSignUp(UserInfoEntity userInfoEntity);
}
