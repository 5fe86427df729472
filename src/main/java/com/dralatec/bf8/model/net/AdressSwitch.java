/*
 * Holds the server hosts and endpoint paths, plus static getters that join a host and a path into
 * a full URL. Each getter queries AppFlags.isFeatureEnabled() on every call. When the flag is on,
 * the getter uses the host that serves that endpoint family. When it is off, it mostly uses
 * DEV_APP_YULE plus a family prefix: /user_space for account calls, /mapi/lm for bank and profit
 * calls, /mapi/bf8 for the /user/a paths, and none for paths that already start with /mapi/bf8/v1.
 * All fields are public, static and non-final, so reassigning one changes what later getter calls
 * return.
 */
package com.dralatec.bf8.model.net;

import com.dralatec.bf8.AppFlags;

public class AdressSwitch {
	/**
	 * Host for login, profile and verification-code endpoints when the flag is on.
	 */
	public static String USER_MB_HD =  "https://account.example";
	/**
	 * Fallback host for nearly all getters when the flag is off; each endpoint family adds its own
	 * prefix between this host and the path.
	 */
	public static String DEV_APP_YULE =  "https://staging.example";

	/**
	 * Host for the /mapi/bf8/v1 home, video and fee paths when the flag is on.
	 * getQianliyanMethodUrl adds /mapi/bf8 to it itself.
	 */
	public static String API_TV_SOHU = "https://api.example";
	/**
	 * Host for the play-address endpoint; CLASSIFY also embeds its value when the class is
	 * initialized.
	 */
	public static String API_MY_TV_SOHU = "https://myapi.example";
	/**
	 * Host for the bank card, province and /my/app/api profit endpoints when the flag is on.
	 */
	public static String LM_TV_SOHU = "https://union.example";
	/**
	 * Host for the /user/a playlist, message and video upload or edit endpoints when the flag is
	 * on.
	 */
	public static String MY_TV_SOHU = "https://media.example";
	/**
	 * getH265type uses this host in both flag states.
	 */
	public static String H265_SOHU =  "https://sdk.example";
	/**
	 * Hosts of ShowActivity's page when it has no url extra (getShowActivityUrl_H5), with the flag
	 * on and off.
	 */
	public static String SHOW_ACTIVITY_H5_HOST = "http://api.example";
	public static String DEV_SHOW_ACTIVITY_H5_HOST = "https://dev.example";
	/** 千帆从服务器获取通用下载地址 */
	public static String QIANFAN_DOWN_URL = "https://union.example/union/qfap/";
	/** 手机号登录Path */
	public static String PHONE_LOGIN = "/v5/login_update.json";
	/** 通用接口 */
	public static String LOGIN_COMMON = "/v7/login/common.json";
	/** 用户登出 */
	public static String LOGOUT = "/v7/login/logout.json";
	/** Token登录 */
	public static String LOGIN_WITH_TOKEN = "/v7/login/loginwithtoken.json";
	/** 动态登录 */
	public static String DYNAMIC_LOGIN = "/v5/dynamic/login.json";
	/** 图片验证码 */
	public static String IMAGE_CODE = "/v5/dynamic/imagecode.json";
	/** 获取动态验证码 */
	public static String AUTH_CODE = "/v5/dynamic/authcode.json";
	/** 获取手机验证码 */
	public static String SEND_AUTH_CODE = "/v5/getcaptcha/sendmsg.json";

	/** 联合登录 */
	public static String SSO_LOGIN = "/v5/ssologin_update.json";
	/** 更新用户基本信息 */
	public static String UPDATE_USER_INFO = "/v7/user/basicupdate.json";
	public static String BIND_MOBILE = "/v5/bindmobile.json";
	
	/**
	 * The paths from here through SAVE_USER_DEVICE already carry /mapi/bf8/v1, so their getters
	 * add no prefix to DEV_APP_YULE when the flag is off.
	 */
	public static String BANNER_COURSES = "/mapi/bf8/v1/home/adPositions.do";
	public static String PUBLISHER_INFO = "/mapi/bf8/v1/home/currinfo.do";
	public static String HOME_MY_NEW_VIDEO_LIST = "/mapi/bf8/v1/home/topvideos.do";
	public static String NEW_VIDEO_LIST = "/mapi/bf8/v1/home/homevideos.do";
	public static String HOME_SETTLEMENT_LIST = "/mapi/bf8/v1/home/homedata.do";
	public static String ALL_ACTIVITY_LIST = "/mapi/bf8/v1/home/activitys.do";
	public static String ALL_ACTIVITY_UPLOAD = "/mapi/bf8/v1/home/activitymap.do";
	/**
	 * getShowActivityUrl joins this path to API_TV_SOHU or DEV_APP_YULE, and getShowActivityUrl_H5
	 * joins it to the two H5 hosts.
	 */
	public static String SHOW_ACTIVITY = "/mapi/bf8/v1/home/adPosition.do";
	
	
	public static String VIDEO_DETAIL = "/mapi/bf8/v1/video/video_detail.do";
	public static String VIDEO_LIST = "/mapi/bf8/v1/video/video_list.do";
	public static String VIDEO_DELETE = "/mapi/bf8/v1/video/video_delete.do";
	public static String VIDEO_LOCATION = "/mapi/bf8/v1/video/video_location.do";
	public static String VIDEO_TRAFFIC = "/mapi/bf8/v1/video/video_traffic.do";
	public static String HAS_UPDATE = "/mapi/bf8/v1/my/hasUpdate.do";
	public static String UPDATE_RED_POINT = "/mapi/bf8/v1/my/updateRedPoint.do";
	public static String PROFIT_LEVEL_DETAIL = "/mapi/bf8/v1/fee/getFees.do";
	public static String UPDATE_VERSION = "/mapi/bf8/v1/home/getVersionUpdate.do";
	public static String SAVE_USER_DEVICE = "/mapi/bf8/v1/my/saveUserDevice.do";

	/**
	 * These /my/app/api paths go to LM_TV_SOHU, or to DEV_APP_YULE plus /mapi/lm.
	 * PROFIT_GETPLAYFEEDS, listed among them, follows the /mapi/bf8/v1 pattern instead.
	 */
	public static String PROFIT_BALANCE_INFO = "/my/app/api/app_balance_json.do";
	public static String PROFIT_PRORATE_DETAIL = "/my/app/api/app_wemedia_json.do";
	public static String PROFIT_GETPLAYFEEDS = "/mapi/bf8/v1/fee/getPlayFees.do";
	public static String PROFIT_APPLY_WITHDRAW_VERIFY = "/my/app/api/app_verifySettlement_json.do";
	public static String PROFIT_APPLY_WITHDRAW = "/my/app/api/app_saveorder_json.do";
	public static String PROFIT_WITHDRAW_HISTORY = "/my/app/api/app_queryorders_json.do";
	public static String BANK_CARD = "/my/app/api/app_bank_json.do";
	public static String SAVE_BANK_CARD = "/my/app/api/app_savebank_json.do";
	public static String DELETE_BANK_CARD = "/my/app/api/app_delbank_json.do";
	public static String UPDATE_BANK_CARD = "/my/app/api/app_updatebank_json.do";
	/**
	 * The /user/a paths go to MY_TV_SOHU, or to DEV_APP_YULE plus /mapi/bf8.
	 */
	public static String MESSAGE_LIST = "/user/a/message/m_list.do";
	public static String ADD_COLUMN = "/user/a/playlist/save.do";
	/**
	 * Same path as ADD_COLUMN, so getAddColumnUrl and getUpdateColumnUrl return identical URLs in
	 * both flag states.
	 */
	public static String UPDATE_COLUMN = "/user/a/playlist/save.do";
	public static String DELETE_COLUMN = "/user/a/playlist/remove.do";
	public static String COLUMN_LIST = "/user/a/playlist/wmlist.do";
	public static String GET_COLUMN = "/user/a/playlist/get.do";
	public static String VIDEO_INFO_UPLOAD = "/user/a/wvideo/save.do";
	public static String VIDEO_EDIT_INFO = "/user/a/wvideo/update.do";
	public static String VIDEO_CHANGE_PLAYURL = "/user/a/wvideo/replaceVideo.do";
	
	//千里眼应用配置接口
	public static String QIANLIYAN_METHOD = "/v1/home/appConfig.do";
	//分类
	public static String CLASSIFY = API_MY_TV_SOHU + "/cate/getSecByFirst.do?firstCateId=212&upset=1";
	//意见反馈接口
	public static String FEED_BACK = "https://feedback.example/paiKeFeedback.json";
	//上传视频封面图片
	public static String VIDEO_IMAGE_UPLOAD = "http://img.example/ndfs/uploadPhoto.do";
	//播放地址接口
	public static String PLAY_VIDEO_URL = "/v2/video/play.do";
	//上传头像接口
	public static String UPLOAD_HEAD_IMG = "/v7/user/avatarupdate.json";
	//获取上传页面 常用Tag接口
	public static String COMMON_TAGS = "/user/a/wvideo/tags/getmost.do";
	//银行卡省市接口
	public static String CARD_PROVINCE_CITY = "/my/app/api/app_province_json.do";
	//编辑视频接口
	public static String EDIT_VIDEO_INFO = "/user/a/wvideo/update.do";
	//得到h265类型
	public static String H265_INFO = "/mobile_user/sdk/get.json";
	
	// 根据开关设置用户登陆接口地址
	public static String getLoginUrl() {
		// Example: with the flag on the result is USER_MB_HD followed by "/v5/login_update.json";
		// with it off, "/user_space" is inserted between DEV_APP_YULE and that path.
		return AppFlags.isFeatureEnabled() ? USER_MB_HD + PHONE_LOGIN
				: DEV_APP_YULE + "/user_space" + PHONE_LOGIN;
	}

	public static String getLoginCommonUrl() {
		return AppFlags.isFeatureEnabled() ? USER_MB_HD + LOGIN_COMMON
				: DEV_APP_YULE + "/user_space" + LOGIN_COMMON;
	}

	public static String getLogoutUrl() {
		return AppFlags.isFeatureEnabled() ? USER_MB_HD + LOGOUT
				: DEV_APP_YULE + "/user_space" + LOGOUT;
	}

	public static String getLoginWithToken() {
		return AppFlags.isFeatureEnabled() ? USER_MB_HD + LOGIN_WITH_TOKEN
				: DEV_APP_YULE + "/user_space" + LOGIN_WITH_TOKEN;
	}

	public static String getCardProvinceCity() {
		// The off branch inserts /mapi/lm, the same prefix the bank-card and profit getters use.
		return AppFlags.isFeatureEnabled() ? LM_TV_SOHU + CARD_PROVINCE_CITY
				: DEV_APP_YULE +"/mapi/lm"+ CARD_PROVINCE_CITY;
	}

	public static String getEditVideoInfo() {
		return AppFlags.isFeatureEnabled() ? MY_TV_SOHU + EDIT_VIDEO_INFO
				: DEV_APP_YULE + "/mapi/bf8" + EDIT_VIDEO_INFO;
	}

	public static String getH265type() {
		// Both branches are identical, so the flag does not affect this URL.
		return AppFlags.isFeatureEnabled() ? H265_SOHU + H265_INFO
				: H265_SOHU + H265_INFO;
	}

	public static String getCommonTagsl() {
		return AppFlags.isFeatureEnabled() ? MY_TV_SOHU + COMMON_TAGS
				: DEV_APP_YULE + "/mapi/bf8" + COMMON_TAGS;
	}

	public static String getPlayVideoUrl() {
		// The only getter whose fallback uses the /mapi/api prefix; with the flag on it is the
		// only getter that uses API_MY_TV_SOHU.
		return AppFlags.isFeatureEnabled() ? API_MY_TV_SOHU + PLAY_VIDEO_URL
				: DEV_APP_YULE + "/mapi/api" + PLAY_VIDEO_URL;
	}

	public static String getVideoInfoUpload() {
		return AppFlags.isFeatureEnabled() ? MY_TV_SOHU + VIDEO_INFO_UPLOAD
				: DEV_APP_YULE + "/mapi/bf8" + VIDEO_INFO_UPLOAD;
	}

	public static String getVideoEditInfo() {
		return AppFlags.isFeatureEnabled() ? MY_TV_SOHU + VIDEO_EDIT_INFO
				: DEV_APP_YULE + "/mapi/bf8" + VIDEO_EDIT_INFO;
	}

	public static String getVideoChangePlayUrl() {
		return AppFlags.isFeatureEnabled() ? MY_TV_SOHU + VIDEO_CHANGE_PLAYURL
				: DEV_APP_YULE + "/mapi/bf8" + VIDEO_CHANGE_PLAYURL;
	}

	public static String getQianliyanMethodUrl() {
		// /mapi/bf8 is added in both branches because QIANLIYAN_METHOD starts at /v1 and lacks the
		// prefix the other /mapi/bf8/v1 paths carry.
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + "/mapi/bf8" + QIANLIYAN_METHOD
				: DEV_APP_YULE + "/mapi/bf8" + QIANLIYAN_METHOD;
	}

	public static String getGetColumn() {
		return AppFlags.isFeatureEnabled() ? MY_TV_SOHU + GET_COLUMN
				: DEV_APP_YULE + "/mapi/bf8" + GET_COLUMN;
	}

	public static String getColumnListUrl() {
		return AppFlags.isFeatureEnabled() ? MY_TV_SOHU + COLUMN_LIST
				: DEV_APP_YULE + "/mapi/bf8" + COLUMN_LIST;
	}

	public static String getDeleteColumnUrl() {
		return AppFlags.isFeatureEnabled() ? MY_TV_SOHU + DELETE_COLUMN
				: DEV_APP_YULE + "/mapi/bf8" + DELETE_COLUMN;
	}

	public static String getUpdateColumnUrl() {
		// Same URL as getAddColumnUrl, because UPDATE_COLUMN and ADD_COLUMN hold the same path.
		return AppFlags.isFeatureEnabled() ? MY_TV_SOHU + UPDATE_COLUMN
				: DEV_APP_YULE + "/mapi/bf8" + UPDATE_COLUMN;
	}

	public static String getAddColumnUrl() {
		return AppFlags.isFeatureEnabled() ? MY_TV_SOHU + ADD_COLUMN
				: DEV_APP_YULE + "/mapi/bf8" + ADD_COLUMN;
	}

	public static String getMessageListUrl() {
		return AppFlags.isFeatureEnabled() ? MY_TV_SOHU + MESSAGE_LIST
				: DEV_APP_YULE + "/mapi/bf8" + MESSAGE_LIST;
	}

	public static String getUpdateBankCardUrl() {
		return AppFlags.isFeatureEnabled() ? LM_TV_SOHU + UPDATE_BANK_CARD
				: DEV_APP_YULE + "/mapi/lm" + UPDATE_BANK_CARD;
	}

	public static String getDeleteBankCardUrl() {
		return AppFlags.isFeatureEnabled() ? LM_TV_SOHU + DELETE_BANK_CARD
				: DEV_APP_YULE + "/mapi/lm" + DELETE_BANK_CARD;
	}

	public static String getSaveBankCardUrl() {
		return AppFlags.isFeatureEnabled() ? LM_TV_SOHU + SAVE_BANK_CARD
				: DEV_APP_YULE + "/mapi/lm" + SAVE_BANK_CARD;
	}

	public static String getBankCardUrl() {
		return AppFlags.isFeatureEnabled() ? LM_TV_SOHU + BANK_CARD
				: DEV_APP_YULE + "/mapi/lm" + BANK_CARD;
	}

	public static String getProfitWithdrawHistoryUrl() {
		// The withdraw history, apply and verify getters all use LM_TV_SOHU when on, and
		// DEV_APP_YULE plus /mapi/lm when off.
		return AppFlags.isFeatureEnabled() ? LM_TV_SOHU
				+ PROFIT_WITHDRAW_HISTORY : DEV_APP_YULE + "/mapi/lm"
				+ PROFIT_WITHDRAW_HISTORY;
	}

	public static String getProfitApplyWithdrawUrl() {
		return AppFlags.isFeatureEnabled() ? LM_TV_SOHU
				+ PROFIT_APPLY_WITHDRAW : DEV_APP_YULE + "/mapi/lm"
				+ PROFIT_APPLY_WITHDRAW;
	}

	public static String getProfitApplyWithdrawVerifyUrl() {
		return AppFlags.isFeatureEnabled() ? LM_TV_SOHU
				+ PROFIT_APPLY_WITHDRAW_VERIFY : DEV_APP_YULE + "/mapi/lm"
				+ PROFIT_APPLY_WITHDRAW_VERIFY;
	}

	public static String getProfitProrateDetailUrl() {
		// PROFIT_PRORATE_DETAIL follows the /mapi/lm pattern: with the flag off the result is
		// DEV_APP_YULE, then "/mapi/lm", then "/my/app/api/app_wemedia_json.do".
		return AppFlags.isFeatureEnabled() ? LM_TV_SOHU + PROFIT_PRORATE_DETAIL
				: DEV_APP_YULE + "/mapi/lm" + PROFIT_PRORATE_DETAIL;
	}

	public static String getPlayFeesUrl() {
		// Although its neighbours are profit URLs, this one uses API_TV_SOHU when the flag is on,
		// and bare DEV_APP_YULE when it is off, because its path already starts with /mapi/bf8/v1.
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + PROFIT_GETPLAYFEEDS
				: DEV_APP_YULE + PROFIT_GETPLAYFEEDS;
	}

	public static String getProfitBalanceInfoUrl() {
		return AppFlags.isFeatureEnabled() ? LM_TV_SOHU + PROFIT_BALANCE_INFO
				: DEV_APP_YULE + "/mapi/lm" + PROFIT_BALANCE_INFO;
	}
	
	public static String getSaveUserDeviceUrl() {
		// Example: with the flag off the result is DEV_APP_YULE followed directly by
		// "/mapi/bf8/v1/my/saveUserDevice.do", with no extra prefix.
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + SAVE_USER_DEVICE
				: DEV_APP_YULE + SAVE_USER_DEVICE;
	}

	public static String getUpdateVersionUrl() {
		// The update, red-point, fee-level and video getters from here on share the API_TV_SOHU or
		// bare DEV_APP_YULE pattern.
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + UPDATE_VERSION
				: DEV_APP_YULE + UPDATE_VERSION;
	}

	public static String getProfitLevelDetailUrl() {
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + PROFIT_LEVEL_DETAIL
				: DEV_APP_YULE + PROFIT_LEVEL_DETAIL;
	}

	public static String getUpdateRedPointUrl() {
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + UPDATE_RED_POINT
				: DEV_APP_YULE + UPDATE_RED_POINT;
	}

	public static String getHasUpdateUrl() {
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + HAS_UPDATE
				: DEV_APP_YULE + HAS_UPDATE;
	}

	public static String getVideoTrafficUrl() {
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + VIDEO_TRAFFIC
				: DEV_APP_YULE + VIDEO_TRAFFIC;
	}

	public static String getVideoLocationUrl() {
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + VIDEO_LOCATION
				: DEV_APP_YULE + VIDEO_LOCATION;
	}

	public static String getVideoDeleteUrl() {
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + VIDEO_DELETE
				: DEV_APP_YULE + VIDEO_DELETE;
	}

	public static String getVideoListUrl() {
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + VIDEO_LIST
				: DEV_APP_YULE + VIDEO_LIST;
	}

	// 根据开关设置用户动态登录接口地址
	public static String getDynamicLoginUrl() {
		// The account endpoints from here through getBindMobileUrl all use USER_MB_HD when the
		// flag is on, and DEV_APP_YULE plus /user_space when it is off.
		return AppFlags.isFeatureEnabled() ? USER_MB_HD + DYNAMIC_LOGIN
				: DEV_APP_YULE + "/user_space" + DYNAMIC_LOGIN;
	}

	/* 图片验证码 */
	public static String getImageCodeUrl() {
		return AppFlags.isFeatureEnabled() ? USER_MB_HD + IMAGE_CODE
				: DEV_APP_YULE + "/user_space" + IMAGE_CODE;
	}

	/** 获取动态验证码 */
	public static String getAuthCodeUrl() {
		return AppFlags.isFeatureEnabled() ? USER_MB_HD + AUTH_CODE
				: DEV_APP_YULE + "/user_space" + AUTH_CODE;
	}

	/* 修改头像 */
	public static String editHeadPicUrl() {
		// The avatar path belongs to the v7 account API, so it is joined to the account host
		// rather than to a /mapi host.
		return AppFlags.isFeatureEnabled() ? USER_MB_HD + UPLOAD_HEAD_IMG
				: DEV_APP_YULE + "/user_space" + UPLOAD_HEAD_IMG;
	}

	public static String editUserInfo() {
		// Joins the v7 basic-info update path using the same /user_space fallback as the login
		// getters.
		return AppFlags.isFeatureEnabled() ? USER_MB_HD + UPDATE_USER_INFO
				: DEV_APP_YULE + "/user_space" + UPDATE_USER_INFO;
	}

	/* 获取手机验证码 */
	public static String getSendAuthCodeUrl() {
		return AppFlags.isFeatureEnabled() ? USER_MB_HD + SEND_AUTH_CODE
				: DEV_APP_YULE + "/user_space" + SEND_AUTH_CODE;
	}

	/* 联合登录 */
	public static String getSsoLoginUrl() {
		return AppFlags.isFeatureEnabled() ? USER_MB_HD + SSO_LOGIN
				: DEV_APP_YULE + "/user_space" + SSO_LOGIN;
	}

	/* 绑定手机 */
	public static String getBindMobileUrl() {
		return AppFlags.isFeatureEnabled() ? USER_MB_HD + BIND_MOBILE
				: DEV_APP_YULE + "/user_space" + BIND_MOBILE;
	}

	/* 首页Banner */
	public static String getBannerCoursesUrl() {
		// The home getters from here on join /mapi/bf8/v1 paths to API_TV_SOHU, or directly to
		// DEV_APP_YULE.
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + BANNER_COURSES
				: DEV_APP_YULE + BANNER_COURSES;
	}
	
	/* 用户信息 */
	public static String getPublisherInfoUrl() {
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + PUBLISHER_INFO
				: DEV_APP_YULE + PUBLISHER_INFO;
	}
	
	/* 我的视频 */
	public static String getHomeMyNewVideoListUrl() {
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + HOME_MY_NEW_VIDEO_LIST
				: DEV_APP_YULE + HOME_MY_NEW_VIDEO_LIST;
	}
	
	/* 新鲜事 */
	public static String getHomeNewVideoListUrl() {
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + NEW_VIDEO_LIST
				: DEV_APP_YULE + NEW_VIDEO_LIST;
	}
	
	/* 结算 */
	public static String getHomeSettlementListUrl() {
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + HOME_SETTLEMENT_LIST
				: DEV_APP_YULE + HOME_SETTLEMENT_LIST;
	}
	
	/* 扶持计划 */
	public static String getAllActivityListUrl() {
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + ALL_ACTIVITY_LIST
				: DEV_APP_YULE + ALL_ACTIVITY_LIST;
	}
	
	/* 我要上传 */
	public static String getAllActivityUploadUrl() {
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + ALL_ACTIVITY_UPLOAD
				: DEV_APP_YULE + ALL_ACTIVITY_UPLOAD;
	}
	
	/* 首页活动 */
	public static String getShowActivityUrl() {
		// The API version of the show-activity URL; compare getShowActivityUrl_H5, which uses the
		// same path on other hosts.
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + SHOW_ACTIVITY
				: DEV_APP_YULE + SHOW_ACTIVITY;
	}
	
	/* 首页活动 */
	public static String getShowActivityUrl_H5() {
		// With the flag off this uses DEV_SHOW_ACTIVITY_H5_HOST rather than DEV_APP_YULE, so it is
		// one of the few getters that never touches the shared fallback host.
		return AppFlags.isFeatureEnabled() ? SHOW_ACTIVITY_H5_HOST + SHOW_ACTIVITY
				: DEV_SHOW_ACTIVITY_H5_HOST + SHOW_ACTIVITY;
	}
	
	/* 视频详情 */
	public static String getVideoDetailUrl() {
		// Follows the same API_TV_SOHU or bare DEV_APP_YULE pattern as the other /mapi/bf8/v1
		// video getters.
		return AppFlags.isFeatureEnabled() ? API_TV_SOHU + VIDEO_DETAIL
				: DEV_APP_YULE + VIDEO_DETAIL;
	}
}
