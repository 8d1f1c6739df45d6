/*
 * Cuts a rounded rectangle the size of the padded area; cornerRadius starts at 0, which gives
 * square corners.
 */
package com.zenrelin.ocamera.widget.hollow;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 方形镂空遮挡层：边框用 edgeDrawable 填满，padding 之内的（圆角）矩形区域透明
 */
public class RoundCornerHollowView extends HollowView {

    private float cornerRadius;

    public RoundCornerHollowView(Context context) {
        super(context);
    }

    /**
     * Applies to both corner axes and redraws at once.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void addHole(Path path, RectF hole) {
        path.addRoundRect(hole, cornerRadius, cornerRadius, Path.Direction.CW);
    }
}
