/*
 * Full-screen touch overlay for a camera preview that turns taps and pinches into callbacks and
 * can draw a focus circle. A single-finger press moves the circle centre to the touch point and
 * redraws. Lifting that finger reports the lift coordinates through IAutoFocus.onFocus. Two-finger
 * events go to a ScaleGestureDetector, whose listener hides the circle at pinch start and forwards
 * begin, scale and end to the same callback. The circle is drawn only while focusCircleVisible is
 * true, which callers control through setFocusCircleVisible.
 */
package com.dralatec.bf8.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.common.utils.LogUtils2;

public class RectOnCamera extends View {

	/**
	 * Display size in pixels, read once at construction and used only to place mRectF.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	private Context context;
	private Paint mPaint;
	private RectF mRectF;
	/**
	 * Gates drawing in onDraw. It is false by default, so nothing is drawn until
	 * setFocusCircleVisible(true) is called.
	 */
	private boolean focusCircleVisible;
	private Point centerPoint;

	private static final String TAG = "RectOnCamera";

	/**
	 * Receiver for focus and zoom events; it may stay null, and every call site checks for that.
	 */
	private IAutoFocus mIAutoFocus;
	
	private ScaleGestureDetector mScaleGestureDetector = null;  

	public RectOnCamera(Context context) {
		this(context, null);
	}

	public RectOnCamera(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RectOnCamera(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// 获取屏幕尺寸
		getScreenMetrix(context);
		// Must follow getScreenMetrix, since initView derives mRectF from the screen size.
		initView(context);
	}

	private void getScreenMetrix(Context context) {
		WindowManager WM = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics outMetrics = new DisplayMetrics();
		// Measures the whole default display, not this view's bounds.
		WM.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;
		mScreenHeight = outMetrics.heightPixels;
	}

	public interface IAutoFocus {
		void onFocus(int pointX, int pointY);
		
		void onScale(float scaleFactor);
		
		void onScaleBegin();
		void onScaleEnd();
	}
	
	public class ScaleGestureListener implements  
    	ScaleGestureDetector.OnScaleGestureListener{
		private float scaleFactor = 1.0f;
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			scaleFactor = detector.getScaleFactor();
			if(mIAutoFocus != null){
				mIAutoFocus.onScale(scaleFactor);
			}
			// Returning false leaves the event unhandled, so the detector keeps measuring from the
			// span at gesture start. A pinch that has doubled the finger distance therefore
			// reports about 2.0, not a per-frame ratio.
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			hiddenPic();
			LogUtils2.debug(TAG, "onScaleBegin");
			scaleFactor = 1.0f;
			if(mIAutoFocus != null){
				mIAutoFocus.onScaleBegin();
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if(mIAutoFocus != null){
				mIAutoFocus.onScaleEnd();
			}
			LogUtils2.debug(TAG, "onScaleEnd");
		}  
	}

	private void initView(Context context){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStrokeWidth(5);
		mPaint.setStyle(Paint.Style.STROKE);

		// Insets are 15% of the width on each side and 25% of the height top and bottom. On a
		// 1080x1920 display that gives left 162, top 480, right 918, bottom 1440.
		int left = (int) (mScreenWidth * 0.15);
		int top = (int) (mScreenHeight * 0.25);
		int right = mScreenWidth - left;
		int bottom = mScreenHeight - top;

		mRectF = new RectF(left, top, right , bottom);
		mPaint.setColor(context.getResources().getColor(R.color.transparent_red));
		
		hiddenPic();
		
		// The listener reads mIAutoFocus at event time, so setIAutoFocus may be called after
		// construction.
		mScaleGestureDetector = 
				new ScaleGestureDetector(BF8Application.getAppContext(), new ScaleGestureListener());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.i(TAG, "onDraw");

		// 画对焦框
		if (focusCircleVisible) {
			// centerPoint is never null here, because initView sets it through hiddenPic.
			canvas.drawCircle(centerPoint.x, centerPoint.y, LayoutConstants.topMargin, mPaint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pcount = event.getPointerCount();
		
		// Exactly two pointers go to the scale detector; three or more return false. When one of
		// two fingers lifts, the event still reports two pointers, so the remaining finger's later
		// ACTION_UP takes the single-pointer path and also fires onFocus.
		if(pcount == 2){
			return mScaleGestureDetector.onTouchEvent(event);
		}else if(pcount == 1){
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				LogUtils2.debug(TAG, "ACTION_DOWN");

				centerPoint = new Point(x,y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				LogUtils2.debug(TAG, "ACTION_MOVE");
				break;
			// Focus is requested at the lift point, which may differ from the ACTION_DOWN point
			// where the circle was placed if the finger moved.
			case MotionEvent.ACTION_UP:
				LogUtils2.debug(TAG, "ACTION_UP");
				if (mIAutoFocus != null) {
					mIAutoFocus.onFocus(x, y);
				}
				break;
			default:
				break;
			}
			return true;
		}
		return false;
	}

	// 设置是否显示对焦框
	public void setFocusCircleVisible(boolean visible) {
		// Redraws only on an actual change. invalidate only schedules a draw, so setting the flag
		// after it still takes effect in the next onDraw.
		if (this.focusCircleVisible != visible) {
			invalidate();
			this.focusCircleVisible = visible;
		}
	}

	public void setIAutoFocus(IAutoFocus callback) {
		this.mIAutoFocus = callback;
	}
	
	public void hiddenPic(){
		// Parks the centre at a fixed point left of the view's left edge instead of clearing the
		// flag, so the caller's visibility setting is kept.
		centerPoint = new Point(-600,0);
		invalidate();
	}
}
