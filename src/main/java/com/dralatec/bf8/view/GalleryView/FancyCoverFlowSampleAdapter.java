/*
 * Turns a list of bitmaps into cover-flow items, each an image inside a padded RelativeLayout that
 * gets the red_background color when selected. Callers push bitmaps with updateCutPictureList and
 * set the selected position and the custom-picture flag. getCoverFlowItem reads that state as it
 * binds each item. It also records the highlighted layout, and for position 0 the edit text view,
 * in fields that the getters and setters expose. Each item's outer size depends on whether its
 * bitmap is taller than wide.
 */
package com.dralatec.bf8.view.GalleryView;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.common.utils.LogUtils2;

import java.util.ArrayList;

public class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {
    private static final String TAG = FancyCoverFlowSampleAdapter.class.getSimpleName();

    /**
     * Holds the bitmaps shown as items. getCount and getItem read straight from it, so each index
     * is an adapter position.
     */
    private ArrayList<Bitmap> mCutPictureList = new ArrayList<Bitmap>();
    /**
     * Set to the layout most recently highlighted while binding an item. Callers can read or
     * replace it through the getter and setter.
     */
    private RelativeLayout lastCoverLayout;
    private TextView edit_text;
    /**
     * -1 matches no position, because positions start at 0, so nothing is highlighted until
     * setSelectedPosition is called.
     */
    private int mSelectedPosition = -1;  //当前选中的图片位置
    /**
     * When false, position 0 is never highlighted, even when it is selected. When true and
     * position 0 is selected, its edit text is also shown.
     */
    private boolean hasSetCustomPicture = false;


    /**
     * Copies the given bitmaps into the adapter's own list, replacing its contents, and treats
     * null as empty. It then asks the view to rebind.
     */
    public void updateCutPictureList(ArrayList<Bitmap> mlist) {
        LogUtils2.debug(TAG, "mlist.size() =" + (mlist == null ? 0 : mlist.size()));
        mCutPictureList.clear();
        LogUtils2.debug(TAG, "mCutPictureListclear.size() =" + mCutPictureList.size());
        if (mlist != null) {
            mCutPictureList.addAll(mlist);
        }
        LogUtils2.debug(TAG, "mCutPictureList.size() =" + mCutPictureList.size());
        notifyDataSetChanged();
    }

    @Override
    public View getCoverFlowItem(int position, View reusableView, ViewGroup viewGroup) {
        LogUtils2.debug(TAG, "getCoverFlowItem position==" +position);
        ImageView imageView = null;
        RelativeLayout layout = null;
        TextView textView = null;
        if (reusableView != null && reusableView.getTag() != null && reusableView.getTag() instanceof View) {
            LogUtils2.debug(TAG, "reusableView != null");
            ViewHolder tempViewHolder = (ViewHolder) reusableView.getTag();
            imageView = tempViewHolder.coverImageView;
            layout = tempViewHolder.coverLayout;
            textView = tempViewHolder.text;
        } else {

            // Builds a new item from the cover layout and keeps its image, frame layout and edit
            // text in a ViewHolder stored as the view's tag.
            reusableView = View.inflate(viewGroup.getContext(), R.layout.item_public_video_cover, null);
            imageView = (ImageView) reusableView.findViewById(R.id.image_publish_video_cover);
            layout = (RelativeLayout) reusableView.findViewById(R.id.layout_image_cover);
            textView = (TextView) reusableView.findViewById(R.id.text_edit);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.coverImageView = imageView;
            viewHolder.coverLayout = layout;
            viewHolder.text = textView;

            reusableView.setTag(viewHolder);
            LogUtils2.debug(TAG, "reusableView == null");
        }
        LogUtils2.debug(TAG, "getCoverFlowItem mSelectedPosition==" +mSelectedPosition );
        LogUtils2.debug(TAG, "ghasSetCustomPicture==" +hasSetCustomPicture );
        // Example: with 0 selected and the flag false, both branches are skipped. With 0 selected
        // and the flag true, the frame is painted and the edit text is shown and stored. With 3
        // selected, only the frame is painted.
        if(position == mSelectedPosition&&(hasSetCustomPicture||position!=0)){
           if(hasSetCustomPicture&&position==0){
               textView.setVisibility(View.VISIBLE);
               layout.setBackgroundColor(viewGroup.getContext().getResources().getColor(R.color.red_background));
               lastCoverLayout = layout;
               edit_text = textView;
               LogUtils2.debug(TAG, "lastCoverLayout " + lastCoverLayout);
           }else {

               layout.setBackgroundColor(viewGroup.getContext().getResources().getColor(R.color.red_background));
               lastCoverLayout = layout;
               LogUtils2.debug(TAG, "lastCoverLayout " + lastCoverLayout);

           }
        }
        Bitmap bitmap = getItem(position);

        // A square or wider bitmap takes the landscape thumbnail size.
        if (bitmap.getHeight() > bitmap.getWidth()) {// 竖屏 宽小于高
            reusableView.setLayoutParams(new FancyCoverFlow.LayoutParams(LayoutConstants.thumbShortSide + LayoutConstants.smallPadding, LayoutConstants.thumbWidth + LayoutConstants.smallPadding));
        } else {
            reusableView.setLayoutParams(new FancyCoverFlow.LayoutParams(LayoutConstants.thumbLongSide, LayoutConstants.thumbWidth));
        }

        // The image view takes the bitmap's pixel size. The frame is tinyMargin larger on each
        // side and padded by the same amount, so its background shows as a border. Example: a 160
        // by 90 bitmap with tinyMargin 4 gives a 168 by 98 frame.
        ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
        imageLayoutParams.width = bitmap.getWidth();
        imageLayoutParams.height = bitmap.getHeight();
        imageView.setLayoutParams(imageLayoutParams);


        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.width = bitmap.getWidth() + 2 * LayoutConstants.tinyMargin;
        layoutParams.height = bitmap.getHeight() + 2 * LayoutConstants.tinyMargin;
        layout.setPadding(LayoutConstants.tinyMargin, LayoutConstants.tinyMargin, LayoutConstants.tinyMargin, LayoutConstants.tinyMargin);
        layout.setLayoutParams(layoutParams);
        imageView.setImageBitmap(bitmap);


        return reusableView;
    }

    /**
     * Only stores the position and rebinds nothing. The highlight appears the next time
     * getCoverFlowItem binds that position.
     */
    public void setSelectedPosition(int position) {
        LogUtils2.debug(TAG, "setSelectedPosition position ? " + position);
        mSelectedPosition = position;
    }

    public RelativeLayout getLastCoverLayout() {
        return lastCoverLayout;
    }

    public void setLastCoverLayout(RelativeLayout lastCoverLayout) {
        this.lastCoverLayout = lastCoverLayout;
    }

    public TextView getEdit_text() {
        return edit_text;
    }

    public void setEdit_text(TextView edit_text) {
        this.edit_text = edit_text;
    }

    @Override
    public int getCount() {
        return mCutPictureList.size();
    }

    @Override
    public Bitmap getItem(int position) {
        return mCutPictureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Log.i("FancyCoverFlow", "---getDropDownView===" + position);
        return super.getDropDownView(position, convertView, parent);
    }

    public boolean isHasSetCustomPicture() {
        return hasSetCustomPicture;
    }

    public void setHasSetCustomPicture(boolean hasSetCustomPicture) {
        this.hasSetCustomPicture = hasSetCustomPicture;
    }

    public static class ViewHolder {
        public ImageView coverImageView;
        public RelativeLayout coverLayout;
        public TextView text;
    }


}
