/*
 * A deprecated crop frame built on TouchImageView: it draws a stretched nine-patch border over its
 * own bounds and lets a one-finger drag move its edges or corners by laying itself out again. On
 * ACTION_DOWN, onTouchEvent copies the view's bounds and the raw touch point and fixes a drag zone
 * with getDirection. delDrag then adds each raw delta to the working bounds through left, top,
 * right and bottom, which clamp them, and applies the result with layout. A touch in the center
 * zone goes on to TouchImageView's own handling. setCropScaleType sets the clamp limits and frame
 * position that later drags start from.
 */
package com.zenrelin.ocamera.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.util.BitmapUtil;

/**
 * 带缩放功能的imageview， 自由缩放，1:1， 3:2， 21：9
 */
@Deprecated
public class DragScaleTouchImageView extends TouchImageView {

    /**
     * Raw screen coordinates of the previous event, so each move applies only the increment since
     * then. They are ints, so the fraction of the raw position is dropped.
     */
    protected int lastX, lastY;

    /**
     * Width in pixels of the band inside each view edge that counts as an edge grab. A corner
     * needs both coordinates inside a band.
     */
    private static final int TOUCH_DRAG_RANGE = 60;
    /**
     * Zone codes returned by getDirection and held in dragDirection. The 0 set on ACTION_UP
     * matches none of them, so no edge moves.
     */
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
     * Modes for setCropScaleType. Any mode other than FREE makes delDrag move opposite edges in
     * pairs.
     */
    public static final int CROP_SCALE_TYPE_FREE = 1;
    public static final int CROP_SCALE_TYPE_1_1 = 2;
    public static final int CROP_SCALE_TYPE_3_2 = 3;
    public static final int CROP_SCALE_TYPE_21_9 = 4;

    /**
     * Working bounds in parent coordinates. They are copied from the view on ACTION_DOWN and
     * changed by the edge helpers until delDrag hands them to layout.
     */
    private int oriLeft, oriRight, oriTop, oriBottom;
    private int dragDirection;
    /**
     * Inset of the border and of the cut size. It is never assigned in this class, so the border
     * covers the whole view.
     */
    private int offset = 0;

    protected Paint paint = new Paint();
    private int cropScaleType = CROP_SCALE_TYPE_FREE;

    /**
     * Vertical limits used by top and bottom. The top may not go above -vMaxValue, the bottom not
     * below heightScreen + vMaxValue, and the height minus 2 * vMaxValue not under vMinValue. In
     * FREE mode this means a height of at least 200 px kept within 0..heightScreen.
     */
    private int vMinValue = 200;
    private int vMaxValue = 0;

    /**
     * Horizontal limits used by left and right, with the same rules against 0..widthScreen.
     */
    private int hMinValue = 200;
    private int hMaxValue = 0;

    /**
     * Nine-patch border image, read once in the constructor and stretched on every draw.
     */
    private Bitmap strokeBitmap;
    /**
     * widthScreen comes from TouchImageView and is also the right-hand clamp used by right.
     */
    public int getScreenWidth() {
        return widthScreen;
    }

    /**
     * The stroke bitmap is read here, so onDraw can use strokeBitmap without a null check.
     */
    public DragScaleTouchImageView(Activity context, Bitmap bitmap){
        super(context, bitmap, false);
        strokeBitmap = BitmapUtil.readBitMapByRes(context, R.drawable.square_composition_square_stroke);
    }

    /**
     * The superclass draws the image first and the border goes over it. The NinePatch is rebuilt
     * from the bitmap's chunk on each draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        NinePatch patch=new NinePatch(strokeBitmap, strokeBitmap.getNinePatchChunk(),null);
        RectF rectF;
        rectF = new RectF(offset, offset, getWidth() - offset, getHeight() - offset);
        patch.draw(canvas, rectF);
    }

    /**
     * Moves the edges chosen on ACTION_DOWN by the raw delta since the last event and lays the
     * view out again. It returns true only for a center touch, so the caller then passes the event
     * to the superclass. ACTION_UP clears dragDirection before the switch, so the final event
     * moves no edge but still reapplies the last bounds.
     */
    protected boolean delDrag(View v, MotionEvent e, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_UP:
                dragDirection = 0;
                break;
        }
        // On ACTION_DOWN onTouchEvent has just set lastX and lastY from this event, so both deltas
        // are 0 and the first layout only reapplies the current bounds.
        float dex = e.getRawX() - lastX;
        float dey = e.getRawY() - lastY;
        boolean canDrag = true;
        switch (dragDirection) {
            case LEFT_TOP:
                // In FREE mode each grabbed edge follows the pointer on its own. For example, a
                // corner drag of (15, -10) moves the left edge 15 right and the top edge 10 up,
                // within the clamps.
                if(cropScaleType == CROP_SCALE_TYPE_FREE) {
                    left(v, (int) dex);
                    top(v, (int) dey);
                } else {
                    // Locked ratio: the larger delta moves all four edges by half, in opposite
                    // pairs, so width and height change equally (3:2 and 21:9 then set the height
                    // from the width below). Example: dex 41 gives top and left +20, bottom and
                    // right -20.
                    if(dex > dey) {
                        top(v, (int)dex/2);
                        bottom(v, (int)(0 - dex/2));
                        left(v, (int)dex/2);
                        right(v, (int)(0 - dex/2));
                    } else {
                        top(v, (int)dey/2);
                        bottom(v, (int)(0 - dey/2));
                        left(v, (int)dey/2);
                        right(v, (int)(0 - dey/2));
                    }
                }
                break;
            case RIGHT_TOP:
                if(cropScaleType == CROP_SCALE_TYPE_FREE) {
                    right(v, (int) dex);
                    top(v, (int) dey);
                } else {
                    // The larger signed delta wins. With dex 30 over dey, top and left move out by
                    // 15 and bottom and right move out by 15, so both sides grow by 30. A downward
                    // lead shrinks the frame instead.
                    if(dex > dey) {
                        top(v, (int)(0 -dex/2));
                        bottom(v, (int)dex/2);
                        left(v, (int)(0 -dex/2));
                        right(v, (int)dex/2);
                    } else {
                        top(v, (int)dey/2);
                        bottom(v, (int)(0 - dey/2));
                        left(v, (int)dey/2);
                        right(v, (int)(0 - dey/2));
                    }
                }
                break;
            case LEFT_BOTTOM:
                if(cropScaleType == CROP_SCALE_TYPE_FREE) {
                    left(v, (int) dex);
                    bottom(v, (int) dey);
                } else {
                    // Here a rightward lead shrinks the frame by dex in each dimension. A downward
                    // lead grows it by dey.
                    if(dex > dey) {
                        top(v, (int)dex/2);
                        bottom(v, (int)(0 - dex/2));
                        left(v, (int)dex/2);
                        right(v, (int)(0 - dex/2));
                    } else {
                        top(v, (int)(0-dey/2));
                        bottom(v, (int)dey/2);
                        left(v, (int)(0-dey/2));
                        right(v, (int)dey/2);
                    }
                }
                break;
            case RIGHT_BOTTOM:
                if(cropScaleType == CROP_SCALE_TYPE_FREE) {
                    right(v, (int) dex);
                    bottom(v, (int) dey);
                } else {
                    // Both branches grow with a positive lead and shrink with a negative one.
                    // Because the compare is signed, a move of (-5, -30) takes the dex branch:
                    // each edge moves 2 inward, so width and height shrink by 4.
                    if(dex > dey) {
                        top(v, (int)(0-dex/2));
                        bottom(v, (int)(dex/2));
                        left(v, (int)(0-dex/2));
                        right(v, (int)(dex/2));
                    } else {
                        top(v, (int)(0 - dey/2));
                        bottom(v, (int)(dey/2));
                        left(v, (int)(0 - dey/2));
                        right(v, (int)(dey/2));
                    }
                }
                break;
            // Dragging the top edge down by 20 moves top and left in by 10 and bottom and right in
            // by 10, shrinking width and height by 20 each.
            case TOP:
                if(cropScaleType == CROP_SCALE_TYPE_FREE) {
                    top(v, (int) dey);
                } else {
                    top(v, (int)dey/2);
                    bottom(v, (int)(0 - dey/2));
                    left(v, (int)dey/2);
                    right(v, (int)(0 - dey/2));
                }
                break;
            // Dragging the bottom edge down by 20 grows width and height by 20 each.
            case BOTTOM:
                if(cropScaleType == CROP_SCALE_TYPE_FREE) {
                    bottom(v, (int) dey);
                } else {
                    top(v, (int)(0 - dey/2));
                    bottom(v, (int)dey/2);
                    left(v, (int)(0 - dey/2));
                    right(v, (int)dey/2);
                }
                break;
            // Dragging the left edge right by 20 shrinks width and height by 20 each.
            case LEFT:
                if(cropScaleType == CROP_SCALE_TYPE_FREE) {
                    left(v, (int) dex);
                } else {
                    left(v, (int)dex/2);
                    top(v, (int)dex/2);
                    bottom(v, (int)(0 - dex/2));
                    right(v, (int)(0 - dex/2));
                }
                break;
            // Dragging the right edge right by 20 grows width and height by 20 each.
            case RIGHT:
                if(cropScaleType == CROP_SCALE_TYPE_FREE) {
                    right(v, (int) dex);
                } else {
                    top(v, (int)(0 - dex/2));
                    bottom(v, (int)dex/2);
                    left(v, (int)(0 - dex/2));
                    right(v, (int)dex/2);
                }
                break;
            // No edge moves and the view is not laid out, so delDrag returns true.
            case CENTER:
                canDrag = false;
                break;
        }
        // For 3:2 and 21:9 the height then follows the width, around the same centre.
        if (canDrag && (cropScaleType == CROP_SCALE_TYPE_3_2 || cropScaleType == CROP_SCALE_TYPE_21_9)) {
            // A width of 600 gives a height of 400 for 3:2, and 5400 / 21 = 257 for 21:9 (integer
            // division).
            int height = cropScaleType == CROP_SCALE_TYPE_3_2 ? (oriRight - oriLeft) * 2 / 3 : (oriRight - oriLeft) * 9 / 21;
            // With top 100, bottom 700 and height 400, top becomes (800 - 400) / 2 = 200 and
            // bottom becomes 600.
            oriTop = (oriTop + oriBottom - height) / 2;
            oriBottom = oriTop + height;
        }

        if (canDrag) {
            // The ori* values persist between events until the next ACTION_DOWN, so each move
            // continues from these bounds.
            v.layout(oriLeft, oriTop, oriRight, oriBottom);
        }
        lastX = (int) e.getRawX();
        lastY = (int) e.getRawY();
        // a touch in the center is handed on to the image view
        return !canDrag;
    }

    /**
     * Shifts the view by (dex, dey) without resizing, then pushes any side that passes -offset or
     * the screen size plus offset back inside while keeping the size. For example, with offset 0,
     * a 500-wide view shifted to left -30 is placed at 0..500.
     */
    private void center(View v, int dex, int dey) {
        int left = v.getLeft() + dex;
        int top = v.getTop() + dey;
        int right = v.getRight() + dex;
        int bottom = v.getBottom() + dey;
        if (left < -offset) {
            left = -offset;
            right = left + v.getWidth();
        }
        if (right > widthScreen + offset) {
            right = widthScreen + offset;
            left = right - v.getWidth();
        }
        if (top < -offset) {
            top = -offset;
            bottom = top + v.getHeight();
        }
        if (bottom > heightScreen + offset) {
            bottom = heightScreen + offset;
            top = bottom - v.getHeight();
        }
        v.layout(left, top, right, bottom);
    }

    /**
     * The second clamp runs after the first and wins. In FREE mode with bottom 800, a top dragged
     * to 700 leaves a height of 100, so top is set to 600. The result is true when either clamp
     * fired; delDrag does not read it.
     */
    private boolean top(View v, int dey) {
        boolean flag = false;
        oriTop += dey;
        if (oriTop < -vMaxValue) {
            oriTop = -vMaxValue;
            flag = true;
        }
        if (oriBottom - oriTop - vMaxValue * 2 < vMinValue) {
            oriTop = oriBottom - 2 * vMaxValue - vMinValue;
            flag = true;
        }

        return flag;
    }

    /**
     * In FREE mode with heightScreen 1920, a bottom moved to 2000 is set to 1920. The
     * minimum-height clamp then applies against the current top.
     */
    private boolean bottom(View v, int dey) {
        boolean flag = false;
        oriBottom += dey;
        if (oriBottom > heightScreen + vMaxValue) {
            oriBottom = heightScreen + vMaxValue;
            flag = true;
        }
        if (oriBottom - oriTop - vMaxValue * 2 < vMinValue) {
            oriBottom = oriTop + 2 * vMaxValue + vMinValue;
            flag = true;
        }
        return flag;
    }

    /**
     * Caps the right edge at widthScreen + hMaxValue, then enforces the minimum width against the
     * current left edge.
     */
    private boolean right(View v, int dex) {
        boolean flag = false;
        oriRight += dex;
        if (oriRight > widthScreen + hMaxValue) {
            oriRight = widthScreen + hMaxValue;
            flag = true;
        }
        if (oriRight - oriLeft - hMaxValue * 2 < hMinValue) {
            oriRight = oriLeft + 2 * hMaxValue + hMinValue;
            flag = true;
        }
        return flag;
    }

    /**
     * Floors the left edge at -hMaxValue, then enforces the minimum width against the current
     * right edge, which wins.
     */
    private boolean left(View v, int dex) {
        boolean flag = false;
        oriLeft += dex;
        if (oriLeft < -hMaxValue) {
            oriLeft = -hMaxValue;
            flag = true;
        }
        if (oriRight - oriLeft - hMaxValue * 2 < hMinValue) {
            oriLeft = oriRight - 2 * hMaxValue - hMinValue;
            flag = true;
        }
        return flag;
    }

    /**
     * x and y are in the view's own coordinates, and right - left and bottom - top are its width
     * and height, so right - left - x is the distance to the right edge. Corners are tested before
     * edges, then left, top, right and bottom. In a 400x400 view, (30, 200) gives LEFT, (380, 20)
     * gives RIGHT_TOP and (200, 200) gives CENTER.
     */
    protected int getDirection(View view, int x, int y) {
        int left = view.getLeft();
        int right = view.getRight();
        int bottom = view.getBottom();
        int top = view.getTop();
        if (x < TOUCH_DRAG_RANGE && y < TOUCH_DRAG_RANGE) {
            return LEFT_TOP;
        }
        if (y < TOUCH_DRAG_RANGE && right - left - x < TOUCH_DRAG_RANGE) {
            return RIGHT_TOP;
        }
        if (x < TOUCH_DRAG_RANGE && bottom - top - y < TOUCH_DRAG_RANGE) {
            return LEFT_BOTTOM;
        }
        if (right - left - x < TOUCH_DRAG_RANGE && bottom - top - y < TOUCH_DRAG_RANGE) {
            return RIGHT_BOTTOM;
        }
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


    /**
     * Size inside the border inset. With offset 0 this equals getWidth, and likewise for
     * getCutHeight.
     */
    public int getCutWidth() {
        return getWidth() - 2 * offset;
    }

    public int getCutHeight() {
        return getHeight() - 2 * offset;
    }

    /**
     * 不能越过截图范围
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        // The bounds, raw point and zone are fixed only here, so the zone holds for the whole
        // gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            oriLeft = getLeft();
            oriRight = getRight();
            oriTop = getTop();
            oriBottom = getBottom();

            lastY = (int) event.getRawY();
            lastX = (int) event.getRawX();
            dragDirection = getDirection(this, eventX, eventY);
        }


        // A center touch returns the superclass's result. An edge drag is consumed and the view is
        // redrawn.
        if (delDrag(this, event, action)) {
            return super.onTouchEvent(event);
        }

        invalidate();

        return true;
    }

    /**
     * Sets the edge limits for a mode and, for ratio modes, places the frame at full screen width
     * with top 0 or centred. The mode is stored last, so delDrag uses it from the next event. 21:9
     * keeps the limits from the previous call.
     */
    public void setCropScaleType(int scaleType) {
        switch (scaleType) {
            case CROP_SCALE_TYPE_FREE:
                vMaxValue = 0;
                vMinValue = 200;

                hMaxValue = 0;
                hMinValue = 200;

                break;
            case CROP_SCALE_TYPE_1_1:
                vMaxValue = 0;
                vMinValue = 200;

                hMaxValue = 0;
                hMinValue = 200;

                relayout(0, widthScreen, widthScreen, 0);
                break;
            case CROP_SCALE_TYPE_3_2:
                hMaxValue = 0;
                hMinValue = 300;

                // With widthScreen 1080 this gives vMaxValue (0 - 360) / 2 = -180 and vMinValue
                // 400. top then keeps the frame's top at 180 or lower on screen, matching the
                // relayout top below.
                vMaxValue = (hMaxValue - widthScreen / 3 * 1) / 2;
                vMinValue = hMinValue + hMinValue/3 * 1;

                // With widthScreen 1080 the frame spans 180..900, a height of 720, which is 1080 *
                // 2 / 3.
                relayout (widthScreen / 3 * 1/2, widthScreen, widthScreen - widthScreen / 3 * 1/2, 0);
                break;
            case CROP_SCALE_TYPE_21_9:
                // With widthScreen 1080: 1080 / 21 = 51, times 12 is 612, halved is 306. The frame
                // spans 306..774, a height of 468.
                relayout (widthScreen / 21 * 12 / 2, widthScreen, widthScreen - widthScreen / 21 * 12 / 2, 0);
                break;
        }

        cropScaleType = scaleType;
    }
    /**
     * Parameters run top, right, bottom, left, unlike layout's left, top, right, bottom order.
     */
    private void relayout(int top, int right, int bottom, int left) {
        layout(left, top, right, bottom);
        invalidate();
    }
}
