/*
 * Draws an audio waveform as a plain View from a fixed-size rolling window of raw 16-bit samples.
 * drainData decodes each PCM chunk as little-endian shorts, either appends it or scrolls older
 * samples out, and then calls invalidate. onDraw then picks about one value per pixel column from
 * that window on the UI thread.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class WaveView extends View {
    private static final String TAG = WaveView.class.getSimpleName();
    private static final int BUFFER_LENGTH = 1587600;

    private Paint xyLinePaint;
    private short[] shorts;
    /**
     * Starting at the full length makes the first chunk scroll in from the end rather than append
     * at the front.
     */
    private int dataOffset = BUFFER_LENGTH;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        xyLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xyLinePaint.setStrokeWidth(1f);
        xyLinePaint.setStyle(Paint.Style.FILL);
        xyLinePaint.setColor(Color.BLACK);
        shorts = new short[BUFFER_LENGTH];
        Arrays.fill(shorts, (short) 0);
    }

    public void drainData(byte[] bytes, int offset, int size, int sampleRate) {
        if (shorts != null) {
            int remaining = shorts.length - dataOffset;
            // Number of 16-bit samples in the chunk; a trailing odd byte is ignored.
            int index = size / 2;

            if (index <= remaining) {
                ByteBuffer.wrap(bytes, offset, size)
                        .order(ByteOrder.LITTLE_ENDIAN)// if you want little-endian
                        .asShortBuffer()
                        .get(shorts, dataOffset, index);
                dataOffset += index;
            } else {
                // Overflow beyond the free space, by which older samples shift left; if it reaches
                // the fill level or exceeds the array, the window is cleared and refilled from
                // index 0.
                remaining = index - remaining;
                if (remaining <= shorts.length) {
                    if (remaining < dataOffset) {
                        System.arraycopy(shorts, remaining, shorts, 0, dataOffset - remaining);
                        dataOffset -= remaining;
                    } else {
                        Arrays.fill(shorts, (short) 0);
                        dataOffset = 0;
                    }
                } else {
                    Arrays.fill(shorts, (short) 0);
                    dataOffset = 0;
                }
                // Decodes only as many samples as fit after dataOffset, taken from the start of
                // the chunk, then marks the window full.
                ByteBuffer.wrap(bytes, offset, size)
                        .order(ByteOrder.LITTLE_ENDIAN)// if you want little-endian
                        .asShortBuffer()
                        .get(shorts, dataOffset, shorts.length - dataOffset);
                dataOffset = shorts.length;
            }
            // invalidate must be called from the UI thread, so drainData must run there too.
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        // Half the height per full-scale sample, measured from the centre line set by translate.
        float yRatio = (h * 0.5f) / Short.MAX_VALUE;

        canvas.save();
        canvas.translate(0, h / 2);

        canvas.drawLine(0, 0, w, 0, xyLinePaint);

        if (shorts != null) {
            // Samples per pixel column, e.g. 1587.6 on a 1000 px canvas.
            float stride = (1.0f * shorts.length) / w;
            Log.i(TAG, "onDraw: stride " + stride);
            // j is updated after drawing, so column i shows shorts[(int)((i - 1) * stride)], and
            // columns 0 and 1 both show the first sample; the loop ends once j reaches the array
            // length, near column w.
            for (int i = 0, j = 0; j < shorts.length; ) {
                float y = (yRatio * shorts[j]);
                canvas.drawLine(i, 0, i, y, xyLinePaint);
                Log.i(TAG, "onDraw: " + y + " " + i);
                j = (int) (i * stride);
                i++;
            }
            
        }

        canvas.restore();
    }
}
