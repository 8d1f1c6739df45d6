/*
 * Shared constants: the log tag, the minimum image display size, and codes and limits for cover
 * color, shape, padding and alpha.
 */
package com.zenrelin.ocamera;

/**
 * 常量工具类
 *
 */
public class Constants {
    public static final String LOG_TAG = "Ocamera";
    public static final int IMAGE_MIN_DISPLAY_SIZE_PX = 300;//图片显示最小宽高(像素)

    public static final int COVER_COLOR_WHITE = 49994;
    public static final int COVER_COLOR_BLACK = 49995;
    public static final int COVER_TYPE_CIRCLE = 39994;
    public static final int COVER_TYPE_SQUARE = 39995;
    public static final int COVER_CIRCLE_DEFAULT_PADDING_DP = 15;
    /**
     * The alpha limits span 0 to 255, the full 8-bit channel range.
     */
    public static final double COVER_MIN_ALPHA = 0;
    public static final double COVER_MAX_ALPHA = 255;
}
