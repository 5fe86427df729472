/*
 * Shows a subtitle bitmap inside a frame that the user can drag within this layout and resize by a
 * corner handle, and converts the frame's place between pixels, fractions of this layout and
 * Layout records. setSubtitleImageBitmap sizes the frame to the bitmap plus textMargin and fits it
 * into the parent. setLocationSize places the frame by a mode, and onTouch moves or resizes it,
 * reporting each change as fractions through the soft-referenced UpdateListener. Scale is kept as
 * a running zoomScale plus a list of earlier factors pushed each time a bitmap is set; resetScale
 * clears both and getScaleRate multiplies them together.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dralatec.bf8.R;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.videoedit.utils.common.SubtitleBitmaps.Layout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 *         字幕编辑的布局
 */
public class SubtitleEditLayout extends RelativeLayout implements View.OnTouchListener {
    private final static String TAG = SubtitleEditLayout.class.getSimpleName();
    private RelativeLayout mSubtitleLayout;
    private ImageView mSubtitleImage;
    /**
     * Corner handle; a touch that starts on it resizes the frame instead of moving it.
     */
    private ImageView nZoomImage;
    private RelativeLayout mImgLayout;
    private Bitmap mBitmap;
    /**
     * Scale factors of earlier bitmaps, one pushed per setSubtitleImageBitmap call; only
     * resetScale empties it.
     */
    private List<Float> scaleRateList = new ArrayList<>();
    /**
     * Scale of the current bitmap against its given size; set when the bitmap is fitted into the
     * parent and again at the end of each resize gesture.
     */
    private float zoomScale = 1;
    private int bitMapWidth;
    private int bitMapHeight;

    /**
     * When true, resizing keeps the bitmap's aspect ratio and reacts only to diagonal drags; when
     * false, width and height follow the finger separately.
     */
    private boolean keepRate = true;

    public interface UpdateListener {
        /**
         * Receives the frame's edges as fractions of this layout, as built by getRectF.
         */
        void onUpdate(RectF rf);
    }

    public SubtitleEditLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.subtitle_layout, this);
        initView();
    }

    private void initView() {
        mSubtitleImage = (ImageView) findViewById(R.id.subtitle_image);
        nZoomImage = (ImageView) findViewById(R.id.zoom_image);
        mImgLayout = (RelativeLayout)findViewById(R.id.img_layout);
        // The image area sits textMargin in from the frame's right and bottom, so throughout this
        // class a frame size equals the image size plus textMargin.
        LayoutParams layoutParams = (LayoutParams) mImgLayout.getLayoutParams();
        layoutParams.rightMargin = LayoutConstants.textMargin;
        layoutParams.bottomMargin = LayoutConstants.textMargin;
        mSubtitleLayout = (RelativeLayout) findViewById(R.id.subtitle_layout);
        mSubtitleLayout.setClickable(true);
        // The frame and the handle share this listener; onTouch tells them apart by view id.
        mSubtitleLayout.setOnTouchListener(this);
        nZoomImage.setOnTouchListener(this);
    }

    /**
     * 获取缩放过后的倍率 = 当前倍率 * 历史倍率
     */
    public float getScaleRate() {
        // Starts from the running factor and multiplies in each stored one, e.g. zoomScale 1.5
        // with history [2, 0.5] gives 1.5 * 2 * 0.5 = 1.5; an empty history returns zoomScale
        // alone.
        float rate = zoomScale;
        int size = scaleRateList.size();
        for(int i = 0; i < size; i++ ) {
            rate *= scaleRateList.get(i);
            Log.i(TAG, "getScaleRate: " + i + " "+ scaleRateList.get(i));
        }
        Log.i(TAG, "getScaleRate: ");
        return rate;
    }

    public void keepRate(boolean keepRate) {
        this.keepRate = keepRate;
    }

    /**
     * Pushes the current zoomScale into the history and starts a fresh one at 1. Then, if the
     * parent is already measured, it pulls the frame back inside it and, when the frame is too
     * big, shrinks it with the aspect ratio kept. mMaxWidth later caps the image width used when a
     * resize ends.
     */
    public void setSubtitleImageBitmap(Bitmap bitmap, int width, int height , int mMaxWidth) {
        mBitmap = bitmap;
        mSubtitleImage.setImageBitmap(mBitmap);
        bitMapWidth = width;
        bitMapHeight = height;
        LogUtils2.info(TAG, "bitMapWidth? "+ bitMapWidth + " bitMapHeight? "+bitMapHeight);
        LayoutParams params = (LayoutParams) mSubtitleImage.getLayoutParams();
        params.width = bitMapWidth;
        params.height = bitMapHeight;
        LayoutParams params2 = (LayoutParams) mSubtitleLayout.getLayoutParams();
        params2.width = LayoutConstants.textMargin + bitMapWidth;
        params2.height = LayoutConstants.textMargin + bitMapHeight;
        scaleRateList.add(zoomScale);
        zoomScale = 1;
        maxWidth = mMaxWidth;
        View parent2 = (View)this.getParent();
        if ( parent2 != null ) {
            int width2 = parent2.getMeasuredWidth();
            int height2 = parent2.getMeasuredHeight();
            if ( width2 > 0 && height2 > 0 ) {
                // Example with textMargin 20 and a 400x800 bitmap in a parent 500 high: the frame
                // is 420x820, topMargin goes negative and is clamped to 0, height becomes 500 and
                // width (500 - 20) * 0.5 + 20 = 260.
                if ( params2.topMargin + params2.height > height2 ) {
                    params2.topMargin = height2 - params2.height;
                    if ( params2.topMargin < 0 ) {
                        params2.topMargin = 0;
                        float ratiowh = bitMapWidth*1.0f/bitMapHeight;
                        params2.height = height2;
                        params2.width = (int)((height2-LayoutConstants.textMargin)*ratiowh)+LayoutConstants.textMargin;
                    }
                }
                // Same clamp for width, run after the height pass, so it sees the width that pass
                // may already have reduced.
                if ( params2.leftMargin + params2.width > width2 ) {
                    params2.leftMargin = width2 - params2.width;
                    if ( params2.leftMargin < 0 ) {
                        params2.leftMargin = 0;
                        float ratiowh = bitMapHeight*1.0f/bitMapWidth;
                        params2.width = width2;
                        params2.height = (int)((width2-LayoutConstants.textMargin)*ratiowh)+LayoutConstants.textMargin;
                    }
                }
                // Any shrink shows up in the frame width, so zoomScale takes the ratio of the
                // fitted width to the unfitted width; in the example above 260/420, about 0.62.
                if ( params2.width != LayoutConstants.textMargin + bitMapWidth ) {
                    zoomScale *= params2.width*1.0f/(LayoutConstants.textMargin+bitMapWidth);
                }
                // The image takes the fitted frame size less the margin so it fills the frame.
                params.width = params2.width - LayoutConstants.textMargin;
                params.height = params2.height - LayoutConstants.textMargin;
            }
        }
        // Base width that the end of a resize gesture divides by to get a new zoomScale.
        relativeWidth = bitMapWidth;
        Log.i(TAG, "setSubtitleImageBitmap: " + getScaleRate());
        requestLayout();
    }

    /**
     * Drops the whole scale history so getScaleRate returns 1 until the next bitmap or resize.
     */
    public void resetScale() {
        zoomScale = 1;
        scaleRateList.clear();
    }

    /**
     * Clears every position rule and margin first, so rules from an earlier placement or drag
     * don't mix with the new one.
     */
    public void setLocationSize(Layout locationSize) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSubtitleLayout
                .getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,0);
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.bottomMargin = 0;
        LogUtils2.debug(TAG, "setLocationSize locationSize ? "+locationSize.width+"|"+locationSize.height+"|"+locationSize.offsetX+"|"+locationSize.offsetZ);
        // Mode 2 anchors to the parent bottom with left and bottom offsets, mode 3 centers
        // horizontally at the bottom with a bottom offset, mode 1 centers in the parent, and any
        // other mode uses offsetZ as top and offsetX as left.
        if ( locationSize.mode == 2 ) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.leftMargin = locationSize.offsetX;
            layoutParams.bottomMargin = locationSize.offsetY;
        } else if( locationSize.mode == 3) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = locationSize.offsetY;
        } else if ( locationSize.mode == 1 ) {
            layoutParams.bottomMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }else {
            layoutParams.topMargin = locationSize.offsetZ;
            layoutParams.leftMargin = locationSize.offsetX;
        }

        mSubtitleLayout.setLayoutParams(layoutParams);
    }

    private int mThisWidth;
    private int mThisHeight;

    /**
     * 获取字幕框相对于视频显示宽高的位置,返回0到1范围的百分比的left top right bottom
     */
    public RectF getRectF() {
        mThisWidth = this.getLayoutParams().width;
        mThisHeight = this.getLayoutParams().height;
        LogUtils2.debug(TAG, "getRectF mThis ? "+mThisWidth+"|"+mThisHeight);
        RectF rf = new RectF();
        if ( mThisWidth != 0 && mThisHeight != 0 ) {
            rf.left = (float)mSubtitleLayout.getLeft() / (mThisWidth-LayoutConstants.textMargin);
            rf.top = (float)mSubtitleLayout.getTop() / (mThisHeight-LayoutConstants.textMargin);
            rf.right = (float)(mSubtitleLayout.getRight()-LayoutConstants.textMargin) / (mThisWidth-LayoutConstants.textMargin);
            rf.bottom = (float)(mSubtitleLayout.getBottom()-LayoutConstants.textMargin) / (mThisHeight-LayoutConstants.textMargin);
        }
        LogUtils2.debug(TAG, "getRectF rf ? "+rf);
        return rf;
    }
    /**
     * Reverses getRectF: fractions are multiplied by the layout size less textMargin, and the
     * margin is added back to right and bottom. With the numbers above, 0.25 and 0.75 give left
     * 250, right 770 and a width of 770 - 250 - 20 = 500. Width and height are net of the margin,
     * and left and top go in as offsets.
     */
    public Layout getLocationSizeByRectF(RectF rf) {
        mThisWidth = this.getLayoutParams().width;
        mThisHeight = this.getLayoutParams().height;
        LogUtils2.debug(TAG, "getLocationSizeByRectF mThis ? "+mThisWidth+"|"+mThisHeight);

        int left = (int) ((rf.left * (mThisWidth-LayoutConstants.textMargin)));
        int top = (int) ((rf.top * (mThisHeight-LayoutConstants.textMargin)));
        int right = (int) (rf.right * (mThisWidth-LayoutConstants.textMargin) + LayoutConstants.textMargin);
        int bottom = (int) (rf.bottom * (mThisHeight-LayoutConstants.textMargin) + LayoutConstants.textMargin);
        Layout lo = new Layout(4,right-left-LayoutConstants.textMargin,bottom-top-LayoutConstants.textMargin,left,0,top);
        LogUtils2.debug(TAG, "getLocationSizeByRectF locationSize ? "+lo.width+"|"+lo.height+"|"+lo.offsetX+"|"+lo.offsetZ);
        return lo;
    }

    /**
     * Measured size, so 0 before the first layout pass.
     */
    public int getImgWidth() {
        return mSubtitleImage.getMeasuredWidth();
    }

    public int getImgHeight() {
        return mSubtitleImage.getMeasuredHeight();
    }

    // 按下时间,用于区分点击与拖动
    private long downTime;
    private float downx;
    private float downy;
    /**
     * Set on ACTION_DOWN by which view was pressed; ACTION_MOVE acts only when one of them is set,
     * and both are cleared on up or cancel.
     */
    private boolean isZooming = false;
    private boolean isMoving = false;

    /**
     * 位置变化回调
     */
    private SoftReference<UpdateListener> mRef ;
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag needs this layout's size for clamping and the last raw screen point,
                // since the frame moves by raw deltas between events.
                if (view.getId() == R.id.subtitle_layout) {
                    mThisWidth = getLayoutParams().width;
                    mThisHeight = getLayoutParams().height;
                    mTouchLastX = (int) event.getRawX();
                    mTouchLastY = (int) event.getRawY();
                    downTime = System.currentTimeMillis();
                    downx = event.getRawX();
                    downy = event.getRawY();
                    isZooming = false;
                    isMoving = true;
                } else if (view.getId() == R.id.zoom_image) {
                    // A resize grows from the frame's layout-params size at the moment of the
                    // press.
                    mTouchLastX = (int) event.getRawX();
                    mTouchLastY = (int) event.getRawY();
                    mThisLastWidth = mSubtitleLayout.getLayoutParams().width;
                    mThisLastHeight = mSubtitleLayout.getLayoutParams().height;
                    zoomOriginX = event.getX();
                    zoomOriginY = event.getY();

                    isZooming = true;
                    isMoving = false;
                } else {
                    isZooming = false;
                    isMoving = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMoving) {
                    //左滑负,右滑正,上滑负,下滑正
                    int minx = (int) event.getRawX() - mTouchLastX;
                    int miny = (int) event.getRawY() - mTouchLastY;

                    Math.sqrt(minx * minx + miny * miny);
                    // New edges are the old ones shifted by the delta, then pushed back inside
                    // this layout with the size kept; e.g. layout width 1000, a frame 300 wide at
                    // left 650 and delta +100 give right 1050, so left becomes 700 and right 1000.
                    int newZoomWidth = view.getLeft() + minx;
                    int newZoomHeight = view.getTop() + miny;
                    int newZoomWidth2 = view.getRight() + minx;
                    int newZoomHeight2 = view.getBottom() + miny;
                    if( newZoomWidth < 0 ) {
                        newZoomWidth = 0;
                        newZoomWidth2 = newZoomWidth+view.getWidth();
                    }
                    if( newZoomWidth2 > mThisWidth ) {
                        newZoomWidth = mThisWidth - view.getWidth();
                        newZoomWidth2 = mThisWidth;
                    }
                    if( newZoomHeight < 0) {
                        newZoomHeight = 0;
                        newZoomHeight2 = newZoomHeight + view.getHeight();
                    }
                    if( newZoomHeight2 > mThisHeight) {
                        newZoomHeight = mThisHeight - view.getHeight();
                        newZoomHeight2 = mThisHeight;
                    }
                    // Switches the frame to plain top/left margins so rules set by setLocationSize
                    // don't override the drag.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSubtitleLayout.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,0);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,0);
                    layoutParams.bottomMargin = 0;
                    layoutParams.leftMargin = newZoomWidth;
                    layoutParams.topMargin = newZoomHeight;
                    mSubtitleLayout.setLayoutParams(layoutParams);
                    // Deltas are measured per event, so the reference point moves on with every
                    // step.
                    mTouchLastX = (int) event.getRawX();
                    mTouchLastY = (int) event.getRawY();
                    if ( mRef != null && mRef.get() != null) {
                        mRef.get().onUpdate(getRectF());
                    }
                } else if (isZooming) {
                    //左滑负,右滑正,上滑负,下滑正
                    int minx = (int) event.getRawX() - mTouchLastX;
                    int miny = (int) event.getRawY() - mTouchLastY;
                    if (!keepRate) { // 拉长拉宽
                        // Rejects the step, leaving the frame as it is, when it would push the
                        // right or bottom edge past this layout or shrink the frame below the
                        // handle's size; returning false here skips super.onTouchEvent.
                        if ( mSubtitleLayout.getRight() + minx > this.getMeasuredWidth() ||
                                mThisLastWidth + minx < view.getMeasuredWidth() ||
                                mSubtitleLayout.getBottom() + miny > this.getMeasuredHeight() ||
                                mThisLastHeight + miny < view.getMeasuredHeight() ) {
                            return result;
                        }
                        int newWidth = mThisLastWidth + minx;
                        int newHeight = mThisLastHeight + miny;
                        // The new size must exceed the handle in both directions, or the step is
                        // ignored without moving the reference point.
                        if ( newWidth > nZoomImage.getMeasuredWidth() && newHeight > nZoomImage.getMeasuredHeight() ) {
                            // 设置下移动的位置
                            Log.i(TAG, "minx? " + minx);
                            Log.i(TAG, "miny? " + miny);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSubtitleLayout
                                    .getLayoutParams();
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                            layoutParams.bottomMargin = 0;
                            layoutParams.leftMargin = mSubtitleLayout.getLeft();
                            layoutParams.topMargin = mSubtitleLayout.getTop();
                            layoutParams.width = newWidth;
                            layoutParams.height = newHeight;
                            mSubtitleLayout.setLayoutParams(layoutParams);
                            LayoutParams params = (LayoutParams) mSubtitleImage.getLayoutParams();
                            params.width = newWidth - LayoutConstants.textMargin;
                            params.height = newHeight - LayoutConstants.textMargin;
                            mSubtitleImage.setLayoutParams(params);
                            Log.i(TAG, "newWidth? " + newWidth + " newHeight? " + newHeight);
                            mThisLastWidth = newWidth;
                            mThisLastHeight = newHeight;
                            mTouchLastX += minx;
                            mTouchLastY += miny;
                            if ( mRef != null && mRef.get() != null) {
                                mRef.get().onUpdate(getRectF());
                            }
                        }
                    } else if ( (minx > 0 && miny > 0) || (minx < 0 && miny < 0) ) { // 向4个点等比拉长
                        if ( mSubtitleLayout.getRight() + minx > this.getMeasuredWidth() ||
                                mThisLastWidth + minx < view.getMeasuredWidth() ||
                                mSubtitleLayout.getBottom() + miny > this.getMeasuredHeight() ||
                                mThisLastHeight + miny < view.getMeasuredHeight() ) {
                            return result;
                        }
                        // The size grows by twice the delta on each axis, so this is the starting
                        // guess before the aspect correction below.
                        int newWidth = mThisLastWidth + minx*2;
                        int newHeight = mThisLastHeight + miny*2;
                        if ( keepRate ) {
                            // The axis with the smaller change relative to the bitmap drives the
                            // size, and the other is derived from the bitmap ratio. E.g. bitmap
                            // 200x100, textMargin 20, frame 220x120, deltas +10/+10: 10/200 <=
                            // 10/100, so width 240 and height (220/200) * 100 + 20 = 130. miny is
                            // then rewritten to match.
                            if( Math.abs((float)minx)/bitMapWidth <= Math.abs((float)miny)/bitMapHeight) {
                                newWidth = mThisLastWidth + minx*2;
                                newHeight = (int)(((float)(newWidth-LayoutConstants.textMargin)/bitMapWidth)*bitMapHeight+LayoutConstants.textMargin);
                                miny = newHeight-mThisLastHeight;
                            } else {
                                newHeight = mThisLastHeight + miny*2;
                                newWidth = (int)(((float)(newHeight-LayoutConstants.textMargin)/bitMapHeight)*bitMapWidth+LayoutConstants.textMargin);
                                minx = newWidth-mThisLastWidth;
                            }
                        }
                        // A second bound check on the final size, since doubling and the ratio fix
                        // can exceed what the first check allowed.
                        if ( mSubtitleLayout.getLeft() + newWidth > this.getMeasuredWidth() ||
                                mSubtitleLayout.getTop() + newHeight > this.getMeasuredHeight() ) {
                            return result;
                        }
                        if ( newWidth > nZoomImage.getMeasuredWidth() && newHeight > nZoomImage.getMeasuredHeight() ) {
                            // 设置下移动的位置
                            Log.i(TAG, "minx? " + minx);
                            Log.i(TAG, "miny? " + miny);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSubtitleLayout
                                    .getLayoutParams();
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                            layoutParams.bottomMargin = 0;
                            layoutParams.leftMargin = mSubtitleLayout.getLeft();
                            layoutParams.topMargin = mSubtitleLayout.getTop();
                            layoutParams.width = newWidth;
                            layoutParams.height = newHeight;
                            mSubtitleLayout.setLayoutParams(layoutParams);
                            LayoutParams params = (LayoutParams) mSubtitleImage.getLayoutParams();
                            params.width = newWidth - LayoutConstants.textMargin;
                            params.height = newHeight - LayoutConstants.textMargin;
                            mSubtitleImage.setLayoutParams(params);
                            Log.i(TAG, "newWidth? " + newWidth + " newHeight? " + newHeight);
                            mThisLastWidth = newWidth;
                            mThisLastHeight = newHeight;
                            mTouchLastX += minx;
                            mTouchLastY += miny;
                            if ( mRef != null && mRef.get() != null) {
                                mRef.get().onUpdate(getRectF());
                            }
                        }
                    }
                    // Only a resize sets result here; a drag leaves it false, so the event also
                    // goes to this layout's own onTouchEvent.
                    result = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 缩放结束,记录当前倍率
                if ( isZooming ) {
                    if ( relativeWidth > 0 ) {
                        // Image width capped at 98% of maxWidth, over relativeWidth; e.g. maxWidth
                        // 1000 caps at 980, and an image 600 wide over relativeWidth 400 gives
                        // zoomScale 1.5.
                        zoomScale = 1.0f*Math.min((int)(maxWidth*0.98f),mSubtitleImage.getLayoutParams().width)/relativeWidth;
                    }
                }
                // A press held over 200 ms is consumed. A shorter one takes its return value from
                // this layout's onTouchEvent, and when that is false the touched view handles the
                // event itself, which is how a click on the frame can still fire.
                if ( System.currentTimeMillis() - downTime > 200 ) {
                    result = true;
                } else {
                    result = false;
                }
                isZooming = false;
                isMoving = false;
                break;
        }

        if ( result ) {

        } else {
            return super.onTouchEvent(event);
        }
        return true;
    }

    // 点击事件只设置到字幕框上
    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks go only to the frame, so taps on the empty part of this layout don't trigger the
        // listener.
        mSubtitleLayout.setOnClickListener(l);
    }

    private int mTouchLastX;
    private int mTouchLastY;
    /**
     * Frame size at the start of a resize, updated after each accepted step so later steps grow
     * from it.
     */
    private int mThisLastWidth;
    private int mThisLastHeight;
    /**
     * Bitmap width from the last setSubtitleImageBitmap, used as the base for zoomScale when a
     * resize ends; zero skips that update.
     */
    private int relativeWidth;
    /**
     * Width limit from setSubtitleImageBitmap; 98% of it caps the image width when a resize ends.
     */
    private int maxWidth;
    private float zoomOriginX;
    private float zoomOriginY;

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setOnPositionCallbak(UpdateListener listener) {
        // A null listener is ignored and the previous one, if any, stays in place.
        if ( listener != null ) {
            mRef = new SoftReference<>(listener);
        }
    }
}
