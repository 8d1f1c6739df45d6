/*
 * Turns RecyclerView scroll deltas into onHide/onShow calls, toggling its own visible state so
 * each is called once per change of direction.
 */
package com.zenrelin.ocamera.widget;

import android.support.v7.widget.RecyclerView;

/**
 * 列表上滑超过一定距离时回调onHide，下滑超过该距离时回调onShow
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    //触发隐藏或显示的滑动距离（像素）
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The check runs before dy is added, so the call fires on the scroll event after the
        // threshold is passed. With dy 15 then 10, the total reaches 25, and onHide comes on the
        // next event.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }
        //只累计与当前状态相反方向的滑动
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
