/*
 * Holds shared pixel sizes as mutable static fields whose defaults are designed for a
 * 720-pixel-wide screen. initialize takes the real screen width and rescales every field by width
 * / 720, truncating each result to int. Some fields are derived from fields set earlier in the
 * same call, so the order of assignments inside initialize matters. Code that reads these fields
 * before initialize runs sees the 720-based defaults, and screenWidth stays zero.
 */
package com.dralatec.common.utils;

import android.content.Context;

/**
 * 布局常量
 */
public class LayoutConstants {

    private static final String TAG = LayoutConstants.class.getSimpleName();

    //以720为基准
    private static final float BASE_WIDTH = 720.0f;
    /**
     * Base sizes in pixels for a 720-pixel-wide design; initialize multiplies each one by the
     * screen factor.
     */
    private static final int BASE_THUMB_HEIGHT = 315;
    private static final int BASE_SMALL_PADDING = 50;
    private static final int BASE_TINY_MARGIN = 5;
    private static final int BASE_BANNER_WIDTH = 240;
    private static final int BASE_BANNER_HEIGHT = 135;
    private static final int BASE_PANEL_WIDTH = 330;
    private static final int BASE_PANEL_HEIGHT = 186;
    private static final int BASE_CELL_WIDTH = 307;
    private static final int BASE_WIDE_WIDTH = 680;
    private static final int BASE_WIDE_HEIGHT = 460;
    private static final int BASE_TALL_HEIGHT = 440;
    /**
     * Only initialize sets this; it is zero before the first call.
     */
    public static int screenWidth;

    private static final int BASE_NARROW_WIDTH = 247;
    private static final int BASE_TALL_WIDTH = 440;
    private static final int BASE_MEDIUM_HEIGHT = 345;
    private static final int BASE_PANEL_SMALL_HEIGHT = 330;
    private static final int BASE_RULE_HEIGHT = 186;
    private static final int BASE_TAB_HEIGHT = 330;
    private static final int BASE_CARD_HEIGHT = 400;
    private static final int BASE_ICON_SIZE = 150;
    private static final int BASE_ICON_WIDTH = 1065;

    public static int thumbHeight = BASE_THUMB_HEIGHT;
    /**
     * Default is 315 / 1.1 = 286.36, truncated to 286.
     */
    public static int thumbWidth = (int) (thumbHeight / 1.1);
    /**
     * These two defaults are fixed literals; initialize replaces them with values derived from
     * thumbWidth.
     */
    public static int thumbLongSide = 509;
    public static int thumbShortSide = 161;
    public static int smallPadding = BASE_SMALL_PADDING;

    public static int tinyMargin = BASE_TINY_MARGIN;

    public static int bannerHeight = BASE_BANNER_HEIGHT;

    public static int cardHeight = BASE_CARD_HEIGHT;

    public static int bannerWidth = BASE_BANNER_WIDTH;

    public static int iconWidth = BASE_ICON_WIDTH;

    public static int panelWidth = BASE_PANEL_WIDTH;

    public static int panelSmallHeight = BASE_PANEL_SMALL_HEIGHT;

    public static int panelHeight = BASE_PANEL_HEIGHT;

    public static int iconSize = BASE_ICON_SIZE;

    public static int bannerShortHeight = 90;

    public static int fullScreenWidth = 882;
    public static int fullScreenHeight = 397;

    public static int cellWidth = BASE_CELL_WIDTH;

    public static int wideWidth = BASE_WIDE_WIDTH;
    public static int wideHeight = BASE_WIDE_HEIGHT;
    public static int tallHeight = BASE_TALL_HEIGHT;
    public static int narrowWidth = BASE_NARROW_WIDTH;
    public static int tallWidth = BASE_TALL_WIDTH;

    public static int mediumHeight = BASE_MEDIUM_HEIGHT;
    public static int panelHeightLarge = BASE_PANEL_WIDTH;
    public static int ruleHeight = BASE_RULE_HEIGHT;
    public static int tabHeight = BASE_TAB_HEIGHT;

    public static int topMargin = 100;

    public static int textMargin = 20;
    public static int buttonHeight = 40;
    public static int posterWidth = 180;
    public static int posterShortWidth = 178;
    public static int coverHeightLarge = 172;
    public static int coverHeightSmall = 140;
    public static int dialogWidth = 500;

    public static int scaledDesignWidth = 720;
    public static int scaledSquare = 400;
    public static int screenSize = 720;

    /**
     * 根据参数提供的宽度，按720的基准比例动态计算各种常量值
     *
     * @param width 屏幕宽度
     */
    public static void initialize(Context context, int width) {

        screenWidth = width;

        // Float division keeps the fraction: width 1080 gives 1.5, width 480 gives about 0.667.
        float factor = screenWidth / BASE_WIDTH;

        // With factor 1.5 this gives 315 * 1.5 = 472.5, truncated to 472, so thumbWidth = 429,
        // thumbLongSide = 429 * 16 / 9 = 762 and thumbShortSide = 429 * 11 / 16 = 294.
        thumbHeight = (int) (BASE_THUMB_HEIGHT * factor);
        // Must follow thumbHeight; the next two lines read thumbWidth, so all three depend on this
        // order.
        thumbWidth = (int) (thumbHeight / 1.1);
        thumbLongSide = thumbWidth * 16 / 9;
        thumbShortSide = thumbWidth * 11 / 16;

        smallPadding = (int) (BASE_SMALL_PADDING * factor);

        tinyMargin = (int) (BASE_TINY_MARGIN * factor);
        bannerHeight = (int) (BASE_BANNER_HEIGHT * factor);

        panelWidth = (int) (BASE_PANEL_WIDTH * factor);
        // Integer arithmetic truncates at each step: at width 1080 panelWidth = 495, panelHeight =
        // 4455 / 16 = 278 and panelSmallHeight = 3058 / 16 = 191.
        panelHeight = panelWidth * 9 / 16;
        panelSmallHeight = panelHeight * 11 / 16;

        cardHeight = (int) (BASE_CARD_HEIGHT * factor);
        wideWidth = (int) (BASE_WIDE_WIDTH * factor);
        wideHeight = (int) (BASE_WIDE_HEIGHT * factor);
        tallHeight = (int) (BASE_TALL_HEIGHT * factor);
        narrowWidth = (int) (BASE_NARROW_WIDTH * factor);
        tallWidth = (int) (BASE_TALL_WIDTH * factor);
        mediumHeight = (int) (BASE_MEDIUM_HEIGHT * factor);
        panelHeightLarge = (int) (BASE_PANEL_WIDTH * factor);
        ruleHeight = (int) (BASE_RULE_HEIGHT * factor);
        tabHeight = (int) (BASE_TAB_HEIGHT * factor);


        cellWidth = (int) (BASE_CELL_WIDTH * factor);

        // Reads bannerHeight, which is scaled above: at width 1080 bannerHeight = 202, so
        // bannerWidth = 3232 / 9 = 359 and bannerShortHeight = 2222 / 16 = 138.
        bannerWidth = bannerHeight * 16 / 9;

        bannerShortHeight = bannerHeight * 11 / 16;

        iconSize = (int) (BASE_ICON_SIZE * factor);

        iconWidth = (int) (BASE_ICON_WIDTH * factor);

        fullScreenWidth = screenWidth;

        // Keeps the 882:397 ratio of the defaults: width 1080 gives 428760 / 882 = 486.
        fullScreenHeight = screenWidth * 397 / 882;

        // Ten percent of the raw width rather than a scaled base, so 1080 gives 108.
        topMargin = (int) (screenWidth * 0.1);

        textMargin = (int) (20 * factor);
        buttonHeight = (int) (40 * factor);
        posterWidth = (int) (180 * factor);
        posterShortWidth = (int) (178 * factor);
        coverHeightLarge = (int) (163 * factor);
        coverHeightSmall = (int) (133 * factor);
        dialogWidth = (int) (500 * factor);

        scaledDesignWidth = (int) (BASE_WIDTH * factor);
        scaledSquare = (int) (BASE_CARD_HEIGHT * factor);
        // Stores the raw width unchanged, while scaledDesignWidth goes through float
        // multiplication and truncation.
        screenSize = width;
    }

}
