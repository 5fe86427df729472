/*
 * Lays its child views in a row between two handle-wide margins, below a band kept free for the
 * popup text, and draws the shading, handles and play line over them in dispatchDraw. Every
 * position is stored as a value on 0..MAX; valueToX turns a value into pixels across the span
 * between the margins, and xToValue turns pixels back. On ACTION_DOWN, pickHandle chooses one
 * handle. On each move, moveHandle updates that handle's value and calls the matching listener.
 * Releasing the touch ends the drag. The popup text is drawn only while a handle is being dragged.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A strip of thumbnails (the child views, laid side by side) with handles on a 0..MAX scale.
 * Crop state: a front and a back handle that bound the kept part, and a play head between them.
 * Cut state: one cut handle. Play state: the play head alone follows playback and can be dragged.
 * setPopupContent shows a text (the time) above the handle being moved.
 */
public class VideoEditSeekView extends ViewGroup {

    /**
     * Every stored value and every listener callback uses this scale: 0 is the inner edge of the
     * left margin and MAX the inner edge of the right one.
     */
    public static int MAX = 1000;

    private static final int STATE_CROP = 0;
    private static final int STATE_CUT = 1;
    private static final int STATE_PLAY = 2;

    /**
     * Which handle the current touch moves. It is DRAG_NONE between gestures, which also hides the
     * popup text.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_FRONT = 1;
    private static final int DRAG_BACK = 2;
    private static final int DRAG_CUT = 3;
    private static final int DRAG_PLAY = 4;

    public interface CropSeekListener {
        void onFrontValueUpdate(int value);

        void onBackValueUpdate(int value);

        void onStartDrag(boolean front);
    }

    public interface CutSeekUpdateListener {
        void onCutValueUpdate(int value);
    }

    public interface PlaySeekListener {
        void onPlaySeek(int value);

        void onSeekRelease();
    }

    private int state = STATE_CROP;
    /**
     * The crop values keep frontValue <= backValue, because moveHandle clamps each one against the
     * other.
     */
    private int frontValue = 0;
    private int backValue = MAX;
    private int cutValue = 0;
    /**
     * While a crop handle or the play head is dragged in crop state, playValue stays within
     * frontValue..backValue. setPlayValue only clamps it to 0..MAX.
     */
    private int playValue = 0;
    private int dragging = DRAG_NONE;
    private String popupContent;

    private CropSeekListener cropListener;
    private CutSeekUpdateListener cutListener;
    private PlaySeekListener playListener;

    private final int handleWidth;
    private final int popupHeight;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoEditSeekView(Context context) {
        this(context, null);
    }

    public VideoEditSeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // The handle width is 12 dp and is also the margin left of the first thumbnail and right
        // of the last. popupHeight is the 20 dp text band at the top.
        handleWidth = Math.round(12 * density);
        popupHeight = Math.round(20 * density);
        handlePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
    }

    public void setStateCrop() {
        state = STATE_CROP;
        invalidate();
    }

    public void setStateCut() {
        state = STATE_CUT;
        invalidate();
    }

    public void setStatePlay() {
        state = STATE_PLAY;
        invalidate();
    }

    public void setOnCropSeekUpdateListener(CropSeekListener listener) {
        cropListener = listener;
    }

    public void setOnCutSeekUpdateListener(CutSeekUpdateListener listener) {
        cutListener = listener;
    }

    public void setOnPlaySeekUpdateListener(PlaySeekListener listener) {
        playListener = listener;
    }

    /**
     * The text appears only during a drag. Text set while nothing is dragged is stored and shown
     * at the next drag.
     */
    public void setPopupContent(String content) {
        popupContent = content;
        invalidate();
    }

    /**
     * Calls no listener, so playback can move the play head without a seek being reported back.
     */
    public void setPlayValue(int value) {
        playValue = clamp(value, 0, MAX);
        invalidate();
    }

    public int getPlayValue() {
        return playValue;
    }

    public void setCutValue(int value) {
        cutValue = clamp(value, 0, MAX);
        invalidate();
    }

    public int getFrontValue() {
        return frontValue;
    }

    public int getBackValue() {
        return backValue;
    }

    /** The width in pixels of a handle, which lies outside the thumbnails on each side. */
    public int getSeekBarWidth() {
        return handleWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no height limit, the view asks for the text band plus five handle widths (60 dp
        // with 12 dp handles). In every other mode it takes the offered height.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? popupHeight + 60 * handleWidth / 12 : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int count = getChildCount();
        if (count > 0) {
            // Children share the width between the margins equally, using integer division. For
            // example, 5 children in 300 px with 12 px handles get (300 - 24) / 5 = 55 px each,
            // leaving 1 px empty on the right.
            int childWidth = Math.max(0, (width - 2 * handleWidth) / count);
            int childHeight = Math.max(0, height - popupHeight);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = handleWidth;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children start at the left margin, just below the text band, and are placed one
            // after another by their measured widths.
            child.layout(x, popupHeight, x + child.getMeasuredWidth(), popupHeight + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private float valueToX(int value) {
        // For example, with a width of 1024, 12 px handles and MAX 1000, the span is 1000 and
        // value 500 maps to 12 + 500 * 1000 / 1000 = 512.
        return handleWidth + value * (float) (getWidth() - 2 * handleWidth) / MAX;
    }

    private int xToValue(float x) {
        int span = getWidth() - 2 * handleWidth;
        // Before layout the width is 0 and the span negative, so every x maps to 0 instead of
        // being divided by a span that is zero or negative.
        if (span <= 0) {
            return 0;
        }
        // The inverse of valueToX, rounded and clamped, so a touch on either margin gives 0 or
        // MAX. In the example above, x 512 gives 500.
        return clamp(Math.round((x - handleWidth) * MAX / span), 0, MAX);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the shading and handles lie over the thumbnails.
        super.dispatchDraw(canvas);
        int top = popupHeight;
        int bottom = getHeight();
        // The popup text follows the play head unless a crop or cut handle is being dragged.
        float popupX = valueToX(playValue);
        if (state == STATE_CROP) {
            float front = valueToX(frontValue);
            float back = valueToX(backValue);
            // Only the area outside the kept part is shaded. The front handle is drawn left of its
            // value and the back handle right of its value, so neither covers the kept part.
            canvas.drawRect(handleWidth, top, front, bottom, shadePaint);
            canvas.drawRect(back, top, getWidth() - handleWidth, bottom, shadePaint);
            canvas.drawRect(front - handleWidth, top, front, bottom, handlePaint);
            canvas.drawRect(back, top, back + handleWidth, bottom, handlePaint);
            if (dragging == DRAG_FRONT) {
                popupX = front;
            } else if (dragging == DRAG_BACK) {
                popupX = back;
            }
        } else if (state == STATE_CUT) {
            float cut = valueToX(cutValue);
            // The cut handle is centred on its value.
            canvas.drawRect(cut - handleWidth / 2f, top, cut + handleWidth / 2f, bottom, handlePaint);
            if (dragging == DRAG_CUT) {
                popupX = cut;
            }
        }
        float play = valueToX(playValue);
        // The play head is a 2 px line drawn in every state, on top of the handles.
        canvas.drawRect(play - 1, top, play + 1, bottom, handlePaint);
        if (popupContent != null && dragging != DRAG_NONE) {
            // The text baseline sits at the bottom of the top band minus the descent, so
            // descenders stay above the thumbnails.
            canvas.drawText(popupContent, popupX, popupHeight - textPaint.descent(), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view turns the gesture down so the parent can handle it.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = pickHandle(x);
                if (dragging == DRAG_FRONT || dragging == DRAG_BACK) {
                    if (cropListener != null) {
                        cropListener.onStartDrag(dragging == DRAG_FRONT);
                    }
                }
                // Stops a scrolling parent from taking over the gesture once it moves sideways.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The picked handle jumps to the touch point at once, so a tap alone also moves
                // it.
                moveHandle(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveHandle(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release position is applied before the drag is cleared, so onSeekRelease
                // always comes after the last onPlaySeek.
                moveHandle(x);
                int released = dragging;
                dragging = DRAG_NONE;
                invalidate();
                if (released == DRAG_PLAY && playListener != null) {
                    playListener.onSeekRelease();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** In crop state the nearer handle is taken when the touch is within two handle widths of it. */
    private int pickHandle(float x) {
        // Distances are measured to the handle centres, half a handle outside each value. For
        // example, with the front at x 100, the back at x 300 and 12 px handles, a touch at x 110
        // is 16 px from the front centre at 94. That is within 24 px, so the front handle is
        // taken.
        if (state == STATE_CROP) {
            float front = valueToX(frontValue) - handleWidth / 2f;
            float back = valueToX(backValue) + handleWidth / 2f;
            float toFront = Math.abs(x - front);
            float toBack = Math.abs(x - back);
            if (Math.min(toFront, toBack) <= 2 * handleWidth) {
                // On a tie the front handle wins.
                return toFront <= toBack ? DRAG_FRONT : DRAG_BACK;
            }
            // A touch away from both handles drags the play head instead.
            return DRAG_PLAY;
        } else if (state == STATE_CUT) {
            // In cut state any touch grabs the cut handle, wherever it lands.
            return DRAG_CUT;
        }
        return DRAG_PLAY;
    }

    private void moveHandle(float x) {
        switch (dragging) {
            case DRAG_FRONT: {
                // The touch is shifted by half a handle to undo the centre offset used in
                // pickHandle, so the handle does not jump when grabbed. The value cannot pass
                // backValue, and the play head is pushed along rather than left outside the kept
                // part.
                int value = clamp(xToValue(x + handleWidth / 2f), 0, backValue);
                frontValue = value;
                if (playValue < value) {
                    playValue = value;
                }
                if (cropListener != null) {
                    cropListener.onFrontValueUpdate(value);
                }
                break;
            }
            case DRAG_BACK: {
                // Mirrors the front case: the shift undoes the offset on the other side, the value
                // cannot fall below frontValue, and the play head is pulled back inside.
                int value = clamp(xToValue(x - handleWidth / 2f), frontValue, MAX);
                backValue = value;
                if (playValue > value) {
                    playValue = value;
                }
                if (cropListener != null) {
                    cropListener.onBackValueUpdate(value);
                }
                break;
            }
            case DRAG_CUT: {
                // The play head moves with the cut handle, but only cutListener is called, not
                // playListener.
                cutValue = xToValue(x);
                playValue = cutValue;
                if (cutListener != null) {
                    cutListener.onCutValueUpdate(cutValue);
                }
                break;
            }
            case DRAG_PLAY: {
                int value = xToValue(x);
                if (state == STATE_CROP) {
                    // In crop state the play head cannot leave the kept part.
                    value = clamp(value, frontValue, backValue);
                }
                playValue = value;
                if (playListener != null) {
                    playListener.onPlaySeek(value);
                }
                break;
            }
            default:
                // With no handle picked, nothing changes and nothing is redrawn.
                return;
        }
        invalidate();
    }
}
