package com.zenrelin.ocamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zenrelin.ocamera.App;

public class BitmapUtil {
    // Longest side kept when the screen size is not known yet.
    private static final int DEFAULT_MAX_SIDE = 2048;

    /**
     * Decodes a file, halving it until its longer side is at most twice the longer screen side
     * (2048 px when the screen size is unknown). The same file always gives the same size.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int maxSide = DEFAULT_MAX_SIDE;
        App app = App.getInstance();
        if (app != null && app.screenWidth > 0 && app.screenHeight > 0) {
            maxSide = 2 * Math.max(app.screenWidth, app.screenHeight);
        }
        return decodeSampled(path, maxSide, maxSide);
    }

    /**
     * Decodes a file halved as often as needed to fit in maxWidth x maxHeight. Returns null when
     * the file cannot be decoded.
     */
    public static Bitmap compressedImage(String path, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return decodeSampled(path, maxWidth, maxHeight);
    }

    private static Bitmap decodeSampled(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while ((long) options.outWidth > (long) maxWidth * sampleSize
                || (long) options.outHeight > (long) maxHeight * sampleSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtil.logError("", e);
            return null;
        }
    }

    /**
     * Decodes a resource at its own pixel size (no density scaling) in ARGB_8888. A 9-patch keeps
     * its chunk.
     */
    public static Bitmap readBitMapByRes(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Scales the bitmap to width x height. With recycleSource, the source is recycled once a new
     * bitmap has been made from it.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height, boolean recycleSource) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (recycleSource && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
