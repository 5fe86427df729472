/*
 * Binds a list of video entries to home-screen rows. Each row shows a thumbnail, a title, an
 * upload date and a tip that is either a play count or a level label. The list is held by
 * reference and can be swapped through setActivityList. getCount, getItem and getView all read it
 * by position, and row ids are simply the positions.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.MyNewVideoEntity;

import java.text.SimpleDateFormat;
import java.util.List;

public class HomeMyNewVideoAdapter extends BaseAdapter {
    private final static String TAG = HomeMyNewVideoAdapter.class.getSimpleName();
    private Context mContext;
    private List<MyNewVideoEntity> myNewVideoEntityList;
    /**
     * These row views are kept in fields and overwritten on each getView call, so they only refer
     * to the row currently being bound.
     */
    private ImageView mImageView;
    private TextView myVideoTitleTv, myVideoTipTv, myVideoTimeTv;
    private LayoutInflater layoutInflater;

    public HomeMyNewVideoAdapter(Context context, List<MyNewVideoEntity> myNewVideoEntityList) {
        this.mContext = context;
        this.myNewVideoEntityList = myNewVideoEntityList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list that getCount and getView read. A null list throws here because its size
     * is logged.
     */
    public void setActivityList(List<MyNewVideoEntity> activityList) {
        this.myNewVideoEntityList = activityList;
        Log.i(TAG, "===setActivityList=no==" + myNewVideoEntityList.size());
    }


    @Override
    public int getCount() {
        return myNewVideoEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        Log.i(TAG, "===getItem=no==" + myNewVideoEntityList.get(position));

        return myNewVideoEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is passed in and inflates the row layout otherwise.
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_home_my_new_video, null);
        }
        //格式化时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The upload time is converted to a Long and formatted as epoch milliseconds, which gives
        // a yyyy-MM-dd string.
        String data = sdf.format(Long.valueOf(myNewVideoEntityList.get(position).getUpload_time()));
        mImageView = (ImageView) convertView.findViewById(R.id.home_my_new_video_pic_iv_id);
        myVideoTitleTv = (TextView) convertView.findViewById(R.id.home_my_new_video_title_tv_id);
        myVideoTipTv = (TextView) convertView.findViewById(R.id.home_my_new_video_tip_tv_id);
        myVideoTimeTv = (TextView) convertView.findViewById(R.id.home_my_new_video_time_tv_id);
        myVideoTitleTv.setText(myNewVideoEntityList.get(position).getTitle());
        // Level 0 shows the play count, level 4 shows the special-grade label, and any other level
        // shows its number followed by the grade suffix.
        if (myNewVideoEntityList.get(position).getLevel() == 0) {
            // Counts of ten thousand or more are shown in units of 万. With an integer count, 25300
            // becomes 2万 and 9999 stays 9999.
            if (myNewVideoEntityList.get(position).getPlayCount() / 10000 >= 1) {
                myVideoTipTv.setText(myNewVideoEntityList.get(position).getPlayCount() / 10000 + "万");
            } else {
                myVideoTipTv.setText("" + myNewVideoEntityList.get(position).getPlayCount());
            }
        } else if (myNewVideoEntityList.get(position).getLevel() == 4) {
            myVideoTipTv.setText("特级");
        } else {
            myVideoTipTv.setText(myNewVideoEntityList.get(position).getLevel() + "级");
        }
        myVideoTimeTv.setText(data);
        // The thumbnail is loaded asynchronously through the shared Universal Image Loader
        // instance.
        ImageLoader.getInstance().displayImage(String.valueOf(myNewVideoEntityList.get(position).getPic()), mImageView);

        return convertView;
    }


}
