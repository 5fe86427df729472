/*
 * Supplies one full-screen image row per Banner to an Android adapter view. getView inflates or
 * reuses a row and sizes its ImageView to the ScreenUtil screen width and height. It first shows a
 * framed placeholder, then has Glide load the banner's picture URL with rounded corners.
 * setActivityList swaps the backing list, and getCount, getItem and getView all index into that
 * same list. A second private path loads a picture through Universal Image Loader, using the
 * view's tag to match each result to its view.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.Banner;
import com.dralatec.bf8.utils.LogUtil;
import com.dralatec.bf8.utils.RoundedCornerTransform;
import com.dralatec.bf8.utils.ScreenUtil;
import com.dralatec.bf8.view.FramedPhoto;

import java.util.List;

/**
 * 首页_嗨起来界面Adapter
 */
public class HomeActivityAdapter extends BaseAdapter {
    private final static String TAG = HomeActivityAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Backs the count, items and rows; a null list makes getCount and setActivityList throw
     * NullPointerException.
     */
    private List<Banner> activityImageList; // 嗨起来界面Banner集合
    private LayoutInflater layoutInflater;
    private float width;

    public HomeActivityAdapter(Context context, List<Banner> activityImageList) {
        this.mContext = context;
        this.activityImageList = activityImageList; // 嗨起来界面Banner集合
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * 设置数据
     *
     * @param activityImageList
     */
    public void setActivityList(List<Banner> activityImageList) {
        // Only the reference is replaced; per BaseAdapter's contract, rows already shown stay as
        // they are until notifyDataSetChanged is called.
        this.activityImageList = activityImageList;
        Log.i(TAG, "===setActivityList=no==" + activityImageList.size());

    }

    /**
     * 设置宽度
     */
    public void setWidth(float scale) {
        this.width = scale;

    }

    @Override
    public int getCount() {
        // For example, three banners give three rows; positions 0 to 2 are then valid for getItem
        // and getView.
        return activityImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return activityImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.logDebug(TAG, "getView position ? " + position);
        // Recycled rows skip inflation; every later step runs on each call, so a reused view has
        // its size, placeholder and Glide request fully reset.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_home_activity_list, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.home_activity_show_image_id);
        // The params object is changed in place, so the new width and height take effect at the
        // next layout pass without calling setLayoutParams.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int w = ScreenUtil.screenWidth;
        params.width = w;

        int h = ScreenUtil.screenHeight;
        params.height = h;
        // Placeholder shown until the banner image has loaded
        Bitmap bp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.zhangweitu2);

        // The placeholder is framed at the same screen-sized dimensions and the same 20 used by
        // the rounded transform below, so the swap to the real image keeps the same shape.
        imageView.setImageBitmap(FramedPhoto.createFramedPhoto(
                params.width, params.height, bp, 20));
        LogUtil.logDebug(TAG, "getView mImageView ? " + imageView);

        // When a row is reused, Glide cancels the earlier request tied to this ImageView, so an
        // older banner cannot overwrite the newer one.
        Glide.with(mContext)
                .load(activityImageList.get(position).getPic())
                .transform(new RoundedCornerTransform(mContext, 20))
                .into(imageView);
        Log.i(TAG, "===setActivityList=no==" + activityImageList.size());
        LogUtil.logInfo(TAG, "imageUri = " + activityImageList.get(position).getPic());
        return convertView;
    }


    private void displayVideoCoverImage(final ImageView verImageView, String picUrl) {
        // The URL is stored on the view before loading starts; if the view is reused for another
        // URL meanwhile, the tag changes and the completion check below drops the stale bitmap.
        verImageView.setTag(picUrl);
        LogUtil.logDebug(TAG, "displayVideoCoverImage verImageView ? " + verImageView);
        LogUtil.logDebug(TAG, "displayVideoCoverImage picUrl ? " + picUrl);

        // The memory and disk cache avoid downloading again for a URL already seen; RGB_565 takes
        // 2 bytes per pixel instead of 4, so a 1080×1920 image needs about 4 MB rather than 8 MB.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(picUrl, verImageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LogUtil.logDebug(TAG, "onLoadingStarted view ? " + view);
                LogUtil.logDebug(TAG, "onLoadingStarted imageUri ? " + imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogUtil.logDebug(TAG, "onLoadingFailed view ? " + view);
                LogUtil.logDebug(TAG, "onLoadingFailed imageUri ? " + imageUri);
                // Failures are only logged, so the view keeps whatever image it already showed.
                LogUtil.logDebug(TAG, "onLoadingFailed failReason ? " + failReason
                        + "failReason.getType()" + failReason.getType()
                        + "failReason.getCause()" + failReason.getCause());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                LogUtil.logDebug(TAG, "onLoadingComplete view ? " + view);
                LogUtil.logDebug(TAG, "onLoadingComplete verImageView ? " + String.valueOf(verImageView));
                LogUtil.logDebug(TAG, "onLoadingComplete picUrl ? " + imageUri);
                // A null bitmap leaves the view unchanged, the same as a failure.
                if (bitmap != null) {
                    LogUtil.logDebug(TAG, "bitmap.getWidth() = " + bitmap.getWidth());
                    LogUtil.logDebug(TAG, "bitmap.getHight() = " + bitmap.getHeight());

                    // Only apply the bitmap if the view still belongs to this URL
                    if (verImageView.getTag() != null && verImageView.getTag() instanceof String) {
                        LogUtil.logDebug(TAG, "onLoadingComplete verImageView.getTag() ? " + verImageView.getTag());
                        // Only an exact match with the URL that started this load applies the
                        // result.
                        if (((String) verImageView.getTag()).equals(imageUri)) {
                            int h = ScreenUtil.screenHeight;
                            int w = ScreenUtil.screenWidth;
                            verImageView.setVisibility(View.VISIBLE);
                            // The view is made visible and resized to the full screen before the
                            // framed bitmap is set, matching the size used in getView.
                            verImageView.getLayoutParams().width = w;
                            verImageView.getLayoutParams().height = h;
                            Bitmap bp = bitmap;
                            verImageView.setImageBitmap(FramedPhoto.createFramedPhoto(w, h, bp, 20));

                        }
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtil.logDebug(TAG, "onLoadingStarted view ? " + view);
                LogUtil.logDebug(TAG, "onLoadingStarted imageUri ? " + imageUri);
            }
        });
    }

}
