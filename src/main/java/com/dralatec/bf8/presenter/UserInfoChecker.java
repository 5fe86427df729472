/*
 * Contract for checking a user's info and a named request's parameters, each returning a boolean
 * result.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.bean.UserInfoEntity;

import java.util.HashMap;

public interface UserInfoChecker {
    boolean validateUserInfo(UserInfoEntity userInfo);

    boolean validateRequest(String requestName, HashMap<String, Object> params);
}
