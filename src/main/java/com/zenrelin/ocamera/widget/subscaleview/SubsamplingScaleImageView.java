package com.zenrelin.ocamera.widget.subscaleview;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.davemorrissey.labs.subscaleview.ImageViewState;

/**
 * 编辑页图片层：在缩放图片控件上加入整体开关、恢复缩放状态和当前图片显示范围
 */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {

    private boolean globalEnabled = true;//是否允许拖动和缩放

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    /**
     * When disabled, touches are left to the views below and the current pan and zoom stay as
     * they are.
     */
    public void setGlobalEnabled(boolean enabled) {
        globalEnabled = enabled;
    }

    public boolean getGlobalEnabled() {
        return globalEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return globalEnabled && super.onTouchEvent(event);
    }

    /**
     * 恢复缩放比例和中心点，state 为空时不变
     */
    public void restoreState(ImageViewState state) {
        if (state != null && state.getCenter() != null) {
            setScaleAndCenter(state.getScale(), state.getCenter());
        }
    }

    /**
     * The image as it is displayed now, in view pixels: {left, top, width, height}. Before the
     * first draw the centre-crop fit the view starts with is reported.
     */
    public int[] getCurrentImageWidthHeightTopAndLeft() {
        float scale = getScale();
        PointF leftTop = sourceToViewCoord(0, 0);
        if (!isReady() || leftTop == null) {
            scale = Math.max(getWidth() / (float) getSWidth(), getHeight() / (float) getSHeight());
            leftTop = new PointF((getWidth() - scale * getSWidth()) / 2, (getHeight() - scale * getSHeight()) / 2);
        }
        return new int[]{(int) leftTop.x, (int) leftTop.y, (int) (scale * getSWidth()), (int) (scale * getSHeight())};
    }
}
