/*
 * Stores the login token and passport in shared preferences through SharedPrefsHelper, under two
 * fixed keys, and reads them back with an empty-string default. Login state comes only from the
 * token: isLogin reports true exactly when getToken returns a non-empty string.
 */
package com.dralatec.bf8.model.cache;

import android.text.TextUtils;

import com.dralatec.bf8.BF8Application;
import com.dralatec.common.utils.SharedPrefsHelper;
import com.prirotor.app.engine.log.BfLog;

public class LoginCache {

    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_PASSPORT = "passport";
    public static final String Tag = "LoginCache";

    public void setToken(String token) {
        // Logs only whether a token is present: "***" for a non-empty value and an empty string
        // for null or empty.
        BfLog.debug(Tag, "save token:" + (TextUtils.isEmpty(token) ? "" : "***"));
        SharedPrefsHelper.save(BF8Application.getAppContext(), KEY_TOKEN, token);
    }

    public String getToken() {
        // The cast assumes the stored value is a String; a missing key yields the "" default.
        String result = (String) SharedPrefsHelper.load(BF8Application.getAppContext(), KEY_TOKEN, "");
        BfLog.debug(Tag, "get token:" + (TextUtils.isEmpty(result) ? "" : "***"));
        return result;
    }
    
    public void setPassport(String passport) {
        BfLog.debug(Tag, "save passport:" + passport);
        SharedPrefsHelper.save(BF8Application.getAppContext(), KEY_PASSPORT, passport);
    }

    public String getPassport() {
        String result = (String) SharedPrefsHelper.load(BF8Application.getAppContext(), KEY_PASSPORT, "");
        BfLog.debug(Tag, "get passport:" + result);
        return result;
    }
    
    public boolean isLogin() {
        // A missing token loads as "", so this is false until a non-empty token has been saved.
        return !TextUtils.isEmpty(getToken());
    }
}
