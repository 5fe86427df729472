/*
 * Overlays subtitle bitmaps on a video child of this scalable frame layout, drawing them after the
 * children at positions scaled from each subtitle's fractional bounds into the video's on-screen
 * rectangle. Subtitles come from three places: a committed list, an editing list and one editing
 * subtitle; the last two are drawn only after enableEdit. Each setter copies or compares its
 * input, hands all three to the soft-referenced SubtitleListener, and invalidates. In edit mode a
 * tap selects a subtitle by hit-testing the same scaled rectangles, or hits the edit icon drawn at
 * the selection's corner, and reports to CheckSubtitleListener.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dralatec.bf8.R;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.utils.common.media.VideoPlayerView;
import com.prirotor.scaleview.ScaleFrameLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubtitlePreView extends ScaleFrameLayout
{

    private static final String TAG = "SubtitlePreView";
    /**
     * First child that is a VideoEditPreView, VideoPlayerView or GLPlayerView; once found it is
     * kept for the life of this view and never searched for again.
     */
    private View videoEditPreView;
    /**
     * Video area in this view's pixels, recomputed on every draw; while its right or bottom is 0
     * (no video child yet, or not laid out), drawing and hit-testing of subtitles are skipped.
     */
    private Rect viewPortRect;
    private List<SubtitleData> subtitleDataList;
    private List<SubtitleData> subtitleDataListEditing;
    private SubtitleData editingSubtitleData;
    /**
     * Decoded bitmaps keyed by file path; a failed decode stores null under its path, and
     * containsKey then stops it being decoded again on later draws.
     */
    private HashMap<String, Bitmap> bitmaps;
    /**
     * Scratch rectangle reused by every draw step so drawing allocates nothing; each use
     * overwrites the previous values.
     */
    private RectF tmpRectF = new RectF();
    private Paint subtitlePaint;
    /**
     * Soft reference, so the listener can be cleared by the garbage collector unless the caller
     * keeps its own reference; each notification checks get() first.
     */
    private SoftReference<SubtitleListener> mRef;
    private CheckSubtitleListener mCheckSubtitleListener;

    /**
     * Set by a tap or setSelectedSubtitleData; its border and edit icon are drawn only while it
     * equals an entry in a list being drawn.
     */
    private SubtitleData selectedSubtitleData;
    private Paint selectSubtitleBorderPaint;
    private Drawable editDrawable;

    /**
     * Where the edit icon was last drawn; null until a selection is first drawn, and read by
     * onTouchEvent to detect taps on the icon.
     */
    private Rect editButtonRect;

    /**
     * Off by default; only enableEdit changes it and nothing turns it back off.
     */
    private boolean canEdit = false;

    public void enableEdit() {
        canEdit = true;
    }

    public SubtitlePreView(Context context)
    {
        this(context, null);
    }

    public SubtitlePreView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SubtitlePreView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Lets this layout take part in drawing; init must run here because dispatchDraw uses the
        // paints and icon it creates.
        setWillNotDraw(false);
        init();
    }

    /**
     * Appends without checking for duplicates, so the same subtitle can be drawn twice; notifies
     * even when the list was just created.
     */
    public void addSubtitleData(SubtitleData subtitleData) {
        if (subtitleDataList == null) {
            subtitleDataList = new ArrayList<>();
        }
        subtitleDataList.add(subtitleData);

        if (mRef != null && mRef.get() != null) {
            mRef.get().onSubtitleDataChanged(subtitleDataList, subtitleDataListEditing, editingSubtitleData);
        }

        invalidate();
    }

    /**
     * A null argument is ignored entirely; clearEditingSubtitleData is the only way to drop the
     * editing subtitle.
     */
    public void setEditingSubtitleData(SubtitleData data) {
        if (data != null) {
            editingSubtitleData = data;
            if (mRef != null && mRef.get() != null) {
                mRef.get().onSubtitleDataChanged(subtitleDataList, subtitleDataListEditing, editingSubtitleData);
            }
            invalidate();
        }

    }

    /**
     * Notifies and redraws even when nothing was being edited.
     */
    public void clearEditingSubtitleData() {
        editingSubtitleData = null;
        if (mRef != null && mRef.get() != null) {
            mRef.get().onSubtitleDataChanged(subtitleDataList, subtitleDataListEditing, editingSubtitleData);
        }
        invalidate();
    }

    /**
     * Re-sends the current state to the listener without redrawing.
     */
    public void requestUpdate() {
        if (mRef != null && mRef.get() != null) {
            mRef.get().onSubtitleDataChanged(subtitleDataList, subtitleDataListEditing, editingSubtitleData);
        }
    }

    public void updateSubtitleData(List<SubtitleData> datas) {
        // Null or empty clears an existing list; if the list was never created nothing happens and
        // the listener is not called.
        if (datas == null || datas.size() == 0) {
            if (subtitleDataList != null) {
                subtitleDataList.clear();
                if (mRef != null && mRef.get() != null) {
                    mRef.get().onSubtitleDataChanged(subtitleDataList, subtitleDataListEditing, editingSubtitleData);
                }
                invalidate();
            }
            return;
        }

        // Contents are copied into this view's own list, so later changes to the caller's list are
        // not seen until the next update.
        if (subtitleDataList == null) {
            subtitleDataList = new ArrayList<>();
            subtitleDataList.addAll(datas);
            if (mRef != null && mRef.get() != null) {
                mRef.get().onSubtitleDataChanged(subtitleDataList, subtitleDataListEditing, editingSubtitleData);
            }
            invalidate();
        } else {
            // Identical contents in the same order produce no callback and no redraw.
            if (diff(subtitleDataList, datas)) {
                subtitleDataList.clear();
                subtitleDataList.addAll(datas);
                if (mRef != null && mRef.get() != null) {
                    mRef.get().onSubtitleDataChanged(subtitleDataList, subtitleDataListEditing, editingSubtitleData);
                }
                invalidate();
            }
        }
    }

    /**
     * Returns a new list, committed entries first, then editing entries regardless of edit mode;
     * editingSubtitleData is not included.
     */
    public ArrayList<SubtitleData> getCurrentVisibleSubtitle() {
        ArrayList<SubtitleData> subtitleDatas = new ArrayList<>();
        if (subtitleDataList != null) {
            subtitleDatas.addAll(subtitleDataList);
        }
        if (subtitleDataListEditing != null) {
            subtitleDatas.addAll(subtitleDataListEditing);
        }
        return subtitleDatas;
    }

    /**
     * Same rules as updateSubtitleData, applied to the editing list.
     */
    public void updateEditingSubtitleData(List<SubtitleData> datas) {
        if (datas == null || datas.size() == 0) {
            if (subtitleDataListEditing != null) {
                subtitleDataListEditing.clear();
                if (mRef != null && mRef.get() != null) {
                    mRef.get().onSubtitleDataChanged(subtitleDataList, subtitleDataListEditing, editingSubtitleData);
                }
                invalidate();
            }
            return;
        }

        if (subtitleDataListEditing == null) {
            subtitleDataListEditing = new ArrayList<>();
            subtitleDataListEditing.addAll(datas);
            if (mRef != null && mRef.get() != null) {
                mRef.get().onSubtitleDataChanged(subtitleDataList, subtitleDataListEditing, editingSubtitleData);
            }
            invalidate();
        } else {
            if (diff(subtitleDataListEditing, datas)) {
                subtitleDataListEditing.clear();
                subtitleDataListEditing.addAll(datas);
                if (mRef != null && mRef.get() != null) {
                    mRef.get().onSubtitleDataChanged(subtitleDataList, subtitleDataListEditing, editingSubtitleData);
                }
                invalidate();
            }
        }
    }

    /**
     * Returns true if either list is null, sizes differ, or any pair at the same index is not
     * equal; order counts, so [A, B] against [B, A] is a change.
     */
    private boolean diff(List<SubtitleData> subtitleDataList1, List<SubtitleData> datas)
    {
        if (subtitleDataList1 == null || datas == null) {
            return true;
        } else {
            if (subtitleDataList1.size() != datas.size()) {
                return true;
            } else {
                int length = subtitleDataList1.size();
                for (int i = 0; i < length; i++) {
                    SubtitleData data0 = subtitleDataList1.get(i);
                    SubtitleData data1 = datas.get(i);
                    if (!data0.equals(data1)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    private void init()
    {
        viewPortRect = new Rect();
        subtitlePaint = new Paint();
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setStyle(Paint.Style.FILL);

        selectSubtitleBorderPaint = new Paint();
        selectSubtitleBorderPaint.setColor(Color.WHITE);
        selectSubtitleBorderPaint.setStrokeWidth(3);
        selectSubtitleBorderPaint.setStyle(Paint.Style.STROKE);

        // Icon drawn at the top-right corner of the selected subtitle.
        editDrawable = getResources().getDrawable(R.mipmap.bianji);
    }

    /**
     * Called from every dispatchDraw, so layout or rotation changes of the video child take effect
     * on the next frame.
     */
    public void updateViewPort()
    {
        if (videoEditPreView == null) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                if (getChildAt(i) instanceof VideoEditPreView
                        || getChildAt(i) instanceof VideoPlayerView
                        || getChildAt(i) instanceof GLPlayerView)
                {
                    videoEditPreView = getChildAt(i);
                    break;
                }
            }
            if (videoEditPreView != null) {
                int l = videoEditPreView.getLeft();
                int t = videoEditPreView.getTop();
                int r = videoEditPreView.getRight();
                int b = videoEditPreView.getBottom();
                // The float rotation is truncated to int; only 90 and 270 swap sides, every other
                // angle uses the child's unrotated bounds.
                int rotation = (int) videoEditPreView.getRotation();
                if (rotation == 90 || rotation == 270) {
                    // rotated video: swap width and height around this view's center
                    int centerX = (getRight() - getLeft()) / 2;
                    int centerY = (getBottom() - getTop()) / 2;
                    // Example: a 1080x1920 view with child bounds (0, 656, 1080, 1264) rotated 90
                    // gives centre (540, 960), tb 304, rl 540, so the viewport becomes (236, 420,
                    // 844, 1500), centred on this view rather than on the child.
                    int tb = (b - t) / 2;
                    int rl = (r - l) / 2;
                    viewPortRect.left = centerX - tb;
                    viewPortRect.right = centerX + tb;
                    viewPortRect.top = centerY - rl;
                    viewPortRect.bottom = centerY + rl;
                } else {
                    viewPortRect.set(l, t, r, b);
                }
            }
        } else {
            // Same computation for the already cached child.
            int l = videoEditPreView.getLeft();
            int t = videoEditPreView.getTop();
            int r = videoEditPreView.getRight();
            int b = videoEditPreView.getBottom();
            int rotation = (int) videoEditPreView.getRotation();
            if (rotation == 90 || rotation == 270) {
                int centerX = (getRight() - getLeft()) / 2;
                int centerY = (getBottom() - getTop()) / 2;
                int tb = (b - t) / 2;
                int rl = (r - l) / 2;
                viewPortRect.left = centerX - tb;
                viewPortRect.right = centerX + tb;
                viewPortRect.top = centerY - rl;
                viewPortRect.bottom = centerY + rl;
            } else {
                viewPortRect.set(l, t, r, b);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Only the cached references are dropped; after reattaching, the next draw decodes the
        // files again.
        if (bitmaps != null) {
            bitmaps.clear();
        }
    }

    /**
     * Draws in layers: children, committed subtitles, then in edit mode the editing list and the
     * single editing subtitle, then the selection border and edit icon on top of everything.
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        updateViewPort();
        boolean selected = false;
        // Subtitle bounds are fractions of the viewport: with viewport (236, 420, 844, 1500),
        // width 608 and height 1080, bounds (0.1, 0.8, 0.9, 0.9) map to (296.8, 1284, 783.2,
        // 1392).
        if (subtitleDataList != null && viewPortRect != null && viewPortRect.right != 0 && viewPortRect.bottom != 0) {
            int length = subtitleDataList.size();
            for (int i = 0; i < length; i++) {
                SubtitleData subtitleData = subtitleDataList.get(i);
                // The border is shown only if the selection matches an entry here or in the
                // editing list; a selection removed by a list update stays set but is no longer
                // drawn.
                if (subtitleData.equals(selectedSubtitleData)) {
                    selected = true;
                }
                RectF location = subtitleData.bounds;
                if (bitmaps == null) {
                    // The list size is only the initial capacity hint for the cache.
                    bitmaps = new HashMap<>(length);
                }
                if (!bitmaps.containsKey(subtitleData.bitmapPath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(subtitleData.bitmapPath);
                    bitmaps.put(subtitleData.bitmapPath, bitmap);
                }
                Bitmap bitmap = bitmaps.get(subtitleData.bitmapPath);
                // A null decode or a recycled bitmap skips this subtitle without affecting the
                // others.
                if (bitmap != null && !bitmap.isRecycled()) {
                    RectF tmpLocation = tmpRectF;
                    tmpLocation.left = viewPortRect.left + viewPortRect.width() * location.left;
                    tmpLocation.top = viewPortRect.top + viewPortRect.height() * location.top;
                    tmpLocation.right = viewPortRect.left + viewPortRect.width() * location.right;
                    tmpLocation.bottom = viewPortRect.top + viewPortRect.height() * location.bottom;
                    // A null source rectangle scales the whole bitmap into the destination,
                    // stretching it if the aspect ratios differ.
                    canvas.drawBitmap(bitmap, null, tmpLocation, subtitlePaint);
                }
            }
        }
        if (canEdit) {
            if (subtitleDataListEditing != null && viewPortRect != null && viewPortRect.right != 0 && viewPortRect.bottom != 0) {
                int length = subtitleDataListEditing.size();
                for (int i = 0; i < length; i++) {
                    SubtitleData subtitleData = subtitleDataListEditing.get(i);
                    if (subtitleData.equals(selectedSubtitleData)) {
                        selected = true;
                    }
                    RectF location = subtitleData.bounds;
                    if (bitmaps == null) {
                        bitmaps = new HashMap<>(length);
                    }
                    if (!bitmaps.containsKey(subtitleData.bitmapPath)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(subtitleData.bitmapPath);
                        bitmaps.put(subtitleData.bitmapPath, bitmap);
                    }
                    Bitmap bitmap = bitmaps.get(subtitleData.bitmapPath);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        RectF tmpLocation = tmpRectF;
                        tmpLocation.left = viewPortRect.left + viewPortRect.width() * location.left;
                        tmpLocation.top = viewPortRect.top + viewPortRect.height() * location.top;
                        tmpLocation.right = viewPortRect.left + viewPortRect.width() * location.right;
                        tmpLocation.bottom = viewPortRect.top + viewPortRect.height() * location.bottom;
                        canvas.drawBitmap(bitmap, null, tmpLocation, subtitlePaint);
                    }
                }
            }
        }
        // Drawn after both lists, so it covers any subtitle at the same place.
        if (canEdit && editingSubtitleData != null && viewPortRect != null && viewPortRect.right != 0 && viewPortRect.bottom != 0) {
            RectF location = editingSubtitleData.bounds;
            if (bitmaps == null) {
                bitmaps = new HashMap<>();
            }
            if (!bitmaps.containsKey(editingSubtitleData.bitmapPath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(editingSubtitleData.bitmapPath);
                bitmaps.put(editingSubtitleData.bitmapPath, bitmap);
            }
            Bitmap bitmap = bitmaps.get(editingSubtitleData.bitmapPath);
            if (bitmap != null && !bitmap.isRecycled()) {
                RectF tmpLocation = tmpRectF;
                tmpLocation.left = viewPortRect.left + viewPortRect.width() * location.left;
                tmpLocation.top = viewPortRect.top + viewPortRect.height() * location.top;
                tmpLocation.right = viewPortRect.left + viewPortRect.width() * location.right;
                tmpLocation.bottom = viewPortRect.top + viewPortRect.height() * location.bottom;
                canvas.drawBitmap(bitmap, null, tmpLocation, subtitlePaint);
                Log.i(TAG, "dispatchDraw: viewPortRect " + viewPortRect.toShortString());
                Log.i(TAG, "dispatchDraw: tmpLocation " + tmpLocation.toShortString());
            }
        }
        if (selected) {
            // The border uses the selection's own bounds, so it wraps the selected subtitle.
            RectF subtitlelocation = selectedSubtitleData.bounds;
            RectF tmpLocation = tmpRectF;
            tmpLocation.left = viewPortRect.left + viewPortRect.width() * subtitlelocation.left;
            tmpLocation.top = viewPortRect.top + viewPortRect.height() * subtitlelocation.top;
            tmpLocation.right = viewPortRect.left + viewPortRect.width() * subtitlelocation.right;
            tmpLocation.bottom = viewPortRect.top + viewPortRect.height() * subtitlelocation.bottom;
            canvas.drawRect(tmpLocation, selectSubtitleBorderPaint);
            if (editButtonRect == null) {
                editButtonRect = new Rect();
            }
            // edit button is centered on the top-right corner of the selected subtitle
            int intrinsicWidth = editDrawable.getIntrinsicWidth();
            int intrinsicHeight = editDrawable.getIntrinsicHeight();
            // Half sizes use integer division: with the corner at (783.2, 1284) and a 48x48 icon
            // the button is (759, 1260, 807, 1308); an odd width such as 49 yields a 48-pixel box.
            editButtonRect.left = (int) (tmpLocation.right - intrinsicWidth / 2);
            editButtonRect.top = (int) (tmpLocation.top - intrinsicHeight / 2);
            editButtonRect.right = (int) (tmpLocation.right + intrinsicWidth / 2);
            editButtonRect.bottom = (int) (tmpLocation.top + intrinsicHeight / 2);
            editDrawable.setBounds(editButtonRect);
            editDrawable.draw(canvas);
        }

    }

    /**
     * Null is ignored and no listener is called; clearCheckSubtitle removes the selection.
     */
    public void setSelectedSubtitleData(SubtitleData selectedSubtitleData)
    {
        if (selectedSubtitleData != null) {
            this.selectedSubtitleData = selectedSubtitleData;
            invalidate();
        }

    }

    /**
     * Outside edit mode every event goes to the default handling; when disabled the event is
     * returned unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!canEdit) {
            return super.onTouchEvent(event);
        }

        if (!isEnabled())
        {
            return false;
        }

        int action = MotionEventCompat.getActionMasked(event);
        float x = event.getX();
        float y = event.getY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                LogUtils2.info(TAG, "onTouchEvent x ? " + x);
                LogUtils2.info(TAG, "onTouchEvent y ? " + y);
                // The icon is tested before any subtitle so a tap on an icon overlapping a
                // subtitle opens editing; the hit area is widened 5 pixels left, right and below
                // but not above.
                if (selectedSubtitleData != null && editButtonRect != null) {
                    Rect clickEditButtonRect = new Rect();
                    clickEditButtonRect.left = editButtonRect.left - 5;
                    clickEditButtonRect.top = editButtonRect.top;
                    clickEditButtonRect.right = editButtonRect.right + 5;
                    clickEditButtonRect.bottom = editButtonRect.bottom + 5;
                    // Coordinates are truncated to int, and Rect.contains excludes the right and
                    // bottom edges.
                    if (clickEditButtonRect.contains((int) x, (int) y)) {
                        LogUtils2.info(TAG, "editButtonRect contains");
                        if (mCheckSubtitleListener != null) {
                            mCheckSubtitleListener.onClickEditButton(selectedSubtitleData);
                        }
                        return true;
                    }
                }
                // Committed subtitles are tested first in list order and the first match wins,
                // even where a later entry drawn on top overlaps it.
                if (subtitleDataList != null && viewPortRect != null && viewPortRect.right != 0 && viewPortRect.bottom != 0)
                {
                    int length = subtitleDataList.size();
                    for (int i = 0; i < length; i++) {
                        SubtitleData subtitleData = subtitleDataList.get(i);
                        RectF location = subtitleData.bounds;
                        RectF tmpLocation = new RectF();
                        tmpLocation.left = viewPortRect.left + viewPortRect.width() * location.left;
                        tmpLocation.top = viewPortRect.top + viewPortRect.height() * location.top;
                        tmpLocation.right = viewPortRect.left + viewPortRect.width() * location.right;
                        tmpLocation.bottom = viewPortRect.top + viewPortRect.height() * location.bottom;
                        LogUtils2.info(TAG, "subtitleDataList index ? " + i);
                        LogUtils2.info(TAG, "dispatchDraw: tmpLoca " + tmpLocation.toShortString() + " viewPortRect " + viewPortRect.toShortString());
                        // Hit-testing uses the same fractional-to-pixel mapping as drawing, so
                        // taps line up with what is shown.
                        if (tmpLocation.contains((int) x, (int) y)) {
                            LogUtils2.info(TAG, "contains");
                            selectedSubtitleData = subtitleData;
                            if (mCheckSubtitleListener != null) {
                                mCheckSubtitleListener.onCheck(selectedSubtitleData);
                            }
                            invalidate();
                            // Returning true on ACTION_DOWN consumes the gesture for this view.
                            return true;
                        }
                    }
                }
                // The editing list is tested only when no committed subtitle matched; the single
                // editing subtitle is never hit-tested.
                if (subtitleDataListEditing != null && viewPortRect != null && viewPortRect.right != 0 && viewPortRect.bottom != 0)
                {
                    int length = subtitleDataListEditing.size();
                    for (int i = 0; i < length; i++) {
                        SubtitleData subtitleData = subtitleDataListEditing.get(i);
                        RectF location = subtitleData.bounds;
                        RectF tmpLocation = new RectF();
                        tmpLocation.left = viewPortRect.left + viewPortRect.width() * location.left;
                        tmpLocation.top = viewPortRect.top + viewPortRect.height() * location.top;
                        tmpLocation.right = viewPortRect.left + viewPortRect.width() * location.right;
                        tmpLocation.bottom = viewPortRect.top + viewPortRect.height() * location.bottom;
                        LogUtils2.info(TAG, "subtitleDataListEditing index ? " + i);
                        Log.i(TAG, "dispatchDraw: tmpLoca " + tmpLocation.toShortString() + " viewPortRect " + viewPortRect.toShortString());
                        if (tmpLocation.contains((int) x, (int) y)) {
                            LogUtils2.info(TAG, "contains");
                            selectedSubtitleData = subtitleData;
                            if (mCheckSubtitleListener != null) {
                                mCheckSubtitleListener.onCheck(selectedSubtitleData);
                            }
                            invalidate();
                            return true;
                        }
                    }
                }
                // A tap that hits nothing, and every move or up event, falls through to the
                // default handling.
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Clears the selection without a callback; the stale editButtonRect is then ignored because
     * the touch check needs a selection.
     */
    public void clearCheckSubtitle()
    {
        selectedSubtitleData = null;
        invalidate();
    }

    /**
     * Null is ignored, so a registered listener cannot be removed this way; the new listener is
     * called at once with the current state, whose lists or editing subtitle may still be null.
     */
    public void setOnSubtitleListener(SubtitleListener listener)
    {
        if (listener != null) {
            mRef = new SoftReference<>(listener);
            mRef.get().onSubtitleDataChanged(subtitleDataList, subtitleDataListEditing, editingSubtitleData);
        }
    }

    /**
     * Held strongly; passing null stops tap callbacks.
     */
    public void setCheckSubtitleListener(CheckSubtitleListener checkSubtitleListener)
    {
        mCheckSubtitleListener = checkSubtitleListener;
    }

    public interface SubtitleListener {
        /**
         * Receives this view's own list objects rather than copies, so changing them changes what
         * is drawn on the next redraw.
         */
        void onSubtitleDataChanged(List<SubtitleData> subtitleDataList, List<SubtitleData> subtitleDataListEditing, SubtitleData editingSubtitleData);
    }

    public interface CheckSubtitleListener {
        /**
         * Called when a tap selects a subtitle.
         */
        void onCheck(SubtitleData subtitleData);
        /**
         * Called with the current selection when a tap lands on the edit icon.
         */
        void onClickEditButton(SubtitleData subtitleData);
    }
}
