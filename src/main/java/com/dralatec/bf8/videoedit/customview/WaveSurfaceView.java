/*
 * Draws a scrolling audio waveform on a transparent SurfaceView from a separate thread. Callers
 * set the size with setSize, then push PCM chunks through drainData. drainData keeps one sample in
 * every stride, scrolls the kept samples into a window of one sample per pixel column, copies that
 * window into the shared shorts array under its monitor, and notifies lock. DrawThread is started
 * in surfaceCreated; it waits on lock and redraws once per notify while the surface is ready.
 * surfaceDestroyed and release set stopDraw and notify, so the thread leaves its loop.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class WaveSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = WaveSurfaceView.class.getSimpleName();
    /**
     * Seconds of audio the view's width is assumed to span until updateStride supplies a duration.
     */
    private static final float TIME_LENGTH = 4.5f;

    private SurfaceHolder surfaceHolder;
    private DrawThread drawThread;

    private Paint xyLinePaint;
    private short[] shorts, shortsBuffer, buffer;
    /**
     * dataOffset is how far shortsBuffer is filled, stride is the step between kept samples (0
     * means not yet computed), and mod counts samples since the last kept one, carried across
     * drainData calls.
     */
    private int dataOffset, stride, width, height, mod;
    private float mSampleRate;

    /**
     * Monitor that DrawThread waits on; drainData notifies it once per chunk, and the teardown
     * paths notify it to end the thread.
     */
    private Object lock = new Object();
    private volatile boolean surfaceReady = false;
    private volatile boolean stopDraw = false;

    public WaveSurfaceView(Context context) {
        this(context, null);
    }

    public WaveSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        xyLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xyLinePaint.setStrokeWidth(1f);
        xyLinePaint.setStyle(Paint.Style.FILL);
        xyLinePaint.setColor(Color.BLACK);

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        //顶层、透明
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);

        mod = 0;
    }

    public void setSize(int w, int h) {
        Log.i(TAG, "setSize() called with: w = [" + w + "], h = [" + h + "]");
        width = w;
        height = h;
        shorts = new short[w];
        shortsBuffer = new short[w];
        Arrays.fill(shorts, (short) 0);
        Arrays.fill(shortsBuffer, (short) 0);

        // Starting full of zeros makes the first chunk take the scroll path, so new samples enter
        // at the right edge; with w = 900, mSampleRate below becomes 900 / 4.5 = 200.
        dataOffset = w;
        //总采样点数除于总时长为每秒采样点数,时长估计值
        mSampleRate = w / TIME_LENGTH;
        Log.i(TAG, "setSize: mSampleRate " + mSampleRate);
    }

    /**
     * 重新更新采样率
     *
     * @param duration
     */
    public void updateStride(long duration) {
        // width * 1000000L is long arithmetic, so the division truncates before the float store,
        // e.g. width 900 and duration 9000000 give 100. Resetting stride makes the next drainData
        // recompute it, and resetting mod restarts the sample selection.
        mSampleRate = (width * 1000000L) / duration;
        stride = 0;
        mod = 0;
    }

    public void drainData(byte[] bytes, int offset, int size, int sampleRate) {
        if (shortsBuffer != null) {
            if (stride == 0 && sampleRate > 0) {
                // Example: sampleRate 44100 over mSampleRate 200 is 220.5, truncated to 220 and
                // doubled to 440. A ratio below 1 truncates to 0, so stride stays 0, the chunk is
                // not drawn, and the next call tries again.
                stride = (int) (sampleRate / mSampleRate) * 2;
            }
            if (stride != 0) {
                if (buffer == null || buffer.length < size / 2)
                    buffer = new short[size];

                //按 stride跳跃取样，减少绘制数据量
                short[] samples = new short[size / 2];
                // Decodes the chunk as 16-bit samples in the device's native byte order.
                ByteBuffer.wrap(bytes, offset, size)
                        .order(ByteOrder.nativeOrder())
                        .asShortBuffer()
                        .get(samples, 0, samples.length);
                int index = 0;
                Log.i(TAG, "drainData: stride " + stride);
                // mod survives between calls, so keeping one sample in every stride continues
                // across chunk boundaries: with stride 4, stream positions 0, 4, 8 are kept
                // whatever the chunk sizes.
                for (int i = 0; i < samples.length; i++) {
                    if (mod % stride == 0) {
                        mod = 1;
                        buffer[index] = samples[i];
                        ++index;
                    } else {
                        mod++;
                    }
                }

                // If the kept samples fit after dataOffset they are appended; otherwise older
                // samples shift left by the overflow. Example: length 900, dataOffset 900, index 3
                // gives overflow 3, samples 3..899 move to 0..896, dataOffset becomes 897, and the
                // new samples fill 897..899.
                int remaining = shortsBuffer.length - dataOffset;
                if (index <= remaining) {
                    System.arraycopy(buffer, 0, shortsBuffer, dataOffset, index);
                    dataOffset += index;
                } else {
                    remaining = index - remaining;
                    if (remaining <= shortsBuffer.length) {
                        if (remaining < dataOffset) {
                            System.arraycopy(shortsBuffer, remaining, shortsBuffer, 0, dataOffset - remaining);
                            dataOffset -= remaining;
                        } else {
                            // When the overflow reaches the fill level no old sample survives, so
                            // the window is cleared and filled from the start.
                            Arrays.fill(shortsBuffer, (short) 0);
                            dataOffset = 0;
                        }
                    } else {
                        Arrays.fill(shortsBuffer, (short) 0);
                        dataOffset = 0;
                    }
                    // Copies as many new samples as fit, starting from the first in buffer, and
                    // marks the window full.
                    System.arraycopy(buffer, 0, shortsBuffer, dataOffset, shortsBuffer.length - dataOffset);
                    dataOffset = shortsBuffer.length;
                }
                // Holding the shorts monitor keeps DrawThread from reading a half-copied frame.
                synchronized (shorts) {
                    //更新可视数组数据
                    System.arraycopy(shortsBuffer, 0, shorts, 0, shorts.length);
                }

                // Wakes DrawThread for one redraw per chunk.
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        stopDraw = false;
        drawThread = new DrawThread(surfaceHolder);
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // stopDraw is cleared again in surfaceCreated, so a thread started later keeps drawing.
        stopDraw = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void release() {
        surfaceReady = false;
        stopDraw = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private class DrawThread extends Thread {
        private SurfaceHolder holder;

        public DrawThread(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            // The wait blocks until a notify, so redraws are driven by drainData; a notify from
            // the teardown paths finds stopDraw set and ends the loop.
            while (!stopDraw) {
                synchronized (lock) {
                    try {
                        Log.i(TAG, "run: waiting");
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restore interrupted state...
                        currentThread().interrupt();
                    }
                }
                // Checked again after waking, because the notify may come from surfaceDestroyed or
                // release rather than from new data.
                if (surfaceReady && !stopDraw) {
                    drawFrame();
                }
            }

            Log.i(TAG, "run: DrawThread end");
        }

        private void drawFrame() {
            // lockCanvas can return null when no surface is available, in which case the frame is
            // skipped.
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }

            int w = width, h = height;

            // Maps full scale to half the height; e.g. h = 200 puts a sample of 16384 about 50 px
            // from the centre line, drawn downward for positive values since canvas y grows
            // downward.
            float yRatio = (h * 0.5f) / Short.MAX_VALUE;

            canvas.save();
            // CLEAR wipes the previous frame to transparency; the surface itself is transparent
            // and on top.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.translate(0, h / 2);
            canvas.drawLine(0, 0, w, 0, xyLinePaint);

            synchronized (shorts) {
                if (shorts != null) {
                    for (int i = 0; i < shorts.length; i++) {
                        float y = (yRatio * shorts[i]);
                        // One vertical line per pixel column, with x equal to the sample index,
                        // since the window length equals the width.
                        canvas.drawLine(i, 0, i, y, xyLinePaint);
                        if (y > 0)
                            Log.i(TAG, "onDraw: value " + y + " " + i);
                    }
                }
            }
            canvas.save();
            holder.unlockCanvasAndPost(canvas);
        }
    }

}
