/*
 * A RecyclerView that paints a translucent red block over its children for each rectangle in
 * rectList. When one subtitle is checked, it also draws two handle drawables on that subtitle's
 * left and right edges, which the user can drag to retime it. A press on a handle starts a drag
 * and schedules a popup time indicator after a short delay. Each move clamps the handle and
 * reports pixel deltas to the SubtitleModifyListener. Release asks the listener for the updated
 * subtitle, swaps it into shadowSubtitleList and re-checks it. rectList and shadowSubtitleList are
 * read by the same index, so the subtitle list must be at least as long as the rectangle list.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.dralatec.bf8.R;
import com.dralatec.bf8.videoedit.customview.IndicatorMarker.PanelStateListener;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class SubtitleRecyclerView extends RecyclerView implements PanelStateListener {
    private static final String TAG = "CustomRecyclerView";
    /**
     * Its string form is handed to the PopupIndicator constructor in init.
     */
    public static int MAX = 100;

    /**
     * Values for selectedBarIndex; its default 0 matches neither, so both handles use the normal
     * drawable until one is pressed.
     */
    private static final int BAR_INDEX_FRONT = 1;
    private static final int BAR_INDEX_BACK = 2;

    /**
     * Delay in milliseconds before the indicator appears after a handle press. A release inside
     * this window reaches hideFloater, which removes the pending show, so a quick tap never shows
     * it.
     */
    private static final int INDICATOR_DELAY_FOR_TAPS = 150;

    /**
     * onSubtitleModify receives the front (s) and back (e) handle movement in pixels, counted from
     * the press rather than from the previous move. getUpdateResult is asked once on release for
     * the subtitle to store.
     */
    public interface SubtitleModifyListener {
        void onSubtitleModify(SubtitleData subtitleData, int s, int e);
        SubtitleData getUpdateResult();
    }

    /**
     * -1 means not yet computed; dispatchDraw sets it once so the handle keeps its aspect ratio at
     * the canvas height. For example, a 20x60 drawable on a 120 px canvas gives 40.
     */
    private int seekBarWidth = -1;
    private Rect frontSeekBarRect = new Rect();
    private Rect backSeekBarRect = new Rect();
    private Drawable seekBarNormal;
    private Drawable seekBarSelect;

    /**
     * frontPoint is the lowest x the front handle's right edge may reach; endPoint is the highest
     * x the back handle's left edge may reach. minTimeSpan is the smallest pixel gap kept between
     * the two handles.
     */
    private int frontPoint = 0;
    private int endPoint = 0;
    private int minTimeSpan = 0;
    private List<Rect> rectList;
    //store actual text item
    private List<SubtitleData> shadowSubtitleList;
    private Paint shadowPaint;

    /**
     * Popup showing the dragged handle's time; this view listens to its panel state.
     */
    private PopupIndicator mIndicator;
    private String popupContent = "";

    /**
     * position 0-index 1; position 1-index 2
     */
    private int currentDrawbleSelected = -1;
    /**
     * Horizontal movement under half of this slop, measured from the press point, is not treated
     * as a drag.
     */
    private float mTouchSlop;

    /**
     * Subtracted from a subtitle's start or end time before dividing by 1000 for the popup text.
     */
    private long startTime = 0;
    private SubtitleModifyListener subtitleModifyListener;
    private SubtitleData checkedSubtitleData;
    /**
     * True from a press on a handle until release or cancel. While it is set, dispatchDraw copies
     * the handle positions into the checked rectangle instead of placing the handles from it.
     */
    private boolean isDragging;
    private int selectedBarIndex;
    private float mDownX, mDownY;
    private float mLastX, mLastY;
    /**
     * Handle positions at the press; moves are computed against these so the reported deltas are
     * cumulative.
     */
    private int frontBarLeftWhenDown;
    private int backBarLeftWhenDown;
    private boolean thumbEnabled = true;

    /**
     * An extra shadow drawn after all others. Its top is fixed at 0, and its bottom is only taken
     * on the call that creates it.
     */
    private Rect updatingRect;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setMinTimeSpan(int minTimeSpan) {
        this.minTimeSpan = minTimeSpan;
    }

    public SubtitleRecyclerView(Context context) {
        this(context, null);
    }

    public SubtitleRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        rectList = new ArrayList<>();
        shadowSubtitleList = new ArrayList<>();
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(getResources().getColor(R.color.red_background));
        shadowPaint.setAlpha(150);

        seekBarNormal = getResources().getDrawable(R.mipmap.ic_action_seekbar_normal);
        seekBarSelect = getResources().getDrawable(R.mipmap.ic_action_seekbar_select);

        mIndicator = new PopupIndicator(context, attrs, defStyleAttr, String.valueOf(MAX));
        mIndicator.setListener(this);
    }

    public void updateFrontEndPoint(int frontPoint, int endPoint) {
        this.frontPoint = frontPoint;
        this.endPoint = endPoint;
    }

    public void updateFrontPoint(int frontPoint) {
        this.frontPoint = frontPoint;
    }

    public void updateEndPoint(int endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * Copies the list and redraws. refreshSubtitleList does not redraw, so callers changing both
     * should refresh subtitles before rectangles.
     */
    public void refreshRectList(List<Rect> list) {
        if (rectList != null) {
            rectList.clear();
            rectList.addAll(list);
            invalidate();
        }
    }

    public void refreshSubtitleList(List<SubtitleData> list) {
        if (shadowSubtitleList != null) {
            shadowSubtitleList.clear();
            shadowSubtitleList.addAll(list);
        }
    }

    /**
     * Null and equal data are ignored, so null never clears the selection; use
     * clearCheckedSubtitleData for that. A new SubtitleData built from the argument is stored, not
     * the argument itself.
     */
    public void setCheckedSubtitleData(SubtitleData checkedSubtitleData) {
        if (checkedSubtitleData == null || checkedSubtitleData.equals(this.checkedSubtitleData)) {
            return;
        }
        final SubtitleData thisSelected = new SubtitleData(checkedSubtitleData);
        this.checkedSubtitleData = thisSelected;
        invalidate();
    }

    public void enableThumbed(boolean enabled) {
        this.thumbEnabled = enabled;
    }

    /**
     * Emptying the handle rectangles makes every later press miss them until a subtitle is checked
     * and drawn again.
     */
    public void clearCheckedSubtitleData() {
        this.checkedSubtitleData = null;
        frontSeekBarRect.setEmpty();
        backSeekBarRect.setEmpty();
        invalidate();
    }

    public void addRect(Rect rect) {
        if (rectList != null) {
            rectList.add(rect);
            invalidate();
        }
    }

    /**
     * Only left and right change after the first call; a new bottom is ignored until
     * clearUpdateRect resets the rectangle.
     */
    public void updateEditingRect(int left, int right, int bottom) {
        if (updatingRect == null) {
            updatingRect = new Rect(left, 0, right, bottom);
        } else {
            updatingRect.left = left;
            updatingRect.right = right;
        }
        invalidate();
    }

    public void clearUpdateRect() {
        updatingRect = null;
        invalidate();
    }

    /**
     * Overlays go after super.dispatchDraw so they cover the children.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        canvas.save();
        if (seekBarWidth == -1) {
            // Width = intrinsic width × canvas height / intrinsic height, computed on the first
            // draw only.
            seekBarWidth = (int) (seekBarNormal.getIntrinsicWidth() * canvas.getHeight() * 1.0f
                    / seekBarNormal.getIntrinsicHeight());
        }

        int checkedPosition = -1;
        final int count = rectList.size();
        // No break, so if several subtitles equal the checked one, the last index wins.
        for (int index = 0; index < count; index++) {
            final SubtitleData data = shadowSubtitleList.get(index);
            if (data.equals(checkedSubtitleData)) {
                checkedPosition = index;
            }
            final Rect rect = rectList.get(index);
            canvas.drawRect(rect, shadowPaint);
        }

        // draw front seek bar & back seekbar
        if (checkedPosition >= 0 && checkedPosition < rectList.size()) {
            final Rect checkedRect = rectList.get(checkedPosition);
            // Outside a drag the handles sit just outside the checked rectangle. During a drag the
            // rectangle stored in rectList is edited in place to span between the handles.
            if (!isDragging) {
                frontSeekBarRect.left = checkedRect.left - seekBarWidth;
                frontSeekBarRect.top = checkedRect.top;
                frontSeekBarRect.right = checkedRect.left;
                frontSeekBarRect.bottom = checkedRect.bottom;

                backSeekBarRect.left = checkedRect.right;
                backSeekBarRect.top = checkedRect.top;
                backSeekBarRect.right = checkedRect.right + seekBarWidth;
                backSeekBarRect.bottom = checkedRect.bottom;
            } else {
                checkedRect.left = frontSeekBarRect.right;
                checkedRect.right = backSeekBarRect.left;
            }

            // The pressed handle gets the selected drawable. selectedBarIndex only changes on a
            // press on a handle, so the highlight remains after release.
            if (selectedBarIndex == BAR_INDEX_FRONT) {
                seekBarSelect.setBounds(frontSeekBarRect);
                seekBarSelect.draw(canvas);

                seekBarNormal.setBounds(backSeekBarRect);
                seekBarNormal.draw(canvas);
            } else if (selectedBarIndex == BAR_INDEX_BACK) {
                seekBarNormal.setBounds(frontSeekBarRect);
                seekBarNormal.draw(canvas);

                seekBarSelect.setBounds(backSeekBarRect);
                seekBarSelect.draw(canvas);
            } else {
                seekBarNormal.setBounds(frontSeekBarRect);
                seekBarNormal.draw(canvas);

                seekBarNormal.setBounds(backSeekBarRect);
                seekBarNormal.draw(canvas);
            }
        }

        if (updatingRect != null) {
            canvas.drawRect(updatingRect, shadowPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With thumbs disabled the view behaves as a plain RecyclerView.
        if (!thumbEnabled) {
            return super.onTouchEvent(event);
        }

        final int action = MotionEventCompat.getActionMasked(event);
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = x;
                mDownY = y;
                // The front rectangle is tested first, so a press where both handles overlap
                // selects the front one.
                if (frontSeekBarRect.contains((int) mDownX, (int) mDownY)) {
                    currentDrawbleSelected = 0;
                    frontBarLeftWhenDown = frontSeekBarRect.left;
                    selectedBarIndex = BAR_INDEX_FRONT;
                    isDragging = true;
                    if (checkedSubtitleData != null) {
                        // The popup shows the handle's time relative to startTime, divided by
                        // 1000.
                        long sec = (checkedSubtitleData.getStartTime() - startTime) / 1000;
                        setPopupContent(TimeFormatter.formatPreciseTime(sec));
                    }
                    removeCallbacks(mShowIndicatorRunnable);
                    postDelayed(mShowIndicatorRunnable, INDICATOR_DELAY_FOR_TAPS);
                    invalidate();
                } else if (backSeekBarRect.contains((int) mDownX, (int) mDownY)) {
                    currentDrawbleSelected = 1;
                    backBarLeftWhenDown = backSeekBarRect.left;
                    selectedBarIndex = BAR_INDEX_BACK;
                    isDragging = true;
                    if (checkedSubtitleData != null) {
                        long sec = (checkedSubtitleData.getEndTime() - startTime) / 1000;
                        setPopupContent(TimeFormatter.formatPreciseTime(sec));
                    }
                    removeCallbacks(mShowIndicatorRunnable);
                    postDelayed(mShowIndicatorRunnable, INDICATOR_DELAY_FOR_TAPS);
                    invalidate();
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Repeated MOVE events at the same coordinates are skipped.
                if (isDragging && (mLastX != x || mLastY != y)) {
                    mLastX = x;
                    mLastY = y;
                    if (Math.abs(mDownX - x) > mTouchSlop * 0.5) {
                            /* dragging state */
                        if (selectedBarIndex == BAR_INDEX_FRONT) {
                            // The front handle is clamped first to its lower bound, then to its
                            // upper bound, so the upper bound wins if they conflict. Example: left
                            // at press 100, finger moved -50, so 50. With frontPoint 80 and width
                            // 40, max(40, 50) = 50. With the back left at 300 and minTimeSpan 30,
                            // min(230, 50) = 50, and the right edge becomes 90.
                            int newLeft = frontBarLeftWhenDown + (int) (x - mDownX);
                            newLeft = Math.max(frontPoint - seekBarWidth, newLeft);
                            newLeft = Math.min(backSeekBarRect.left - seekBarWidth - minTimeSpan, newLeft);
                            frontSeekBarRect.left = newLeft;
                            frontSeekBarRect.right = newLeft + seekBarWidth;
                            if (subtitleModifyListener != null) {
                                if (!isInEditMode() && isDragging) {
                                    mIndicator.moveIndicator(frontSeekBarRect.centerX());
                                }
                                subtitleModifyListener.onSubtitleModify(checkedSubtitleData, newLeft - frontBarLeftWhenDown, 0);
                            }
                            invalidate();
                        } else if (selectedBarIndex == BAR_INDEX_BACK) {
                            // newRight is the back handle's left edge. It is capped at endPoint,
                            // then raised to at least the front right edge plus minTimeSpan, so
                            // the gap rule wins if they conflict.
                            int newRight = backBarLeftWhenDown + (int) (x - mDownX);
                            newRight = Math.min(endPoint, newRight);
                            newRight = Math.max(frontSeekBarRect.right + minTimeSpan, newRight);
                            backSeekBarRect.left = newRight;
                            backSeekBarRect.right = newRight + seekBarWidth;
                            if (subtitleModifyListener != null) {
                                if (!isInEditMode() && isDragging) {
                                    mIndicator.moveIndicator(backSeekBarRect.centerX());
                                }
                                subtitleModifyListener.onSubtitleModify(checkedSubtitleData, 0, newRight - backBarLeftWhenDown);
                            }
                            invalidate();
                        }
                    }
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            // On release or cancel the indicator is hidden or its pending show dropped. The first
            // subtitle equal to the checked one is then replaced by a copy of the listener's
            // result. If that result is null, nothing is replaced and setCheckedSubtitleData keeps
            // the old selection.
            case MotionEvent.ACTION_UP: {
                hideFloater();
                if (isDragging) {
                    if (subtitleModifyListener != null) {
                        final int count = rectList.size();
                        int matchedPosition = -1;
                        for (int index = 0; index < count; index++) {
                            final SubtitleData data = shadowSubtitleList.get(index);
                            if (data.equals(checkedSubtitleData)) {
                                matchedPosition = index;
                                break;
                            }
                        }
                        final SubtitleData data = subtitleModifyListener.getUpdateResult();
                        if (matchedPosition != -1 && data != null) {
                            shadowSubtitleList.remove(matchedPosition);
                            shadowSubtitleList.add(matchedPosition, new SubtitleData(data));
                        }
                        setCheckedSubtitleData(data);
                    }
                    isDragging = false;
                }
            }
            break;
        }
        // Returning true while dragging keeps the event from RecyclerView's own handling, so the
        // list does not scroll under the handle.
        if (isDragging) {
            /* 拖动状态的 */
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setPopupContent(String popupContent) {
        this.popupContent = popupContent;
        setPopupText(this.popupContent);
    }

    /**
     * Empty text is skipped, leaving the indicator's previous text in place.
     */
    private void setPopupText(String text) {
        if (mIndicator != null) {
            if (!TextUtils.isEmpty(text)) {
                Log.i(TAG, "setPopupText: " + text);
                mIndicator.setText(text);
            }
        }
    }

    /**
     * Posted on a handle press and removed on release, detach, relayout or the next press.
     */
    private Runnable mShowIndicatorRunnable = new Runnable() {
        @Override
        public void run() {
            showFloater();
            setPopupText(popupContent);
        }
    };

    private void showFloater() {
        if (isInEditMode()) {
            return;
        }
        // Uses whichever handle the last press selected. The copy is shifted up by this view's
        // measured height before it is passed to showIndicator.
        Rect thumbRect = currentDrawbleSelected == 0 ? frontSeekBarRect : backSeekBarRect;
        Rect rect = new Rect(thumbRect);
        rect.offset(0, -getMeasuredHeight());
        mIndicator.showIndicator(this, rect);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending show so the runnable cannot open the popup after the view is gone.
        removeCallbacks(mShowIndicatorRunnable);
        if (!isInEditMode()) {
            mIndicator.dismissImmediately();
        }
    }

    private void hideFloater() {
        removeCallbacks(mShowIndicatorRunnable);
        if (!isInEditMode()) {
            mIndicator.dismiss();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A layout change moves the handles, so a pending show is dropped and an open popup is
        // dismissed at once.
        if (changed) {
            removeCallbacks(mShowIndicatorRunnable);
            if (!isInEditMode()) {
                mIndicator.dismissImmediately();
            }
        }
    }

    /**
     * No action is needed when the indicator finishes opening or closing.
     */
    @Override
    public void onOpeningComplete() {
    }

    @Override
    public void onClosingComplete() {
    }

    public void setSubtitleModifyListener(SubtitleModifyListener subtitleModifyListener) {
        this.subtitleModifyListener = subtitleModifyListener;
    }
}
