/*
 * Draws two vertical and two horizontal lines at the thirds of its own size, splitting the view
 * into a 3×3 grid.
 */
package com.zenrelin.ocamera.view.operate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenrelin.ocamera.util.CommonUtil;

/**
 * 九宫格线：把控件平分为 3×3，拖动图片时显示
 */
public class LineGridView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineGridView(Context context) {
        this(context, null);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White at alpha 160 of 255, so the image under it shows through.
        paint.setColor(Color.argb(160, 255, 255, 255));
        paint.setStrokeWidth(CommonUtil.dip2px(context, 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // i takes only 1 and 2; for a 300-px width the vertical lines fall at 100 and 200.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);//竖线
            canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);//横线
        }
    }
}
