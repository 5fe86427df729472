/*
 * Shows the video segments as square thumbnail cells followed by one trailing add cell, and
 * reports image taps, delete taps and add taps to a SegmentActionListener. setSegments copies the
 * caller's entries into a list the adapter owns, so later changes to the caller's list are not
 * seen until setSegments is called again. Selection is held as an index into segments:
 * setSelectedPosition and a tap on a segment image rebind only the old and new cells, while
 * getSelectedPosition and getSelectedSegment reset an out-of-range index to 0. Drag reordering
 * goes through moveItem, and the index recorded by a delete tap stays until clearDeletePosition is
 * called.
 */
package com.dralatec.bf8.videoedit.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.videoedit.customview.SegmentImageView;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.TimeFormatter;
import com.dralatec.bf8.videoedit.utils.VideoThumbnailLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频切段预览图条适配器
 */
public class SegmentRecycleAdapter extends RecyclerView.Adapter {

    private static final String TAG = "SegmentRecycleAdapter";
    /**
     * item大小 和 内部显示图片大小比例
     */
    public static final float ITEM_SCALE = 0.85f;
    /**
     * 普通item类型
     */
    public static final int TYPE_SEGMENT = 0;
    /**
     * 添加 item 类型
     */
    public static final int TYPE_ADD = 1;
    private Context context;
    private List<VideoSegment> segments;
    /**
     * 对应 segments 的下标 currentSelection 改变时 优先更新对应两项
     */
    private int selectedPosition = 0;
    /**
     * Index that was selected before the latest change, -1 until the first change; kept so the old
     * cell can be rebound and drawn unselected.
     */
    private int previousPosition = -1;
    /**
     * Index of the segment whose delete icon was last tapped, -1 when none; it is set only by the
     * holder's click handler and cleared only by clearDeletePosition.
     */
    private int deletePosition = -1;
    /**
     * Whether segment cells show their 1-based index label; changing it does not rebind existing
     * cells, so the new value shows at the next bind.
     */
    private boolean showPosition = false;
    private VideoThumbnailLoader imageLoader;
    private SegmentActionListener listener;
    // 图片大小
    private int itemImageSize;
    // 外view大小
    private int itemSize;
    private View placeholderView;
    private int imageSize;

    /**
     * itemSize is the side length in pixels of each square cell; the thumbnail loader comes from
     * VideoThumbnailLoader.getInstance.
     */
    public SegmentRecycleAdapter(Context context, int itemSize) {
        this.context = context;
        segments = new ArrayList<>();
        this.itemSize = itemSize;
        imageLoader = VideoThumbnailLoader.getInstance(this.context);
    }

    /**
     * Clears and refills the owned list instead of replacing the reference; selectedPosition is
     * not adjusted, so it may point past the new end until getSelectedPosition or
     * getSelectedSegment resets it.
     */
    public void setSegments(List<VideoSegment> segments) {
        this.segments.clear();
        this.segments.addAll(segments);
        notifyDataSetChanged();
    }

    public void setActionListener(SegmentActionListener listener) {
        // A null listener is ignored, so an existing listener cannot be removed through this
        // method.
        if (listener != null) this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder: ");
        // Both view types use the same layout and viewType is not read; onBindViewHolder is what
        // turns the last cell into the add cell.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_video_segment, parent, false);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.segment_item_image).getLayoutParams();
        // The inner image is 85% of the cell: with itemSize 200, (int) (200 * 0.85f) gives 170 px
        // per side.
        itemImageSize = (int) (itemSize * ITEM_SCALE);
        ivParams.width = itemImageSize;
        ivParams.height = itemImageSize;
        itemImageSize = (int) (itemSize * ITEM_SCALE);
        ivParams.width = itemImageSize;
        ivParams.height = itemImageSize;
        imageSize = itemImageSize;
        RelativeLayout.LayoutParams deleteIcon = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.segment_delete_icon).getLayoutParams();
        // The delete icon is a fifth of the cell: itemSize 200 gives a 40 px square.
        deleteIcon.width = deleteIcon.height = (int) (itemSize * 0.2d);
        Log.i(TAG, "onCreateViewHolder: " + itemSize + " " + itemImageSize);
        return new SegmentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (segments != null) {
            if (getItemViewType(position) == TYPE_SEGMENT) {
                // Only indices below segments.size() reach this branch, because getItemViewType
                // routes the last index to the add cell.
                final VideoSegment segment = segments.get(position);
                SegmentViewHolder segmentViewHolder = (SegmentViewHolder) holder;
                segmentViewHolder.mPosition = position;
                // The selected look is recomputed from selectedPosition at every bind, which is
                // why a selection change only needs the two affected cells rebound.
                segmentViewHolder.mImageView.setSelected(position == selectedPosition);
                segmentViewHolder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Blanks a recycled holder, so it does not keep showing the thumbnail of the
                // segment it held before, until the loader's callback sets the new bitmap.
                segmentViewHolder.mImageView.setImageResource(R.color.transparent);
                segmentViewHolder.mTextView.setVisibility(View.VISIBLE);
                // Integer division drops the remainder before formatting: a duration of 75500 is
                // passed to formatHms as 75.
                segmentViewHolder.mTextView.setText(TimeFormatter.formatHms(segment.getDuration() / 1000L));
                // The label is 1-based: index 0 shows "1".
                segmentViewHolder.mPositionView.setText(String.valueOf(position + 1));
                segmentViewHolder.mDeleteView.setVisibility(View.VISIBLE);
                if (showPosition)
                    segmentViewHolder.mPositionView.setVisibility(View.VISIBLE);
                else
                    segmentViewHolder.mPositionView.setVisibility(View.INVISIBLE);
                Log.i(TAG, "onBindViewHolder: " + position);
                // The thumbnail is taken at the segment's start time, and the callback sets the
                // bitmap on the ImageView that the loader passes back.
                imageLoader.displaySegment(segment,
                        segment.getStartTime(),
                        segmentViewHolder.mImageView,
                        new VideoThumbnailLoader.OnThumbnailLoadedListener() {
                            @Override
                            public void onThumbnailLoaded(String thumbnailKey, ImageView imageView, Bitmap bitmap) {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
            } else {
                // Add cell: the same holder type is reused, but the delete, duration and position
                // views are hidden and the add icon is centered and never drawn selected.
                SegmentViewHolder segmentViewHolder = (SegmentViewHolder) holder;
                segmentViewHolder.mPosition = position;
                segmentViewHolder.mDeleteView.setVisibility(View.INVISIBLE);
                segmentViewHolder.mImageView.setSelected(false);
                segmentViewHolder.mImageView.setImageResource(R.mipmap.video_edit_add);
                segmentViewHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                segmentViewHolder.mTextView.setVisibility(View.INVISIBLE);
                segmentViewHolder.mPositionView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setShowPosition(boolean showPosition) {
        this.showPosition = showPosition;
    }

    public boolean getShowPosition() {
        return showPosition;
    }

    @Override
    public int getItemCount() {
        // The extra item is the trailing add cell, so an empty segment list still shows one cell.
        return segments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last index is always the add cell: with 3 segments, positions 0 to 2 are segments
        // and 3 is the add cell.
        return position == getItemCount() - 1 ? TYPE_ADD : TYPE_SEGMENT;
    }

    /**
     * 手动更新选中位置
     *
     * @param selectedPosition
     */
    public void setSelectedPosition(int selectedPosition) {
        // Passing the index already selected does nothing; otherwise both the new and the old cell
        // are rebound so that their selected state is redrawn.
        if (this.selectedPosition != selectedPosition) {
            previousPosition = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            notifyItemChanged(this.selectedPosition);
            notifyItemChanged(previousPosition);
        }
    }

    public int getSelectedPosition() {
        // Any index outside the list, including the add cell's index or one left behind after the
        // list shrank, is reset to 0 without notifying; an empty list also yields 0.
        if (selectedPosition < 0 || selectedPosition >= segments.size()) {
            selectedPosition = 0;
        }
        return selectedPosition;
    }

    public int getDeletePosition() {
        return deletePosition;
    }

    public void clearDeletePosition() {
        deletePosition = -1;
    }

    /**
     * Returns a VideoSegment built from the selected entry, not the entry itself; an out-of-range
     * index with a non-empty list resets to 0 and rebinds every cell, and an empty list returns
     * null.
     */
    public VideoSegment getSelectedSegment() {
        if (segments != null && selectedPosition >= 0 && selectedPosition < segments.size()) {
            return new VideoSegment(segments.get(selectedPosition));
        } else if (segments != null && segments.size() > 0) {
            // 越界重置为 0
            selectedPosition = 0;
            notifyDataSetChanged();
            return new VideoSegment(segments.get(selectedPosition));
        }
        return null;
    }

    /**
     * Builds one "start-end" line per segment, for example "0-3000\n3000-8000\n" for two segments,
     * or an empty string when there are none.
     */
    private String describeSegments() {
        if (segments != null && segments.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (VideoSegment s : segments) {
                stringBuilder.append(s.getStartTime()).append('-').append(s.getEndTime()).append('\n');
            }
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * Refuses and returns false when either holder is null or sits at the add cell's index, so the
     * add cell stays last; selectedPosition is not changed by a swap.
     */
    public boolean moveItem(final RecyclerView recyclerView, RecyclerView.ViewHolder placeholderHolder, RecyclerView.ViewHolder source) {
        if (placeholderHolder != null && source != null
                && placeholderHolder.getAdapterPosition() != getItemCount() - 1
                && source.getAdapterPosition() != (getItemCount() - 1)) {
            final int start = placeholderHolder.getAdapterPosition();
            final int end = source.getAdapterPosition();
            // Exchanges exactly two entries: start 1 and end 2 on [A, B, C] gives [A, C, B], which
            // matches moving item 1 to index 2.
            Collections.swap(segments, start, end);
            if (placeholderHolder instanceof SegmentViewHolder)
                ((SegmentViewHolder) placeholderHolder).mPositionView.setVisibility(View.VISIBLE);
            if (source instanceof SegmentViewHolder)
                ((SegmentViewHolder) source).mPositionView.setVisibility(View.VISIBLE);
            Log.i(TAG, "onMove: " + start + "-->" + end + " childCount :" + recyclerView.getChildCount());
            notifyItemMoved(start, end);
            return true;
        }
        return false;
    }

    /**
     * Marks the given holder selected directly and rebinds only the previous cell; passing the
     * current index does nothing.
     */
    public void selectItem(RecyclerView.ViewHolder viewHolder, int position) {
        if (this.selectedPosition != position) {
            previousPosition = this.selectedPosition;
            selectedPosition = position;
            if (viewHolder instanceof SegmentViewHolder) {
                ((SegmentViewHolder) viewHolder).mImageView.setSelected(true);
            }
            notifyItemChanged(previousPosition);
        }
    }

    /**
     * Sets the selection from the holder's adapter position without notifying any cell; a holder
     * of another type is ignored.
     */
    public void selectHolderPosition(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        if (holder instanceof SegmentViewHolder) {
            selectedPosition = holder.getAdapterPosition();
        }
    }

    /**
     * onItemClick fires after the selection has already moved to the tapped index, and
     * onItemDelete fires after deletePosition has been recorded.
     */
    public interface SegmentActionListener {
        void onItemClick(View v, int position);

        void onItemDelete(View v, int position);

        void onAddClick();
    }

    public class SegmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set at each bind and used by onClick as the index reported to the listener.
         */
        public int mPosition;
        public SegmentImageView mImageView;
        public ImageView mDeleteView;
        public TextView mTextView;
        public TextView mPositionView;
        public View mRoot;

        public SegmentViewHolder(View itemView) {
            super(itemView);
            mImageView = (SegmentImageView) itemView.findViewById(R.id.segment_item_image);
            mDeleteView = (ImageView) itemView.findViewById(R.id.segment_delete_icon);
            mTextView = (TextView) itemView.findViewById(R.id.time_duration);
            mPositionView = (TextView) itemView.findViewById(R.id.swapping_position);
            mRoot = itemView.findViewById(R.id.segment_item_root);
            // Only the image and the delete icon take clicks; the root view does not.
            mImageView.setOnClickListener(this);
            mDeleteView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener a tap does nothing at all, not even a change of selection.
            if (SegmentRecycleAdapter.this.listener != null) {
                // The add cell has its delete icon hidden, so any click on it comes from its image
                // and goes to onAddClick.
                if (getItemViewType() == TYPE_SEGMENT) {
                    if (v.getId() == R.id.segment_item_image) {
                        SegmentRecycleAdapter.this.setSelectedPosition(mPosition);
                        SegmentRecycleAdapter.this.listener.onItemClick(v, mPosition);
                        Log.i(TAG, "onClick: currentSelection " + SegmentRecycleAdapter.this.selectedPosition);
                    } else if (v.getId() == R.id.segment_delete_icon) {
                        SegmentRecycleAdapter.this.deletePosition = mPosition;
                        SegmentRecycleAdapter.this.listener.onItemDelete(v, mPosition);
                    }
                } else {
                    SegmentRecycleAdapter.this.listener.onAddClick();
                }
            }
        }
    }
}
