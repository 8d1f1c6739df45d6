package com.zenrelin.ocamera.widget.hollow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 方形镂空遮挡层：边框用 edgeDrawable 填满，padding 之内的（圆角）矩形区域透明
 */
public class RoundCornerHollowView extends View {

    private Drawable edgeDrawable;
    private float cornerRadius;
    private final Path path = new Path();
    private final RectF hole = new RectF();

    public RoundCornerHollowView(Context context) {
        super(context);
    }

    public void setEdgeDrawable(Drawable edgeDrawable) {
        this.edgeDrawable = edgeDrawable;
        invalidate();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (edgeDrawable == null) {
            return;
        }
        hole.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        //整个区域减去圆角矩形
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRoundRect(hole, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        edgeDrawable.setBounds(0, 0, getWidth(), getHeight());
        edgeDrawable.draw(canvas);
        canvas.restore();
    }
}
