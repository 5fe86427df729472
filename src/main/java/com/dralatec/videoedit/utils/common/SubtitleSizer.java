/*
 * Keeps process-wide public static pixel sizes for subtitles, the video surface and editing
 * panels, and rescales them from a surface size. resetMeasure derives one factor from the surface
 * and overwrites every mutable field with a fixed reference number times that factor. The fields
 * therefore reflect the latest call, or their initial values before any call. Initially, all
 * fields except subtitleNormalWidth hold what a 1280-wide landscape call produces.
 */
package com.dralatec.videoedit.utils.common;

import android.util.Log;

import com.dralatec.common.utils.LogUtils2;

public class SubtitleSizer {
    public static final int REFERENCE_WIDTH = 1280;
    public static final int REFERENCE_HEIGHT = 720;
    public static final int REFERENCE_SHORT_SIDE = 720;
    public static final int SMALL_REFERENCE_HEIGHT = 480;

    public static final int SUBTITLE_REFERENCE_WIDTH = 551;
    public static final int SUBTITLE_REFERENCE_DENSITY = 160;
    public static final int SUBTITLE_REFERENCE_HEIGHT = 120;
    private static final int UNUSED_DEFAULT_SIZE = 35;

    private static final String TAG = SubtitleSizer.class.getSimpleName();

    public static float subtitleNormalTextSize = 50;
    public static float subtitleFullscreenTextSize = 30;

    public static int subtitleNormalPaddingX = 55;
    public static int subtitleNormalPaddingY = 35;
    
    public static int subtitleNormalWidth = SMALL_REFERENCE_HEIGHT;
    public static int subtitleNormalHeight = 120;

    public static int subtitleNormalMarginX = 160;
    public static int subtitleNormalMarginY = 35;

    public static int surfaceFullWidth = 1280;

    public static int surfaceVideoHeightLimit = 719;
    public static int surfaceVideoHeight = 720;
    public static int surfaceVideoWidth = 1280;
    public static int controlBarWidth = 447;
    public static int controlBarMinWidth = 128;

    public static int timelineWidth = 339;
    public static int thumbnailWidth = 250;

    public static int toolbarWidth = 322;
    public static int toolbarHeight = 215;

    public static int previewWidth = 889;
    public static int trimHandleWidth = 223;

    public static int previewMaxWidth = 638;
    public static int trimHandleHeight = 225;

    public static int trimPanelWidth = 361;
    public static int trimPanelMinWidth = 128;

    /**
     * Scale is width over 1280 when width >= height (squares included) and width over 720
     * otherwise; height only picks the branch. Example: 1920x1080 gives 1.5, so
     * subtitleNormalWidth 826 and subtitleNormalHeight 180; 1080x1920 also gives 1.5 but
     * subtitleNormalWidth 720. Zero width zeroes every field.
     */
    public static void resetMeasure(int width, int height){
        Log.d(TAG, "resetMeasureBySurface surfaceWidth*surfaceHeight ? "   + width + "*" + height);

        float scale = 0;
        // Scale against a 1280-wide landscape or a 720-wide portrait reference surface.
        if (width >= height) {
            scale = width / (float)REFERENCE_WIDTH;
            subtitleNormalWidth = (int) (scale * SUBTITLE_REFERENCE_WIDTH);
        } else {
            scale = width / (float)REFERENCE_SHORT_SIDE;
            subtitleNormalWidth = (int) (scale * SMALL_REFERENCE_HEIGHT);
        }

        // Integer fields truncate toward zero after scaling, e.g. 1.5 * 551 = 826.5 becomes 826.
        subtitleNormalHeight = (int) (scale * SUBTITLE_REFERENCE_HEIGHT);
        subtitleNormalMarginX = (int) (scale * SUBTITLE_REFERENCE_DENSITY);
        // The vertical margin scales the 35 constant, the same base as the vertical padding below.
        subtitleNormalMarginY = (int) (scale * UNUSED_DEFAULT_SIZE);

        LogUtils2.debug(TAG, "resetMeasureBySurface subtitleNormalWidth*subtitleNormalHeight ? "
                + subtitleNormalWidth + "*" + subtitleNormalHeight);

        // Text sizes stay float and keep fractions, e.g. scale 0.75 gives 37.5.
        subtitleNormalTextSize = 50 * scale;
        subtitleFullscreenTextSize = 30 * scale;
        LogUtils2.debug(TAG, "resetMeasureBySurface subtitleNormalTextSize|subtitleFullscreenTextSize ? "
                + subtitleNormalTextSize + "|" + subtitleFullscreenTextSize);

        subtitleNormalPaddingX = (int) (scale * 55);
        subtitleNormalPaddingY = (int) (scale * 35);

        surfaceFullWidth = (int) (scale * REFERENCE_WIDTH);
        // Scaling 719 keeps the limit proportional: at scale 1.5 it is 1078, two below the 1080
        // video height.
        surfaceVideoHeightLimit = (int) (scale * (REFERENCE_HEIGHT-1));
        surfaceVideoHeight = (int) (scale * REFERENCE_HEIGHT);
        // Same product as surfaceFullWidth; in portrait it exceeds the surface width, e.g. width
        // 1080 gives 1920.
        surfaceVideoWidth = (int) (scale * REFERENCE_WIDTH);
        controlBarWidth = (int) (scale * 447);
        controlBarMinWidth = (int) (scale * 128);

        timelineWidth = (int) (scale * 339);
        thumbnailWidth = (int) (scale * 250);

        toolbarWidth = (int) (scale * 322);
        toolbarHeight = (int) (scale * 215);

        previewWidth = (int) (scale * 889);
        trimHandleWidth = (int) (scale * 223);

        previewMaxWidth = (int) (scale * 638);
        trimHandleHeight = (int) (scale * 225);

        trimPanelWidth = (int) (scale * 361);
        trimPanelMinWidth = (int) (scale * 128);

    }
}
