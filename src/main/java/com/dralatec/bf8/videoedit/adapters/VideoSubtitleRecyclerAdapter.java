/*
 * Shows a non-interactive row of segment thumbnails between a header cell and a footer cell, both
 * headWidth wide. Adapter position p maps to segments[p - 1]; position 0 is the header and the
 * last position is the footer. Header and footer views are inflated once and kept in fields, and
 * the holder constructor compares against those fields so it does not look up an image in them.
 * setSegments replaces the contents and rebinds every cell.
 */
package com.dralatec.bf8.videoedit.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.VideoThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频预览条适配器 一般无需交互
 */
public class VideoSubtitleRecyclerAdapter extends RecyclerView.Adapter {

    private static final String TAG = "VideoSubtitleRecyclerVi";
    private Context context;
    private List<VideoSegment> segments;
    private int itemWidth;
    private int itemHeight;
    private VideoThumbnailLoader imageLoader;
    private int headWidth;
    /**
     * Header and footer views are inflated once and then reused for every holder of those types.
     */
    private android.view.View headerView;
    private android.view.View footerView;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_ITEM = 2;

    public VideoSubtitleRecyclerAdapter(Context context, int itemWidth, int itemHeight, int headWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.headWidth = headWidth;
        segments = new ArrayList<>();
        imageLoader = VideoThumbnailLoader.getInstance(this.context.getApplicationContext());
    }

    public void setSegments(List<VideoSegment> segments) {
        this.segments.clear();
        this.segments.addAll(segments);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder: " + viewType);
        VideoSegmentViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            // Inflated only the first time; later calls wrap the same view in a new holder. Header
            // and footer share one layout and the same width.
            if (headerView == null) {
                headerView = LayoutInflater.from(context).inflate(R.layout.subtitle_recycleview_head, parent, false);
                headerView.getLayoutParams().width = headWidth;
            }
            viewHolder = new VideoSegmentViewHolder(headerView);
        } else if (viewType == TYPE_FOOTER) {
            if (footerView == null) {
                footerView = LayoutInflater.from(context).inflate(R.layout.subtitle_recycleview_head, parent, false);
                footerView.getLayoutParams().width = headWidth;
            }
            viewHolder = new VideoSegmentViewHolder(footerView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_video_subtitle_segment, parent, false);
            // Segment cells are itemWidth wide, with a centered square image of side itemWidth.
            itemView.getLayoutParams().width = itemWidth;
            FrameLayout.LayoutParams ivParams = (FrameLayout.LayoutParams) itemView.findViewById(R.id.segment_item_image).getLayoutParams();
            ivParams.width = itemWidth;
            ivParams.height = itemWidth;
            ivParams.gravity = Gravity.CENTER;
            viewHolder = new VideoSegmentViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_ITEM) {
            Log.i(TAG, "onBindViewHolder: pos " + position);
            if (segments != null) {
                // Subtracts one for the header: position 1 shows segments[0].
                final VideoSegment segment = segments.get(position - 1);
                VideoSegmentViewHolder segmentViewHolder = (VideoSegmentViewHolder) holder;
                // Clears the previous bitmap from a recycled holder before the loader's callback
                // sets the new one.
                segmentViewHolder.imageView.setImageBitmap(null);
                imageLoader.displaySegment(segment,
                        segment.getStartTime(),
                        segmentViewHolder.imageView,
                        new VideoThumbnailLoader.OnThumbnailLoadedListener() {
                            @Override
                            public void onThumbnailLoaded(String thumbnailKey, ImageView imageView, Bitmap bitmap) {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two extra cells for the header and the footer, so an empty list still yields 2 items.
        return segments.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 segments, position 0 is the header, positions 1 to 3 are items and 4 is the
        // footer.
        if (position == 0)
            return TYPE_HEADER;
        else if (position == getItemCount() - 1)
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    class VideoSegmentViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public VideoSegmentViewHolder(View itemView) {
            super(itemView);
            // Header and footer holders leave imageView null; onBindViewHolder reads it only for
            // TYPE_ITEM.
            if (itemView != headerView && itemView != footerView)
                imageView = (ImageView) itemView.findViewById(R.id.segment_item_image);
        }
    }
}
