/*
 * Shows a loaded bitmap in an image view, clipped to a rounded shape, as the display step of
 * Universal Image Loader. display wraps the bitmap in a RoundedDrawable. When the view sets the
 * drawable's bounds, onBoundsChange maps the bitmap's inset area onto the view's inset area
 * through the shader's matrix. draw then fills that area with an anti-aliased paint that samples
 * the bitmap through the shader.
 */
package com.dralatec.bf8.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class RoundedBitmapDisplayer implements BitmapDisplayer {
    protected final int cornerRadius;
    protected final int margin;

    public RoundedBitmapDisplayer() {
        this(0, 0);
    }

    public RoundedBitmapDisplayer(int cornerRadius, int margin) {
        this.cornerRadius = cornerRadius;
        this.margin = margin;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageViewAware is accepted; any other ImageAware is rejected with
        // IllegalArgumentException before a drawable is built.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        // A new drawable, with its own shader and paint, is created for every bitmap shown.
        imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
    }

    public static class RoundedDrawable extends Drawable {

        protected final float cornerRadius;
        protected final int margin;

        protected final RectF imageRect;
        /**
         * Holds all zeros until onBoundsChange first runs, so a draw before layout paints an empty
         * rectangle.
         */
        protected final RectF bounds = new RectF();

        protected final BitmapShader shader;

        protected final Paint paint;

        public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
            this.cornerRadius = cornerRadius;
            this.margin = margin;

            // With CLAMP, any area sampled outside the bitmap repeats the bitmap's edge pixels
            // instead of tiling or leaving gaps.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            // Example: a 200x100 bitmap with margin 10 gives the source rectangle (10,10,190,90),
            // so a strip of 10 pixels along each bitmap edge is cut away.
            imageRect = new RectF(margin, margin, bitmap.getWidth() - margin,
                    bitmap.getHeight() - margin);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Only width and height are used, so the destination starts at (margin, margin) inside
            // the drawable's own coordinate space.
            this.bounds.set(margin, margin, bounds.width() - margin,
                    bounds.height() - margin);

            Matrix matrix = new Matrix();

            // FILL scales each axis on its own. With the example source 180x80 and 100x100 view
            // bounds (destination 80x80), x is scaled by 80/180 and y by 80/80, so the aspect
            // ratio is not kept.
            matrix.setRectToRect(imageRect, this.bounds,
                    Matrix.ScaleToFit.FILL);
            // Setting the local matrix makes the paint sample the bitmap in view coordinates;
            // without it the bitmap would be drawn at its native size from the origin.
            shader.setLocalMatrix(matrix);

        }

        @Override
        public void draw(Canvas canvas) {

            // Draws a circle: the radius is half the width, not cornerRadius
            float radius = bounds.width() / 2;
            canvas.drawRoundRect(bounds, radius, radius, paint);

        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the pixels outside the rounded shape stay
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and the color filter below both go on the shared paint, so they take effect on
            // the next draw.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

    }

}
