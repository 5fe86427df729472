/*
 * Lists the subtitle styles as square icon cells and renders the bitmap for a chosen style through
 * SubtitleBitmaps. The list is built once in the constructor and always holds nine items, each
 * pairing an icon, a title and a SubtitleBitmaps type; pixelMode decides whether the pixel item or
 * the mask item takes the seventh slot. Selection is an index into that list, -1 when none, and it
 * moves through taps, setSelectedPosition or selectByType, with only the old and new cells
 * rebound. renderBitmap reads the surface size stored by setSurfaceSize, which stays 0 until that
 * method is called, so it should run before rendering styles that depend on the surface.
 */
package com.dralatec.bf8.videoedit.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.videoedit.customview.SegmentImageView;
import com.dralatec.videoedit.utils.common.SubtitleBitmaps;
import com.dralatec.videoedit.utils.common.SubtitleSizer;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕选择适配器
 */
public class SubtitleModuleAdapter extends RecyclerView.Adapter {

    private static final String TAG = "SegmentRecycleAdapter";
    /**
     * item大小 和 内部显示图片大小比例
     */
    public static final float ITEM_SCALE = 0.85f;
    private Context context;
    /**
     * -1 means nothing is selected; setSelectedPosition skips rebinding the old cell in that case.
     */
    private int selectedPosition = -1;
    private SubtitleItemClickListener listener;
    private List<SubtitleItem> items;
    /**
     * imageSize is the cell side passed to the constructor, and itemSize is the inner image side,
     * set to 85% of it in onCreateViewHolder.
     */
    private int imageSize;
    private int itemSize;
    /**
     * Placeholder text that renderBitmap uses when the caller's text is empty and the style has no
     * prompt of its own.
     */
    public final String defaultHint;
    /**
     * Surface dimensions passed to the surface-dependent renderers; both are 0 until
     * setSurfaceSize is called.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean pixelMode;

    /**
     * size is the cell side in pixels; vertical only selects a branch in buildItems, which adds
     * the same items in both branches.
     */
    public SubtitleModuleAdapter(Context context, int size, boolean vertical, boolean pixelMode) {
        Log.i(TAG, "SubtitleModuleAdapter: isVertical " + vertical);
        this.context = context;
        this.pixelMode = pixelMode;
        defaultHint = this.context.getString(R.string.please_edit_subtitle);
        // Must come after context and pixelMode are assigned, because buildItems reads both of
        // them.
        items = buildItems(vertical);
        imageSize = size;
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void setItemClickListener(SubtitleItemClickListener listener) {
        // A null listener is ignored, so the current one cannot be removed this way.
        if (listener != null) this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder: ");
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_subtitle_module, parent, false);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = imageSize;
        params.height = imageSize;
        RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.segment_item_image).getLayoutParams();
        // The inner image is 85% of the cell: size 120 gives (int) (120 * 0.85f) = 102 px.
        itemSize = (int) (imageSize * ITEM_SCALE);
        ivParams.width = itemSize;
        ivParams.height = itemSize;
        itemSize = (int) (imageSize * ITEM_SCALE);
        ivParams.width = itemSize;
        ivParams.height = itemSize;
        return new SubtitleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (items != null) {
            // Positions index items directly; unlike the segment strip, this list has no extra
            // cell.
            SubtitleItem item = items.get(position);
            SubtitleViewHolder segmentViewHolder = (SubtitleViewHolder) holder;
            segmentViewHolder.position = position;
            segmentViewHolder.imageView.setSelected(position == selectedPosition);
            segmentViewHolder.durationView.setText(item.title);
            segmentViewHolder.imageView.setImageResource(item.iconRes);
            Log.i(TAG, "onBindViewHolder: " + position);
        }
    }

    @Override
    public int getItemCount() {
        // Always nine: six fixed styles, then pixel or mask, then two more.
        return items.size();
    }

    /**
     * Selects the first item with the given type; if no item has that type, the selection stays as
     * it was.
     */
    public void selectByType(int type) {
        int index = 0;
        int count = items.size();
        for ( ; index < count; index++) {
            if (items.get(index).type == type) {
                setSelectedPosition(index);
                break;
            }
        }
    }

    /**
     * Returns the index of the first item with the given type, or -1 if there is none.
     */
    public int indexOfType(int type) {
        int index = 0;
        int count = items.size();
        for ( ; index < count; index++) {
            if (items.get(index).type == type) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The new index is not range-checked, and the old one is rebound only when it is valid: moving
     * from -1 to 2 rebinds only cell 2.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition != selectedPosition) {
            int previous = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            notifyItemChanged(this.selectedPosition);
            if (previous >= 0 && previous < getItemCount()) notifyItemChanged(previous);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Renders at scale 1.0.
     */
    public Bitmap renderBitmap(int position, String arg1, String arg2) {
        return renderBitmap(position, arg1, arg2, 1.0f);
    }

    /**
     * Returns null for a position outside the list.
     */
    public Bitmap renderBitmap(int position, String arg1, String arg2, float scale) {
        if (position >= 0 && position < getItemCount()) {
            return items.get(position).renderBitmap(arg1, arg2, scale);
        }
        return null;
    }

    public SubtitleItem getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return items.get(position);
        }
        return null;
    }

    private List<SubtitleItem> buildItems(boolean vertical) {
        List<SubtitleItem> items = new ArrayList<>(6);
        if (vertical) {
            items.add(new SubtitleItem(R.mipmap.subtitle_name_icon, context.getString(R.string.subtitle_name), SubtitleBitmaps.TYPE_NAME));
            items.add(new SubtitleItem(R.mipmap.subtitle_sound_source_icon, context.getString(R.string.subtitle_sound_source), SubtitleBitmaps.TYPE_SOUND_SOURCE));
            items.add(new SubtitleItem(R.mipmap.subtitle_name_title_icon, context.getString(R.string.subtitle_name_title), SubtitleBitmaps.TYPE_NAME_TITLE));
            items.add(new SubtitleItem(R.mipmap.subtitle_time_area_icon, context.getString(R.string.subtitle_time_area), SubtitleBitmaps.TYPE_TIME_AREA));
            items.add(new SubtitleItem(R.mipmap.subtitle_normal_icon, context.getString(R.string.subtitle_normal_white), SubtitleBitmaps.TYPE_NORMAL));
            items.add(new SubtitleItem(R.mipmap.red_text_subtitle_icon, context.getString(R.string.subtitle_normal_red), SubtitleBitmaps.TYPE_NORMAL_RED));
            if (pixelMode) {
                items.add(new SubtitleItem(R.mipmap.pixel_icon, context.getString(R.string.subtitle_pixel), SubtitleBitmaps.TYPE_PIXEL));
            }
            else {
                items.add(new SubtitleItem(R.mipmap.zhezhao_icon, context.getString(R.string.subtitle_mask), SubtitleBitmaps.TYPE_MASK));
            }
            items.add(new SubtitleItem(R.mipmap.subtitle_yellow_white, context.getString(R.string.subtitle_yellow_white), SubtitleBitmaps.TYPE_NORMAL_12));
            items.add(new SubtitleItem(R.mipmap.subtitle_white_yellow, context.getString(R.string.subtitle_white_yellow), SubtitleBitmaps.TYPE_NORMAL_13));
        } else {
            items.add(new SubtitleItem(R.mipmap.subtitle_name_icon, context.getString(R.string.subtitle_name), SubtitleBitmaps.TYPE_NAME));
            items.add(new SubtitleItem(R.mipmap.subtitle_sound_source_icon, context.getString(R.string.subtitle_sound_source), SubtitleBitmaps.TYPE_SOUND_SOURCE));
            items.add(new SubtitleItem(R.mipmap.subtitle_name_title_icon, context.getString(R.string.subtitle_name_title), SubtitleBitmaps.TYPE_NAME_TITLE));
            items.add(new SubtitleItem(R.mipmap.subtitle_time_area_icon, context.getString(R.string.subtitle_time_area), SubtitleBitmaps.TYPE_TIME_AREA));
            items.add(new SubtitleItem(R.mipmap.subtitle_normal_icon, context.getString(R.string.subtitle_normal_white), SubtitleBitmaps.TYPE_NORMAL));
            items.add(new SubtitleItem(R.mipmap.red_text_subtitle_icon, context.getString(R.string.subtitle_normal_red), SubtitleBitmaps.TYPE_NORMAL_RED));
            if (pixelMode) {
                items.add(new SubtitleItem(R.mipmap.pixel_icon, context.getString(R.string.subtitle_pixel), SubtitleBitmaps.TYPE_PIXEL));
            }
            else {
                items.add(new SubtitleItem(R.mipmap.zhezhao_icon, context.getString(R.string.subtitle_mask), SubtitleBitmaps.TYPE_MASK));
            }
            items.add(new SubtitleItem(R.mipmap.subtitle_yellow_white, context.getString(R.string.subtitle_yellow_white), SubtitleBitmaps.TYPE_NORMAL_12));
            items.add(new SubtitleItem(R.mipmap.subtitle_white_yellow, context.getString(R.string.subtitle_white_yellow), SubtitleBitmaps.TYPE_NORMAL_13));
        }
        return items;
    }

    /**
     * Types 4, 5, 12 and 13 map to 2, type 10 maps to 0, and any other type maps to 1; a position
     * outside the list also returns 0.
     */
    public int getItemCategory(int position) {
        if (position >= 0 && position < getItemCount()) {
            int type = items.get(position).type;
            if (type == 4 || type == 5 || type == 12 || type == 13)
                return 2;
            else if (type == 10)
                return 0;
            else
                return 1;
        }
        return 0;
    }

    public class SubtitleItem {

        public final int iconRes;
        public final String title;
        public final int type;

        public SubtitleItem(int iconRes, String title, int type) {
            this.iconRes = iconRes;
            this.title = title;
            this.type = type;
        }

        /**
         * Empty text arguments are replaced by a default prompt for that style before drawing; for
         * the name-title style, arg1 "A" with an empty arg2 draws "A" beside the title prompt. A
         * type with no matching case returns null.
         */
        public Bitmap renderBitmap(String arg1, String arg2, float scale) {
            Bitmap bmp = null;
            // Most styles fall back to defaultHint; the first switch gives the sound-source,
            // name-title and time-area styles their own prompts.
            String arg1D = defaultHint, arg2D = defaultHint;
            switch (type) {
                case SubtitleBitmaps.TYPE_SOUND_SOURCE:
                    arg1D = context.getString(R.string.subtitle_sound_source);
                    break;
                case SubtitleBitmaps.TYPE_NAME_TITLE:
                    arg1D = context.getString(R.string.please_edit_subtitle_name);
                    arg2D = context.getString(R.string.please_edit_subtitle_title);
                    break;
                case SubtitleBitmaps.TYPE_TIME_AREA:
                    arg1D = context.getString(R.string.please_edit_subtitle_time);
                    arg2D = context.getString(R.string.please_edit_subtitle_area);
                    break;
            }
            // TextUtils.isEmpty treats both null and "" as empty, so either one keeps the default
            // prompt.
            if (!TextUtils.isEmpty(arg1)) arg1D = new String(arg1);
            if (!TextUtils.isEmpty(arg2)) arg2D = new String(arg2);
            switch (type) {
                case SubtitleBitmaps.TYPE_SOUND_SOURCE:
                    bmp = SubtitleBitmaps.createSoundSourceBitmap(context, arg1D);
                    break;
                case SubtitleBitmaps.TYPE_NAME_TITLE:
                    bmp = SubtitleBitmaps.createNameTitleBitmap(context, arg1D, arg2D);
                    break;
                case SubtitleBitmaps.TYPE_TIME_AREA:
                    bmp = SubtitleBitmaps.createTimeAreaBitmap(context, arg1D, arg2D);
                    break;
                case SubtitleBitmaps.TYPE_NAME:
                    bmp = SubtitleBitmaps.createNameBitmap(context, arg1D);
                    break;
                case SubtitleBitmaps.TYPE_NORMAL:
                    // These renderers also depend on the stored surface size and on scale, so the
                    // result changes with setSurfaceSize.
                    bmp = SubtitleBitmaps.createNormalBitmap(context, arg1D, surfaceWidth, surfaceHeight, scale);
                    break;
                case SubtitleBitmaps.TYPE_NORMAL_RED:
                    bmp = SubtitleBitmaps.createNormalShadowBitmap(context, arg1D, surfaceWidth, surfaceHeight, scale);
                    Log.i(TAG, "getSubtitleModuleBitmap: surfaceWidth " + surfaceWidth);
                    Log.i(TAG, "getSubtitleModuleBitmap: result Width " + bmp.getWidth());
                    Log.i(TAG, "getSubtitleModuleBitmap: scaleRate " + scale);
                    break;
                case SubtitleBitmaps.TYPE_MASK:
                    // The mask ignores both text arguments.
                    bmp = SubtitleBitmaps.createMaskBitmap(context);
                    break;
                case SubtitleBitmaps.TYPE_NORMAL_12:
                    // The two two-line styles take the surface width and scale but not the surface
                    // height.
                    bmp = SubtitleBitmaps.createRedWhiteBitmap(context, arg1D, arg2D, surfaceWidth, scale);
                    break;
                case SubtitleBitmaps.TYPE_NORMAL_13:
                    bmp = SubtitleBitmaps.createWhiteRedBitmap(context, arg1D, arg2D, surfaceWidth, scale);
                    break;
                case SubtitleBitmaps.TYPE_PIXEL:
                    // A blank square whose side is SubtitleSizer.trimPanelWidth.
                    int size = SubtitleSizer.trimPanelWidth;
                    bmp = SubtitleBitmaps.createBlankBitmap(context, size, size);
                    break;
            }
            return bmp;
        }
    }

    class SubtitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set at each bind and read by onClick as the index to select and report.
         */
        public int position;
        public SegmentImageView imageView;
        public TextView durationView;
        public View rootView;

        public SubtitleViewHolder(View itemView) {
            super(itemView);
            imageView = (SegmentImageView) itemView.findViewById(R.id.segment_item_image);
            durationView = (TextView) itemView.findViewById(R.id.time_duration);
            rootView = itemView.findViewById(R.id.segment_item_root);
            // Only the image takes clicks.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener a tap does nothing, not even a change of selection.
            if (SubtitleModuleAdapter.this.listener != null) {
                if (v.getId() == R.id.segment_item_image) {
                    SubtitleModuleAdapter.this.setSelectedPosition(position);
                    SubtitleModuleAdapter.this.listener.onItemClick(v, position);
                    Log.i(TAG, "onClick: currentSelection " + SubtitleModuleAdapter.this.selectedPosition);
                }
            }
        }
    }

    public interface SubtitleItemClickListener {
        void onItemClick(View v, int position);
    }
}
