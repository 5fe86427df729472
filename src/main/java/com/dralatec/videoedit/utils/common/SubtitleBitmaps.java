/*
 * Renders subtitle overlay bitmaps for the video editor and supplies the size, margins and mode
 * used to place each subtitle type. Most creators decode a mipmap background, copy it into a
 * mutable ARGB_8888 bitmap, scale it to a size read from SubtitleSizer, and paint text into one or
 * two RectF regions of it. The red/white creators instead start from a freshly created bitmap. The
 * multi-line painters draw one character at a time and start a new line when the running width
 * would pass the region's right edge; the wrapping variants also break on '\n'. sharedTypeface is
 * loaded from assets by whichever creator first finds it null and is then reused by every later
 * call.
 */
package com.dralatec.videoedit.utils.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.videoedit.utils.BitmapScaler;

/**
 * Holds no state apart from sharedTypeface; every member is static, so the class is used without
 * instances.
 */
public class SubtitleBitmaps {

    /**
     * Type codes are the switch keys of buildLayoutParams; types 9, 11, 12 and 13 share one branch
     * there and get identical layouts.
     */
    public static final int TYPE_SOUND_SOURCE = 1;//音源
    public static final int TYPE_NAME_TITLE = 4;
    public static final int TYPE_TIME_AREA = 5;//时间段统一
    public static final int TYPE_NAME = 8;
    public static final int TYPE_NORMAL = 9;
    public static final int TYPE_MASK = 10;//字幕蒙层
    public static final int TYPE_NORMAL_RED = 11;
    public static final int TYPE_NORMAL_12 = 12;
    public static final int TYPE_NORMAL_13 = 13;
    public static final int TYPE_PIXEL = 14;// 马赛克


    /**
     * Starting size for the background-image captions. The colour-taking drawText overloads shrink
     * it by 10% per step until fitsText accepts it, e.g. 240, then 216, then 194.4.
     */
    public static final float BASE_TEXT_SIZE = 240;//绘制文字的基准文字大小
    public static final String FONT_PATH = "fonts/msyh.ttf";
    /**
     * Set by the first creator call that finds it null and reused afterwards; while it is null the
     * paints keep the platform default typeface.
     */
    public static Typeface sharedTypeface;

    private static final String TAG = SubtitleBitmaps.class.getSimpleName();

    /**
     * Result of measureText: width is the widest wrapped line, height is the line count times one
     * font height (descent minus ascent).
     */
    private static class TextMeasure {
        final float width;
        final float height;
        final int lines;

        public TextMeasure(float width, final float height, final int lines) {
            this.width = width;
            this.height = height;
            this.lines = lines;
        }
    }

    /**
     * Placement record returned by buildLayoutParams. That method only produces MODE_1 and MODE_2
     * and always passes 0 for offsetZ.
     */
    public static class Layout {
        //模式
        public static final int MODE_1 = 1;
        public static final int MODE_2 = 2;
        public static final int MODE_3 = 3;
        public static final int MODE_4 = 4;

        /**
         * The MODE_1 default is overwritten by the constructor, which is the only way fields get
         * set here.
         */
        public int mode = MODE_1;
        public int width;
        public int height;
        public int offsetX;
        public int offsetY;
        public int offsetZ;

        //{1,w,h}
        //{2,w,h,offsetX,offsetY}
        public Layout(int mode, int width, int height, int offsetX, int offsetY, int offsetZ) {
            this.mode = mode;
            this.width = width;
            this.height = height;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.offsetZ = offsetZ;
        }

        /**
         * Builds a short size label; width 720 and height 90 give " w 720 h 90" with a leading
         * space.
         */
        public String toSizeString() {
            return " w " + width + " h " + height;
        }
    }

    /**
     * Maps a subtitle type to its size, margins and mode. Margins are defined against a 1280-wide
     * landscape or 720-wide portrait frame and scaled by the real width; a square frame takes the
     * portrait branch. For 1920x1080, scaleFactor is 1.5 and offsets are (int)(1.5 * 80) = 120;
     * for 1080x1920 they are (int)(1.5 * 60) = 90.
     */
    public static Layout buildLayoutParams(int type, int physicalWidth, int physicalHeight) {
        float scaleFactor;
        if (physicalWidth > physicalHeight) {//宽屏
            scaleFactor = physicalWidth / 1280f;//1280*720
        } else {//竖屏
            scaleFactor = physicalWidth / 720f;//720*1280
        }
        int width = 0;
        int height = 0;
        int mode = Layout.MODE_1;
        int offsetX = 0;
        int offsetY = 0;
        // An unknown type matches no case and yields a 0x0 layout with MODE_1 and zero offsets.
        // The normal types ignore scaleFactor and take the whole physical frame with only a
        // vertical margin.
        switch (type) {
            case TYPE_MASK://遮罩
                width = SubtitleSizer.controlBarWidth;//默认宽度
                height = SubtitleSizer.controlBarMinWidth;
                break;
            // The sound source, name, name title and time area branches report the same
            // SubtitleSizer dimensions that their create methods scale the background to.
            case TYPE_SOUND_SOURCE:
                width = SubtitleSizer.controlBarWidth;//默认宽度
                height = SubtitleSizer.controlBarMinWidth;
                if (physicalWidth > physicalHeight) {//宽屏
                    offsetX = (int) (scaleFactor * 80);
                    offsetY = (int) (scaleFactor * 80);
                } else {//竖屏
                    offsetX = (int) (scaleFactor * 60);
                    offsetY = (int) (scaleFactor * 60);
                }
                mode = Layout.MODE_2;
                break;
            case TYPE_NAME:
                width = SubtitleSizer.trimPanelWidth;//默认宽度
                height = SubtitleSizer.trimPanelMinWidth;
                if (physicalWidth > physicalHeight) {//宽屏
                    offsetX = (int) (scaleFactor * 80);
                    offsetY = (int) (scaleFactor * 80);
                } else {//竖屏
                    offsetX = (int) (scaleFactor * 60);
                    offsetY = (int) (scaleFactor * 60);
                }
                mode = Layout.MODE_2;
                break;
            case TYPE_NAME_TITLE:
                width = SubtitleSizer.timelineWidth;//默认宽度
                height = SubtitleSizer.thumbnailWidth;
                if (physicalWidth > physicalHeight) {//宽屏
                    offsetX = (int) (scaleFactor * 80);
                    offsetY = (int) (scaleFactor * 80);
                } else {//竖屏
                    offsetX = (int) (scaleFactor * 60);
                    offsetY = (int) (scaleFactor * 60);
                }
                mode = Layout.MODE_2;
                break;
            case TYPE_TIME_AREA:
                width = SubtitleSizer.toolbarWidth;//默认宽度
                height = SubtitleSizer.toolbarHeight;
                if (physicalWidth > physicalHeight) {//宽屏
                    offsetX = (int) (scaleFactor * 80);
                    offsetY = (int) (scaleFactor * 80);
                } else {//竖屏
                    offsetX = (int) (scaleFactor * 60);
                    offsetY = (int) (scaleFactor * 60);
                }
                mode = Layout.MODE_2;
                break;
            case TYPE_NORMAL:
            case TYPE_NORMAL_RED:
            case TYPE_NORMAL_12:
            case TYPE_NORMAL_13:
                width = physicalWidth;
                height = physicalHeight;
                offsetX = 0;
                offsetY = SubtitleSizer.subtitleNormalMarginY;
                mode = Layout.MODE_2;
                break;
            // Same size as the mask type, but with offsets set to zero and MODE_1.
            case TYPE_PIXEL:// 马赛克
                width = SubtitleSizer.controlBarWidth;
                height = SubtitleSizer.controlBarMinWidth;
                offsetX = 0;
                offsetY = 0;
                mode = Layout.MODE_1;
                break;

        }
        return new Layout(mode, width, height, offsetX, offsetY, 0);
    }


    /**
     * 创建音源文字
     */
    public static Bitmap createSoundSourceBitmap(Context context, String str) {
        // Width and height come from SubtitleSizer, so every sound-source bitmap has the same size
        // regardless of the text length.
        int width = SubtitleSizer.controlBarWidth;
        int height = SubtitleSizer.controlBarMinWidth;
        // copy(ARGB_8888, true) produces a mutable bitmap; a Canvas can only be built on a mutable
        // bitmap and throws otherwise.
        Bitmap bitmap_logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.subtitle_sound_source).copy(Bitmap.Config.ARGB_8888, true);
        // With filtering off the background is resampled by nearest pixel rather than bilinear
        // blending.
        bitmap_logo = Bitmap.createScaledBitmap(bitmap_logo, width, height, false);//缩放
        int bitmap_width = bitmap_logo.getWidth();
        int bitmap_height = bitmap_logo.getHeight();
        float RECT_F_LEFT_MULTIPLIER = 0.25f;
        // The text area runs from 25% to 99% of the width over the full height; on a 400 px bitmap
        // that is x 100 to 396.
        int rect_f_left = (int) (RECT_F_LEFT_MULTIPLIER * bitmap_width);
        RectF rectF = new RectF(rect_f_left, 0, (int) (bitmap_width * 0.99), bitmap_height);//左中右
        if (sharedTypeface == null && !TextUtils.isEmpty(FONT_PATH)) {
            sharedTypeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        }
        int color = Color.BLACK;
        // Passing rect_f_left as the centring offset centres a one-line caption inside the text
        // area rather than the whole bitmap: for the 100..396 area and a 200 px text, x = (396 -
        // 200 + 100) / 2 = 148, so the text spans 148..348 around the area midpoint 248.
        drawText(bitmap_logo, rectF, str, BASE_TEXT_SIZE, sharedTypeface, color, rect_f_left);
        return bitmap_logo;
    }

    /**
     * 创建角色名录文字
     */
    public static Bitmap createNameBitmap(Context context, String str) {
        // Same steps as createSoundSourceBitmap with another background and size; here the text
        // area starts at 8.3% of the width, e.g. (int)(0.083 * 400) = 33.
        int width = SubtitleSizer.trimPanelWidth;
        int height = SubtitleSizer.trimPanelMinWidth;
        Bitmap bitmap_logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.subtitle_name).copy(Bitmap.Config.ARGB_8888, true);
        bitmap_logo = Bitmap.createScaledBitmap(bitmap_logo, width, height, false);//缩放
        int bitmap_width = bitmap_logo.getWidth();
        int bitmap_height = bitmap_logo.getHeight();
        float RECT_F_LEFT_MULTIPLIER = 0.083f;
        int rect_f_left = (int) (RECT_F_LEFT_MULTIPLIER * bitmap_width);
        RectF rectF = new RectF(rect_f_left, 0, (int) (bitmap_width * 0.99), bitmap_height);//左中右
        if (sharedTypeface == null && !TextUtils.isEmpty(FONT_PATH)) {
            sharedTypeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        }
        int color = Color.BLACK;
        drawText(bitmap_logo, rectF, str, BASE_TEXT_SIZE, sharedTypeface, color, rect_f_left);
        return bitmap_logo;
    }

    /**
     * 创建普通字幕(白字)
     */
    public static Bitmap createNormalBitmap(Context context, String hint, int physicalWidth, int physicalHeight, float thumbnailFactor) {
        Bitmap bitmap_logo;
        // A non-positive physicalWidth returns null without decoding anything, so callers must
        // handle a null bitmap.
        if (physicalWidth > 0) {
            if (sharedTypeface == null && !TextUtils.isEmpty(FONT_PATH)) {
                sharedTypeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            }
            // The bitmap is sized to the measured text, not to the frame. Text is wrapped at
            // physicalWidth, and thumbnailFactor multiplies the base subtitle size for both
            // measuring and drawing so the two agree.
            TextMeasure textMeasure = measureText(SubtitleSizer.subtitleNormalTextSize * thumbnailFactor, sharedTypeface, hint, physicalWidth);
            // Height is line count times font height, capped at the frame height; three 40 px
            // lines in a 100 px frame give 100, so the bottom of the third line falls outside the
            // bitmap.
            int height = Math.min(physicalHeight, Math.round(textMeasure.height));
            // An empty hint measures 0 wide. The width is kept at least 1 px, since
            // Bitmap.createScaledBitmap rejects a zero width with IllegalArgumentException.
            int width = Math.max(1, Math.round(textMeasure.width));
            bitmap_logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.subtitle_normal).copy(Bitmap.Config.ARGB_8888, true);
            bitmap_logo = Bitmap.createScaledBitmap(bitmap_logo, width, height, false);//缩放
            int bitmap_width = bitmap_logo.getWidth();
            int bitmap_height = bitmap_logo.getHeight();
            LogUtils2.debug(TAG, "createNormalBitmap width height ? " + bitmap_width + "*" + bitmap_height);
            RectF rectF = new RectF(0, 0, bitmap_width, bitmap_height);//左中右
            // Draws white text from the top-left corner with a gray shadow, wrapping at the
            // bitmap's right edge.
            drawText(bitmap_logo, rectF, hint, SubtitleSizer.subtitleNormalTextSize * thumbnailFactor, sharedTypeface);
        } else {
            bitmap_logo = null;
        }
        return bitmap_logo;
    }

    /**
     * 创建普通字幕(红字)
     */
    public static Bitmap createNormalShadowBitmap(Context context, String hint, int physicalWidth, int physicalHeight, float thumbnailFactor) {
        Bitmap bitmap_logo;
        // Sizing follows the same path as createNormalBitmap; only the painter differs, drawing
        // red text with a black_60 shadow.
        if (physicalWidth > 0) {
            if (sharedTypeface == null && !TextUtils.isEmpty(FONT_PATH)) {
                sharedTypeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            }
            TextMeasure textMeasure = measureText(SubtitleSizer.subtitleNormalTextSize * thumbnailFactor, sharedTypeface, hint, physicalWidth);
            int height = Math.min(physicalHeight, Math.round(textMeasure.height));
            int width = Math.max(1, Math.round(textMeasure.width));
            bitmap_logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.subtitle_normal).copy(Bitmap.Config.ARGB_8888, true);
            bitmap_logo = Bitmap.createScaledBitmap(bitmap_logo, width, height, false);//缩放
            int bitmap_width = bitmap_logo.getWidth();
            int bitmap_height = bitmap_logo.getHeight();
            LogUtils2.debug(TAG, "createNormalBitmap width height ? " + bitmap_width + "*" + bitmap_height);
            RectF rectF = new RectF(0, 0, bitmap_width, bitmap_height);//左中右
            drawRedWrappedText(bitmap_logo, rectF, hint, SubtitleSizer.subtitleNormalTextSize * thumbnailFactor, sharedTypeface);
        } else {
            bitmap_logo = null;
        }
        return bitmap_logo;
    }

    /**
     * 创建标注红色文字 , 标注白色文字
     *
     * @param title     标注
     * @param hint      备注
     * @param newWidth  新宽度
     * @param newHeight 缩放比例
     */
    public static Bitmap createRedWhiteBitmap(Context context, String title, String hint, int newWidth, float newHeight) {
        Bitmap bitmapFinal;
        // A non-positive newWidth returns null before any bitmap is allocated.
        if (newWidth > 0) {
            if (sharedTypeface == null && !TextUtils.isEmpty(FONT_PATH)) {
                sharedTypeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            }
            // The base is a new bitmap newWidth wide and SubtitleSizer.subtitleNormalMarginX tall,
            // not a decoded background.
            bitmapFinal = Bitmap.createBitmap(newWidth, SubtitleSizer.subtitleNormalMarginX, Bitmap.Config.ARGB_8888);
            // newHeight works as a scale factor: it rescales the bitmap through BitmapScaler and
            // also multiplies the text size below, keeping both in proportion. At exactly 1.0 the
            // rescale is skipped.
            if (newHeight != 1.0F) {
                bitmapFinal = BitmapScaler.scale(bitmapFinal, newHeight);
            }
            int bitmap_width = bitmapFinal.getWidth();
            int bitmap_height = bitmapFinal.getHeight();
            // The title takes the top half. Integer halving means an odd height leaves the last
            // row outside both halves: height 61 gives rows 0..30 and 30..60.
            RectF rectF = new RectF(0, 0, bitmap_width, bitmap_height / 2);//上中下
            int colorTitle = BF8Application.getAppContext().getResources().getColor(R.color.subtitle_text_red);
            // drawSingleLineText neither shrinks nor wraps, so a title wider than the bitmap runs
            // past the right edge and is cut off there.
            drawSingleLineText(bitmapFinal, rectF, title, SubtitleSizer.subtitleNormalTextSize * newHeight, colorTitle, sharedTypeface);
            // Moving the same rect down by half the height keeps its width and height for the
            // second line.
            rectF.offset(0, bitmap_height / 2);
            int color2 = BF8Application.getAppContext().getResources().getColor(R.color.text_white);
            drawSingleLineText(bitmapFinal, rectF, hint, SubtitleSizer.subtitleNormalTextSize * newHeight, color2, sharedTypeface);
        } else {
            bitmapFinal = null;
        }
        return bitmapFinal;
    }

    /**
     * 先白字后红字
     *
     * @param title     标注
     * @param hint      字幕
     * @param newWidth  新宽度
     * @param newHeight 缩放比例
     */
    public static Bitmap createWhiteRedBitmap(Context context, String title, String hint, int newWidth, float newHeight) {
        // Same construction as createRedWhiteBitmap with the colours swapped: title in white on
        // top, hint in red below.
        Bitmap bitmapFinal;
        if (newWidth > 0) {
            if (sharedTypeface == null && !TextUtils.isEmpty(FONT_PATH)) {
                sharedTypeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            }
            bitmapFinal = Bitmap.createBitmap(newWidth, SubtitleSizer.subtitleNormalMarginX, Bitmap.Config.ARGB_8888);
            if (newHeight != 1.0F) {
                bitmapFinal = BitmapScaler.scale(bitmapFinal, newHeight);
            }
            int bitmap_width = bitmapFinal.getWidth();
            int bitmap_height = bitmapFinal.getHeight();
            RectF rectF = new RectF(0, 0, bitmap_width, bitmap_height / 2);//上中下
            int color2 = BF8Application.getAppContext().getResources().getColor(R.color.text_white);
            drawSingleLineText(bitmapFinal, rectF, title, SubtitleSizer.subtitleNormalTextSize * newHeight, color2, sharedTypeface);
            rectF.offset(0, bitmap_height / 2);
            int colorTitle = BF8Application.getAppContext().getResources().getColor(R.color.subtitle_text_red);
            drawSingleLineText(bitmapFinal, rectF, hint, SubtitleSizer.subtitleNormalTextSize * newHeight, colorTitle, sharedTypeface);
        } else {
            bitmapFinal = null;
        }
        return bitmapFinal;
    }

    /**
     * 创建角色名录
     *
     * @param str1 上半部分文字(白色)
     * @param str2 下半部分文字(黑色)
     */
    public static Bitmap createNameTitleBitmap(Context context, String str1, String str2) {
        // Stacks two captions on the name-title background: str1 white in the top half and str2
        // black in the bottom half.
        int width = SubtitleSizer.timelineWidth;
        int height = SubtitleSizer.thumbnailWidth;
        Bitmap bitmap_logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.subtitle_name_title).copy(Bitmap.Config.ARGB_8888, true);
        bitmap_logo = Bitmap.createScaledBitmap(bitmap_logo, width, height, false);//缩放
        int bitmap_width = bitmap_logo.getWidth();
        int bitmap_height = bitmap_logo.getHeight();
        float RECT_F_LEFT_MULTIPLIER = 0.05f;
        int rect_f_left = (int) (RECT_F_LEFT_MULTIPLIER * bitmap_width);
        // Both text areas start at SubtitleSizer.subtitleNormalPaddingY and end at 99% of the
        // width.
        RectF rectF = new RectF(SubtitleSizer.subtitleNormalPaddingY, 0, (int) (bitmap_width * 0.99), bitmap_height / 2);//上中下
        if (sharedTypeface == null && !TextUtils.isEmpty(FONT_PATH)) {
            sharedTypeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        }
        // A centring offset of 0 centres the line on maxX / 2, measured from the bitmap's left
        // edge rather than from the area's own left edge.
        drawText(bitmap_logo, rectF, str1, BASE_TEXT_SIZE, sharedTypeface, Color.WHITE, 0);
        rectF = new RectF(SubtitleSizer.subtitleNormalPaddingY, bitmap_height / 2, (int) (bitmap_width * 0.99), bitmap_height);//上中下
        // The six-argument overload also shrinks to fit, but it draws left-aligned from the area's
        // left edge and wraps per character.
        drawText(bitmap_logo, rectF, str2, BASE_TEXT_SIZE, sharedTypeface, Color.BLACK);
        return bitmap_logo;
    }

    /**
     * 创建时间段统一
     *
     * @param str1 上半部分文字(白色)
     * @param str2 下半部分文字(黑色)
     */
    public static Bitmap createTimeAreaBitmap(Context context, String str1, String str2) {
        // Same pattern as createNameTitleBitmap, but the white upper area is taller than half.
        int width = SubtitleSizer.toolbarWidth;
        int height = SubtitleSizer.toolbarHeight;
        Bitmap bitmap_logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.subtitle_time_area).copy(Bitmap.Config.ARGB_8888, true);
        bitmap_logo = Bitmap.createScaledBitmap(bitmap_logo, width, height, false);//缩放
        float bitmap_width = bitmap_logo.getWidth();
        float bitmap_height = bitmap_logo.getHeight();
        float BOTTOM_OFFSET_MULTIPLIER = 0.1f;
        float LEFT_OFFSET_MULTIPLIER = 0.03f;
        int rect_f_left = (int) (LEFT_OFFSET_MULTIPLIER * bitmap_width);
        // The upper area reaches 10% of the height below the middle: for a 100 px bitmap max_y =
        // 50 + 10 = 60, so str1 gets rows 0..60 and str2 rows 60..100.
        float max_y = bitmap_height / 2 + bitmap_height * BOTTOM_OFFSET_MULTIPLIER;
        RectF rectF = new RectF(SubtitleSizer.subtitleNormalPaddingY, 0, (int) (bitmap_width * 0.99), max_y);//上中下
        if (sharedTypeface == null && !TextUtils.isEmpty(FONT_PATH)) {
            sharedTypeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        }
        int color = Color.WHITE;
        // Both captions use offset 0, so each single-line caption is centred on maxX / 2.
        drawText(bitmap_logo, rectF, str1, BASE_TEXT_SIZE, sharedTypeface, color, 0);
        rectF = new RectF(SubtitleSizer.subtitleNormalPaddingY, max_y, (int) (bitmap_width * 0.99), bitmap_height);
        color = Color.BLACK;
        drawText(bitmap_logo, rectF, str2, BASE_TEXT_SIZE, sharedTypeface, color, 0);
        return bitmap_logo;
    }

    /**
     * 创建蒙层
     */
    public static Bitmap createMaskBitmap(Context context) {
        // Returned at the resource's decoded size without scaling to the size buildLayoutParams
        // reports for TYPE_MASK.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.zhezhao).copy(Bitmap.Config.ARGB_8888, true);
        return bitmap;
    }

    /**
     * 创建空白Bitmap
     */
    public static Bitmap createBlankBitmap(Context context, int width, int height) {
        // ARGB_4444 stores 2 bytes per pixel, half of ARGB_8888. createBitmap throws
        // IllegalArgumentException if width or height is not positive.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        return bitmap;
    }

    /**
     * 绘制文字
     *
     * @param bitmap        源图
     * @param rectF         需要绘制文字的区域
     * @param drawText      要绘制的文字
     * @param textSize      文字的大小
     * @param typeface      文字的字体
     * @param textColor     文字的颜色
     * @param measuredWidth 居中时的水平偏移
     */
    private static void drawText(Bitmap bitmap, RectF rectF, String drawText, float textSize, Typeface typeface, int textColor, int measuredWidth) {
        // Fits the text, then draws it. The paint shrinks until fitsText accepts the rect. Text
        // that fits the width goes on one centred line; longer text is drawn char by char with
        // wrapping, and a short last line is centred.
        float width = rectF.width();
        float heightMax = rectF.height();
        float minX = rectF.left;
        float maxX = rectF.right;
        float minY = rectF.top;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.setFilterBitmap(true);//优化
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        // Each failed fit multiplies the size by 0.9; a size that already fits is kept as given,
        // so the text is never enlarged.
        boolean drawable = fitsText(paint, drawText, width, heightMax);//文字适应大小
        float targetTextSize = paint.getTextSize();
        //需要缩小
        while (!drawable) {
            //缩小
            targetTextSize *= .9f;
            paint.setTextSize(targetTextSize);//修改文字大小
            drawable = fitsText(paint, drawText, width, heightMax);//检查是否可以绘制
        }
        LogUtils2.debug(TAG, "targetTextSize ? " + targetTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        int lineNum = 1;
        // 画布绘制文字
        Canvas mCanvas = new Canvas(bitmap);
        float textWidth = measureWidth(paint, drawText);
        // Single-line case: the baseline puts the line's ascent-to-descent box at the vertical
        // centre of the rect. With heightMax 100, ascent -24 and descent 6 (fontHeight 30): (100 -
        // 30) / 2 + (30 - 6) = 59 below minY.
        if (textWidth <= maxX - minX) {//文字宽度小于区域宽度,尝试全部绘制
            //全部绘制
            mCanvas.drawText(drawText, (maxX - textWidth + measuredWidth) / 2.0f, ((heightMax - fontHeight * lineNum) / 2.0f + (fontHeight - fontMetrics.descent) + minY), paint);
        } else {//单行手动分行
            // This first pass only counts lines. It resets the running width to minX whenever the
            // running width plus the width measured for ch_end would pass maxX; the count sets the
            // vertical centring of the whole block.
            float totalTextWidth = minX;
            int count = drawText.length();
            for (int i = 0; i < count; i++) {
                char ch = drawText.charAt(i);//单个字符
                float textWidthTemp = measureCharWidth(paint, ch);//测量宽度
                totalTextWidth += textWidthTemp;//累计宽度
                if (i < count - 1) {//非最后一个字符
                    char ch_end = drawText.charAt(i);//单个字符
                    float textWidthTemp_end = measureCharWidth(paint, ch_end);//测量宽度
                    if (totalTextWidth + textWidthTemp_end > maxX) {//超出边距
                        lineNum++;//分行
                        totalTextWidth = minX;//重置累计宽度
                    }
                }
            }
            LogUtils2.debug(TAG, "lineNum = " + lineNum);
            // Same centring as the single-line case, using block height fontHeight * lineNum: two
            // lines of 30 in 100 put the first baseline at 20 + 24 = 44 below minY.
            float textBaseLine = minY + ((heightMax - fontHeight * lineNum) / 2.0f + (fontHeight - fontMetrics.descent));//行基准
            LogUtils2.debug(TAG, "count = " + drawText.length());
            int len = drawText.length();
            // Wrapped lines start at the rect's left edge; only a short final line gets a centred
            // start below.
            float x = minX;
            //依次绘制每个字
            for (int i = 0; i < len; i++) {
                mCanvas.drawText(drawText, i, i + 1, x, textBaseLine, paint);
                x += measureCharWidth(paint, drawText.charAt(i));

                if (i < len - 1) {//非最后一个字符
                    char ch_end = drawText.charAt(i);//单个字符
                    float textWidthTemp_end = measureCharWidth(paint, ch_end);//测量宽度
                    if (x + textWidthTemp_end > maxX) {//超出边距
                        LogUtils2.debug(TAG, "index = " + i);
                        // line_count divides the characters drawn so far by lineNum - 1, and
                        // end_line scales the remaining character count by the slot width (maxX -
                        // minX) / line_count. If fewer characters remain than line_count, the next
                        // line starts where an end_line-wide run would be centred; otherwise it
                        // starts at minX. Example: area 100..396, break at i = 9, lineNum 2, len
                        // 14: line_count 10, end_line 29.6 * 4 = 118.4, x = (396 - 118.4 + 100) /
                        // 2 = 188.8.
                        int line_count = (i + 1) / (lineNum - 1);
                        float end_line = (maxX - minX) / line_count * (len - i - 1);
                        LogUtils2.debug(TAG, "line_count = " + line_count);
                        LogUtils2.debug(TAG, "end_line = " + end_line);
                        if (len - i - 1 < line_count) {//如果最后一行小于前面的行就进行居中
                            x = (maxX - end_line + measuredWidth) / 2.0f;
                        } else {
                            x = minX;
                        }
                        LogUtils2.debug(TAG, "textBaseLine = " + textBaseLine);
                        textBaseLine += fontHeight;//下一行
                    }
                }
            }
        }
    }

    /**
     * 绘制文字
     *
     * @param bitmap    源图
     * @param rectF     需要绘制文字的区域
     * @param drawText  要绘制的文字
     * @param textSize  文字的大小
     * @param typeface  文字的字体
     * @param textColor 文字的颜色
     */
    private static void drawText(Bitmap bitmap, RectF rectF, String drawText, float textSize, Typeface typeface, int textColor) {
        // Same shrink-to-fit and line count as the seven-argument overload, but every line starts
        // at minX with no horizontal centring; only the block as a whole is centred vertically.
        float width = rectF.width();
        float heightMax = rectF.height();
        float minX = rectF.left;
        float maxX = rectF.right;
        float minY = rectF.top;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.setFilterBitmap(true);//优化
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        boolean drawable = fitsText(paint, drawText, width, heightMax);//文字适应大小
        float targetTextSize = paint.getTextSize();
        //需要缩小
        while (!drawable) {
            //缩小
            targetTextSize *= .9f;
            paint.setTextSize(targetTextSize);//修改文字大小
            drawable = fitsText(paint, drawText, width, heightMax);//检查是否可以绘制
        }
        LogUtils2.debug(TAG, "targetTextSize ? " + targetTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        // 画布绘制文字
        Canvas mCanvas = new Canvas(bitmap);
        float textBaseLineX;
        float totalTextWidth = minX;
        int lineNum = 1;
        int count = drawText.length();
        for (int i = 0; i < count; i++) {
            char ch = drawText.charAt(i);//单个字符
            float textWidthTemp = measureCharWidth(paint, ch);//测量宽度
            totalTextWidth += textWidthTemp;//累计宽度
            if (i < count - 1) {//非最后一个字符
                char ch_end = drawText.charAt(i);//单个字符
                float textWidthTemp_end = measureCharWidth(paint, ch_end);//测量宽度
                if (totalTextWidth + textWidthTemp_end > maxX) {//超出边距
                    lineNum++;//分行
                    totalTextWidth = minX;//重置累计宽度
                }
            }
        }
        // Vertical centring uses the counted lineNum, so the block's middle falls on the rect's
        // middle however many lines result.
        float textBaseLine = minY + ((heightMax - fontHeight * lineNum) / 2.0f + (fontHeight - fontMetrics.descent));//行基准
        textBaseLineX = minX;
        //依次绘制每个字
        for (int i = 0, len = drawText.length(); i < len; i++) {
            mCanvas.drawText(drawText, i, i + 1, textBaseLineX, textBaseLine, paint);
            textBaseLineX += measureCharWidth(paint, drawText.charAt(i));
            if (i < len - 1) {//非最后一个字符
                char ch_end = drawText.charAt(i);//单个字符
                float textWidthTemp_end = measureCharWidth(paint, ch_end);//测量宽度
                if (textBaseLineX + textWidthTemp_end > maxX) {//超出边距
                    textBaseLine += fontHeight;//下一行
                    textBaseLineX = minX;
                }
            }
        }


    }

    /**
     * 单行绘制文字,起点向右偏移 2px
     *
     * @param bitmap    源图
     * @param rectF     需要绘制文字的区域
     * @param drawText  要绘制的文字
     * @param textSize  文字的大小
     * @param textColor 文字的颜色
     * @param typeface  文字的字体
     */
    private static void drawSingleLineText(Bitmap bitmap, RectF rectF, String drawText, float textSize, int textColor, Typeface typeface) {
        // No fitting or wrapping: the given size is used as is and every character goes on one
        // baseline, vertically centred in the rect. Fake bold and a 2 px black_60 shadow offset
        // down and right are always applied.
        float heightMax = rectF.height();
        float minX = rectF.left + 2;
        float minY = rectF.top;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.setFilterBitmap(true);//优化
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setFakeBoldText(true);
        paint.setShadowLayer(2, 2, 2, BF8Application.getAppContext().getResources().getColor(R.color.black_60));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        // 画布绘制文字
        Canvas mCanvas = new Canvas(bitmap);
        float textBaseLine = minY + ((heightMax - fontHeight) / 2.0f + (fontHeight - fontMetrics.descent));//行基准
        float textBaseLineX = minX;
        //依次绘制每个字
        for (int i = 0, len = drawText.length(); i < len; i++) {
            char ch = drawText.charAt(i);//单个字符
            mCanvas.drawText(drawText, i, i + 1, textBaseLineX, textBaseLine, paint);
            // Each glyph advances x by its own isolated width, so spacing matches the per-char
            // measuring used by the other painters.
            textBaseLineX += measureCharWidth(paint, ch);
        }
    }

    /**
     * 绘制白色文字,支持换行
     *
     * @param bitmap   源图
     * @param rectF    需要绘制文字的区域
     * @param drawText 要绘制的文字
     * @param textSize 文字的大小
     * @param typeface 文字的字体
     */
    private static void drawText(Bitmap bitmap, RectF rectF, String drawText, float textSize, Typeface typeface) {
        // Wrapping painter for white subtitles. It does not shrink, starts at the rect's top-left,
        // and breaks a line at each '\n' and whenever the next character would pass maxX. That
        // next-character rule is the same one measureText uses to size the bitmap.
        float width = rectF.width();
        float heightMax = rectF.height();
        float minX = rectF.left;
        float maxX = rectF.right;
        float minY = rectF.top;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.setFilterBitmap(true);//优化
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        // Shadow radius 2, offset 2 px right and down, in subtitle_text_gray.
        paint.setShadowLayer(2, 2, 2, BF8Application.getAppContext().getResources().getColor(R.color.subtitle_text_gray));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        // 画布绘制文字
        Canvas mCanvas = new Canvas(bitmap);
        float textBaseLineX;
        float totalTextWidth = minX;
        int lineNum = 1;
        char ch;
        for (int i = 0, count = drawText.length(); i < count; i++) {
            ch = drawText.charAt(i);//单个字符
            if (ch == '\n') {//过滤换行
                lineNum++;
                totalTextWidth = minX;//重置累计宽度
            } else {
                float textWidthTemp = measureCharWidth(paint, ch);//测量宽度
                totalTextWidth += textWidthTemp;//累计宽度
                if (i < count - 1) {//非最后一个字符
                    char ch_end = drawText.charAt(i + 1);//下一个字符
                    //过滤换行
                    if (ch_end != '\n') {
                        float textWidthTemp_end = measureCharWidth(paint, ch_end);//测量宽度
                        if (totalTextWidth + textWidthTemp_end > maxX) {//超出边距
                            lineNum++;//分行
                            totalTextWidth = minX;//重置累计宽度
                        }
                    }
                }
            }
        }
        float textAllLinesHeight = lineNum * fontHeight;
        // The text is top-aligned: the first baseline sits one ascent (fontHeight - descent) below
        // minY, e.g. 24 px for ascent -24 and descent 6.
        float textBaseLine = fontHeight - fontMetrics.descent + minY;//行基准
        textBaseLineX = minX;
        int currentLine = 1;
        for (int i = 0, len = drawText.length(); i < len; i++) {
            ch = drawText.charAt(i);//单个字符
            // A newline draws nothing and moves to the start of the next line.
            if (ch == '\n') {//过滤换行
                textBaseLine += fontHeight;//下一行
                currentLine++;
                textBaseLineX = minX;
            } else {
                mCanvas.drawText(drawText, i, i + 1, textBaseLineX, textBaseLine, paint);
                textBaseLineX += measureCharWidth(paint, drawText.charAt(i));
                // A following '\n' is left to the newline branch so it does not also trigger a
                // width break, which would leave an empty line.
                if (i < len - 1) {//非最后一个字符
                    char ch_end = drawText.charAt(i + 1);//下一个字符
                    //过滤换行
                    if (ch_end != '\n') {
                        float textWidthTemp_end = measureCharWidth(paint, ch_end);//测量宽度
                        if (textBaseLineX + textWidthTemp_end > maxX) {//超出边距
                            currentLine++;//分行
                            textBaseLine += fontHeight;//下一行
                            textBaseLineX = minX;
                        }
                    }
                }
            }
        }


    }

    /**
     * 绘制红色文字,支持换行
     *
     * @param bitmap   源图
     * @param rectF    需要绘制文字的区域
     * @param drawText 要绘制的文字
     * @param textSize 文字的大小
     * @param typeface 文字的字体
     */
    private static void drawRedWrappedText(Bitmap bitmap, RectF rectF, String drawText, float textSize, Typeface typeface) {
        // Same layout as the white wrapping painter; only the text colour (subtitle_text_red) and
        // the shadow colour (black_60) differ.
        float width = rectF.width();
        float heightMax = rectF.height();
        float minX = rectF.left;
        float maxX = rectF.right;
        float minY = rectF.top;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.setFilterBitmap(true);//优化
        paint.setTextSize(textSize);
        paint.setColor(BF8Application.getAppContext().getResources().getColor(R.color.subtitle_text_red));
        paint.setFakeBoldText(true);
        paint.setShadowLayer(2, 2, 2, BF8Application.getAppContext().getResources().getColor(R.color.black_60));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        // 画布绘制文字
        Canvas mCanvas = new Canvas(bitmap);
        float textBaseLineX;
        float totalTextWidth = minX;
        int lineNum = 1;
        char ch;
        for (int i = 0, count = drawText.length(); i < count; i++) {
            ch = drawText.charAt(i);//单个字符
            if (ch == '\n') {//过滤换行
                lineNum++;
                totalTextWidth = minX;//重置累计宽度
            } else {
                float textWidthTemp = measureCharWidth(paint, ch);//测量宽度
                totalTextWidth += textWidthTemp;//累计宽度
                if (i < count - 1) {//非最后一个字符
                    char ch_end = drawText.charAt(i + 1);//下一个字符
                    //过滤换行
                    if (ch_end != '\n') {
                        float textWidthTemp_end = measureCharWidth(paint, ch_end);//测量宽度
                        if (totalTextWidth + textWidthTemp_end > maxX) {//超出边距
                            lineNum++;//分行
                            totalTextWidth = minX;//重置累计宽度
                        }
                    }
                }
            }
        }
        float textAllLinesHeight = lineNum * fontHeight;
        float textBaseLine = fontHeight - fontMetrics.descent + minY;//行基准
        textBaseLineX = minX;
        int currentLine = 1;
        for (int i = 0, len = drawText.length(); i < len; i++) {
            ch = drawText.charAt(i);//单个字符
            // A newline only moves the baseline down one font height and resets x; nothing is
            // drawn for it.
            if (ch == '\n') {//过滤换行
                textBaseLine += fontHeight;//下一行
                currentLine++;
                textBaseLineX = minX;
            } else {
                mCanvas.drawText(drawText, i, i + 1, textBaseLineX, textBaseLine, paint);
                textBaseLineX += measureCharWidth(paint, drawText.charAt(i));
                if (i < len - 1) {//非最后一个字符
                    char ch_end = drawText.charAt(i + 1);//下一个字符
                    //过滤换行
                    if (ch_end != '\n') {
                        float textWidthTemp_end = measureCharWidth(paint, ch_end);//测量宽度
                        if (textBaseLineX + textWidthTemp_end > maxX) {//超出边距
                            currentLine++;//分行
                            textBaseLine += fontHeight;//下一行
                            textBaseLineX = minX;
                        }
                    }
                }
            }
        }


    }

    /**
     * Dry run of the wrapping painters' break rule without a canvas. Widths restart at 0 after
     * each '\n' or width break at maxWidth, and the widest line is kept. With 20 px glyphs,
     * "abcde" and maxWidth 50: after "ab" (40) another 20 would make 60, so "ab", "cd", "e" give 3
     * lines and width 40.
     */
    private static TextMeasure measureText(float textSize, Typeface typeface, String drawText, int maxWidth) {
        float maxTextWidth = 0;//最大测量宽度
        float maxWidth2 = maxWidth;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.setFilterBitmap(true);//优化
        paint.setTextSize(textSize);
        // Size, typeface and fake bold match the painters so measured widths agree with drawn
        // ones; colour does not affect widths.
        paint.setColor(BF8Application.getAppContext().getResources().getColor(R.color.subtitle_text_red));
        paint.setFakeBoldText(true);
        paint.setShadowLayer(2, 2, 2, BF8Application.getAppContext().getResources().getColor(R.color.black_60));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        float totalTextWidth = 0;
        int lineNum = 1;
        char ch;
        for (int i = 0, count = drawText.length(); i < count; i++) {
            ch = drawText.charAt(i);//单个字符
            if (ch == '\n') {//过滤换行
                lineNum++;
                totalTextWidth = 0;//重置累计宽度
            } else {
                float textWidthTemp = measureCharWidth(paint, ch);//测量宽度
                totalTextWidth += textWidthTemp;//累计宽度
                // The maximum is taken before a width break resets the total, so the line just
                // finished still counts.
                maxTextWidth = Math.max(totalTextWidth, maxTextWidth);
                if (i < count - 1) {//非最后一个字符
                    char ch_end = drawText.charAt(i + 1);//下一个字符
                    //过滤换行
                    if (ch_end != '\n') {
                        float textWidthTemp_end = measureCharWidth(paint, ch_end);//测量宽度
                        if (totalTextWidth + textWidthTemp_end > maxWidth2) {//超出边距
                            lineNum++;//分行
                            totalTextWidth = 0;//重置累计宽度
                        }
                    }
                }
            }
        }
        // An empty string gives width 0 and a height of one line, since lineNum starts at 1.
        return new TextMeasure(maxTextWidth, lineNum * fontHeight, lineNum);
    }

    /**
     * 不强行适应,文字适应大小
     */
    public static boolean fitsText(Paint paint, String drawText, float areaWidth, float areaHeightMax) {
        // Passes when the whole lines the text needs, (int)(textWidth / areaWidth), are fewer than
        // the rows that fit, (int)(areaHeight / lineHeight - 0.5). Example: 500 px of text in 200
        // needs 2; height 100 at 30 per line gives (int)2.83 = 2, and 2 < 2 fails, so the caller
        // shrinks. At line height 27, (int)3.2 = 3 and it passes.
        float textWidth = measureWidth(paint, drawText);//根据当前文字大小测量具体宽度
        int linesPerText = (int) (textWidth / areaWidth);//根据区域宽度测量文本行数
        int linesPerTextManual = (int) (areaHeightMax / getLineHeight(paint) - 0.5);
        return linesPerText < linesPerTextManual;
    }

    /**
     * 测量字符串宽度
     */
    public static float measureWidth(Paint paint, String str) {
        // Advance width of the whole string at the paint's current size and typeface, so shaping
        // between neighbouring characters is included.
        return paint.measureText(str);
    }

    /**
     * 测量单个字符宽度
     */
    public static float measureCharWidth(Paint paint, char ch) {
        // Measures one char on its own, so no spacing between neighbours is included; the painters
        // add up these widths to place each glyph.
        return paint.measureText(new String(new char[]{ch}));//单个字符
    }

    /**
     * 单行的字体高度
     */
    public static float getLineHeight(Paint paint) {
        // ascent is negative, so descent - ascent is the full line box: ascent -24 and descent 6
        // give 30. Leading is not added.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        return fontHeight;
    }

    /**
     * 纵坐标偏移量
     */
    public static float getAscentOffset(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // leading - ascent adds the leading to the ascent's magnitude: ascent -24 and leading 2
        // give 26.
        float fontHeight = fontMetrics.leading - fontMetrics.ascent;
        return fontHeight;
    }

}
