/*
 * A microphone image button that turns touches into record start, record stop or click callbacks,
 * in one of two modes. In long-press mode, ACTION_DOWN posts a delayed message, and if the press
 * is still held when it fires, recording starts; releasing then stops it, while an earlier release
 * counts as a click. In click-click mode, each release toggles between recordable and recording.
 * setState swaps the image, and while recording it starts a repeating handler message that redraws
 * a red disc with five random-height bars. The handler is created in onAttachedToWindow, so before
 * the first attach both the long-press start and the animation are skipped.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dralatec.bf8.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Random;

public class RecordButton extends ImageView {
    private static final String TAG = "RecordButton";
    /**
     * Values for model, which picks the touch handler in onTouchEvent; any other value ignores
     * touches but still consumes them.
     */
    public static final int MODEL_LP_START = 24;//long press start
    public static final int MODEL_CC_START = 25;//click click start
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModelDef {
    }


    /**
     * Values for state; setState maps each one to its own image, and only STATE_RECORDING runs the
     * bar animation.
     */
    public static final int STATE_EDIT = 20;
    public static final int STATE_DELETE = 21;
    public static final int STATE_RECORDABLE = 22;
    public static final int STATE_RECORDING = 23;
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateDef {
    }

    /**
     * Milliseconds a long press must last before MSG_START_RECORD fires; a release before then
     * removes the message and reports a click instead.
     */
    private static final int TIME_DELAY = 300;
    private static final int MSG_ANIMATION_UPDATE = 16;
    private static final int MSG_START_RECORD = 17;

    /**
     * Starts as recordable in click-click mode, so the first tap begins recording.
     */
    private int state = STATE_RECORDABLE;
    private int model = MODEL_CC_START;
    /**
     * Long-press mode only: set by the delayed message once recording began, so ACTION_UP and
     * ACTION_CANCEL know to stop rather than click.
     */
    private boolean recordStarted;
    /**
     * Click-click mode only: true between the start tap and the stop tap; setState also sets it
     * for RECORDING and clears it for RECORDABLE.
     */
    private boolean clickStarted;

    private Paint paint;
    private Paint circlePaint;
    private Paint circleFillPaint;

    private RectF canvasRectF = new RectF(0, 0, 0, 0);
    private RectF tempRectF = new RectF(0, 0, 0, 0);
    private Handler handler;
    /**
     * Bars are placed at -2, -1, 0, 1 and 2 times offset from the centre, each lineWidth wide;
     * with 16 and 6 they span x from -32 to 38 around the centre.
     */
    private int offset = 16;
    private int lineWidth = 6;
    private Random random;
    private PressListener pressListener;

    public void setPressListener(PressListener pressListener) {
        this.pressListener = pressListener;
    }

    public interface PressListener {
        void onRecordStart();

        void onRecordStop();

        void onClick();
    }

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * White fill for the bars and red fill for the disc; the Random is seeded from nanoTime so bar
     * heights differ between instances.
     */
    private void init() {
        setClickable(true);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(getResources().getColor(R.color.text_white));
        paint.setStrokeWidth(1);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(getResources().getColor(R.color.black));
        circlePaint.setStrokeWidth(2);

        circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        circleFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circleFillPaint.setColor(getResources().getColor(R.color.sound_button_red));
        random = new Random(System.nanoTime());
    }

    /**
     * Long-press handling: DOWN clears recordStarted and schedules the start; UP either stops a
     * running record or cancels the pending start and reports a click; CANCEL stops or cancels but
     * never reports a click.
     */
    private void dealWithLPEvent(int actionMasked) {
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                if (null == handler) {
                    break;
                }
                recordStarted = false;
                handler.sendEmptyMessageDelayed(MSG_START_RECORD, TIME_DELAY);
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (recordStarted) {
                    /*stop record*/
                    if (pressListener != null) {
                        recordStarted = true;
                        // State changes before the listener is told, so onRecordStop sees the
                        // button already recordable.
                        setState(STATE_RECORDABLE);
                        pressListener.onRecordStop();
                    }
                    break;
                }

                /*remove record message */
                if (handler != null) {
                    handler.removeMessages(MSG_START_RECORD);
                }
                if (pressListener != null) {
                    pressListener.onClick();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (recordStarted) {
                    /*stop record*/
                    if (pressListener != null) {
                        recordStarted = true;
                        setState(STATE_RECORDABLE);
                        pressListener.onRecordStop();
                    }
                    break;
                }
                if (null == handler) {
                    break;
                }

                /*remove record message */
                handler.removeMessages(MSG_START_RECORD);

                break;
            }
        }
    }


    /**
     * Only ACTION_UP acts. In recordable or recording state, clickStarted picks the branch: a
     * first tap goes to RECORDING and calls onRecordStart, the next goes to RECORDABLE and calls
     * onRecordStop. In edit or delete state, a tap is reported as a click.
     */
    private void dealWithCCEvent(int actionMasked) {
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (state == STATE_RECORDABLE || state == STATE_RECORDING) {
                    if(clickStarted){
                        clickStarted = false;
                        setState(STATE_RECORDABLE);
                        if (pressListener != null) {
                            pressListener.onRecordStop();
                        }
                    }else {
                        setState(STATE_RECORDING);
                        clickStarted = true;
                        if (pressListener != null) {
                            pressListener.onRecordStart();
                        }
                    }
                } else {
                    if (pressListener != null) {
                        pressListener.onClick();
                    }
                }
                break;
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled button returns false, so the touch is left unconsumed.
            return false;
        }

        int actionMasked = MotionEventCompat.getActionMasked(event);
        switch (model) {
            case MODEL_LP_START: {
                dealWithLPEvent(actionMasked);
                break;
            }
            case MODEL_CC_START: {
                dealWithCCEvent(actionMasked);
                break;
            }
        }
        // Returning true for every enabled event keeps the later MOVE, UP and CANCEL events of the
        // gesture coming to this view.
        return true;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getState() {
        return state;
    }

    /**
     * Acts only when the state changes; a repeated value only logs. Keeping clickStarted in step
     * here means a recording started by a caller can still be stopped by one tap in click-click
     * mode.
     */
    public void setState(@StateDef int state) {
        Log.i(TAG, "setState: "+state);
        if(state == STATE_RECORDING && !isPressed()){
        }
        if (state != this.state) {
            this.state = state;
            switch (state) {
                case STATE_RECORDABLE: {
                    setImageResource(R.mipmap.record_mic);
                    setPressed(false);
                    clickStarted = false;
                    break;
                }
                case STATE_RECORDING: {
                    setImageResource(R.mipmap.recording_mic);
                    setPressed(true);
                    clickStarted = true;
                    Log.i(TAG, "setState: setImageResource recording_mic");
                    break;
                }
                case STATE_DELETE: {
                    setImageResource(R.mipmap.subtitle_delete);
                    setPressed(false);
                    break;
                }
                case STATE_EDIT: {
                    setImageResource(R.mipmap.sound_edit);
                    setPressed(false);
                    break;
                }
            }
            // Recording starts the redraw loop; any other state removes its pending message so the
            // bars stop.
            if (state == STATE_RECORDING) {
                startAni();
                setPressed(false);
            } else {
                stopAni();
                setPressed(false);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new handler is made on each attach. The start message checks for RECORDABLE, so a
        // press held in edit or delete state does not record. The animation message reposts itself
        // every 100 ms, about ten redraws a second, until stopAni removes it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START_RECORD: {
                        if (pressListener != null && getState() == STATE_RECORDABLE) {
                            recordStarted = true;
                            setState(STATE_RECORDING);
                            pressListener.onRecordStart();
                        }
                        break;
                    }
                    case MSG_ANIMATION_UPDATE: {
                        invalidate();
                        sendEmptyMessageDelayed(MSG_ANIMATION_UPDATE, 100);
                        break;
                    }
                }

            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While recording, the image is not drawn. A disc inset by 1 px fills the view, and the
        // canvas is moved to the centre so each bar spans -top to top.
        if (state == STATE_RECORDING) {
            int width = canvas.getWidth(), height = canvas.getHeight();
            canvasRectF.set(1, 1, width - 1, height - 1);
            canvas.save();
            canvas.drawArc(canvasRectF, 0, 360, true, circleFillPaint);
            canvas.translate(width / 2, height / 2);

            // top is drawn from 0 to height/3 - 1, so at a height of 150 each bar is up to 98 px
            // tall; a height under 3 makes the bound zero, which Random.nextInt rejects.
            int top = random.nextInt(height / 3);
            tempRectF.set(0, -top, lineWidth, top);
            canvas.drawRoundRect(tempRectF, lineWidth / 2, lineWidth / 2, paint);

            top = random.nextInt(height / 3);
            tempRectF.set(offset, -top, offset + lineWidth, top);
            canvas.drawRoundRect(tempRectF, lineWidth / 2, lineWidth / 2, paint);

            top = random.nextInt(height / 3);
            tempRectF.set(-offset, -top, -offset + lineWidth, top);
            canvas.drawRoundRect(tempRectF, lineWidth / 2, lineWidth / 2, paint);

            top = random.nextInt(height / 3);
            tempRectF.set(offset * 2, -top, offset * 2 + lineWidth, top);
            canvas.drawRoundRect(tempRectF, lineWidth / 2, lineWidth / 2, paint);

            top = random.nextInt(height / 3);
            tempRectF.set(offset * -2, -top, offset * -2 + lineWidth, top);
            canvas.drawRoundRect(tempRectF, lineWidth / 2, lineWidth / 2, paint);

            // Restores the canvas saved above, undoing the translate for later drawing.
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    private void startAni() {
        if (handler != null) {
            // Sent without delay, so the first frame draws at once and later ones follow at the
            // 100 ms repost.
            handler.sendEmptyMessage(MSG_ANIMATION_UPDATE);
        }
    }

    private void stopAni() {
        if (handler != null) {
            handler.removeMessages(MSG_ANIMATION_UPDATE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every pending start and animation message, so none fire after the view leaves the
        // window.
        handler.removeCallbacksAndMessages(null);
    }
}
