/*
 * Cuts an oval inscribed in the padded rectangle, so a square inner area gives a circular hole.
 */
package com.zenrelin.ocamera.widget.hollow;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 圆形镂空遮挡层：边框用 edgeDrawable 填满，padding 之内的椭圆区域透明
 */
public class OvalHollowView extends HollowView {

    public OvalHollowView(Context context) {
        super(context);
    }

    @Override
    protected void addHole(Path path, RectF hole) {
        path.addOval(hole, Path.Direction.CW);
    }
}
