/*
 * Holds shared constants: integer codes, page action values and keys for H5 pages, upload state
 * strings and message-type codes. It also has one lookup that turns a message type number into its
 * code.
 */
package com.dralatec.common.utils;

public class AppConstants {

    //Code常量值
    public static final int CODE_111 = 111;
    public static final int CODE_119 = 119;
    public static final int CODE_126 = 126;
    public static final int CODE_123 = 123;
    //H5的Action键
    public static final String HOMEPAGE = "homepage";
    public static final String VIDEO_PAGE = "videopage";
    public static final String PROFIT_PAGE = "profitpage";
    public static final String USER_PAGE = "userpage";
    public static final String ADD_PAGE = "addpage";
    public static final String H5_PAGE = "h5page";
    public static final String PLAY_PAGE = "playpage";
    public static final String ABOUT_PAGE = "aboutpage";

    public static final String ACTION_KEY = "action";
    public static final String H5_URL_KEY = "h5_url";
    public static final String PIC_KEY = "pic";
    public static final String TITLE_KEY = "title";
    public static final String ACTIVITY_ID_KEY = "activity_id";
    public static final String VID_KEY = "vid";
    //上传状态
    public static final String STATE_INIT = "init";
    public static final String STATE_UPLOADING = "uploading";
    public static final String STATE_ERROR = "error";
    public static final String STATE_SUCCESS = "success";
    //消息类型
    public static final int CODE_TYPE_31 = 267;
    public static final int CODE_TYPE_21 = 265;
    public static final int CODE_TYPE_2 = 263;
    public static final int CODE_TYPE_1 = 261;

    public static final String SEGMENT_KEY = "segment";
    public static final String CHECK_VIDEO_KEY = "check_video";

    //根据消息类型type返回对应的数值
    public static int typeToCode(int type) {
        int code = 0;
        if (type == 1) {
            code = AppConstants.CODE_TYPE_1;
        } else if (type == 2) {
            code = AppConstants.CODE_TYPE_2;
        } else if (type == 21) {
            code = AppConstants.CODE_TYPE_21;
        } else if (type == 31) {
            code = AppConstants.CODE_TYPE_31;
        }
        return code;
    }
}
