/*
 * Manages the stored login through static methods that all work on the one UserSession.
 * refreshUserInfo sends the saved passport and token to the server, copies the fresh fields into
 * the same user object with copyResult, saves it and reports through LoginCallback.
 * revokeThirdPartyAuth maps the user's utype to a share platform and removes that authorisation.
 * clearSession starts a server logout and wipes the local user, so a caller that also revokes has
 * to fetch the user from the session before clearing it.
 */
package com.dralatec.bf8.passport.login;

import android.app.Activity;
import android.content.Context;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.LoginCommonResult;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.passportnet.LoginWithTokenNet;
import com.dralatec.bf8.model.net.passportnet.LogoutNet;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Keeps the logged-in session alive and ends it: token login on start, logout, third-party
 * de-authorisation.
 */
public class LoginManager {

    private static final String TAG = "LoginManager";

    /** Status of a successful account call. */
    public static final int STATUS_OK = 200;

    /** utype values of the third-party logins (as LoginActivity reports them). */
    public static final int UTYPE_SINA = 31;
    public static final int UTYPE_QQ = 32;
    public static final int UTYPE_WECHAT = 33;

    public interface LoginCallback {
        /** The token is still good; the session now holds the fresh user data. */
        void onSuccess();

        /** The server refused the token: the login has expired and must be done again. */
        void onCaptchaRequired();
    }

    /**
     * Logs in again with the user's passport and token. Status 200 copies the answer into the
     * user and saves it in the session, then calls onSuccess; any other status calls
     * onCaptchaRequired. A network error or an empty answer calls neither, so the user stays
     * logged in.
     */
    public static void refreshUserInfo(final UserInfoEntity user, final LoginCallback callback) {
        // The user object is changed in place, so the caller's reference already holds the new
        // token by the time onSuccess runs.
        new LoginWithTokenNet().loginWithToken(user, new Callback<LoginCommonResult>() {
            @Override
            public void onSuccess(LoginCommonResult result) {
                // A null result is handled like a network error: neither callback runs, so a
                // caller that waits for one of them gets no call.
                if (result == null) {
                    LogUtils2.info(TAG, "loginWithToken: empty answer");
                    return;
                }
                // Only 200 counts as success; any other code, such as 401 or 0, ends in
                // onCaptchaRequired.
                if (result.getStatus() == STATUS_OK) {
                    // The copy must come before setUserInfo, so the session stores the fresh token
                    // and profile instead of the old ones.
                    copyResult(result, user);
                    UserSession.getInstance(BF8Application.getAppContext()).setUserInfo(user);
                    callback.onSuccess();
                } else {
                    LogUtils2.info(TAG, "loginWithToken: status " + result.getStatus());
                    callback.onCaptchaRequired();
                }
            }

            @Override
            public void onError(Exception e) {
                // Errors are only logged and the stored session is left as it is, so a dropped
                // connection does not log the user out.
                LogUtils2.info(TAG, "loginWithToken failed: " + e);
            }
        });
    }

    /** The same fields the password login takes from its answer. */
    private static void copyResult(LoginCommonResult result, UserInfoEntity user) {
        // Each block of the answer is copied only when it is present; a missing block leaves the
        // user's earlier values in place.
        if (result.getPassportInfo() != null) {
            user.setAuth_token(result.getPassportInfo().getToken());
            user.setPassport(result.getPassportInfo().getPassport());
            user.setBindMobile(result.getPassportInfo().isBindMobile());
            user.setSecMobile(result.getPassportInfo().getSecMobile());
            user.setCreMobile(result.getPassportInfo().getCreMobile());
        }
        if (result.getUserInfo() != null) {
            user.setUid(result.getUserInfo().getUid());
            user.setBirthday(result.getUserInfo().getBirthday());
            user.setNickname(result.getUserInfo().getNick());
            user.setGender(result.getUserInfo().getGender());
            user.setSmallimg(result.getUserInfo().getSmallphoto());
        }
    }

    /**
     * Removes the app's authorisation on the platform the user logged in with (Sina, QQ,
     * WeChat). A passport login has nothing to remove.
     */
    public static void revokeThirdPartyAuth(UserInfoEntity user, Activity activity) {
        SHARE_MEDIA platform;
        // Any other utype, including a plain passport login, returns without calling the share
        // API.
        switch (user.getUtype()) {
            case UTYPE_SINA:
                platform = SHARE_MEDIA.SINA;
                break;
            case UTYPE_QQ:
                platform = SHARE_MEDIA.QQ;
                break;
            case UTYPE_WECHAT:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            default:
                return;
        }
        // No listener is passed, so the outcome of the de-authorisation is not observed.
        UMShareAPI.get(activity).deleteOauth(activity, platform, null);
    }

    /**
     * Logs the user out on the server (the answer is not waited for) and forgets the user
     * locally.
     */
    public static void clearSession(Context context) {
        UserSession session = UserSession.getInstance(context);
        UserInfoEntity user = session.getUserInfo();
        // Without a stored user there is nothing to send to the server, but the local clear below
        // still runs.
        if (user != null) {
            // With a null callback the server's answer is not handled, and the local clear runs
            // straight after the request starts, whatever the answer turns out to be.
            new LogoutNet().logout(user, null);
        }
        session.clearUserInfo();
    }
}
