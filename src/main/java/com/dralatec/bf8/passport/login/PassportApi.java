/*
 * Collects what every request to the account server needs. The URL methods join the mutable
 * PASSPORT_HOST with fixed paths, so changing the host first moves all of them. getDefaultHeaders
 * reads four headers from the shared DeviceInfo, and buildHeaders lays request-specific headers on
 * top. signParams adds appid, a millisecond timestamp and an md5 signature keyed by APP_KEY. A
 * form body should come from signParams as the last step, since any parameter added after signing
 * is not covered by the sig.
 */
package com.dralatec.bf8.passport.login;

import com.dralatec.bf8.config.DeviceInfo;
import com.dralatec.common.utils.Md5Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The passport (account) server: its URLs, the headers every passport request carries, and the
 * signature over the form parameters. The host is a placeholder that a run may point elsewhere
 * (e.g. at 127.0.0.1) before the first request.
 */
public class PassportApi {

    /** Scheme and host of the passport server. */
    public static String PASSPORT_HOST = "https://passport.example";

    /** Key appended to the sorted parameters before hashing; a placeholder for the app's key. */
    public static String APP_KEY = "YOUR_PASSPORT_APP_KEY";

    /**
     * getDefaultHeaders fills these four names, and the extra map in buildHeaders can replace any
     * of them.
     */
    public static final String HEADER_APP_ID = "PP-APPID";
    public static final String HEADER_GID = "PP-GID";
    public static final String HEADER_UA = "PP-UA";
    public static final String HEADER_APP_VERSION = "PP-APPVERSION";

    /**
     * The parameter names that signParams adds; sig is always recomputed and never taken from the
     * caller.
     */
    public static final String PARAM_APP_ID = "appid";
    public static final String PARAM_TIME = "ct";
    public static final String PARAM_SIGN = "sig";

    /** The script that sets the "jv" cookie used as PP-JV header of the login requests. */
    public static String getJfCodeUrl() {
        // Every URL method reads PASSPORT_HOST at call time, so a host set before the first
        // request applies to all of them.
        return PASSPORT_HOST + "/apiv2/jf/code";
    }

    /** The picture captcha. */
    public static String getCaptchaUrl() {
        return PASSPORT_HOST + "/apiv2/picture/captcha";
    }

    /** Login with account and md5 password. */
    public static String getPwdLoginUrl() {
        return PASSPORT_HOST + "/apiv2/login/pwd";
    }

    /** Login with mobile number and the code sent to it. */
    public static String getMobileCodeLoginUrl() {
        return PASSPORT_HOST + "/apiv2/login/mcode";
    }

    /** Login with a third-party (QQ, WeChat, Weibo) authorisation. */
    public static String getOpenLoginUrl() {
        return PASSPORT_HOST + "/apiv2/login/open";
    }

    /** Sends a code to a mobile number (sign in, sign up, bind). */
    public static String getSendCodeUrl() {
        return PASSPORT_HOST + "/apiv2/sms/send";
    }

    /** Sets the password of a passport that has none. */
    public static String getSetPasswordUrl() {
        return PASSPORT_HOST + "/apiv2/user/setpwd";
    }

    /** Exchanges the app session token for the web cookies (ppinf, pprdig, ppsmu). */
    public static String getExchangeUrl() {
        return PASSPORT_HOST + "/apiv2/session/exchange";
    }

    /** The image code of the mobile check (GET, raw image). */
    public static String getImgCodeUrl() {
        return PASSPORT_HOST + "/apiv2/check/imgcode";
    }

    /** Sends the code of the mobile check (GET). */
    public static String getPhoneCodeUrl() {
        return PASSPORT_HOST + "/apiv2/check/phonecode";
    }

    /** Web page: bind a mobile number quickly. */
    public static String getQuickBindPhoneUrl() {
        return PASSPORT_HOST + "/wap/bindphone";
    }

    /** Web page: recover a forgotten password. */
    public static String getForgetPasswordUrl() {
        return PASSPORT_HOST + "/wap/forgetpwd";
    }

    /** Web page: the account's security centre. */
    public static String getUserCenterUrl() {
        return PASSPORT_HOST + "/wap/usercenter";
    }

    /**
     * The headers every passport request carries: app id, gid, user agent and app version.
     */
    public static Map<String, String> getDefaultHeaders() {
        // The values are read from the shared DeviceInfo on each call, and a new HashMap is
        // returned each time, so callers can add to it without affecting later requests.
        DeviceInfo info = DeviceInfo.getInstance();
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_APP_ID, info.getAppId());
        headers.put(HEADER_GID, info.getGid2());
        headers.put(HEADER_UA, info.getUserAgent());
        headers.put(HEADER_APP_VERSION, info.getAppVersion());
        return headers;
    }

    /**
     * The default headers plus the given ones (which win on the same name). A null map gives the
     * default headers.
     */
    public static Map<String, String> buildHeaders(Map<String, String> extra) {
        Map<String, String> headers = getDefaultHeaders();
        if (extra != null) {
            // putAll lets the extra map win over the defaults; for example, an extra PP-UA of x is
            // sent instead of the device user agent.
            headers.putAll(extra);
        }
        return headers;
    }

    /**
     * A new map holding the given parameters (null means none) plus appid, ct (the time in ms)
     * and sig: the md5 of "k1=v1&k2=v2..." over all other keys in name order, followed by
     * APP_KEY. The given map is not changed, so it can be signed again.
     */
    public static Map<String, String> signParams(Map<String, String> params) {
        // The TreeMap sorts keys in natural String order, which fixes the order of the signed
        // text; for example, {b=2, a=1} signs as a=1&appid=…&b=2&ct=….
        TreeMap<String, String> signed = new TreeMap<>();
        if (params != null) {
            signed.putAll(params);
        }
        // appid and ct are put after the caller's values, so they overwrite any appid or ct the
        // caller passed.
        signed.put(PARAM_APP_ID, DeviceInfo.getInstance().getAppId());
        // ct changes with every call, so signing the same map twice gives two different sig
        // values.
        signed.put(PARAM_TIME, String.valueOf(System.currentTimeMillis()));
        // A sig passed in is dropped, so an old signature is never part of the signed text.
        signed.remove(PARAM_SIGN);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values are joined raw, without URL encoding, and a null value gives key= with
            // nothing after it.
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        // The key follows the last value directly, with no separator; for example, a=1&ct=5 is
        // followed at once by the key text.
        sb.append(APP_KEY);
        // The result is copied into a HashMap so that sig can be added; the sorted order is lost,
        // which no longer matters once the signature is computed.
        Map<String, String> result = new HashMap<>(signed);
        result.put(PARAM_SIGN, Md5Utils.md5(sb.toString()));
        return result;
    }
}
