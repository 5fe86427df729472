/*
 * Circular progress ring: draws a full grey ring and, over it, a red arc starting at twelve
 * o'clock whose sweep is 360 times mRate degrees. Only setRate affects the picture. setProgress,
 * stepForward and setProgressNotInUiThread change mProgress and request a redraw, but onDraw never
 * reads mProgress, mMaxProgress or mMinProgress.
 */
package com.dralatec.bf8.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dralatec.bf8.R;
import com.prirotor.scaleview.ScaleUtils;

public class TrailerloadProgressView extends View {

    private final Paint mPaintCircle;
    private final Paint mPaintArc;
    private final Context mContext;
    private final RectF mRectF;
    private int mMaxProgress = 200;
    private int mProgress = 0;
    private int mMinProgress=50;
    /**
     * Ring thickness, scaled by ScaleUtils from a base of 4.
     */
    private int mCircleLineStrokeWidth = ScaleUtils.getInstance().scale(4);

    private static final String TAG = TrailerloadProgressView.class.getSimpleName();
    private float mRate;

    public TrailerloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRectF = new RectF();
        mPaintCircle = new Paint();
        mPaintCircle.setAntiAlias(true);
        mPaintArc = new Paint();
        mPaintArc.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size comes from the layout params rather than the measured size, so they must hold pixel
        // values. MATCH_PARENT and WRAP_CONTENT are negative constants and give a negative
        // rectangle.
        int measuredWidth = getLayoutParams().width;
        int measuredHeight = getLayoutParams().height;
        int width = measuredWidth;
        int height = measuredHeight;
        // 保持正方形
        if (width != height) {
            // Uses the smaller side so the ring stays a circle: params of 200x150 give a 150x150
            // square at the top-left.
            width = Math.min(measuredWidth, measuredHeight);
            height = width;
        }

        // 画背景圆
        mPaintCircle.setColor(Color.rgb(204, 204, 204));
        mPaintCircle.setStrokeWidth(mCircleLineStrokeWidth);
        mPaintCircle.setStyle(Paint.Style.STROKE);
        // Insets by half the stroke so the stroke stays inside the square. Integer division means
        // a stroke of 5 insets by 2.
        mRectF.left = mCircleLineStrokeWidth / 2; // 左上角x
        mRectF.top = mCircleLineStrokeWidth / 2; // 左上角y
        mRectF.right = width - mCircleLineStrokeWidth / 2; // 右下角x
        mRectF.bottom = height - mCircleLineStrokeWidth / 2; // 右下角y
        canvas.drawArc(mRectF, -90, 360, false, mPaintCircle);

        // 画进度圆弧
        mPaintArc.setStrokeWidth(mCircleLineStrokeWidth);
        mPaintArc.setStyle(Paint.Style.STROKE);
        mRectF.left = mCircleLineStrokeWidth / 2; // 左上角x
        mRectF.top = mCircleLineStrokeWidth / 2; // 左上角y
        mRectF.right = width - mCircleLineStrokeWidth / 2; // 右下角x
        mRectF.bottom = height - mCircleLineStrokeWidth / 2; // 右下角y

        mPaintArc.setColor(getResources().getColor(R.color.sound_button_red));
        // An mRate of 0 draws no arc and 1 draws a full ring; 0.25 sweeps 90 degrees clockwise to
        // three o'clock. The rate is not clamped here.
        canvas.drawArc(mRectF, -90, 360 * mRate, false, mPaintArc);
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
    }

    /**
     * 绘制只使用 rate
     * @see #setRate(float)
     * @param progress
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }
    
    public void setRate(float rate){
    	mRate=rate;
    	invalidate();
    }
    
    public void stepForward(){
    	mProgress++;
    	invalidate();
    }
    
    public int getProgress() {
        return mProgress;
    }

    public void setProgressNotInUiThread(int progress) {
        mProgress = progress;
        // postInvalidate queues the redraw on the UI thread, so this may be called from a worker
        // thread, unlike setProgress.
        this.postInvalidate();
    }
}
