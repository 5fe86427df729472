/*
 * Shows activity banner images in a list, one item_home_activity_list row per Banner.
 * updateActivityList replaces the adapter's own list and tells the list view to refresh. getView
 * sizes the image, shows a framed placeholder, then starts a Glide load of the banner picture with
 * rounded corners.
 */
package com.dralatec.bf8.adapter;

import android.app.Activity;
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
import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.Banner;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.RoundedCornerTransform;
import com.dralatec.bf8.view.FramedPhoto;
import com.sohu.uploadsdk.commontool.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动adapter
 *
 */
public class QianliyanActivityAdapter extends BaseAdapter {

    private static final String TAG = QianliyanActivityAdapter.class
            .getSimpleName();

    private Context mContext;
    private Activity mActivity;
    /**
     * Owned list: updateActivityList copies entries into it, so later changes to the caller's list
     * do not reach the adapter.
     */
    private List<Banner> mActivityList = new ArrayList<Banner>();
    private float width;

    private LayoutInflater layoutInflater;

    public QianliyanActivityAdapter(Activity context) {
        this.mActivity = context;
        // Glide requests made with this application context follow the application's lifecycle,
        // not the activity's.
        this.mContext = this.mActivity.getApplicationContext();
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    public void updateActivityList(List<Banner> banners) {
        // Clearing first means a null or empty argument leaves the adapter empty rather than
        // keeping the old entries.
        mActivityList.clear();

        if (ListUtils.isNotEmpty(banners)) {
            mActivityList.addAll(banners);
        }
        this.notifyDataSetChanged();
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public int getCount() {
        return mActivityList.size();
    }

    @Override
    public Object getItem(int position) {
        return mActivityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils2.info(TAG, "getView position ? " + position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.item_home_activity_list, null);
        }
        ImageView mImageView = (ImageView) convertView
                .findViewById(R.id.home_activity_show_image_id);
        ViewGroup.LayoutParams mLp = mImageView.getLayoutParams();
        // Layout params are changed in place on every bind, fixing each image at wideWidth by
        // cellWidth.
        mLp.width = LayoutConstants.wideWidth;
        mLp.height = LayoutConstants.cellWidth;
        // The placeholder is decoded and framed with a corner value of 20 on each call, so a
        // recycled row stops showing the previous banner until Glide delivers the new one.
        Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.zhangweitu2);
        mImageView.setImageBitmap(FramedPhoto.createFramedPhoto(mLp.width, mLp.height, mBitmap, 20.0F));
        LogUtils2.info(TAG, "getView mImageView ? " + mImageView);
        Glide.with(mContext).load(mActivityList.get(position).getPic()).transform(new RoundedCornerTransform(mContext,20)).into(mImageView);
        Log.i(TAG, "===setActivityList=no==" + mActivityList.size());
        LogUtils2.debug(TAG, "imageUri = " + mActivityList.get(position).getPic());
        return convertView;
    }


}
