/*
 * Binds a list of upload entries to a ListView row by row, filling in title, duration, progress
 * percentage, status text, cover image and upload/delete buttons. Row views come from the
 * OptimizedAdapter hooks overridden here (getLayoutId, getViewHolder, updateView). updateProgress
 * and updateUploadingStatus refresh a single visible row in place. They find it by matching the
 * entry's list index against the position stored in each row's ViewHolder tag, and read the latest
 * state from UploadManager instead of the adapter's list. Button taps start or stop uploads
 * through the service held by UploadServiceManager. Confirmed deletions remove the entry from the
 * list and pass its id to the fragment.
 */
package com.dralatec.bf8.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.dralatec.bf8.R;
import com.dralatec.bf8.fragment.VideoBank4thFragment;
import com.dralatec.bf8.model.bean.UploadVideoInfoEntity;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.common.utils.ConfigPreferences;
import com.dralatec.common.utils.ImageUtils;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;
import com.dralatec.bf8.view.FramedPhoto;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * getCount, getItem and getItemId all index into uploadVideoList, so every position the ListView
 * asks for must lie within that list's current size.
 */
public class UploadVideoAdapter extends OptimizedAdapter {

    private static final String TAG = UploadVideoAdapter.class.getSimpleName();
    /**
     * updateUploadVideoList copies entries into this list rather than keeping the caller's list,
     * so later changes to the caller's list are not seen until the next call.
     */
    private List<UploadVideoInfoEntity> uploadVideoList =
        new ArrayList<>();
    private Context mContext;
    private VideoBank4thFragment fragment;
    /**
     * Scanned by updateProgress and updateUploadingStatus to reach the row views currently on
     * screen without rebinding the whole list.
     */
    private ListView mListView;

    private long videoId;

    public UploadVideoAdapter(Context context, VideoBank4thFragment fragment,ListView mListView) {
        super(context);
        this.mContext = context;
        this.fragment=fragment;
        this.mListView=mListView;

    }

    /**
     * position holds the list index the row currently shows; updateView rewrites it on every bind,
     * so a recycled row view is matched by its current entry and not the one it first showed.
     */
    private class ViewHolder implements ItemHolder {
        int position;
        //title
        TextView titleText;
        //progress
        TextView tipText;
        //length
        TextView lengthText;
        //status
        TextView statusText;
        //---------Picture---------//
        ImageView coverImage;
        ImageView picImage;
        RelativeLayout picLayout;
        //---------button---------//
        Button uploadButton;
        Button deleteButton;
        LinearLayout bottomLayout;

    }

    /**
     * First finds the index j of the entry with this id, then looks among the visible child views
     * for a holder whose position is j. If the entry is off screen, nothing is drawn and the next
     * getView bind shows the value instead. For example, a progress of 0.256 is shown as "已上传
     * 25.60%".
     */
    public void updateProgress(long videoId) {
        LogUtils2.debug(TAG, "updateProgress videoId ? " +videoId);

        for (int j=0; j< uploadVideoList.size(); j++){
            if (videoId== uploadVideoList.get(j).getId()){

                for ( int i=0;i<mListView.getChildCount();i++){
                    Object tagObject = mListView.getChildAt(i).getTag();
                    if (tagObject == null) {
                        continue;
                    }
                    if (!(tagObject instanceof ViewHolder)) {
                        continue;
                    }

                    ViewHolder holder = (ViewHolder) tagObject;
                    if(holder!=null&&holder.position==j){
                        UploadVideoInfoEntity video = com.dralatec.bf8.upload.UploadManager.getInstance(mContext).getUploadVideo(videoId);
                        float progress = video.getProgress();

                        DecimalFormat df   = new DecimalFormat("0.00");
                        String progressStr = df.format(progress * 100);
                        holder.tipText.setText("已上传 " + progressStr + "%");
                        LogUtils2.debug(TAG, "progress = " + progress);
                        // Returns after the first matching row; a list index is shown by at most
                        // one visible row.
                        return;
                    }

                }
                // Ids are matched once: once the entry is found, the scan stops whether or not its
                // row was visible.
                break;
            }
        }

    }
    /**
     * Replaces the whole contents and then redraws. A null list throws inside ArrayList.addAll
     * after the old contents are already cleared.
     */
    public void updateUploadVideoList(List<UploadVideoInfoEntity> list) {
        Log.i(TAG,"------updateUploadVideoList===");
        uploadVideoList.clear();
        uploadVideoList.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Follows the same lookup as updateProgress, but rebinds the status text, button icon and
     * visibility from UploadManager's copy of the entry.
     */
    public void updateUploadingStatus(long videoId){
        LogUtils2.debug(TAG, "updateUploadingStatus videoId ? " +videoId);
        for (int j=0; j< uploadVideoList.size(); j++){
            if (videoId== uploadVideoList.get(j).getId()){

            for ( int i=0;i<mListView.getChildCount();i++){
                Object tagObject = mListView.getChildAt(i).getTag();
                if (tagObject == null) {
                    continue;
                }
                if (!(tagObject instanceof ViewHolder)) {
                    continue;
                }

                ViewHolder holder = (ViewHolder) tagObject;
                if(holder!=null&&holder.position==j){
                    UploadVideoInfoEntity video = com.dralatec.bf8.upload.UploadManager.getInstance(mContext).getUploadVideo(videoId);
                    updateUploadStatusText(holder,video);

                    return;
                }

                }
                break;
            }
        }

    }




    /**
     * Row layout resource; every id looked up in getViewHolder must exist in this layout.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.item_video_bank_4th_fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return super.getView(position, convertView, parent);
    }

    @Override
    protected View updateView(int position, View convertView, ItemHolder holder) {
        LogUtils2.debug(TAG, "updateView position ? " +position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Set before anything else so that targeted refreshes can find this row as soon as it is
        // bound.
        viewHolder.position=position;
        final UploadVideoInfoEntity entity = uploadVideoList.get(position);
        if (entity == null) {
            return null;
        }

        // Listeners are reattached on every bind so that a recycled row acts on the entity it now
        // shows, which the listener captures as final.
        viewHolder.uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrStopUpload(entity);
            }
        });

        updateProgressText(viewHolder,entity);
        updateUploadStatusText(viewHolder, entity);
        viewHolder.titleText.setText(entity.getTitle()); //标题


        LogUtils2.info(TAG,"entity.getTitle() = "+entity.getTitle());


        // Duration label, frame image and cover are all sized from LayoutConstants, so the row
        // layout follows those shared banner dimensions.
        viewHolder.lengthText.getLayoutParams().width = LayoutConstants.bannerWidth;
        ViewGroup.LayoutParams params = viewHolder.picLayout.getLayoutParams();
        params.width = LayoutConstants.bannerWidth;
        params.height = LayoutConstants.bannerHeight;


        // A framed placeholder is drawn into picImage on each bind; displayVideoCoverImage may
        // later replace it for portrait covers.
        Bitmap b = BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.zhangweitu2);
        viewHolder.picImage.setImageBitmap(FramedPhoto.createFramedPhoto(params.width, params.height, b, 20));

        viewHolder.picLayout.setLayoutParams(params);
        //显示上传视频封面
        String imageUrl = entity.getPictureUrl();

        // With a URL the cover loads asynchronously. Otherwise the tag is cleared first, so a
        // Glide load still running for this recycled ImageView fails its URL check and cannot
        // overwrite the placeholder.
        if (StringUtils2.isNotEmpty(imageUrl)) {
            displayVideoCoverImage(viewHolder, imageUrl);
        } else {
            viewHolder.coverImage.getLayoutParams().width = LayoutConstants.bannerWidth;
            viewHolder.coverImage.getLayoutParams().height = LayoutConstants.bannerHeight;

            viewHolder.coverImage.setTag(null);
            Bitmap coverBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.item_picture_status_uploading);
            viewHolder.coverImage.setImageBitmap(
                    FramedPhoto.createFramedPhoto(
                            viewHolder.coverImage.getLayoutParams().width,
                            viewHolder.coverImage.getLayoutParams().height,
                            coverBitmap,
                            20));
        }


        viewHolder.lengthText.setText(StringUtils2.formatDuration(entity.getVideoLength()));
        // Network type 0 means no network, as in startOrStopUpload. In that case only a toast is
        // shown and no dialog opens.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0：无网络
                if (PhoneTrafficNet.getNetworkType(UploadVideoAdapter.this.mContext) == 0) {
                    Toast.makeText(UploadVideoAdapter.this.mContext, R.string.net_is_no, Toast.LENGTH_SHORT).show();
                } else {
                    showDeleteDialog(entity.getId());
                }

            }
        });

        return null;
    }


    /**
     * 显示视频封面
     * @param viewHolder
     * @param imageUrl
     */
    private void displayVideoCoverImage(ViewHolder viewHolder, final String imageUrl) {

        final ImageView coverImage=viewHolder.coverImage;
        // Tagging the view with its URL lets the callback below drop results that arrive after the
        // row was rebound to another entry.
        coverImage.setTag(imageUrl);

        final ImageView picImage=viewHolder.picImage;

        //矫正一下
        Glide.with(mContext)
                .load(imageUrl)
                .asBitmap()
                .dontAnimate()
                .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {

                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null && imageUrl.equals(coverImage.getTag())) {

                            LogUtils2.info(TAG, "bitmap.getWidth() = " + resource.getWidth());
                            LogUtils2.info(TAG, "bitmap.getHight() = " + resource.getHeight());
                            int height = LayoutConstants.bannerHeight;
                            int width = LayoutConstants.bannerWidth;

                            // Portrait sources narrow the box to bannerShortHeight wide by
                            // bannerHeight tall. Landscape or square sources keep the full banner
                            // box.
                            if (resource.getWidth() < resource.getHeight()) {
                                LogUtils2.info(TAG, "onLoadingComplete shu");
                                width = LayoutConstants.bannerShortHeight;
                            }

                            coverImage.getLayoutParams().width = width;
                            coverImage.getLayoutParams().height = height;



                            //竖的图片需要局中显示
                            if (width < height) {
                                // When the box ends up narrower than tall, the image from
                                // ImageUtils.cropCenter for that box is shown unframed. picImage
                                // then swaps to a grey blank frame behind it.
                                Bitmap cropBitmap = ImageUtils.cropCenter(resource, width, height);
                                Bitmap cropSrc = cropBitmap;
                                coverImage.setImageBitmap(cropSrc);

                                Bitmap b = BitmapFactory.decodeResource(UploadVideoAdapter.this.mContext.getResources(),R.mipmap.video_pic_bg_grey_blank);
                                picImage.setImageBitmap(FramedPhoto.createFramedPhoto(
                                        picImage.getLayoutParams().width,
                                        picImage.getLayoutParams().height, b, 20));
                            } else {
                                // Wide boxes get the bitmap drawn through FramedPhoto at banner
                                // size with the same frame value of 20 used for the placeholders.
                                coverImage
                                        .setImageBitmap(FramedPhoto.createFramedPhoto(width, height, resource, 20));
                            }

                        }
                    }
                });
    }



    /**
     * Returns null when convertView is null. The view is cast to ViewGroup, so the row layout's
     * root must be a ViewGroup.
     */
    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = new ViewHolder();

            holder.titleText=getViewFromParent((ViewGroup)convertView, R.id.home_my_new_video_title_tv_id);
            holder.tipText=getViewFromParent((ViewGroup)convertView, R.id.home_my_new_video_tip_tv_id);
            holder.lengthText=getViewFromParent((ViewGroup)convertView, R.id.time_length);
            holder.statusText=getViewFromParent((ViewGroup)convertView, R.id.home_my_new_video_tip);
            holder.coverImage=getViewFromParent((ViewGroup)convertView, R.id.home_my_new_video_pic_iv_shutu_id);
            holder.picImage=getViewFromParent((ViewGroup)convertView,R.id.home_my_new_video_pic_iv);
            holder.picLayout=getViewFromParent((ViewGroup)convertView,R.id.video_pic_layout);
            holder.uploadButton=getViewFromParent((ViewGroup)convertView, R.id.item_video_bank_4th_btn_upload_id);
            holder.deleteButton=getViewFromParent((ViewGroup)convertView, R.id.item_video_bank_4th_btn_delete_id);
            holder.bottomLayout = (LinearLayout) getViewFromParent((ViewGroup)convertView,R.id.item_video_bank_1st_bottom_ll_id);


        }
        return holder;
    }

    @Override
    public int getCount() {
        return uploadVideoList.size();
    }

    @Override
    public Object getItem(int position) {
        return uploadVideoList.get(position);
    }

    /**
     * Item ids are the entity ids, the same values that updateProgress, updateUploadingStatus and
     * showDeleteDialog match on.
     */
    @Override
    public long getItemId(int position) {
        return uploadVideoList.get(position).getId();
    }


    /**
     * 启动上传或停止上传任务
     * @param entity
     */
    private void startOrStopUpload(UploadVideoInfoEntity entity) {

        // 0：无网络
        if (PhoneTrafficNet.getNetworkType(mContext) == 0) {

            Toast.makeText(mContext, "没有网络，暂停上传", Toast.LENGTH_SHORT).show();
        }

        // The no-network toast above does not end the method, so the status check below still
        // runs.
        long videoId = entity.getId();
        int status = entity.getIsUploading();
        Log.i(TAG,videoId + " status is === " + status);
        // Statuses 1, 2 and 3 (uploading, waiting for Wi-Fi, waiting for network, per
        // updateUploadStatusText) count as active and are stopped. Every other status starts an
        // upload.
        if (status == 1||status==2||status==3) {
            if (com.dralatec.bf8.upload.UploadServiceManager.getInstance().getUploadService() != null) {
                com.dralatec.bf8.upload.UploadServiceManager.getInstance().getUploadService().stopUpload(videoId, 0);
            }
            Log.i(TAG,"stop video success " + videoId);

        } else {
            ///网络属性设置，分wifi和3g网络
            boolean isShow = ConfigPreferences.getMobileUploadTip(mContext);
            Log.i(TAG,"is   on = "+isShow);
            // With the mobile-upload preference off, mobile data (type 2) asks first and Wi-Fi
            // (type 1) starts at once; any other network type starts nothing. With it on, the
            // upload starts directly. Every start is skipped when the service is null.
            if (!isShow) {
                // 2：移动网络，1：wifi
                if (PhoneTrafficNet.getNetworkType(mContext) == 2) {
                    showNetDialog(entity);
                } else if (PhoneTrafficNet.getNetworkType(mContext) == 1
                        && com.dralatec.bf8.upload.UploadServiceManager.getInstance().getUploadService() != null) {
                    com.dralatec.bf8.upload.UploadServiceManager.getInstance().getUploadService().startUpload(entity);
                    Log.i(TAG,"start video success " + videoId);
                }

            } else {
                if (com.dralatec.bf8.upload.UploadServiceManager.getInstance().getUploadService() != null) {
                    com.dralatec.bf8.upload.UploadServiceManager.getInstance().getUploadService().startUpload(entity);
                    Log.i(TAG,"start video success " + videoId);
                }

            }
        }


    }

    /**
     * 更新进度条信息
     * @param holder
     * @param entity
     */
    private void updateProgressText(ViewHolder holder, UploadVideoInfoEntity entity) {

        // Same formatting as updateProgress, but reads the entity from the adapter's own list
        // during a normal bind.
        float progress = entity.getProgress(); //当前进度

        DecimalFormat df   = new DecimalFormat("0.00");
        String progressStr = df.format(progress * 100);
        holder.tipText.setText("已上传 " + progressStr + "%");
        LogUtils2.debug(TAG, "progress = " + progress);
    }

    /**
     * 更新上传状态信息
     * @param holder
     * @param entity
     */
    private void updateUploadStatusText(ViewHolder holder, UploadVideoInfoEntity entity) {
        // Maps status codes to views. Codes 1, 2 and 3 hide delete and show the pause icon. Code 0
        // shows delete and the start icon. Codes 4 and 5 show delete with the pause icon. Any
        // other value leaves the views as the recycled row last had them.
        int status = entity.getIsUploading(); //上传状态
        if(status == 1){
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.uploadButton.setBackgroundResource(R.mipmap.upload_pause);

            holder.statusText.setText("上传中");
            holder.bottomLayout.setVisibility(View.VISIBLE);
        }else if(status == 0){
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.uploadButton.setBackgroundResource(R.mipmap.upload_start);

            holder.statusText.setText("暂停上传");
            holder.bottomLayout.setVisibility(View.VISIBLE);
        }else if(status == 3){
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.uploadButton.setBackgroundResource(R.mipmap.upload_pause);

            holder.statusText.setText("等待网络");
            holder.bottomLayout.setVisibility(View.VISIBLE);
        }else if(status == 2){
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.uploadButton.setBackgroundResource(R.mipmap.upload_pause);

            holder.statusText.setText("等待WIFI连接");
            holder.bottomLayout.setVisibility(View.VISIBLE);
        }else if(status == 4){
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.uploadButton.setBackgroundResource(R.mipmap.upload_pause);

            holder.statusText.setText("网络异常");
            holder.bottomLayout.setVisibility(View.VISIBLE);
        }else if(status == 5){
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.uploadButton.setBackgroundResource(R.mipmap.upload_pause);

            holder.statusText.setText("上传异常，请删除重试");
            holder.bottomLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Unchecked cast to whatever type the assignment expects. A view of another type under the id
     * throws ClassCastException at the caller.
     */
    private <E>E getViewFromParent(ViewGroup v, int id){
        return (E)v.findViewById(id);
    }


    /**
     * 弹出删除确认对话框
     */
    private void showDeleteDialog(final long taskId){
        final AlertDialog dialog= new AlertDialog.Builder(mContext).create();
        // The custom layout is set after show(), because AlertDialog installs its own content when
        // first shown and would replace a layout set earlier.
        dialog.show();
        Window window=dialog.getWindow();
        window.setContentView(R.layout.dialog);
        window.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        window.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every entry with this id, duplicates included, before telling the
                // fragment and redrawing.
                Iterator<UploadVideoInfoEntity> it = uploadVideoList.iterator();
                while(it.hasNext()){
                    UploadVideoInfoEntity  installedApp = it.next();
                    if(installedApp.getId()==taskId){
                        it.remove();
                    }
                }

                fragment.deleteVideo(taskId);
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }


    /**
     * 移动网络的时候，弹框提示
     * @param entity
     */
    private void showNetDialog(final UploadVideoInfoEntity entity) {


        // Shown before starting an upload over mobile data. "继续" starts it through the service if
        // one exists, and "取消" just closes.
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);

        builder.setTitle("您正在使用非wifi网络");
        builder.setMessage("继续将产生流量费用");
        builder.setCancelable(true);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNeutralButton("继续", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                 if (com.dralatec.bf8.upload.UploadServiceManager.getInstance().getUploadService() != null) {
                     com.dralatec.bf8.upload.UploadServiceManager.getInstance().getUploadService().startUpload(entity);
                 }
                 dialog.dismiss();
             }
         });
        final AlertDialog dialog = builder.create();
        // The back button can still cancel because the builder is cancelable, but touches outside
        // the dialog are ignored.
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
                dialog.show();
        }
    }


}
