/*
 * A crop border view inside a FrameLayout whose edges a single finger drags. It draws a square or
 * circle nine-patch stroke over its bounds and resizes itself with layout. onTouchEvent fixes the
 * bounds and drag zone on ACTION_DOWN. delDrag moves float working bounds through top, left,
 * bottom and right, which clamp to the area and a minimum size. In any mode but square, the frame
 * is rebuilt after each move as a square centred in maxWidth. onLayout copies the bounds into
 * FrameLayout margins, and onDragListener receives the margins plus touch-down and touch-up calls.
 */
package com.zenrelin.ocamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.Constants;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.util.BitmapUtil;

/**
 * 裁剪边框
 */
public class DragScaleView extends View {

    /**
     * Width in pixels of the grab band inside each edge. There are no corner zones in this view.
     */
    private static final int TOUCH_DRAG_RANGE = 110;
    private static final int LEFT_TOP = 17;
    private static final int RIGHT_TOP = 18;
    private static final int LEFT_BOTTOM = 19;
    private static final int RIGHT_BOTTOM = 20;
    private static final int TOP = 21;
    private static final int LEFT = 22;
    private static final int BOTTOM = 23;
    private static final int RIGHT = 24;
    private static final int CENTER = 25;

    /**
     * Fetched on the first changed layout. The parent must supply FrameLayout.LayoutParams, or the
     * cast throws ClassCastException.
     */
    private FrameLayout.LayoutParams layoutParams;

    /**
     * Raw coordinates kept as floats, so sub-pixel deltas build up in the working bounds and are
     * truncated only at layout.
     */
    protected float lastX, lastY;

    private float oriLeft, oriRight, oriTop, oriBottom;
    private int dragDirection;
    /**
     * Never assigned here, so bounds clamp exactly to 0..maxWidth and 0..maxHeight.
     */
    private int offset = 0;

    /**
     * Both are set from the screen width in init, so the drag area is a square of that size.
     */
    private int maxWidth;
    private int maxHeight;

    private Paint paint = new Paint();

    /**
     * CIRCLE loads the circle stroke. Any type other than SQUARE ties the frame to a centred
     * square.
     */
    public static final int ZOOM_TYPE_CIRCLE = 3;

    public static final int ZOOM_TYPE_SQUARE = 4;

    /**
     * strokeBitmap stays null until setZoomType, so no border is drawn before then.
     */
    private int zoomType = ZOOM_TYPE_SQUARE;

    private Bitmap strokeBitmap;

    /**
     * The one- and two-argument constructors chain to the three-argument one, so init runs two or
     * three times. It only assigns fixed values, so each run leaves the same state.
     */
    public DragScaleView(Context context) {
        this(context, null, 0);

        init();
    }

    public DragScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        init();
    }

    public DragScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init () {
        maxWidth = App.getInstance().screenWidth;
        maxHeight = App.getInstance().screenWidth;
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The draw filter adds anti-aliasing and bitmap filtering for everything drawn on this
        // canvas, smoothing the stretched stroke.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        super.onDraw(canvas);
        if(strokeBitmap != null) {
            NinePatch patch = new NinePatch(strokeBitmap, strokeBitmap.getNinePatchChunk(), null);
            RectF rectF = new RectF(offset, offset, getWidth() - offset, getHeight() - offset);
            patch.setPaint(paint);
            patch.draw(canvas, rectF);
        }
    }

    /**
     * Same scheme as a plain edge drag: move the zone's edge by the raw delta, clamp, lay out. It
     * returns true only for a center touch. ACTION_UP clears dragDirection, so the last event
     * moves nothing.
     */
    protected boolean delDrag(View v, MotionEvent e, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_UP:
                dragDirection = 0;
                break;
        }
        float dex = e.getRawX() - lastX;
        float dey = e.getRawY() - lastY;
        boolean canDrag = true;
        switch (dragDirection) {
            // Half the vertical delta moves the top, then the rest follows it. With maxWidth 1080
            // and top moved to 100, left is 100, right 980 and bottom 980.
            case TOP:
                if(zoomType != ZOOM_TYPE_SQUARE) {
                    top(dey/2);
                    oriLeft = oriTop;
                    oriRight = maxWidth - oriLeft;
                    oriBottom = oriRight;
                } else {
                    top(dey);
                }
                break;
            case LEFT:
                if(zoomType != ZOOM_TYPE_SQUARE) {
                    left(dex/2);
                    oriTop = oriLeft;
                    oriRight = maxWidth - oriTop;
                    oriBottom = oriRight;
                } else {
                    left(dex);
                }
                break;
            case BOTTOM:
                if(zoomType != ZOOM_TYPE_SQUARE) {
                    // If the bottom moves to 900, right becomes 900, left 180 and top 180.
                    bottom(dey/2);
                    oriRight = oriBottom;
                    oriLeft = maxWidth - oriBottom;
                    oriTop = oriLeft;
                } else {
                    bottom(dey);
                }
                break;
            case RIGHT:
                if(zoomType != ZOOM_TYPE_SQUARE) {
                    right(dex/2);
                    oriBottom = oriRight;
                    oriLeft = maxWidth - oriRight;
                    oriTop = oriLeft;
                } else {
                    right(dex);
                }
                break;
            case CENTER:
                canDrag = false;
                break;
        }
        // The rebuilt square keeps the 300 px minimum as well, centred in maxWidth.
        if (zoomType != ZOOM_TYPE_SQUARE && oriRight - oriLeft - offset * 2 < Constants.IMAGE_MIN_DISPLAY_SIZE_PX) {
            // With maxWidth 1080 the frame resets to 390..690 on both axes.
            oriLeft = (maxWidth - Constants.IMAGE_MIN_DISPLAY_SIZE_PX) / 2f - offset;
            oriTop = oriLeft;
            oriRight = maxWidth - oriLeft;
            oriBottom = oriRight;
        }

        if (canDrag) {
            // Casting to int truncates the float bounds. A center touch skips the layout.
            v.layout((int)oriLeft, (int)oriTop, (int)oriRight, (int)oriBottom);
        }
        lastX = e.getRawX();
        lastY = e.getRawY();
        // a touch in the center is handed on to the view
        return !canDrag;
    }

    /**
     * With bottom 800 and top dragged too close, top becomes 800 - IMAGE_MIN_DISPLAY_SIZE_PX. This
     * clamp runs after the 0 floor and overrides it.
     */
    private void top(float dey) {
        oriTop += dey;
        if (oriTop < -offset) {
            oriTop = -offset;
        }
        int cutMin = Constants.IMAGE_MIN_DISPLAY_SIZE_PX;
        if (oriBottom - oriTop - offset * 2 < cutMin) {
            oriTop = oriBottom - 2 * offset - cutMin;
        }
    }

    /**
     * maxHeight equals the screen width, so the bottom cannot pass that value.
     */
    private void bottom(float dey) {
        oriBottom += dey;
        if (oriBottom > maxHeight + offset) {
            oriBottom = maxHeight + offset;
        }
        int cutMin = Constants.IMAGE_MIN_DISPLAY_SIZE_PX;
        if (oriBottom - oriTop - offset * 2 < cutMin) {
            oriBottom = oriTop + 2 * offset + cutMin;
        }
    }

    /**
     * Caps the right edge at maxWidth, then keeps the width at or above the minimum by moving the
     * right edge.
     */
    private void right(float dex) {
        oriRight += dex;
        if (oriRight > maxWidth + offset) {
            oriRight = maxWidth + offset;
        }
        int cutMin = Constants.IMAGE_MIN_DISPLAY_SIZE_PX;
        if (oriRight - oriLeft - offset * 2 < cutMin) {
            oriRight = oriLeft + 2 * offset + cutMin;
        }
    }

    /**
     * Floors the left edge at 0, then keeps the width at or above the minimum by moving the left
     * edge, which wins.
     */
    private void left(float dex) {
        oriLeft += dex;
        if (oriLeft < -offset) {
            oriLeft = -offset;
        }
        int cutMin = Constants.IMAGE_MIN_DISPLAY_SIZE_PX;
        if (oriRight - oriLeft - offset * 2 < cutMin) {
            oriLeft = oriRight - 2 * offset - cutMin;
        }
    }

    /**
     * Zones are tested in the order left, top, right, bottom, so a touch in a corner counts as
     * LEFT or, on the right side, TOP.
     */
    protected int getDirection(View view, int x, int y) {
        int left = view.getLeft();
        int right = view.getRight();
        int bottom = view.getBottom();
        int top = view.getTop();
        if (x < TOUCH_DRAG_RANGE) {
            return LEFT;
        }
        if (y < TOUCH_DRAG_RANGE) {
            return TOP;
        }
        if (right - left - x < TOUCH_DRAG_RANGE) {
            return RIGHT;
        }
        if (bottom - top - y < TOUCH_DRAG_RANGE) {
            return BOTTOM;
        }
        return CENTER;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A second finger turns the whole event over to View's handler, so the bounds and zone are
        // not touched.
        if(event.getPointerCount() > 1) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        // Read before delDrag lays the view out, so onDrag reports the bounds from before this
        // event's move.
        int left = getLeft();
        int right = getRight();
        int top = getTop();
        int bottom = getBottom();
        if (action == MotionEvent.ACTION_DOWN) {
            oriLeft = left;
            oriRight = right;
            oriTop = top;
            oriBottom = bottom;

            lastY = event.getRawY();
            lastX = event.getRawX();
            dragDirection = getDirection(this, (int) event.getX(), (int) event.getY());
        }


        // A center touch returns View's result without calling any listener method.
        if (delDrag(this, event, action)) {
            return super.onTouchEvent(event);
        }
        if(onDragListener != null) {
            // Right and bottom are sent as margins from maxWidth and maxHeight, and top and left
            // as the coordinates themselves.
            onDragListener.onDrag(top, maxWidth - right, maxHeight - bottom, left);
        }

        switch (action)
        {
            // onTouchDown fires after the first delDrag. Both ACTION_CANCEL and ACTION_UP end with
            // onTouchUp.
            case MotionEvent.ACTION_DOWN:
                if(onDragListener != null) {
                    onDragListener.onTouchDown();
                }
                break;

            case MotionEvent.ACTION_MOVE:

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(onDragListener != null) {
                    onDragListener.onTouchUp();
                }
                break;
            default:
                break;
        }

        return true;

    }

    private onDragListener onDragListener;

    public void setOnDragListener(onDragListener listener) {
        this.onDragListener = listener;
    }

    /**
     * Writes the new bounds into the cached params as margins within the maxWidth by maxHeight
     * area, so a later FrameLayout pass can place the view at the same bounds.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed) {
            if(layoutParams == null) {
                layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            }
            layoutParams.topMargin = top;
            layoutParams.rightMargin = maxWidth - right;
            layoutParams.bottomMargin = maxHeight - bottom;
            layoutParams.leftMargin = left;
        }
    }

    /**
     * Reads a fresh stroke bitmap on each call and does not lay the view out. The square shape is
     * only enforced on the next edge drag.
     */
    public void setZoomType(int zoomType) {
        this.zoomType = zoomType;
        if(zoomType == ZOOM_TYPE_CIRCLE) {
            strokeBitmap = BitmapUtil.readBitMapByRes(getContext(), R.drawable.square_composition_circle_stroke);
        } else {
            strokeBitmap = BitmapUtil.readBitMapByRes(getContext(), R.drawable.square_composition_square_stroke);
        }
    }

    public interface onDragListener {

        void onDrag(int top, int rightMargin, int bottomMargin, int left);

        void onTouchUp();

        void onTouchDown();
    }
}
