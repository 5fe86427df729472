/*
 * Binds MyNewVideoEntity items to item_home_my_new_video rows showing title, upload date, user
 * name, formatted length and a cover image. getView resets both image views and fills the texts,
 * then calls displayVideoCoverImage. That method loads the cover asynchronously through
 * ImageLoader and shows it only if the row still wants that URL. The view fields are shared
 * scratch for the row being bound.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.MyNewVideoEntity;
import com.dralatec.common.utils.ImageUtils;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.List;

public class SettlementAdapter extends BaseAdapter {

    private static final String TAG = SettlementAdapter.class.getSimpleName();
    private Context mContext;
    private List<MyNewVideoEntity> myNewVideoEntityList;
    private LayoutInflater layoutInflater;
    private ImageView mImageView;
    private ImageView mImageShuView;
    private TextView myVideoTitleTv, myVideoTipTv, myVideoTimeTv, myVideoLengthTv;

    public SettlementAdapter(Context context, List<MyNewVideoEntity> myNewVideoEntityList) {
        this.mContext = context;
        this.myNewVideoEntityList = myNewVideoEntityList;
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only swaps the list reference and logs its size. No notifyDataSetChanged is called, so the
     * caller must notify for the list view to redraw, and a null list throws when logged.
     */
    public void setActivityList(List<MyNewVideoEntity> myNewVideoEntityList) {
        this.myNewVideoEntityList = myNewVideoEntityList;
        Log.i(TAG, "===setActivityList=no==" + this.myNewVideoEntityList.size());
    }


    @Override
    public int getCount() {
        return myNewVideoEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        Log.i(TAG, "===getItem=no==" + String.valueOf(myNewVideoEntityList.get(position)));
        return myNewVideoEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_home_my_new_video, null);
        }
        // Upload time is shown as year-month-day, with a formatter built per row.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf.format(myNewVideoEntityList.get(position).getUpload_time());
        mImageView = (ImageView) convertView.findViewById(R.id.home_my_new_video_pic_iv_id);
        mImageShuView = (ImageView) convertView.findViewById(R.id.home_my_new_video_play_iv_shutu_id);
        // The wide view is sized to the banner and given the placeholder. The narrow view is
        // hidden and cleared, so a recycled row shows no cover from its previous entry while the
        // new one loads.
        mImageView.getLayoutParams().width = LayoutConstants.bannerWidth;
        mImageView.getLayoutParams().height = LayoutConstants.bannerHeight;
        mImageShuView.getLayoutParams().width = LayoutConstants.bannerShortHeight;
        mImageShuView.getLayoutParams().height = LayoutConstants.bannerHeight;
        mImageView.setImageBitmap(null);
        mImageShuView.setImageBitmap(null);
        mImageShuView.setVisibility(View.GONE);
        mImageView.setImageResource(R.mipmap.zhangweitu2);
        myVideoTitleTv = (TextView) convertView.findViewById(R.id.home_my_new_video_title_tv_id);
        myVideoTipTv = (TextView) convertView.findViewById(R.id.home_my_new_video_tip_tv_id);
        myVideoTimeTv = (TextView) convertView.findViewById(R.id.home_my_new_video_time_tv_id);
        myVideoLengthTv = (TextView) convertView.findViewById(R.id.video_length);
        myVideoTitleTv.setText(myNewVideoEntityList.get(position).getTitle());
        myVideoTipTv.setText(time);
        myVideoTimeTv.setText(myNewVideoEntityList.get(position).getUsername());
        myVideoLengthTv.setText(StringUtils2.formatVideoLength(myNewVideoEntityList.get(position).getVideoLength()));
        displayVideoCoverImage(mImageShuView, myNewVideoEntityList.get(position));
        return convertView;
    }

    private void displayVideoCoverImage(final ImageView coverView, MyNewVideoEntity entity) {
        String cover_I = null;
        // coverNew is preferred; pic is used only when coverNew is empty.
        if (StringUtils2.isNotEmpty(entity.getCoverNew())) {
            cover_I = entity.getCoverNew();
        } else {
            cover_I = entity.getPic();
        }
        // With no URL the tag is cleared, so any load still running for this view's old URL no
        // longer matches and is dropped.
        if (StringUtils2.isEmpty(cover_I)) {
            coverView.setTag(null);
            return;
        }
        // The tag records the URL this view now wants; the load callback compares against it
        // because the row may be rebound before the image arrives.
        coverView.setTag(cover_I);
        // loadImage is not tied to a view, so the listener decides where the bitmap goes. Failure
        // and cancel do nothing, so the cover view stays hidden and the placeholder remains.
        ImageLoader.getInstance().loadImage(cover_I, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    LogUtils2.info(TAG, "bitmap.getWidth() = " + loadedImage.getWidth());
                    LogUtils2.info(TAG, "bitmap.getHight() = " + loadedImage.getHeight());
                    if (coverView.getTag() != null && coverView.getTag() instanceof String && ((String) coverView.getTag()).equals(imageUri)) {
                        int hight = LayoutConstants.bannerHeight;
                        int width = 0;
                        // Portrait images, for example 720 by 1280, get the narrow
                        // bannerShortHeight width; square or landscape images get bannerWidth.
                        // Height is bannerHeight in both cases.
                        if (loadedImage.getWidth() < loadedImage.getHeight()) {
                            LogUtils2.info(TAG, "onLoadingComplete shu");
                            width = LayoutConstants.bannerShortHeight;
                        } else {
                            width = LayoutConstants.bannerWidth;
                        }
                        // The hidden cover view is shown only now, sized for the image's
                        // orientation, and given the bitmap scaled by ImageUtils.scaleBitmap to
                        // width by hight.
                        coverView.setVisibility(View.VISIBLE);
                        coverView.getLayoutParams().width = width;
                        coverView.getLayoutParams().height = hight;
                        coverView.setImageBitmap(ImageUtils.scaleBitmap(loadedImage, width, hight));
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });


    }


}
