/*
 * Shows a full-screen share popup that slides up from the bottom, holding one video's metadata
 * that the caller sets before showing it. Tapping a platform row packs that metadata and a
 * platform tag into an Intent for ThirdShareActivity. The Intent is started from the Activity
 * given to the constructor, and the popup then dismisses. The copy-link row puts targetUrl on the
 * clipboard. The background view and the cancel text both just close the popup.
 */
package com.dralatec.bf8.view.popup;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.ThirdShareActivity;
import com.prirotor.app.engine.log.BfLog;

public class SharePopupWindow extends BasePopupWindow implements View.OnClickListener {
    private String TAG = SharePopupWindow.class.getSimpleName();
    private String title;
    private String description;
    private long uid;
    private long videoId;
    private String videoCoverUrl;
    private String videoUrl;
    private String targetUrl;
    /**
     * Kept from the constructor and used to start the share screen, so the launch always comes
     * from this Activity and not from the tapped view's context.
     */
    private Activity mActivity;
    /**
     * The background area outside the share panel; tapping it dismisses the popup.
     */
    private View mView;
    private LinearLayout mContainerLl;
    private RelativeLayout mWechatRl;
    private RelativeLayout mFriendsCircleRl;
    private RelativeLayout mSinaBlogRl;
    private RelativeLayout mQQRl;
    private RelativeLayout mAlipay;
    private RelativeLayout mCopyLinkRl;
    private TextView mCancelTv;


    /**
     * The Activity is passed both to the base popup and to mActivity. The content view has to be
     * set before the getView lookups, and every row plus the cancel and background views route
     * their clicks to onClick.
     */
    public SharePopupWindow(Activity activity) {
        super(activity);
        mActivity = activity;
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.popup_share_board);
        mView = getView(R.id.view);
        mContainerLl = (LinearLayout) getView(R.id.ll_share_container);
        mWechatRl = (RelativeLayout) getView(R.id.rl_wechat);
        mFriendsCircleRl = (RelativeLayout) getView(R.id.rl_friends_circle);
        mSinaBlogRl = (RelativeLayout) getView(R.id.rl_sina_blog);
        mQQRl = (RelativeLayout) getView(R.id.rl_qq);
        mAlipay = (RelativeLayout) getView(R.id.rl_alipay);
        mCopyLinkRl = (RelativeLayout) getView(R.id.rl_copy_link);
        mCancelTv = (TextView) getView(R.id.tv_cancel);
        mWechatRl.setOnClickListener(this);
        mFriendsCircleRl.setOnClickListener(this);
        mSinaBlogRl.setOnClickListener(this);
        mQQRl.setOnClickListener(this);
        mAlipay.setOnClickListener(this);
        mCopyLinkRl.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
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

    /**
     * The animation runs on the LinearLayout share panel, so only the panel animates and the
     * full-screen background does not.
     */
    private void startEnterAnimation() {
        BfLog.debug(TAG, "Start enter animation");
        mContainerLl.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.popup_alpha_anim_enter));
        mContainerLl.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.popup_anim_enter_bottom));
    }

    /**
     * Both show paths end here, so the enter animation runs on every show.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        startEnterAnimation();
    }

    /**
     * Anchors at the bottom with no offset, matching the animation that brings the panel up from
     * the bottom.
     */
    public void showAtLocation(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Dismisses for the background and for cancel; copy-link dismisses after copying. The other
     * rows dismiss inside prepareShare.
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
            // Copies targetUrl exactly as set, which is null if setTargetUrl was never called,
            // then shows a fixed toast and closes the popup.
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(getTargetUrl());
            Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
            dismiss();
        }
        else if (id == R.id.tv_cancel) {
            dismiss();
        }
    }

    /**
     * Each matched tag is written back as "PLAT", so for example "PAY" gives PLAT="PAY"; an
     * unknown tag leaves PLAT out but still sends all seven metadata extras. Dismiss runs after
     * startActivity, so the popup closes once the share screen has been requested.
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
        mActivity.startActivity(intent);
        dismiss();
    }
}
