/*
 * A RecyclerView that paints translucent shadow rectangles over its children to mark sound
 * segments. It outlines the segment whose SoundData matches the checked one, and it shadows a
 * separate rectangle for a segment being edited. Callers supply rectangles through refreshRectList
 * and the matching SoundData through refreshSoundList; dispatchDraw pairs the two lists by index.
 * The top padding, copied in by a layout listener, sets both the outline stroke width and the
 * vertical inset of the rectangles. setScrollState can make the view swallow all touches.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dralatec.bf8.R;
import com.dralatec.bf8.videoedit.data.entities.SoundData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class SoundRecyclerView extends RecyclerView {
    private static final String TAG = "SoundRecyclerView";
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DISABLE_USER_SCROLL = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScrollStateDef {
    }

    private Paint shadowPaint;
    private Paint selectRectPaint;
    private List<Rect> rectList;
    private List<SoundData> shadowSubtitleList;
    private int checkRectWidth;
    private SoundData checkedSoundData;
    private Rect updatingRect;
    /**
     * With STATE_DISABLE_USER_SCROLL, dispatchTouchEvent consumes every event without passing it
     * on, so neither scrolling nor the children receive touches.
     */
    private int state;


    public void setScrollState(@ScrollStateDef int state) {
        this.state = state;
    }

    public SoundRecyclerView(Context context) {
        this(context, null);
    }

    public SoundRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Starts at 1 px until the first layout replaces it with the top padding.
        checkRectWidth = 1;
        rectList = new ArrayList<>();
        shadowSubtitleList = new ArrayList<>();
        /*初始化投影画笔*/
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(getResources().getColor(R.color.red_background));
        shadowPaint.setAlpha(150);

        selectRectPaint = new Paint();
        selectRectPaint.setAntiAlias(true);
        selectRectPaint.setStyle(Paint.Style.STROKE);
        selectRectPaint.setStrokeWidth(checkRectWidth);
        selectRectPaint.setColor(getResources().getColor(R.color.red_background));

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.i(TAG, "onLayoutChange: " + getPaddingTop());
                // Only updates the stroke width; rectangles already stored keep their old insets
                // until the next refreshRectList.
                if (checkRectWidth != getPaddingTop()) {
                    checkRectWidth = getPaddingTop();
                    selectRectPaint.setStrokeWidth(checkRectWidth);
                }
            }
        });
    }

    /**
     * Sets top and bottom on the caller's Rect objects themselves, then stores those same objects.
     * With a height of 100 and a top padding of 4, every rect spans y from 4 to 96; before the
     * first layout the height is 0, so bottom comes out negative.
     */
    public void refreshRectList(List<Rect> rectList) {
        if (this.rectList != null) {
            this.rectList.clear();
            /*更正矩形的上下边界*/
            int height = getHeight();
            for (int i = 0, length = rectList.size(); i < length; i++) {
                Rect rect = rectList.get(i);
                rect.top = checkRectWidth;
                rect.bottom = height - checkRectWidth;
                this.rectList.add(rect);
            }
            invalidate();
        }
    }

    /**
     * Does not invalidate, and its order must match rectList index for index, since dispatchDraw
     * reads both lists with one index.
     */
    public void refreshSoundList(List<SoundData> subtitleList) {
        if (shadowSubtitleList != null) {
            shadowSubtitleList.clear();
            shadowSubtitleList.addAll(subtitleList);
        }
    }

    /**
     * Null and equal values are ignored; otherwise a copy is stored and the view redraws to move
     * the outline.
     */
    public void setCheckedSoundData(SoundData soundData) {
        if (soundData != null && !soundData.
                equals(checkedSoundData)) {
            checkedSoundData = new SoundData(soundData);
            invalidate();
        }
    }

    public void clearCheckedSoundData() {
        checkedSoundData = null;
        invalidate();
    }

    /**
     * Top and bottom are fixed when the rect is first created, with bottom set to the third
     * argument minus checkRectWidth; later calls only move left and right until clearUpdateRect
     * discards the rect.
     */
    public void updateEditingRect(int left, int right, int width) {
        if (updatingRect == null) {
            updatingRect = new Rect(left, checkRectWidth, right, width - checkRectWidth);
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (state) {
            case STATE_DISABLE_USER_SCROLL: {
                return true;
            }

            default:
                return super.dispatchTouchEvent(e);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Overlays are drawn after super.dispatchDraw, so they cover the children.
        super.dispatchDraw(canvas);
        /*在子View之后绘制无边界矩形段，达到投影的效果*/
        canvas.save();
        int selectedIndex = -1;
        // Needs shadowSubtitleList to hold at least as many entries as rectList; if several
        // entries equal the checked data, the last one gets the outline.
        for (int i = 0, length = rectList.size(); i < length; i++) {
            Rect top = rectList.get(i);
            if (shadowSubtitleList.get(i).equals(checkedSoundData)) {
                selectedIndex = i;
            }
            canvas.drawRect(top, shadowPaint);
        }

        if(selectedIndex >= 0 && selectedIndex < rectList.size()){
            Rect selectedRect = rectList.get(selectedIndex);
            // Grows the rect by half the stroke on each side, so the stroke lies just outside the
            // segment; a stroke of 4 px gives an offset of 2 px.
            float offset = selectRectPaint.getStrokeWidth() * 0.5f;
            canvas.drawRect(selectedRect.left - offset, selectedRect.top - offset, selectedRect.right + offset, selectedRect.bottom + offset, selectRectPaint);
        }
        if (updatingRect != null) {
            canvas.drawRect(updatingRect, shadowPaint);
        }
        canvas.restore();
    }
}
