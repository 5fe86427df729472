/*
 * Lists the server endpoints the app calls, each as an enum constant holding its URL and HTTP
 * method code, and turns a constant into a request URL with common query parameters. Request tasks
 * pick a constant and call getCompleteUrlWithUser or getCompleteUrlWithHeader for the URL, and
 * getMethod for the method. The user variant adds the session's passport, uid and token to the
 * base info, while the header variant adds the device id. The parameter maps are built from
 * PhoneAppInfoMap, DeviceInfo and UserSession each time they are requested, and they are also kept
 * in fields of the constant that was called.
 */
package com.dralatec.bf8.model.net;

import android.text.TextUtils;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.PhoneAppInfoMap;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.DeviceInfo;
import com.prirotor.app.engine.log.BfLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public enum BF8Api {

    /**
     * Each URL is read from AdressSwitch once, when the enum class is initialized, so later
     * changes there are not seen by these constants.
     */
    QIANFAN_DOWN_URL(AdressSwitch.QIANFAN_DOWN_URL, BF8Api.METHOD_GET),

    PHONE_LOGIN(AdressSwitch.getLoginUrl(), BF8Api.METHOD_GET),//phoneLogin
    LOGIN_COMMON(AdressSwitch.getLoginCommonUrl(), BF8Api.METHOD_GET),//普通账号登入
    LOGOUT(AdressSwitch.getLogoutUrl(), BF8Api.METHOD_POST),//登出
    LOGIN_WITH_TOKEN(AdressSwitch.getLoginWithToken(), BF8Api.METHOD_POST),//使用token登录
    DYNAMIC_LOGIN(AdressSwitch.getDynamicLoginUrl(), BF8Api.METHOD_POST),//动态码登录
    IMAGE_CODE(AdressSwitch.getImageCodeUrl(), BF8Api.METHOD_GET),//获取验证码
    AUTH_CODE(AdressSwitch.getAuthCodeUrl(), BF8Api.METHOD_POST),//校验验证码
    SEND_AUTH_CODE(AdressSwitch.getSendAuthCodeUrl(), BF8Api.METHOD_POST),//发送验证码
    SSO_LOGIN(AdressSwitch.getSsoLoginUrl(), BF8Api.METHOD_POST),
    UPDATE_USER_INFO(AdressSwitch.editUserInfo(), BF8Api.METHOD_POST),//更新信息
    BIND_MOBILE(AdressSwitch.getBindMobileUrl(), BF8Api.METHOD_POST),//绑定手机号

    //首页
    BANNER_COURSES(AdressSwitch.getBannerCoursesUrl(), BF8Api.METHOD_GET),//广告列表
    PUBLISHER_INFO(AdressSwitch.getPublisherInfoUrl(), BF8Api.METHOD_GET),//个人中心信息
    HOME_MY_NEW_VIDEO_LIST(AdressSwitch.getHomeMyNewVideoListUrl(), BF8Api.METHOD_GET),//新发布视频列表
    NEW_VIDEO_LIST(AdressSwitch.getHomeNewVideoListUrl(), BF8Api.METHOD_GET),
    NEW_SETTLEMENT(AdressSwitch.getHomeSettlementListUrl(), BF8Api.METHOD_GET),//最近结算视频列表

    //bf8活动
    ALL_ACTIVITY_LIST(AdressSwitch.getAllActivityListUrl(), BF8Api.METHOD_GET),//所有活动列表
    ALL_ACTIVITY_UPLOAD(AdressSwitch.getAllActivityUploadUrl(), BF8Api.METHOD_GET),//我参与的活动
    SHOW_ACTIVITY(AdressSwitch.getShowActivityUrl(), BF8Api.METHOD_GET),//根据id展示单个活动
    SHOW_ACTIVITY_H5(AdressSwitch.getShowActivityUrl_H5(), BF8Api.METHOD_GET),//展示单个H5活动

    //视频管理
    VIDEO_DETAIL(AdressSwitch.getVideoDetailUrl(), BF8Api.METHOD_GET),//视频详情
    VIDEO_LIST(AdressSwitch.getVideoListUrl(), BF8Api.METHOD_GET),//素材列表
    VIDEO_DELETE(AdressSwitch.getVideoDeleteUrl(), BF8Api.METHOD_GET),//删除视频
    VIDEO_LOCATION(AdressSwitch.getVideoLocationUrl(), BF8Api.METHOD_GET),//地区分布
    VIDEO_TRAFFIC(AdressSwitch.getVideoTrafficUrl(), BF8Api.METHOD_GET),//引流

    //我的
    HAS_UPDATE(AdressSwitch.getHasUpdateUrl(), BF8Api.METHOD_GET),//判断是否更新版本
    UPDATE_RED_POINT(AdressSwitch.getUpdateRedPointUrl(), BF8Api.METHOD_GET),//修改“更新”红点消息
    QIANLIYAN_METHOD(AdressSwitch.getQianliyanMethodUrl(), BF8Api.METHOD_GET),//千里眼上传说明
    PROFIT_LEVEL_DETAIL(AdressSwitch.getProfitLevelDetailUrl(), BF8Api.METHOD_GET),//分成比例详情
    PROFIT_TRAFFIC_DETAIL(AdressSwitch.getProfitLevelDetailUrl(), BF8Api.METHOD_GET),//流量收益详情
    UPDATE_VERSION(AdressSwitch.getUpdateVersionUrl(), BF8Api.METHOD_GET),//判断是否要更新版本
    SAVE_USER_DEVICE(AdressSwitch.getSaveUserDeviceUrl(), BF8Api.METHOD_GET),
    PROFIT_BALANCE_INFO(AdressSwitch.getProfitBalanceInfoUrl(), BF8Api.METHOD_GET),//分成收益余量情况
    PROFIT_PRORATE_DETAIL(AdressSwitch.getProfitProrateDetailUrl(), BF8Api.METHOD_GET),
    PROFIT_GETPLAYFEEDS(AdressSwitch.getPlayFeesUrl(), BF8Api.METHOD_GET),//播放费用
    PROFIT_APPLY_WITHDRAW_VERIFY(AdressSwitch.getProfitApplyWithdrawVerifyUrl(), BF8Api.METHOD_GET),//申请提现之前验证

    PROFIT_APPLY_WITHDRAW(AdressSwitch.getProfitApplyWithdrawUrl(), BF8Api.METHOD_GET),//申请提现
    PROFIT_WITHDRAW_HISTORY(AdressSwitch.getProfitWithdrawHistoryUrl(), BF8Api.METHOD_GET),

    BANK_CARD(AdressSwitch.getBankCardUrl(), BF8Api.METHOD_GET),//银行卡信息
    SAVE_BANK_CARD(AdressSwitch.getSaveBankCardUrl(), BF8Api.METHOD_POST),//保存银行卡信息
    DELETE_BANK_CARD(AdressSwitch.getDeleteBankCardUrl(), BF8Api.METHOD_GET),//删除银行卡信息
    UPDATE_BANK_CARD(AdressSwitch.getUpdateBankCardUrl(), BF8Api.METHOD_POST),//修改银行卡信息

    MESSAGE_LIST(AdressSwitch.getMessageListUrl(), BF8Api.METHOD_GET),//消息中心

    ADD_COLUMN(AdressSwitch.getAddColumnUrl(), BF8Api.METHOD_POST),//添加专栏
    UPDATE_COLUMN(AdressSwitch.getUpdateColumnUrl(), BF8Api.METHOD_POST),//更新专栏
    DELETE_COLUMN(AdressSwitch.getDeleteColumnUrl(), BF8Api.METHOD_POST),//删除专栏
    COLUMN_LIST(AdressSwitch.getColumnListUrl(), BF8Api.METHOD_GET),//专栏列表
    GET_COLUMN(AdressSwitch.getGetColumn(), BF8Api.METHOD_GET),//专栏

    VIDEO_INFO_UPLOAD(AdressSwitch.getVideoInfoUpload(), BF8Api.METHOD_POST),//视频信息上传
    VIDEO_EDIT_INFO(AdressSwitch.getVideoEditInfo(), BF8Api.METHOD_POST),//视频信息编辑
    VIDEO_CHANGE_PLAYURL(AdressSwitch.getVideoChangePlayUrl(), BF8Api.METHOD_POST),//修改视频, 返编辑的时候传新视频的url

    CLASSIFY(AdressSwitch.CLASSIFY , BF8Api.METHOD_GET),//获取标签和分类
    FEED_BACK(AdressSwitch.FEED_BACK , BF8Api.METHOD_GET),//获取意见反馈的消息
    VIDEO_IMAGE_UPLOAD(AdressSwitch.VIDEO_IMAGE_UPLOAD, BF8Api.METHOD_POST),//视频上传之后的"再次上传图片"
    PLAY_VIDEO_URL(AdressSwitch.getPlayVideoUrl(), BF8Api.METHOD_GET),//获取指定视频的视频地址URL等
    UPLOAD_HEAD_IMG(AdressSwitch.editHeadPicUrl(), BF8Api.METHOD_POST),//上传头像到图片服务器
    COMMON_TAGS(AdressSwitch.getCommonTagsl(), BF8Api.METHOD_GET),//获取常用标签
    PROVINCE_CITY(AdressSwitch.getCardProvinceCity(), BF8Api.METHOD_GET),//获取省市信息
    EDIT_VIDEO_INFO(AdressSwitch.getEditVideoInfo(), BF8Api.METHOD_POST),//素材上传编辑好了之后点击
    H265_TYPE(AdressSwitch.getH265type(), BF8Api.METHOD_GET);//判断用户选择的是标清高清



    private static final String TAG = BF8Api.class.getSimpleName();

    /**
     * Method codes returned by getMethod; the values 0 to 3 match the GET, POST, PUT and DELETE
     * numbering of Volley's Request.Method.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int METHOD_PUT = 2;
    public static final int METHOD_DELETE = 3;
    /**
     * Charset passed to URLEncoder; every Java platform must support UTF-8, so the encoding catch
     * blocks below are not reached in practice.
     */
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * These two are fixed per constant by the constructor, while the fields declared below are
     * overwritten by the map-building calls.
     */
    private String mUrl;
    private int mMethod;

    BF8Api(String url, int method) {
        mUrl = url;
        mMethod = method;
    }

    /**
     * Each enum constant is a single shared instance, so these fields hold whatever the last
     * map-building call on that constant left in them; each method assigns and uses them within
     * the same call.
     */
    private PhoneAppInfoMap phoneAppInfoMap;
    private String passport; //邮箱/手机号


    private Map<String, String> userInfoMap;
    private long uid; //用户ID
    private String token; //用户令牌

    private String uniqueId; //每台设备特定的唯一ID
    private Map<String, String> headerInfoMap;

    private Map<String, String> baseInfoMap;

    public String getCompleteUrl() {
        return mUrl;
    }

    /**
     * Uses the base info map plus the device id under "uid" as the query parameters.
     */
    public String getCompleteUrlWithHeader() {
        return getCompleteUrlWithHeader(getHeaderInfoMap());
    }

    /**
     * Builds mUrl?k1=v1&k2=v2& with every key and value URL-encoded in UTF-8 ('&' instead of '?'
     * when mUrl already has a query, as CLASSIFY does). A trailing '&' is
     * always left, so callers can append "name=value" directly. Example: {a=b, c=""} gives
     * "<url>?a=b&c=&". A null or empty map returns mUrl unchanged. Key order follows the map's
     * iteration order.
     */
    public String getCompleteUrlWithHeader(Map<String, String> params) {
        StringBuilder encodedUrl = new StringBuilder();
        encodedUrl.append(mUrl);

        if (params != null && !params.isEmpty()) {
            try {
                encodedUrl.append(mUrl.indexOf('?') < 0 ? "?" : "&");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedUrl.append(URLEncoder.encode(entry.getKey(), DEFAULT_PARAMS_ENCODING));
                    encodedUrl.append('=');
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        encodedUrl.append(URLEncoder.encode(entry.getValue(), DEFAULT_PARAMS_ENCODING));
                    }
                    encodedUrl.append('&');
                }
            } catch (UnsupportedEncodingException uee) {
                BfLog.warnWithThrowable(TAG, "Encode fail !!!", uee);
            }
        }
        return encodedUrl.toString();
    }

    /**
     * Same as getCompleteUrlWithHeader, but the parameters are the base info plus the logged-in
     * user's passport, uid and token.
     */
    public String getCompleteUrlWithUser() {
        return getCompleteUrlWithUser(getUserInfoMap());
    }

    /**
     * Builds the URL exactly as getCompleteUrlWithHeader(Map) does, including the trailing '&'.
     * The bank card and withdraw tasks depend on that '&' to append their own name=value directly.
     */
    public String getCompleteUrlWithUser(Map<String, String> params) {
        StringBuilder encodedUrl = new StringBuilder();
        encodedUrl.append(mUrl);

        if (params != null && !params.isEmpty()) {
            try {
                // Chooses '&' when mUrl already contains a '?', so an existing query is extended
                // instead of a second '?' being added.
                encodedUrl.append(mUrl.indexOf('?') < 0 ? "?" : "&");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedUrl.append(URLEncoder.encode(entry.getKey(), DEFAULT_PARAMS_ENCODING));
                    encodedUrl.append('=');
                    // A null or empty value is written as just the key and '=', so a session
                    // without a token yields token=& in the URL.
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        encodedUrl.append(URLEncoder.encode(entry.getValue(), DEFAULT_PARAMS_ENCODING));
                    }
                    encodedUrl.append('&');
                }
            } catch (UnsupportedEncodingException uee) {
                // After logging, the partly built URL is still returned, since encodedUrl keeps
                // what was appended before the failure.
                BfLog.warnWithThrowable(TAG, "Encode fail !!!", uee);
            }
        }
        return encodedUrl.toString();
    }

    public int getMethod() {
        return mMethod;
    }

    /**
     * Creates a new PhoneAppInfoMap on each call, returns its base info map and keeps both in this
     * constant's fields. The returned object is the same map that getHeaderInfoMap or
     * getUserInfoMap then fills, so their entries also show up in baseInfoMap.
     */
    public Map getBaseInfoMap() {
        phoneAppInfoMap = new PhoneAppInfoMap();
        baseInfoMap = phoneAppInfoMap.getBaseInfoMap();
        return baseInfoMap;
    }

    private DeviceInfo phoneInfo;

    //传给Header用的
    public Map getHeaderInfoMap() {
        // The device id comes from a fresh DeviceInfo; getUserInfoMap uses the same "uid" key for
        // the numeric user id instead, so the two maps give "uid" different meanings.
        phoneInfo = new DeviceInfo();
        headerInfoMap = getBaseInfoMap();
        uniqueId = phoneInfo.getUid();
        headerInfoMap.put("uid", uniqueId);
        return headerInfoMap;
    }

    private UploadSpHelper spHelper;

    public Map getUserInfoMap() {
        // Reads the session's user info once for each value; a null or empty passport or token is
        // later sent as an empty parameter.
        passport = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo().getPassport();
        token = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo().getAuth_token();
        uid = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo().getUid();
        userInfoMap = getBaseInfoMap();
        userInfoMap.put("passport", passport);
        // The long user id is sent as its decimal text, so 1024 becomes "1024".
        userInfoMap.put("uid", uid + "");
        userInfoMap.put("token", token);
        return userInfoMap;
    }


}
