/*
 * Paints edgeDrawable over the whole view except a hole inside the padding; each subclass adds the
 * hole's shape in addHole. onDraw builds an even-odd path of the full view plus that hole, clips
 * to it and draws the drawable. Nothing is painted until a drawable is set.
 */
package com.zenrelin.ocamera.widget.hollow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 镂空遮挡层：边框用 edgeDrawable 填满，padding 之内由子类 addHole 给出的区域透明
 */
public abstract class HollowView extends View {

    private Drawable edgeDrawable;
    private final Path path = new Path();
    private final RectF hole = new RectF();

    public HollowView(Context context) {
        super(context);
    }

    public void setEdgeDrawable(Drawable edgeDrawable) {
        this.edgeDrawable = edgeDrawable;
        invalidate();
    }

    /**
     * 把 hole（padding 之内的矩形）对应的透明区域加入 path
     */
    protected abstract void addHole(Path path, RectF hole);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (edgeDrawable == null) {
            return;
        }
        // With a 100×100 view and 10 px padding on every side, the hole is (10, 10, 90, 90).
        hole.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        //整个区域减去镂空区域
        path.reset();
        // Under even-odd, a point inside both the rectangle and the hole is covered twice and left
        // out, so the hole is cut whatever direction addHole uses.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        addHole(path, hole);
        canvas.save();
        canvas.clipPath(path);
        edgeDrawable.setBounds(0, 0, getWidth(), getHeight());
        edgeDrawable.draw(canvas);
        canvas.restore();
    }
}
