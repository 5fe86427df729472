/*
 * Shows the chosen local videos in a RecyclerView between a header and a footer, with a delete
 * button on each video. Adapter positions are offset by one: position 0 is the header, the last
 * position is the footer, and position p shows videoList entry p - 1. Tapping delete removes the
 * entry whose index is stored as the button's tag, refreshes the list and reports what remains to
 * the picker callback.
 */
package com.dralatec.bf8.adapter.localvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.SelectLocalVideoActivity;
import com.dralatec.bf8.model.bean.LocalVideoInfo;
import com.dralatec.common.utils.LayoutConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseVideoNewAdapter extends RecyclerView.Adapter<ChooseVideoNewAdapter.VideoViewHolder>
        implements View.OnClickListener {
    private static final String TAG = ChooseVideoNewAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Owned by the adapter: updateLocalFileList copies into it, and deletions edit it in place.
     */
    private List<LocalVideoInfo> videoList = new ArrayList<LocalVideoInfo>();
    /**
     * Inflated once and reused for every header or footer holder.
     */
    private View mHeaderView;
    private View mFooterView;
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
    public static final int TYPE_NORMAL = 2;  //说明是不带有header和footer的

    private SelectLocalVideoActivity.LocalVideoPicker back;

    @Override
    public void onClick(View view) {
        // The tag is the list index written in onBindViewHolder. The int cast selects remove(int
        // index) rather than remove(Object).
        videoList.remove((int) view.getTag());
        notifyDataSetChanged();
        // The callback receives the adapter's own list object, not a copy.
        back.onVideosPicked(videoList);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ViewGroup root;
        ImageView thumbnail;
        TextView durationText;
        ImageView deleteButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            // Header and footer holders skip the lookups, so their four fields stay null and only
            // TYPE_NORMAL rows may use them.
            if(itemView  != mHeaderView  && itemView  != mFooterView) {
                root = (ViewGroup) itemView.findViewById(R.id.video_item_choose_root);
                thumbnail = (ImageView) itemView.findViewById(R.id.local_video_choose_pic);
                durationText = (TextView) itemView.findViewById(R.id.local_video_choose_time);
                deleteButton = (ImageView) itemView.findViewById(R.id.button_delete);
            }
        }
    }

    public ChooseVideoNewAdapter(Context context, SelectLocalVideoActivity.LocalVideoPicker back) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.back = back;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            if (mHeaderView == null) {
                // The header and the footer both use the footer_30 layout, inflated the first time
                // it is needed.
                mHeaderView = LayoutInflater.from(context).inflate(R.layout.footer_30, parent, false);
            }
            viewHolder = new VideoViewHolder(mHeaderView);
        } else if (viewType == TYPE_FOOTER) {
            if (mFooterView == null) {
                mFooterView = LayoutInflater.from(context).inflate(R.layout.footer_30, parent, false);
            }
            viewHolder = new VideoViewHolder(mFooterView);
        } else {
            // Each video row is sized from LayoutConstants: a square root, a smaller square
            // thumbnail and a square delete button.
            View view = mInflater.inflate(R.layout.item_choose_list, parent, false);

            View root = view.findViewById(R.id.video_item_choose_root);
            View thumbnail = view.findViewById(R.id.local_video_choose_pic);
            View deleteButton = view.findViewById(R.id.button_delete);

            ViewGroup.LayoutParams rootParams = root.getLayoutParams();
            ViewGroup.LayoutParams thumbnailParams = thumbnail.getLayoutParams();
            ViewGroup.LayoutParams deleteButtonParams = deleteButton.getLayoutParams();

            // If the layout supplied no params, new ones are built with the same sizes. Otherwise
            // the existing ones are resized in place.
            if (rootParams == null) {
                rootParams = new ViewGroup.LayoutParams(LayoutConstants.coverHeightLarge, LayoutConstants.coverHeightLarge);
            } else {
                rootParams.width = LayoutConstants.coverHeightLarge;
                rootParams.height = LayoutConstants.coverHeightLarge;
            }

            root.setLayoutParams(rootParams);

            if (thumbnailParams == null) {
                thumbnailParams = new RelativeLayout.LayoutParams(LayoutConstants.coverHeightSmall, LayoutConstants.coverHeightSmall);
            } else {
                thumbnailParams.width = LayoutConstants.coverHeightSmall;
                thumbnailParams.height = LayoutConstants.coverHeightSmall;
            }
            thumbnail.setLayoutParams(thumbnailParams);

            if (deleteButtonParams == null) {
                deleteButtonParams = new RelativeLayout.LayoutParams(LayoutConstants.buttonHeight, LayoutConstants.buttonHeight);
            } else {
                deleteButtonParams.width = LayoutConstants.buttonHeight;
                deleteButtonParams.height = LayoutConstants.buttonHeight;
            }
            deleteButton.setLayoutParams(deleteButtonParams);

            viewHolder = new VideoViewHolder(view);
            // The listener is attached once per inflated row. Which entry it deletes is decided by
            // the tag refreshed at each bind.
            view.findViewById(R.id.button_delete).setOnClickListener(this);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // The header and footer have nothing to bind.
        if (getItemViewType(position) == TYPE_NORMAL) {
            holder.itemView.setTag(position - 1);
            holder.deleteButton.setTag(position - 1);
            // A null path falls back to a bundled placeholder image instead of loading through
            // Glide.
            if (videoList.get(position - 1).getPath() != null) {
                Glide.with(context).load(Uri.fromFile(new File(videoList.get(position - 1).getPath())))
                        .into(holder.thumbnail);
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.morentouxiang_beijing);
                holder.thumbnail.setImageBitmap(bmp);
            }
            holder.durationText.setText(videoList.get(position - 1).getLenrth());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first. The count is always at least 2, so the header and footer
        // never share a position.
        if (position == 0) {
            return TYPE_HEADER;
        } else if(position  == getItemCount()-1){
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }



    @Override
    public int getItemCount() {
        // Plus two for the header and footer, so an empty list still shows both.
        return videoList.size() + 2  ;
    }

    /**
     * Copies the given list's elements, so later changes to the caller's list are not seen.
     */
    public void updateLocalFileList(List<LocalVideoInfo> list) {
        videoList.clear();
        videoList.addAll(list);
        notifyDataSetChanged();
    }
}
