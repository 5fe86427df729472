/*
 * Shows a full-screen, centred share popup for one video. The caller fills in the video's metadata
 * through the setters before showing it. Tapping a platform row puts that metadata and a platform
 * tag into an Intent for ThirdShareActivity, starts it from the tapped view's context, and then
 * dismisses the popup. The copy-link row puts targetUrl on the clipboard. Tapping the background
 * view closes the popup without doing anything else.
 */
package com.dralatec.bf8.view.popup;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.ThirdShareActivity;
import com.dralatec.common.utils.LogUtils2;

public class SharePlayPopuWindow extends BasePopupWindow implements View.OnClickListener {
    private String TAG = SharePlayPopuWindow.class.getSimpleName();
    /**
     * The metadata fields below are only set through the setters; any field never set is sent as
     * null or 0 in the share Intent.
     */
    private String title;
    private String description;
    private long uid;
    private long videoId;
    private String videoCoverUrl;
    private String videoUrl;
    private String targetUrl;

    /**
     * The background area around the share rows; tapping it dismisses the popup.
     */
    private View mView;
    private RelativeLayout mContainerLl;
    private RelativeLayout mWechatRl;
    private RelativeLayout mFriendsCircleRl;
    private RelativeLayout mSinaBlogRl;
    private RelativeLayout mQQRl;
    private RelativeLayout mAlipay;
    private RelativeLayout mCopyLinkRl;


    /**
     * The content view has to be set before the getView lookups. Every row, and the background
     * view, routes its clicks to this popup's onClick.
     */
    public SharePlayPopuWindow(Context context) {
        super(context);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.popup_share_board_play);
        mView = getView(R.id.view);
        mContainerLl = (RelativeLayout) getView(R.id.ll_share_container);
        mWechatRl = (RelativeLayout) getView(R.id.rl_wechat);
        mFriendsCircleRl = (RelativeLayout) getView(R.id.rl_friends_circle);
        mSinaBlogRl = (RelativeLayout) getView(R.id.rl_sina_blog);
        mQQRl = (RelativeLayout) getView(R.id.rl_qq);
        mAlipay = (RelativeLayout) getView(R.id.rl_alipay);
        mCopyLinkRl = (RelativeLayout) getView(R.id.rl_copy_link);
        mWechatRl.setOnClickListener(this);
        mFriendsCircleRl.setOnClickListener(this);
        mSinaBlogRl.setOnClickListener(this);
        mQQRl.setOnClickListener(this);
        mAlipay.setOnClickListener(this);
        mCopyLinkRl.setOnClickListener(this);
        mView.setOnClickListener(this);
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCoverUrl(String coverUrl) {
        this.videoCoverUrl = coverUrl;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    private void startEnterAnimation() {
        LogUtils2.debug(TAG, "Start enter animation");
        mContainerLl.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.popup_alpha_anim_enter));
        mContainerLl.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.popup_anim_enter_bottom));
    }

    /**
     * Both show paths end here, so the enter animation always runs after the window is added.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        startEnterAnimation();
    }

    /**
     * Uses CENTER, while the other popups in this package anchor at BOTTOM.
     */
    public void showAtLocation(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }


    /**
     * The platform rows differ only in the tag they pass to prepareShare; copy-link and the
     * background both dismiss the popup directly.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view) {
            dismiss();
        }
        else if (id == R.id.rl_wechat) {
            prepareShare(v, "WECHAT");
        }
        else if (id == R.id.rl_friends_circle) {
            prepareShare(v, "FRIENDS");
        }
        else if (id == R.id.rl_sina_blog) {
            prepareShare(v, "BLOG");
        }
        else if (id == R.id.rl_qq) {
            prepareShare(v, "QQ");
        }
        else if (id == R.id.rl_alipay) {
            prepareShare(v, "PAY");
        }
        else if (id == R.id.rl_copy_link) {
            // Copies targetUrl exactly as it was set, then shows a fixed toast and closes the
            // popup.
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(getTargetUrl());
            Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * The switch writes the same string it matched as the "PLAT" extra, so for example "QQ" gives
     * PLAT="QQ"; any other value leaves PLAT out and still sends the metadata. The share screen is
     * started from the tapped view's context, and the popup is dismissed right after.
     */
    private void prepareShare(View view, String plat) {
        Intent intent = new Intent();
        switch (plat) {
            case "WECHAT":
                intent.putExtra("PLAT", "WECHAT");
                break;
            case "FRIENDS":
                intent.putExtra("PLAT", "FRIENDS");
                break;
            case "BLOG":
                intent.putExtra("PLAT", "BLOG");
                break;
            case "QQ":
                intent.putExtra("PLAT", "QQ");
                break;
            case "PAY":
                intent.putExtra("PLAT", "PAY");
                break;
        }
        intent.putExtra("VIDEO_ID", getVideoId());
        intent.putExtra("VIDEO_URL", getVideoUrl());
        intent.putExtra("COVER_URL", getVideoCoverUrl());
        intent.putExtra("TITLE", getTitle());
        intent.putExtra("DES", getDescription());
        intent.putExtra("UID", getUid());
        intent.putExtra("TARGET_URL", getTargetUrl());
        intent.setClass(view.getContext(), ThirdShareActivity.class);
        view.getContext().startActivity(intent);
        dismiss();
    }
}
