/*
 * A RelativeLayout that draws each subtitle's image file over its own background, placed by the
 * subtitle's fractional bounds. Decoded bitmaps are cached by file path for as long as the view
 * lives. setSubtitleDataList stores the given list reference and triggers a redraw.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;

import java.util.HashMap;
import java.util.List;

public class SubtitleRelativeLayout extends RelativeLayout {
    private List<SubtitleData> subtitleDataList;
    private Rect tmpRect = new Rect();
    private HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();
    private Paint bmpPaint;

    public SubtitleRelativeLayout(Context context) {
        this(context, null);
    }

    public SubtitleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw unless this is cleared.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (subtitleDataList == null) {
            return;
        }
        if (bmpPaint == null) {
            bmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bmpPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            bmpPaint.setFilterBitmap(true);
        }
        // Bounds are fractions of the canvas size less the text margin. For example, width 1000
        // and margin 20 give w = 980, so bounds.left 0.1 maps to x = 98.
        int w = canvas.getWidth() - LayoutConstants.textMargin;
        int h = canvas.getHeight() - LayoutConstants.textMargin;
        final int count = subtitleDataList.size();
        for (int index = 0; index < count; index++) {
            SubtitleData data = subtitleDataList.get(index);
            Bitmap bitmap = bitmapHashMap.get(data.bitmapPath);
            // A failed decode is not cached, so that path is decoded again on every draw.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(data.bitmapPath);
                if (bitmap != null) {
                    bitmapHashMap.put(data.bitmapPath, bitmap);
                }
            }
            if (bitmap != null) {
                tmpRect.left = (int) (w * data.bounds.left);
                tmpRect.top = (int) (h * data.bounds.top);
                tmpRect.right = (int) (w * data.bounds.right);
                tmpRect.bottom = (int) (h * data.bounds.bottom);
                // A null source rectangle scales the whole bitmap into tmpRect.
                canvas.drawBitmap(bitmap, null, tmpRect, bmpPaint);
            }
        }
    }

    public void setSubtitleDataList(List<SubtitleData> subtitleDataList) {
        this.subtitleDataList = subtitleDataList;
        invalidate();
    }
}
