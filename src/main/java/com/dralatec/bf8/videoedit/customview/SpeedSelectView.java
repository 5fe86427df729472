/*
 * Draws a five-segment speed picker: a rounded bar, a slider rectangle under the selected segment,
 * and one title per segment taken from a string array resource. Tapping a segment notifies a
 * weakly held callback straight away and animates the slider across. The slider's left edge,
 * sliderLeft, is the state shared by the animation, setSpeedSelection and each draw. Sizes are
 * worked out on the first draw from the canvas size. onDraw paints into a saved layer, then cuts
 * out the four corners with a DST_OUT paint.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.animation.AnimatorListenerCompat;
import android.support.v4.animation.AnimatorUpdateListenerCompat;
import android.support.v4.animation.ValueAnimatorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.dralatec.bf8.R;
import com.prirotor.scaleview.ScaleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 剪辑界面的速率选择View
 */

public class SpeedSelectView extends View {
    private static final String TAG = SpeedSelectView.class.getSimpleName();

    /**
     * A value of -1 means the size is not known yet; onDraw fills in width and height on the first
     * draw where width is still not positive.
     */
    private int width = -1;
    private int height = -1;

    private RectF backgroundRectF;
    private RectF sliderRectF;

    private Paint backgroundPaint;
    private Paint sliderPaint;
    private Paint textWhitePaint;
    private Paint textYellowPaint;
    private Paint roundPaint;
    private Paint imagePaint;

    private int backgroundColor;
    private int sliderColor;
    /**
     * Pixel x of the slider's left edge; the animator changes it every frame and updateSliderRect
     * reads it on each draw.
     */
    private float sliderLeft = 0;
    /**
     * Index of the selected segment, 0 to 4; it picks the highlighted title and where the slider
     * rests.
     */
    private int mSelection = 0;
    /**
     * Stays at -1 until the first draw sets it to a fifth of the width.
     */
    private int sliderWidth = -1;

    private List<String> titles;

    /**
     * Held weakly so this view does not keep the listener alive; get() can return null once the
     * listener is collected.
     */
    private WeakReference<SpeedSelectCallback> speedSelectCallback;

    /**
     * corner radius of the rounded border
     */
    private float topLeftRadius;
    /**
     * onDraw sets all four radii to half the height, so the bar is drawn as a pill.
     */
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    private final Interpolator interpolator = new LinearInterpolator();
    private ValueAnimatorCompat valueAnimatorCompat = null;
    /**
     * True from the start of a slide until it ends or is cancelled; taps are ignored while it is
     * set.
     */
    private volatile boolean isAnimating = false;

    /**
     * These speeds divide the slide duration, so moves toward the fast end run shorter. For
     * example, two segments toward index 0 take 2*100/0.75 = 266 ms, and toward index 4 take
     * 2*100/1.25 = 160 ms.
     */
    private final static float NORMAL_SPEED = 1.f;
    private final static float EXT_QUICK_SPEED = 1.25f;
    private final static float QUICK_SPEED = 1.25f;
    private final static float EXT_SLOW_SPEED = 0.75f;
    private final static float SLOW_SPEED = 0.75f;
    private final static int TIME_DURATION = 100;

    public SpeedSelectView(Context context) {
        this(context, null);
    }

    public SpeedSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // The background and the slider use the same colour resource.
        backgroundColor = getResources().getColor(R.color.black_alpha40percent);
        sliderColor = getResources().getColor(R.color.black_alpha40percent);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);

        sliderPaint = new Paint();
        sliderPaint.setAntiAlias(true);
        sliderPaint.setStyle(Paint.Style.FILL);
        sliderPaint.setColor(sliderColor);

        backgroundRectF = new RectF();
        sliderRectF = new RectF();

        // Keeps at most the first five entries of the array, one per segment.
        titles = new ArrayList<>(5);
        String[] speedArray = getResources().getStringArray(R.array.speed_item);
        if (speedArray != null) {
            for (int i = 0; i < 5; i++) {
                if (i < speedArray.length) {
                    titles.add(speedArray[i]);
                }
            }
        }

        textWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textWhitePaint.setFilterBitmap(true);
        final int textSize = ScaleUtils.getInstance().scale(28);
        textWhitePaint.setTextSize(textSize);
        textWhitePaint.setAlpha(0xB0);
        textWhitePaint.setColor(getResources().getColor(R.color.text_white));

        textYellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textYellowPaint.setFilterBitmap(true);
        textYellowPaint.setTextSize(textSize);
        textYellowPaint.setColor(getResources().getColor(R.color.text_white));

        roundPaint = new Paint();
        roundPaint.setColor(Color.WHITE);
        roundPaint.setAntiAlias(true);
        roundPaint.setStyle(Paint.Style.FILL);
        // DST_OUT clears layer pixels wherever this paint draws, so the corner paths erase the bar
        // outside the rounded edge.
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        imagePaint = new Paint();
        // Used for saveLayer with no xfermode, so the finished layer is blended onto the view
        // normally.
        imagePaint.setXfermode(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lazy set-up on the first draw. Example: with a 500x60 canvas and selection 2,
        // sliderWidth is 100, sliderLeft is 200 and every radius is 30.
        if (width <= 0) {
            width = canvas.getWidth();
            height = canvas.getHeight();

            if (sliderWidth < 0) {
                sliderWidth = width / 5;
            }

            sliderLeft = mSelection * sliderWidth;

            // height / 2 is integer division, so an odd height of 61 still gives a radius of 30.
            topLeftRadius = height / 2;
            topRightRadius = topLeftRadius;
            bottomLeftRadius = topLeftRadius;
            bottomRightRadius = topLeftRadius;

            updateSliderBackgroundRect();
        }

        // The layer limits the DST_OUT corner erasing to this view's own drawing; restore() then
        // composites the result.
        canvas.saveLayer(backgroundRectF, imagePaint, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        drawContent(canvas);

        drawText(canvas);

        // draw rounds
        drawTopLeft(canvas);
        drawTopRight(canvas);
        drawBottomLeft(canvas);
        drawBottomRight(canvas);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        int actionCode = MotionEventCompat.getActionMasked(event);
        float x = event.getX();
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN: {
                // sliderRectF has zero width until the first draw, so taps that come earlier do
                // nothing.
                if (sliderRectF.width() > 0) {
                    if (!isAnimating) {
                        // The tapped segment is x divided by the segment width; for example, x =
                        // 250 with width 100 gives index 2.
                        int selection = (int) (x / sliderRectF.width());
                        if (selection != mSelection) {
                            aniSlide(selection);

                            // The callback fires on the tap itself, before the slide finishes and
                            // before mSelection changes.
                            if (speedSelectCallback != null && speedSelectCallback.get() != null) {
                                speedSelectCallback.get().onSpeedSelect(selection);
                            }
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                break;
            }
        }
        // Returning true claims the whole gesture, even though only ACTION_DOWN has any effect.
        return true;
    }

    private void aniSlide(final int selection) {
        // The slide starts from where the slider is drawn now and ends at the left edge of the
        // target segment.
        final float start = sliderRectF.left;
        final float end = sliderWidth * selection;

        final int diff = Math.abs(mSelection - selection);
        // Cancelling first lets the old animator's cancel listener clear isAnimating before it is
        // set to true again below.
        if (valueAnimatorCompat != null) {
            valueAnimatorCompat.cancel();
        }
        valueAnimatorCompat = android.support.v4.animation.AnimatorCompatHelper.emptyValueAnimator();
        // Kept only for an index outside 0 to 4; each listed index replaces it with a duration
        // scaled by distance.
        int duration = 300;
        switch (selection) {
            case 0:
                duration = (int) (diff * TIME_DURATION / SLOW_SPEED);
                break;
            case 1:
                duration = (int) (diff * TIME_DURATION / SLOW_SPEED);
                break;
            case 2:
                duration = (int) (diff * TIME_DURATION / NORMAL_SPEED);
                break;
            case 3:
                duration = (int) (diff * TIME_DURATION / QUICK_SPEED);
                break;
            case 4:
                duration = (int) (diff * TIME_DURATION / QUICK_SPEED);
                break;
        }
        valueAnimatorCompat.setDuration(duration);
        valueAnimatorCompat.addUpdateListener(new AnimatorUpdateListenerCompat() {

            @Override
            public void onAnimationUpdate(ValueAnimatorCompat animation) {
                // Linear interpolation from start to end; for example, start 200, end 0 and
                // fraction 0.5 give sliderLeft = 100.
                final float diff = interpolator.getInterpolation(animation
                        .getAnimatedFraction()) * (end - start);
                final float mSelected = start + diff;

                sliderLeft = mSelected;
                invalidate();
            }
        });

        valueAnimatorCompat.addListener(new AnimatorListenerCompat() {
            @Override
            public void onAnimationStart(ValueAnimatorCompat animation) {
            }

            @Override
            public void onAnimationEnd(ValueAnimatorCompat animation) {
                // The selection is committed only when the slider arrives, so the highlighted
                // title changes at the end of the slide.
                mSelection = selection;
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(ValueAnimatorCompat animation) {
                // A cancelled slide leaves mSelection unchanged; the slider stays wherever it
                // stopped.
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(ValueAnimatorCompat animation) {
            }

        });
        isAnimating = true;
        valueAnimatorCompat.start();

    }

    /**
     * drawContent calls this on every draw, so the latest sliderLeft is used in each frame.
     */
    private void updateSliderRect() {
        float left = sliderLeft;
        float right = left + sliderWidth;
        float top = 0;
        float bottom = height;
        sliderRectF.set(left, top, right, bottom);
    }

    private void updateSliderBackgroundRect() {
        backgroundRectF.set(0, 0, width, height);
    }

    private void drawContent(Canvas canvas) {
        canvas.save();

        canvas.drawRect(backgroundRectF, backgroundPaint);
        updateSliderRect();
        canvas.drawRect(sliderRectF, sliderPaint);

        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        canvas.save();

        // This local width hides the field; it holds one segment's width.
        int width = this.width / 5;

        Paint.FontMetrics fontMetrics = textWhitePaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Centres the text vertically on its baseline. top is negative, so with height 60, top -26
        // and bottom 7 the font height is 33 and y = 13.5 + 26 = 39.5.
        final float y = (this.height - fontHeight) / 2.0f - fontMetrics.top;

        int mSelections = mSelection;
        for (int i = 0; i < 5; i++) {
            String title = titles.get(i);
            int position = i;
            // Centres each title within its own segment, using its measured width.
            int xx = position * width + (int)((width - getFontlength(textWhitePaint, title)) / 2.0f);
            if (i == mSelections) {
                canvas.drawText(title, xx, y, textYellowPaint);
            } else {
                canvas.drawText(title, xx, y, textWhitePaint);
            }
        }

        canvas.restore();
    }

    /**
     * Each corner path encloses the area between the square corner and a quarter circle of the
     * given radius, which roundPaint then erases.
     */
    private void drawTopLeft(Canvas canvas) {
        float radius = topLeftRadius;
        if (radius > 0) {
            Path path = new Path();
            path.moveTo(0, radius);
            path.lineTo(0, 0);
            path.lineTo(radius, 0);
            // The sweep runs from the top of the circle (-90 degrees) a further -90 degrees to its
            // left side, closing the shape back at the start point.
            path.arcTo(new RectF(0, 0, radius * 2, radius * 2), -90, -90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    private void drawTopRight(Canvas canvas) {
        float radius = topRightRadius;
        if (radius > 0) {
            // Uses the view's current width rather than the width stored at the first draw.
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - radius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, radius);
            path.arcTo(new RectF(width - radius * 2, 0, width, radius * 2), 0,
                    -90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    private void drawBottomLeft(Canvas canvas) {
        float radius = bottomLeftRadius;
        if (radius > 0) {
            // Uses the view's current height rather than the height stored at the first draw.
            int height = getHeight();
            Path path = new Path();
            path.moveTo(0, height - radius);
            path.lineTo(0, height);
            path.lineTo(radius, height);
            path.arcTo(new RectF(0, height - 2 * radius, radius * 2, height),
                    90, 90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    private void drawBottomRight(Canvas canvas) {
        float radius = bottomRightRadius;
        if (radius > 0) {
            // Uses the view's current size rather than the size stored at the first draw.
            int height = getHeight();
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - radius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - radius);
            path.arcTo(new RectF(width - radius * 2, height - radius * 2,
                    width, height), 0, 90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    /**
     * Jumps the slider to the new selection with no animation and no callback. If called before
     * the first draw, sliderLeft is worked out with a width of -1, but the first draw recalculates
     * it.
     */
    public void setSpeedSelection(int selection) {
        Log.i(TAG, "setSpeedSelection: " + selection);
        mSelection = selection;
        sliderLeft = mSelection * sliderWidth;
        invalidate();
    }

    private float getFontlength(Paint paint, String str) {
        return paint.measureText(str);
    }

    /**
     * Returns the full line height, bottom minus top, from the paint's font metrics.
     */
    public float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    /**
     * Replaces any earlier listener; the new one is held only weakly.
     */
    public void setSpeedSelectCallback(SpeedSelectCallback listener) {
        speedSelectCallback = new WeakReference<>(listener);
    }

    public interface SpeedSelectCallback {

        /**
         * Receives the tapped segment index, computed from the touch position.
         */
        void onSpeedSelect(int selection);

    }

}
