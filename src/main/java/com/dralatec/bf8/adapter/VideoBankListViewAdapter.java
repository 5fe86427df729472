/*
 * Binds a list of VideoBankListEntity items to rows of a list, with the row's look chosen by the
 * tab status given at construction. For each row, updateView resets the recycled holder, fills the
 * text fields, then shows cover art by tab and item status: either a framed local image or a
 * remote cover loaded through Glide. A share click chains two network calls, first the play URLs
 * and then the details, and stores their results in adapter fields and the static playVideoUrl
 * before popupShare reads them. Delete asks for confirmation and hands the id to the presenter,
 * and a row click opens the details screen on tabs other than 2. setPresenter must run before a
 * delete or row click, since both use the presenter or the activity it supplies.
 */
package com.dralatec.bf8.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.activity.VideoDetailsInfoActivity;
import com.dralatec.bf8.presenter.VideoBankPresenter;
import com.dralatec.bf8.model.bean.PlayVideoUrlJson;
import com.dralatec.bf8.model.bean.VideoBankListEntity;
import com.dralatec.bf8.model.bean.VideoDetailsInfoEntity;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.bf8.model.net.VideoDetailsInfoNet;
import com.dralatec.common.utils.StringUtils2;
import com.dralatec.common.utils.ImageUtils;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.bf8.view.FramedPhoto;
import com.dralatec.bf8.view.popup.SharePopupWindow;
import com.prirotor.app.engine.net.Callback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoBankListViewAdapter extends OptimizedAdapter {
    private static final String TAG = VideoBankListViewAdapter.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this adapter; the share callback writes it and
     * popupShare reads it.
     */
    public static String playVideoUrl;
    /**
     * AppCode, mobleType and systemCode are refilled on each share click and passed to
     * getVideoPlayUrl.
     */
    private int AppCode;
    private String mobleType;
    private String systemCode;
    private int tabStatus = 0;
    private List<VideoBankListEntity> videoBankLists;
    private Context mContext;
    private Fragment mFragment;
    private VideoBankPresenter home2ndPresenter;
    private SharePopupWindow mShareWindow;
    /**
     * videoId, videoTitle, coverUrl, targetUrl and description hold share state for the most
     * recent share click; popupShare reads them, so a later click overwrites an earlier one.
     */
    private long videoId;
    private String videoTitle;
    private String coverUrl;
    private String targetUrl;
    private String description;
    private int page;
    private HomeActivity homeActivity;
    private PackageInfo info;
    private PackageManager manager;
    /**
     * Keeps the caller's list by reference rather than a copy, and keeps the application context
     * for resources, toasts and the package manager.
     */
    public VideoBankListViewAdapter(Fragment fragment, int tabStatus, List<VideoBankListEntity> videoBankListEntities) {
        super(fragment.getContext());
        this.videoBankLists = videoBankListEntities;
        this.tabStatus = tabStatus;
        mFragment = fragment;
        mContext = fragment.getContext().getApplicationContext();
    }

    /**
     * Casts the presenter's activity to HomeActivity, so any other activity type throws
     * ClassCastException here.
     */
    public void setPresenter(VideoBankPresenter presenter) {
        home2ndPresenter = presenter;
        homeActivity = (HomeActivity) home2ndPresenter.getActivity();
    }

    @Override
    public int getCount() {
        return videoBankLists.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_video_bank_1st_fragment;
    }

    /**
     * The empty check comes first, but "".equals(null) is false, so a null name still falls
     * through to the null check and gets the fallback string, the same one getStatus uses for 39
     * and 40.
     */
    private void setLevelText(ViewHolder holder, VideoBankListEntity entity) {
        if (!"".equals(entity.getLevelName()) && entity.getLevelName()!=null) {
            holder.tipText.setText(entity.getLevelName());
        } else {
            holder.tipText.setText(R.string.video_detail_status_39_40);
        }
    }

    /**
     * getStatus returns null for codes outside its map, so such items get a null tip text.
     */
    private void setFailTip(ViewHolder holder, VideoBankListEntity entity) {
        holder.tipText.setText(getStatus(entity.getStatus()));
    }

    /**
     * Codes 11, 12, 22 and 37 also hide the length text, while 20, 21 and 30 leave it visible as
     * updateView set it; any other code loads the remote cover and shows the share button.
     */
    private void setPicture(ViewHolder holder, VideoBankListEntity entity) {
        LogUtils2.info(TAG, "setPicture entity.getStatus() ?  " + entity.getStatus());
        if (entity.getStatus() == 11 || entity.getStatus() == 12) {
            Bitmap bitmapleimuRuspcp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.item_picture_status_no_finish);
            // The frame is drawn at the cover view's layout size, which updateView has already set
            // to the banner width and height.
            holder.coverImage.setImageBitmap(FramedPhoto.createFramedPhoto(holder.coverImage.getLayoutParams().width, holder.coverImage.getLayoutParams().height, bitmapleimuRuspcp, 20));
            holder.shutuImage.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
            holder.lengthText.setVisibility(View.GONE);
        } else if (entity.getStatus() == 20 || entity.getStatus() == 21) {
            Bitmap bitmapleimuRuspcp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.item_picture_status_20_21);
            holder.coverImage.setImageBitmap(FramedPhoto.createFramedPhoto(holder.coverImage.getLayoutParams().width, holder.coverImage.getLayoutParams().height, bitmapleimuRuspcp, 20));
            holder.shutuImage.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
        } else if (entity.getStatus() == 22) {
            Bitmap bitmapleimuRuspcp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.item_picture_status_22);
            holder.coverImage.setImageBitmap(FramedPhoto.createFramedPhoto(holder.coverImage.getLayoutParams().width, holder.coverImage.getLayoutParams().height, bitmapleimuRuspcp, 20));
            holder.shutuImage.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
            holder.lengthText.setVisibility(View.GONE);
        } else if (entity.getStatus() == 30) {
            Bitmap bitmapleimuRuspcp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.item_picture_status_30);
            holder.coverImage.setImageBitmap(FramedPhoto.createFramedPhoto(holder.coverImage.getLayoutParams().width, holder.coverImage.getLayoutParams().height, bitmapleimuRuspcp, 20));
            holder.shutuImage.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
        } else if (entity.getStatus() == 37) {
            Bitmap bitmapleimuRuspcp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.item_picture_status_37);
            holder.coverImage.setImageBitmap(FramedPhoto.createFramedPhoto(holder.coverImage.getLayoutParams().width, holder.coverImage.getLayoutParams().height, bitmapleimuRuspcp, 20));
            holder.shutuImage.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
            holder.lengthText.setVisibility(View.GONE);
        } else {
            displayVideoCoverImage(holder, entity);
            holder.shareLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-empty level hides the delete button with INVISIBLE, so it still takes space, and a
     * null level takes this branch too because "".equals(null) is false.
     */
    private void setDeleteButtonGone(ViewHolder holder, VideoBankListEntity entity) {
        if (!"".equals(entity.getLevel())) {
            holder.deleteLayout.setVisibility(View.INVISIBLE);
            // This runs after setFailTip on tab 1, so the level text overwrites the status tip.
            setLevelText(holder,entity);
        } else {
            holder.deleteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefers coverNew over coverUrl; when both are empty it returns early and the row keeps the
     * placeholder set in updateView.
     */
    private void displayVideoCoverImage(ViewHolder holder, VideoBankListEntity entity) {
        String coverUrl = StringUtils2.isNotEmpty(entity.getCoverNew()) ?
                entity.getCoverNew() : entity.getCoverUrl();
        if (StringUtils2.isEmpty(coverUrl)) {
            return;
        }
        // The views are copied into finals so the anonymous Glide target can reach them after this
        // method returns.
        final ImageView shutuImage = holder.shutuImage;
        final ImageView coverImage = holder.coverImage;
        // Integer.MIN_VALUE asks for the bitmap at its original size
        holder.coverTarget = Glide.with(mFragment)
                .load(coverUrl)
                .asBitmap()
                .dontAnimate()
                .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                    @Override
                    public void onResourceReady(Bitmap bitmap2, com.bumptech.glide.request.animation.GlideAnimation animation) {
                        if (bitmap2 != null) {
                            LogUtils2.info(TAG, "bitmap.getWidth() = " + bitmap2.getWidth());
                            LogUtils2.info(TAG, "bitmap.getHight() = " + bitmap2.getHeight());
                            int bannerHeight = LayoutConstants.bannerHeight;
                            int bannerWidth;
                            // A bitmap taller than it is wide uses bannerShortHeight as its width,
                            // so a 720x1280 image gets the short width and a 1280x720 one gets
                            // bannerWidth.
                            if (bitmap2.getWidth() < bitmap2.getHeight()) {
                                LogUtils2.info(TAG, "onLoadingComplete shu");
                                bannerWidth = LayoutConstants.bannerShortHeight;
                            } else {
                                bannerWidth = LayoutConstants.bannerWidth;
                            }
                            shutuImage.setVisibility(View.VISIBLE);
                            shutuImage.getLayoutParams().width = bannerWidth;
                            shutuImage.getLayoutParams().height = bannerHeight;
                            // The branch compares the chosen layout sizes, not the bitmap's: a
                            // narrow frame gets a center crop in shutuImage and a grey framed
                            // blank in the cover view; otherwise the whole bitmap is framed at
                            // banner size.
                            if (bannerWidth < bannerHeight) {
                                shutuImage.setImageBitmap(ImageUtils.cropCenter(bitmap2, bannerWidth, bannerHeight));
                                Bitmap bitmapShutuRuspcp = BitmapFactory.decodeResource(mContext.getResources(),
                                        R.mipmap.video_pic_bg_grey_blank);
                                coverImage.setImageBitmap(FramedPhoto.createFramedPhoto(coverImage.getLayoutParams().width,
                                        coverImage.getLayoutParams().height, bitmapShutuRuspcp, 20));
                            } else {
                                shutuImage.setImageBitmap(FramedPhoto.createFramedPhoto(bannerWidth, bannerHeight, bitmap2, 20));
                            }
                        }
                    }
                });
    }

    @Override
    protected View updateView(int position, View convertView, ItemHolder itemHolder) {

        // Each bind resets every view it may change, since recycled rows still hold the previous
        // item's images, visibility and pending load.
        final ViewHolder holder = (ViewHolder) itemHolder;
        final VideoBankListEntity entity = videoBankLists.get(position);
        holder.titleText.setText(entity.getTitle());
        String uploadTime = formatTime(entity.getUploadTime());
        holder.timeText.setText(uploadTime);
        holder.lengthText.setText(StringUtils2.formatVideoLength(entity.getVideoLength()));
        holder.lengthText.setVisibility(View.VISIBLE);
        // Cancels the earlier item's Glide request on this holder, so its onResourceReady cannot
        // fire onto the new item.
        if (holder.coverTarget != null) {
            Glide.clear(holder.coverTarget);
        }
        holder.coverImage.setImageBitmap(null);
        holder.shutuImage.setImageBitmap(null);
        holder.shutuImage.setVisibility(View.GONE);
        // The placeholder is framed at banner size first; a later branch may replace it with a
        // status image or the remote cover.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.zhangweitu2);
        holder.coverImage.getLayoutParams().width = LayoutConstants.bannerWidth;
        holder.coverImage.getLayoutParams().height = LayoutConstants.bannerHeight;
        holder.coverImage.setImageBitmap(FramedPhoto.createFramedPhoto(holder.coverImage.getLayoutParams().width, holder.coverImage.getLayoutParams().height, bitmap, 20));
        // A subLevel of 0 hides the level badge; any other value is shown with a suffix character
        // after the number.
        if (entity.getSubLevel() != 0) {
            holder.levelText.setVisibility(View.VISIBLE);
            holder.levelText.setText(entity.getSubLevel()+"档");
        } else {
            holder.levelText.setVisibility(View.GONE);
        }
        // The tab branches run after the common reset; a tabStatus other than 1, 2 or 3 gets only
        // the common fields and placeholder.
        if(tabStatus==1){
            setFailTip((ViewHolder) itemHolder, entity);
            setPicture((ViewHolder) itemHolder, entity);
            setDeleteButtonGone((ViewHolder) itemHolder, entity);
        }else if (tabStatus==2){
            // setPicture may set the share button back to VISIBLE for statuses outside its listed
            // codes, overriding this line.
            holder.shareLayout.setVisibility(View.INVISIBLE);
            holder.playImage.setVisibility(View.GONE);
            setFailTip((ViewHolder) itemHolder, entity);
            setPicture((ViewHolder) itemHolder, entity);
        }else if(tabStatus==3){
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.shareLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setVisibility(View.GONE);
            setLevelText((ViewHolder) itemHolder,entity);
            displayVideoCoverImage(holder,entity);
        }

        // The listener captures this row's entity, so each click uses the item that was bound most
        // recently to the row.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                videoTitle=entity.getTitle();
                coverUrl=entity.getCoverUrl();
                // Long.parseLong throws NumberFormatException if the entity id is not numeric.
                videoId= Long.parseLong(entity.getId());
                manager = mContext.getPackageManager();
                // If the package lookup fails, AppCode keeps its previous value, which starts at
                // 0.
                try {
                    info = manager.getPackageInfo(mContext.getPackageName(), 0);
                    AppCode = info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Spaces in the model name become underscores, so "Pixel 7" is sent as "Pixel_7".
                mobleType = Build.MODEL.replace(" ", "_");
                systemCode = Build.VERSION.RELEASE;
                final VideoDetailsInfoNet net = new VideoDetailsInfoNet();
                net.getVideoPlayUrl(mContext, Long.parseLong(entity.getId()),
                        AppCode,
                        mobleType,
                        systemCode, new Callback<List<PlayVideoUrlJson>>() {
                    @Override
                    public void onSuccess(List<PlayVideoUrlJson> data) {
                        Log.i(TAG, "onSuccess: ====data" + data.toString());
                        // For each entry in list order, 31, 2 and 1 are tested in turn and the
                        // first entry matching any of them wins. For [2, 31] the entry with 2 is
                        // taken; if none match, playVideoUrl keeps its earlier value.
                        for (int i = 0; i < data.size(); i++) {
                            if (31 == data.get(i).getVersionCode()) {
                                playVideoUrl = data.get(i).getM3u8PlayUrl();
                                break;
                            }
                            if (2 == data.get(i).getVersionCode()) {
                                playVideoUrl = data.get(i).getM3u8PlayUrl();
                                break;
                            }
                            if (1 == data.get(i).getVersionCode()) {
                                playVideoUrl = data.get(i).getM3u8PlayUrl();
                                break;
                            }
                        }

                        Log.i(TAG, "onSuccess: mp4 url====" + playVideoUrl);
                        // The details call is nested inside the first callback, so description and
                        // targetUrl are set before popupShare reads them together with
                        // playVideoUrl.
                        net.getVideoDetailsInfo(mContext, Long.parseLong(entity.getId()), new Callback<VideoDetailsInfoEntity>() {
                            @Override
                            public void onSuccess(VideoDetailsInfoEntity data) {
                                description=data.getIntroduction();
                                targetUrl=data.getPlayUrl();
                                popupShare(view);
                                Log.i(TAG, "onSuccess: description=========" + description);
                            }

                            @Override
                            public void onError(Exception e) {
                                // Either failure only shows a short toast, and no share popup
                                // opens.
                                Toast.makeText(mContext,
                                        "获取视频信息失败，请重试", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(mContext,
                                "获取视频信息失败，请重试", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        });

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A network type of 0 shows a toast instead of the dialog, so no delete request is
                // made while that type is reported.
                if (PhoneTrafficNet.getNetworkType(mContext) == 0) {
                    Toast.makeText(mContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
                } else {
                    showDeleteDialog(Long.valueOf(entity.getId()));
                }
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows on tab 2 ignore clicks; the other tabs pass the id, a continue-play flag
                // and the tab to the details screen.
                if(tabStatus!=2) {
                    HomeActivity activity = (HomeActivity) home2ndPresenter.getActivity();
                    // The intent is built from the application context but started from the
                    // activity.
                    Intent intent = new Intent(activity.getApplicationContext(), VideoDetailsInfoActivity.class);
                    intent.putExtra("vid", Long.valueOf(entity.getId()));
                    intent.putExtra("continue_play", true);
                    intent.putExtra("tabStatus", tabStatus);
                    activity.startActivity(intent);
                }
            }
        });

        return null;
    }

    @Override
    protected VideoBankListViewAdapter.ViewHolder getViewHolder(View view) {
        // A null view gives a null holder, so only a non-null inflated row gets its children
        // looked up.
        VideoBankListViewAdapter.ViewHolder holder = null;

        if (view == null) {
            LogUtils2.info(TAG, "FUYONG====");
        } else {
            holder = new VideoBankListViewAdapter.ViewHolder();
            holder.titleText = getViewFromParent((ViewGroup) view, R.id.home_my_new_video_title_tv_id);
            holder.tipText = getViewFromParent((ViewGroup) view, R.id.home_my_new_video_tip_tv_id);
            holder.timeText = getViewFromParent((ViewGroup) view, R.id.home_my_new_video_time_tv_id);
            holder.coverImage = getViewFromParent((ViewGroup) view, R.id.home_my_new_video_pic_iv_id);
            holder.shutuImage = getViewFromParent((ViewGroup) view, R.id.home_my_new_video_play_iv_shutu_id);
            holder.shareLayout = getViewFromParent((ViewGroup) view, R.id.ic_share_layout);
            holder.deleteLayout = getViewFromParent((ViewGroup) view, R.id.ic_delete_layout);
            holder.bottomLayout = getViewFromParent((ViewGroup) view, R.id.item_video_bank_1st_bottom_ll_id);
            holder.itemLayout = getViewFromParent((ViewGroup) view, R.id.item_video_bank);
            holder.playImage = getViewFromParent((ViewGroup) view, R.id.home_my_new_video_play_iv_id);
            holder.lengthText = getViewFromParent((ViewGroup) view, R.id.video_length);
            holder.levelText = getViewFromParent((ViewGroup) view, R.id.home_my_new_video_dangwei_tv_id);
        }
        return holder;
    }

    /**
     * The unchecked cast takes its type from the assignment target, so an id that points to a
     * different view class throws ClassCastException at that assignment, not here.
     */
    private <E> E getViewFromParent(ViewGroup parent, int id) {
        return (E) parent.findViewById(id);
    }

    /**
     * The string is read as epoch milliseconds and formatted as yyyy-MM-dd in the device's default
     * time zone. Empty input returns null, null input throws at isEmpty, and non-numeric text
     * throws NumberFormatException.
     */
    private String formatTime(String time) {
        String dateFormat = null;
        if (!time.isEmpty() && time != "") {
            long lt = new Long(time);
            Date date = new Date(lt);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat = sdf.format(date);
        }
        return dateFormat;
    }

    /**
     * The map is rebuilt on each call; 20 and 21 share one string, 39 and 40 share another, and
     * any other code returns null.
     */
    public final String getStatus(int stateCode) {
        Map<Integer, String> statusMap = new HashMap<>();
        statusMap.put(11, mContext.getString(R.string.video_detail_status_11));
        statusMap.put(12, mContext.getString(R.string.video_detail_status_12));
        statusMap.put(20, mContext.getString(R.string.video_detail_status_21_20));
        statusMap.put(21, mContext.getString(R.string.video_detail_status_21_20));
        statusMap.put(22, mContext.getString(R.string.video_detail_status_22));
        statusMap.put(30, mContext.getString(R.string.video_detail_status_30));
        statusMap.put(37, mContext.getString(R.string.video_detail_status_37));
        statusMap.put(39, mContext.getString(R.string.video_detail_status_39_40));
        statusMap.put(40, mContext.getString(R.string.video_detail_status_39_40));

        return statusMap.get(stateCode);
    }

    private void showDeleteDialog(final long videoId) {
        // The dialog is built on homeActivity because an AlertDialog needs an activity window; the
        // adapter's application context cannot host it.
        final AlertDialog dialog = new AlertDialog.Builder(homeActivity).create();
        dialog.show();
        // The custom layout is set on the window after show(), so the dialog's own content setup
        // does not replace it.
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog);

        window.findViewById(R.id.dialog_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        window.findViewById(R.id.dialog_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion is handed to the presenter with the id captured when the dialog
                        // opened, then the dialog closes.
                        home2ndPresenter.deleteVideo(videoId);
                        dialog.dismiss();
                    }
                });

    }
    private void popupShare(View v) {
        // Without an activity from setPresenter nothing is shown, so a share click then ends
        // silently after both network calls.
        if(homeActivity!=null) {
            mShareWindow=new SharePopupWindow(homeActivity);
            mShareWindow.setVideoId(videoId);
            mShareWindow.setVideoUrl(playVideoUrl);
            mShareWindow.setCoverUrl( coverUrl);
            mShareWindow.setTitle(videoTitle);
            mShareWindow.setDescription(description);
            mShareWindow.setTargetUrl(targetUrl);
            LogUtils2.info(TAG, "popupShare: video id====" + videoId);
            LogUtils2.info(TAG, "popupShare: play video url====" + playVideoUrl);
            LogUtils2.info(TAG, "popupShare: video cover url====" + coverUrl);
            LogUtils2.info(TAG, "popupShare: video title====" + videoTitle);
            LogUtils2.info(TAG, "popupShare: video description====" + description);
            LogUtils2.info(TAG, "popupShare: video targetUrl====" + targetUrl);

            // A transparent background drawable together with outside-touchable lets taps outside
            // the popup dismiss it.
            mShareWindow.setFocusable(true);
            mShareWindow.setTouchable(true);
            mShareWindow.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
            mShareWindow.setOutsideTouchable(true);
            mShareWindow.showAtLocation(v);
        }
    }
    /**
     * Stores the page number given by the caller.
     */
    public void setPage(int page){
        this.page = page;
    }

    /**
     * Caches one row's child views plus that row's pending Glide cover target, so a rebind can
     * reuse them without new lookups.
     */
    class ViewHolder implements ItemHolder {
        TextView titleText;
        TextView tipText;
        TextView lengthText;
        TextView timeText;
        TextView levelText;
        ImageView coverImage;
        ImageView shutuImage;
        ImageView playImage;
        RelativeLayout shareLayout;
        RelativeLayout deleteLayout;
        RelativeLayout unusedLayout;
        LinearLayout bottomLayout;
        LinearLayout itemLayout;
        ImageView unusedImage;
        /**
         * Set by displayVideoCoverImage and cleared by updateView; it stays null until the row
         * first loads a remote cover.
         */
        SimpleTarget<Bitmap> coverTarget;
    }
}
