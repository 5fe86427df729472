/*
 * Defines the int status codes the SDK hands to callers so they can tell how an operation ended. 1
 * means success, and each other value names a failure or a video state. The values are plain
 * constants, not an enum, so nothing checks at compile time that a returned int is one of them.
 */
package com.sohu.uploadsdk.model;

/**
 * sdk提供给外部的状态码值，外部根据这个值可以知道结果
 */
public class ResultCode {

    public static final int SUCCESS = 1;//成功

    public static final int NET_ERROR  = 2;//网络错误

    public static final int SERVER_RESULT_DATA_ERROR  = 3;//服务器返回的数据错误

    public static final int VIDEO_FILE_NOT_AVAILABLE  = 4;//视频文件不可用

    public static final int VIDEO_SIZE_TOO_BIG  = 5;//视频文件过大

    public static final int USER_NOT_LOGIN  = 6;//用户没有登录

    public static final int CREATE_VIDEO_FALI  = 7;//创建视频失败

    /**
     * Values 8 and 11 to 21 are not assigned in this class. The declarations below are not in
     * numeric order (34 comes before 29), so check the whole list for a clash before adding a new
     * code.
     */
    public static final int VIDEO_IS_CREATED  = 9;//视频已创建

    public static final int VIDEO_TITLE_IS_NULL  = 10;//视频的标题为空

    public static final int VIDEO_TIME_OUT = 22; // 视频超时

    public static final int VIDEO_IS_COVERING_CODE = 23; // 视频转码中

    public static final int VIDEO_IS_COVER_CODE_FAIL = 24; // 视频转码失败

    public static final int VIDEO_IS_COVER_CODE_SUCCESS_PIC_NOTFINISH = 25; // 视频转码成功，图片未完成

    public static final int VIDEO_IS_COVER_CODE_SUCCESS_MINE_WATCH = 26; // 视频转码成功，仅自己可见

    public static final int VIDEO_IS_REVIEW_USER_EDIT = 27; // 视频审核中，用户编辑

    public static final int VIDEO_IS_DELETE_NO_WATCH = 28; // 视频已删除，不可视

    public static final int FILE_NOT_SUPPORT  = 34;//不支持的文件格式

    public static final int JIANKONG_DELETE_NO_WATCH  = 29;//监控删除，不可视

    public static final int JIANKONG_IS_PASS_WATCH = 30; // 监控通过，可视

    public static final int JIANKONG_IS_PASS_MINE_WATCH = 31; // 监控通过，仅自己可见

    public static final int USER_NO_BINE_PHONE  = 35;//用户没有绑定手机

    public static final int TRANSCODE_NATIVE_ERROR = 33; // 本地转码失败

    public static final int VIDEO_NOT_EXIST_ON_SERVER = 32; // 服务器上视频不存在

    public static final int VIDEO_TITLE_IS_LONG = 36; // 标题过长

    public static final int VIDEO_UPLOAD_CANCEL = 37 ; // 视频上传取消

}
