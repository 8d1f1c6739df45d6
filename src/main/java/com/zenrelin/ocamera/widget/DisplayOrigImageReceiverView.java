/*
 * Turns a press-and-hold anywhere on this frame into a show-original gesture. Touch-down posts a
 * task that runs after 500 ms. If the finger has not strayed more than 30 px on either axis by
 * then, the listener's onTouch fires. Lifting or cancelling calls onCancelTouch only when onTouch
 * actually fired. The view is its own touch listener and consumes every event it receives.
 */
package com.zenrelin.ocamera.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DisplayOrigImageReceiverView extends FrameLayout implements View.OnTouchListener {

    private Handler handler = new Handler();
    private float touchDownX;
    private float touchDownY;
    private boolean isInDisplayOrigRange;//在可以出发显示原图范围内
    private boolean isDisplayOrig;//当前是显示的原图
    private ZoomImageView.OnDisplayOrigTouchListener onDisplayOrigTouchListener;
    /**
     * Pending long-press task for the current gesture, or null once it is removed.
     */
    private Runnable displayOrigRunnable;

    public DisplayOrigImageReceiverView(Context context) {
        this(context, null);
    }

    public DisplayOrigImageReceiverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisplayOrigImageReceiverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void displayOrigOnTouchDown(MotionEvent event) {
        touchDownX = event.getX();
        touchDownY = event.getY();
        isInDisplayOrigRange = true;
        isDisplayOrig = false;
        // A leftover task from an earlier gesture is cancelled, so only one is ever pending.
        if (displayOrigRunnable != null) {
            handler.removeCallbacks(displayOrigRunnable);
            displayOrigRunnable = null;
        }
        displayOrigRunnable = new Runnable() {
            @Override
            public void run() {
                if (isInDisplayOrigRange) {//长按期间未移出范围则显示原图
                    isDisplayOrig = true;
                    if (onDisplayOrigTouchListener != null) {
                        onDisplayOrigTouchListener.onTouch();
                    }
                }
            }
        };
        handler.postDelayed(displayOrigRunnable, 500);
    }

    private void displayOrigOnTouchMove(MotionEvent event) {
        // Equivalent to |dx| ≤ 30 and |dy| ≤ 30 from the down point. Example: down at (100,100)
        // and move to (125,135) gives dy 35, so the gesture leaves range and stays out until the
        // next down, even if the finger returns.
        if (((event.getX() - touchDownX >= 0 && event.getX() - touchDownX <= 30) ||
                (touchDownX - event.getX() >= 0 && touchDownX - event.getX() <= 30))
                && ((event.getY() - touchDownY >= 0 && event.getY() - touchDownY <= 30) ||
                (touchDownY - event.getY() >= 0 && touchDownY - event.getY() <= 30))) {

        } else {
            // Once the original is already showing, leaving the range changes nothing, and release
            // still restores.
            isInDisplayOrigRange = false;
            //移出了可触发按下查看原图的范围内，取消原图显示
            if (handler != null && displayOrigRunnable != null) {//取消消息发送
                handler.removeCallbacks(displayOrigRunnable);
            }
        }
    }

    private void removeDisplayOrigRunnable() {
        if (displayOrigRunnable != null) {
            handler.removeCallbacks(displayOrigRunnable);
            displayOrigRunnable = null;
        }
    }

    public void setOnDisplayOrigTouchListener(ZoomImageView.OnDisplayOrigTouchListener listener) {
        this.onDisplayOrigTouchListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                displayOrigOnTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                displayOrigOnTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A quick tap never reaches onTouch, so no restore is sent for it.
                if (onDisplayOrigTouchListener != null && isDisplayOrig) {
                    onDisplayOrigTouchListener.onCancelTouch();
                }
                removeDisplayOrigRunnable();
                break;
            default:
                break;
        }
        // Returning true on ACTION_DOWN is what keeps the later MOVE and UP events coming here;
        // onTouchEvent is skipped for consumed events.
        return true;
    }
}
