// Stand-in for the SectorProgressView library (not served): a view that fills a pie sector of the
// given percent, clockwise from the top.
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SectorProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(204, 255, 255, 255));
    }

    /**
     * @param percent 0 to 100
     */
    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        oval.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawArc(oval, -90, percent * 3.6f, true, paint);
    }
}
