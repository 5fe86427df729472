/*
 * Reads share details from the launching Intent and at once shares a web link to one platform,
 * picked by the "PLAT" extra, through the Umeng share SDK. Control runs from onCreate to
 * startShare, then share, which builds a UMWeb with a title, thumbnail and description and hands
 * it to a ShareAction. The shareListener callbacks show and close the progress dialog, toast the
 * outcome and finish the activity. onActivityResult passes results back to the SDK, onStop
 * finishes the activity and onDestroy dismisses the dialog and releases the SDK.
 */
package com.dralatec.bf8.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.LogUtils2;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

public class ThirdShareActivity extends Activity {
    private static final String TAG = ThirdShareActivity.class.getSimpleName();
    /**
     * Created in onCreate, shown by the listener's onStart, closed by the other callbacks and
     * dismissed again in onDestroy.
     */
    private ProgressDialog dialog;
    private String targetUrl;
    private String title;
    private String description;
    private String videoUrl;
    private String coverUrl;
    private String mPlat;
    private UMVideo video;
    private UMImage image;
    private UMWeb web;
    private long videoId;
    private long uid;
    private UploadSpHelper spHelper;
    /**
     * Set by resolvePlatName just before each toast; a platform it does not match leaves the
     * earlier value, null at first.
     */
    private String platStr;

    @Override
    protected void onCreate(Bundle savedInsancecState) {
        Log.i(TAG, "onCreate: ===========");
        super.onCreate(savedInsancecState);
        Intent intent = getIntent();
        // startShare acts on WECHAT, FRIENDS, BLOG, QQ, PAY and LINK; any other value starts no
        // share.
        mPlat = intent.getStringExtra("PLAT");
        videoUrl = intent.getStringExtra("VIDEO_URL");
        // Fixed query parameters are appended before startShare builds the UMVideo from this URL.
        videoUrl = videoUrl + "?pt=5&prod=ugc&ca=3&pg=1.shtml";
        coverUrl = intent.getStringExtra("COVER_URL");
        title = intent.getStringExtra("TITLE");
        description = intent.getStringExtra("DES");
        // A missing VIDEO_ID or UID extra reads as 0.
        videoId = intent.getLongExtra("VIDEO_ID", 0);
        spHelper = new UploadSpHelper(this);
        uid = intent.getLongExtra("UID", 0);
        // This is the link that is actually shared, wrapped in a UMWeb in share.
        targetUrl = intent.getStringExtra("TARGET_URL");

        // The dialog must exist before startShare runs, because the listener's onStart shows it.
        dialog = new ProgressDialog(this);
        LogUtils2.info(TAG + "===plat is===" + mPlat);
        LogUtils2.info(TAG + "===cover url is===" + coverUrl);
        LogUtils2.info(TAG + "===title is===" + title);
        LogUtils2.info(TAG + "===description is===" + description);
        LogUtils2.info(TAG + "===videoId is===" + videoId);
        LogUtils2.info(TAG + "===uid is===" + uid);
        LogUtils2.info(TAG + "===targetUrl is===" + targetUrl);

        // No content view is set; the share starts straight from onCreate.
        startShare();
    }

    /**
     * 开始分享
     */
    private void startShare() {
        Log.i(TAG, "startShare: ============");
        video = new UMVideo(videoUrl);

        // Each known key is passed unchanged to share; an unknown key falls to default, and the
        // activity then waits for onStop to finish it.
        switch (mPlat) {
            case "WECHAT":
                share("WECHAT");
                break;
            case "FRIENDS":
                share("FRIENDS");
                break;
            case "BLOG":
                share("BLOG");
                break;
            case "QQ":
                share("QQ");
                break;
            case "PAY":
                share("PAY");
                break;
            case "LINK":
                share("LINK");
                break;
            default:
                break;
        }
    }

    /**
     * 验证描述语
     *
     * @param des 描述语
     * @return 修正后的描述
     */
    private String verifyDes(String des) {
        Log.i(TAG, "verifyDes: des=========" + des);
        // Blank or whitespace-only text is replaced by the title, so "  " becomes title.
        if (des.trim().length() == 0) {
            des = title;
        } else {
            Log.i(TAG, "share: length = 0===========");
        }
        com.umeng.socialize.utils.Log.i(TAG, "share: des=========" + des);
        return des;
    }


    /**
     * 分享
     *
     * @param plat 平台
     */
    private void share(String plat) {
        Log.i(TAG, "share: ==============");


        // Maps keys to SDK targets: WECHAT to WEIXIN, FRIENDS to WEIXIN_CIRCLE, QQ to QQ, PAY to
        // ALIPAY, BLOG to SINA and LINK to LINKEDIN.
        SHARE_MEDIA share_media = null;
        switch (plat) {
            case "WECHAT":
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case "FRIENDS":
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case "QQ":
                share_media = SHARE_MEDIA.QQ;
                break;
            case "PAY":
                share_media = SHARE_MEDIA.ALIPAY;
                break;
            case "BLOG":
                share_media = SHARE_MEDIA.SINA;
                break;
            case "LINK":
                share_media = SHARE_MEDIA.LINKEDIN;
                break;
        }

        // With no cover URL the bundled mipmap image is the thumbnail; WECHAT and FRIENDS use it
        // even when a cover exists, and the other platforms load coverUrl.
        if (coverUrl == null) {
            image = new UMImage(getApplicationContext(), R.mipmap.sohulogo);
        } else {
            // This checks the mPlat field rather than the plat parameter; startShare passes the
            // same string, so they match.
            if (mPlat.equals("WECHAT") || mPlat.equals("FRIENDS")) {
                image = new UMImage(getApplicationContext(), R.mipmap.sohulogo);
            } else {
                image = new UMImage(getApplicationContext(), coverUrl);
            }
        }

        web = new UMWeb(targetUrl);
        web.setTitle(title);//标题
        web.setThumb(image);
        web.setDescription(verifyDes(description));//描述
        // The outcome of this call arrives on shareListener, not as a return value.
        new ShareAction(this).withMedia(web).setPlatform(share_media).setCallback(shareListener).share();
    }

    private UMShareListener shareListener = new UMShareListener() {
        /**
         * 分享一开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Shows the progress dialog through the SDK helper as soon as the share begins.
            SocializeUtils.safeShowDialog(dialog);
        }

        /**
         * 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // On success it resolves the display name, toasts, finishes and then closes the
            // dialog.
            resolvePlatName(platform);
            Toast.makeText(ThirdShareActivity.this, platStr + " 分享成功啦", Toast.LENGTH_SHORT).show();
            finish();
            SocializeUtils.safeCloseDialog(dialog);

        }

        /**
         * 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            resolvePlatName(platform);
            Toast.makeText(ThirdShareActivity.this, platStr + " 分享失败啦", Toast.LENGTH_SHORT).show();
            finish();
        }

        /**
         * 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialog);
            resolvePlatName(platform);
            Toast.makeText(ThirdShareActivity.this, platStr + " 分享取消了", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Turns five SHARE_MEDIA values into the names used in the toasts.
        private void resolvePlatName(SHARE_MEDIA platform) {
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                platStr = "微信";
            } else if (platform.equals(SHARE_MEDIA.SINA)) {
                platStr = "新浪微博";
            } else if (platform.equals(SHARE_MEDIA.ALIPAY)) {
                platStr = "支付宝";
            } else if (platform.equals(SHARE_MEDIA.QQ)) {
                platStr = "QQ";
            } else if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                platStr = "微信朋友圈";
            }
        }
    };

    /**
     * 有些平台分享需要用到，回调处理结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: =============");
        super.onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.Log.d(TAG, "DATA = " + data);
        // Forwards the result so the SDK can fire shareListener for platforms that report back
        // through an activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: ========");
        // Finishing here means the activity ends once it leaves the foreground, for example when
        // the target app opens, and is never resumed.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not outlive the window, then frees what the SDK holds
        // for this activity.
        dialog.dismiss();
        UMShareAPI.get(this).release();
    }

}
