/*
 * Full-width square overlay that draws a white or black cover bitmap over the photo, using its
 * paint's alpha to set how transparent the cover is. swichBackground picks the cover and setAlpha
 * changes the paint alpha; both invalidate, so the next draw uses the new state. Each cover is
 * decoded and scaled to the screen width on its first draw and then cached.
 */
package com.zenrelin.ocamera.view.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.util.BitmapUtil;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.LogUtil;

/**
 * 圈子、圈子的背景以及透明度
 *
 */
public class CircleView extends View {

    public static final int BG_WHITE = 1;//白色背景
    public static final int BG_BLACK = 2;//黑色背景

    /**
     * Only BG_WHITE and BG_BLACK draw a cover; any other value leaves just the default View
     * drawing.
     */
    int bg_type = BG_WHITE;//背景类型

    Bitmap bitmap_bg_white;//白色背景
    Bitmap bitmap_bg_black;//黑色背景

    private int width;

    //画笔
    private Paint mPaint;

    private int margin = 50;

    private int alpha = 255;
    private int r = 255;
    private int g = 255;
    private int b = 255;

    private int color = Color.WHITE;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setAlpha(alpha);
        mPaint.setStrokeWidth(4);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        // Screen width in pixels sets both the scaled cover size and the clip square.
        width = getResources().getDisplayMetrics().widthPixels;
        margin = CommonUtil.dip2px(getContext(), 15);
    }

    private boolean needDrawBlur = false;

    private boolean needDrawRound = false;

    //是否需要绘制大圈圈
    public void setNeedDrawRound(boolean needDrawRound) {
        this.needDrawRound = needDrawRound;
    }

    @Override
    public void draw(android.graphics.Canvas canvas) {
        super.draw(canvas);

        switch (bg_type) {
            case BG_WHITE:
                // Decoded and scaled to width by width once, then reused on later draws; the black
                // cover below works the same way.
                if (bitmap_bg_white == null)
                    bitmap_bg_white = BitmapUtil.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.common_main_pic_cover_white), width, width, true);
                drawBitmap(canvas, bitmap_bg_white);
                break;
            case BG_BLACK:
                if (bitmap_bg_black == null)
                    bitmap_bg_black = BitmapUtil.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.common_main_pic_cover_black), width, width, true);
                drawBitmap(canvas, bitmap_bg_black);
                break;
        }
    }

    //切换背景
    public void swichBackground(int type) {
        bg_type = type;
        invalidate();
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap) {
        if (bitmap != null) {
            try {
                canvas.save();
                canvas.clipRect(0, 0, width, width);
                // The cover types draw through mPaint so its alpha applies; an exception while
                // drawing is logged and that frame shows no cover.
                if (bg_type == BG_WHITE || bg_type == BG_BLACK) {
                    canvas.drawBitmap(bitmap, 0, 0, mPaint);
                } else {
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }
                canvas.restore();
            } catch (Exception e) {
                LogUtil.log("", e);
            }
        }
    }

    //获取透明度
    public int getAlphaValue() {
        return alpha;
    }

    /**
     * An int overload, separate from View.setAlpha(float): it changes only the paint used for the
     * cover, 0 transparent to 255 opaque, not the whole view's alpha.
     */
    public void setAlpha(int alpha) {
        needDrawBlur = false;
        this.alpha = alpha;
        mPaint.setAlpha(alpha);
        invalidate();
    }

    public int getColor() {
        return color;
    }
}
