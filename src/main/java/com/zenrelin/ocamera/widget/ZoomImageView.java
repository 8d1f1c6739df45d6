package com.zenrelin.ocamera.widget;

/**
 * 查看原图的触摸回调；缩放图片控件本身只有旧版的 CircleOperate 使用（不在构建中）
 */
public class ZoomImageView {

    /**
     * 按住查看原图
     */
    public interface OnDisplayOrigTouchListener {

        //开始显示原图
        void onTouch();

        //松开，恢复当前效果
        void onCancelTouch();
    }
}
