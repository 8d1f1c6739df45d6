/*
 * Shows a bitmap that the user drags with one finger and pinch-zooms with two, drawing it through
 * a transform matrix and, on release, snapping the image corner nearest a 7×7 grid of points
 * spanning a screen-wide square onto that point. Each gesture snapshots matrix into savedMatrix,
 * builds the candidate in workingMatrix from that snapshot and copies the result back into matrix,
 * which both onDraw and CreatNewPhoto draw with. A Handler on the creating thread drives an
 * optional shrink animation after the first draw and hides the grid overlay shortly after release.
 * It also fires a listener when a touch is held still for 500 ms and tells it again on release or
 * cancel.
 */
package com.zenrelin.ocamera.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.view.operate.FontOperate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义ImageView
 * 
 */
public class TouchImageView extends ImageView {

	/**
	 * Hold state: the down point, whether the finger is still within 30 px of it on both axes, and
	 * whether the 500 ms hold has fired, which blocks moving the image until release.
	 */
	private boolean isDisplayOrig;
	private boolean isInDisplayOrigRange;
	private Runnable displayOrigRunnable;
	private OnDisplayOrigTouchListener onDisplayOrigTouchListener;
	private float touchDownX;
	private float touchDownY;
	
	private View gridLineView;

	Bitmap bitmap;

	// These matrices will be used to move and zoom image
	float x_down = 0;
	float y_down = 0;
	PointF start = new PointF();
	/**
	 * Pinch centre used by zoom moves; each animation step also overwrites it with the centre of
	 * the square.
	 */
	PointF mid = new PointF();
	/**
	 * Finger spacing when the second pointer went down; each zoom move divides the current spacing
	 * by it.
	 */
	float oldDist = 1f;
	float oldRotation = 0f;
	Matrix matrix = new Matrix(); // 记录图片要进行的变换
	Matrix workingMatrix = new Matrix(); // 在down、move时记录矩阵的变化结果
	Matrix savedMatrix = new Matrix(); // 开始时的矩阵

	// We can be in one of these 3 states
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * DRAG starts on first touch, ZOOM on a second pointer, and NONE when any pointer lifts, so
	 * after lifting one of two fingers nothing moves until a fresh touch.
	 */
	int mode = NONE;

	boolean matrixCheck = false;
	/**
	 * Only read by the animation step and never reassigned in this class, so each step scales by
	 * 0.99375.
	 */
	private float scale = 1;
	private boolean needAnimation = true;
	/**
	 * Decremented before the check, so 20 gives 19 animation steps; at 0.99375 each, the image
	 * ends at about 0.888 of its starting size.
	 */
	int times = 20; // 动画次数

	/**
	 * 构造函数
	 * @param activity
	 * @param bitmap
	 * @param animation
	 */
	public TouchImageView(Activity activity, Bitmap bitmap, boolean animation) {
		super(activity);
		this.setScaleType(ScaleType.FIT_CENTER);

		this.needAnimation = animation;

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthScreen = dm.widthPixels;
		// The height is copied from the width, so the grid and the bitmap built by CreatNewPhoto
		// are both square.
		heightScreen = widthScreen;

		initBitmap(bitmap);

		matrix = new Matrix();
		// Centres the bitmap in the square; the halving is integer division, so an odd difference
		// drops half a pixel.
		matrix.setTranslate((widthScreen - this.bitmap.getWidth()) / 2, (widthScreen - this.bitmap.getHeight()) / 2);

		// ---------------放大动态-------------
		if (animation) {
			// Starts at double size around the centre so the animation has room to shrink it.
			matrix.postScale(2f, 2f, widthScreen / 2f, widthScreen / 2f);
		}

		// ---------------图片比屏幕小，则等比例放大至屏幕大小-----------------
		int size = this.bitmap.getWidth() > this.bitmap.getHeight() ? this.bitmap.getWidth() : this.bitmap.getHeight();
		if (size < widthScreen) {
			// setScale replaces the whole matrix, so in this branch the centring and doubling
			// above no longer apply; for example width 1080 and a 540×360 bitmap give scale 2 and
			// an offset of (0, 180).
			matrix.setScale(1.0f * widthScreen / size, 1.0f * widthScreen / size);
			// Centred again at the new size.
			matrix.postTranslate((widthScreen - this.bitmap.getWidth() * widthScreen / size) / 2f, (widthScreen - this.bitmap.getHeight() * widthScreen / size) / 2f);
		}

		// ---------------基本动作更新-----------------
		savedMatrix.set(matrix);
		// Puts all three matrices in step so the first touch or animation step starts from the
		// initial placement.
		workingMatrix.set(savedMatrix);
		matrix.set(workingMatrix);

		// ---------------初始化六宫格的线----------------
		int cube = widthScreen / 6;
		// Builds 49 points, row by row from the top-left, at multiples of a sixth of the width;
		// width 1080 gives 0, 180 … 1080 on each axis, while a width not divisible by 6 leaves the
		// last row and column short of the edge.
		coordinateArray = new ArrayList<PointF>();
		for (int yIndex = 0; yIndex < 7; yIndex++) {
			for (int xIndex = 0; xIndex < 7; xIndex++) {
				PointF point = new PointF(xIndex * cube, yIndex * cube);
				coordinateArray.add(point);
			}
		}
	}

	/** 外部直接设定最新的变化矩阵 */
	public void setCustomMatrix(Matrix matrix) {
		// Copies into all three matrices so the next gesture, snap or getParams starts from this
		// transform rather than an older one.
		this.matrix = new Matrix(matrix);
		this.workingMatrix = new Matrix(matrix);
		this.savedMatrix = new Matrix(matrix);
	}

	public Matrix getCustomMatrix() {
		// Returns a copy, so callers cannot change the drawn transform through it.
		return new Matrix(matrix);
	}
	
	/**
	 * Swaps the bitmap but keeps the current matrix, so a bitmap of another size keeps the old
	 * placement and scale.
	 */
	public void setImage(Bitmap bitmap) {
		this.initBitmap(bitmap);
		invalidate();
	}
	
	public void setGridLineView(View gridLineView) {
		this.gridLineView = gridLineView;
	}

	private void initBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Draws the bitmap through matrix instead of letting ImageView draw its own drawable; the
		// first draw after an animated construction starts the shrink exactly once.
		canvas.drawBitmap(bitmap, matrix, null);
		canvas.restore();

		if (needAnimation) {
			needAnimation = false;
			animator();
		}
	}

	/**
	 * 缩放动画
	 */
	private void animator() {
		// Each call schedules at most one further step 10 ms later; once the count reaches zero,
		// pending steps are cleared and the chain stops.
		--times;
		if (times > 0) {
			handler.sendEmptyMessageDelayed(1, 10);
		} else {
			handler.removeMessages(1);
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the thread that created the view. Each
	 * message takes the current matrix as the base, scales it by 0.99375 around the square's
	 * centre, redraws and asks animator for the next step.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mid = new PointF(widthScreen / 2, widthScreen / 2);

			// ---------------基本动作更新-----------------
			savedMatrix.set(matrix);
			workingMatrix.set(savedMatrix);
			workingMatrix.postScale(scale - 0.00625f, scale - 0.00625f, mid.x, mid.y);
			matrix.set(workingMatrix);
			invalidate();

			// ---------------继续动画-----------------
			animator();
		};
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking strips the pointer index, so a second finger arrives as ACTION_POINTER_DOWN or
		// ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			displayOrigOnTouchDown(event);
			mode = DRAG;
			x_down = event.getX();
			y_down = event.getY();
			// Snapshot the transform; each move rebuilds from it, so offsets do not pile up over
			// many move events.
			savedMatrix.set(matrix);
			if (gridLineView != null) {
				gridLineView.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			oldDist = spacing(event);
			savedMatrix.set(matrix);
			midPoint(mid, event);
			break;
		case MotionEvent.ACTION_UP:
			// Sets the static flag in FontOperate back to true on every final release.
			FontOperate.isFontTouchAble = true;
			mode = NONE;
			// Snapping happens only on the last finger up, not on ACTION_CANCEL.
			checkBondery();
			
			if (gridLineView != null) {
				// Hides the grid overlay 150 ms after release, through the same handler.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						gridLineView.setVisibility(View.GONE);
					}
				}, 150);
			}
			
			if (onDisplayOrigTouchListener != null && isDisplayOrig) {
				onDisplayOrigTouchListener.onCancelTouch();
			}
			removeDisplayOrigRunnable();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (onDisplayOrigTouchListener != null && isDisplayOrig) {
				onDisplayOrigTouchListener.onCancelTouch();
			}
			removeDisplayOrigRunnable();
			break;
		case MotionEvent.ACTION_MOVE:
			displayOrigOnTouchMove(event);
			// While the hold has fired, moves are consumed without changing the image.
			if (isDisplayOrig) {
				return true;
			}
			
			// DOWN and UP are still handled while disabled, so a release can still snap the image
			// even though moves were refused.
			if (!isEnable) {
				return false;
			}
			
			if (mode == ZOOM) {
				workingMatrix.set(savedMatrix);
				float newDist = spacing(event);
				// Ratio against the starting spacing: fingers 200 px apart at the start and 300 px
				// apart now give 1.5, applied to savedMatrix around mid.
				float scale1 = newDist / oldDist;
				workingMatrix.postScale(scale1, scale1, mid.x, mid.y);// 镜像缩放

				matrixCheck = matrixCheck();
				if (!matrixCheck) {
					matrix.set(workingMatrix);
					invalidate();
				}

			} else if (mode == DRAG) {
				workingMatrix.set(savedMatrix);
				// Offset from the down point, not from the previous move, because workingMatrix is
				// rebuilt from savedMatrix each time.
				float offsetx = event.getX() - x_down;
				float offsety = event.getY() - y_down;
				workingMatrix.postTranslate(offsetx, offsety);// 镜像移动

				matrixCheck = matrixCheck();
				if (!matrixCheck) {
					matrix.set(workingMatrix);
					invalidate();
				}
			}
			break;
		}

		return true;
	}

	// 变换检查，当前不限制缩放和移动，始终返回false
	private boolean matrixCheck() {
		float[] f = new float[9];
		workingMatrix.getValues(f);

		// 图片顶点的坐标
		float x1 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];
		float y1 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];
		float x2 = f[Matrix.MSCALE_X] * bitmap.getWidth() + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];
		float y2 = f[Matrix.MSKEW_Y] * bitmap.getWidth() + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];

		// 图片现宽度
		double width = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));

		return false;
	}

	/**
	 * @return 0起始坐标x 1起始坐标y 2宽度 3高度
	 */
	public int[] getParams() {
		// Reads workingMatrix, so the values reflect the last move or snap.
		float[] f = new float[9];
		workingMatrix.getValues(f);

		// 图片4个顶点的坐标
		float x1 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];
		float y1 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];

		// Shifts the image so the mapped (0,0) corner lands on whole pixels by truncating toward
		// zero: 12.7 moves by −0.7 to 12, and −3.4 moves by +0.4 to −3. The shift is also copied
		// to matrix and redrawn, so calling this moves the image.
		if ((int) x1 - x1 != 0 || (int) y1 - y1 != 0) {
			workingMatrix.postTranslate((int) x1 - x1, (int) y1 - y1);// 镜像移动
			matrix.set(workingMatrix);
			invalidate();

			workingMatrix.getValues(f);
			x1 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];
			y1 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];
		}

		// Width and height come from the lengths of the mapped top and left edges, so they include
		// scale and any skew.
		float x2 = f[Matrix.MSCALE_X] * bitmap.getWidth() + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];
		float y2 = f[Matrix.MSKEW_Y] * bitmap.getWidth() + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];
		float x3 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * bitmap.getHeight() + f[Matrix.MTRANS_X];
		float y3 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * bitmap.getHeight() + f[Matrix.MTRANS_Y];

		// 图片现宽度
		float width = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		// 图片现高度
		float height = (float) Math.sqrt((x1 - x3) * (x1 - x3) + (y1 - y3) * (y1 - y3));

		// Returns the x and y of the mapped (0,0) corner, then the width and height.
		return new int[] { getInt(x1), getInt(y1), getInt(width), getInt(height) };
	}

	private int getInt(float val) {
		BigDecimal b = new BigDecimal(val);
		// BigDecimal keeps the float's exact value, and HALF_UP rounds ties away from zero: 2.5
		// gives 3 and −2.5 gives −3.
		return b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Set once in the constructor; heightScreen always equals widthScreen.
	 */
	int widthScreen;
	int heightScreen;
	List<PointF> coordinateArray = new ArrayList<PointF>();
	/**
	 * When false, moves are refused, but the hold timer, release handling and snapping still run.
	 */
	private boolean isEnable = true;

	private void checkBondery() {
		PointF snapPoint = null;
		// Starts at 10000 px, so any grid point farther than that from every corner is ignored; if
		// none is nearer, or the grid is empty, snapPoint stays null and resetLocation does
		// nothing.
		float distance = 10000f;
		// For each grid point, finds its nearest image corner and keeps the pair with the smallest
		// gap; strict < means ties keep the earlier grid point in row order.
		for (int i = 0; i < coordinateArray.size(); i++) {
			PointF coordinatePoint = coordinateArray.get(i);
			PointF touchCoordinatePoint = getMinDistancePoint(coordinatePoint);
			float spacing = spacing(coordinatePoint, touchCoordinatePoint);
			if (spacing < distance) {
				distance = spacing;
				snapPoint = coordinatePoint;
			}
		}

		resetLocation(snapPoint);
	}

	private PointF getMinDistancePoint(PointF coordinatePoint) {
		// Maps bitmap corners (0,0), (w,0), (0,h) and (w,h) through the scale, skew and translate
		// entries of workingMatrix and returns the one closest to the grid point; ties keep the
		// earlier corner in that order.
		float[] f = new float[9];
		workingMatrix.getValues(f);

		// 图片4个顶点的坐标
		float x1 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];
		float y1 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];
		float x2 = f[Matrix.MSCALE_X] * bitmap.getWidth() + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];
		float y2 = f[Matrix.MSKEW_Y] * bitmap.getWidth() + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];
		float x3 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * bitmap.getHeight() + f[Matrix.MTRANS_X];
		float y3 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * bitmap.getHeight() + f[Matrix.MTRANS_Y];
		float x4 = f[Matrix.MSCALE_X] * bitmap.getWidth() + f[Matrix.MSKEW_X] * bitmap.getHeight() + f[Matrix.MTRANS_X];
		float y4 = f[Matrix.MSKEW_Y] * bitmap.getWidth() + f[Matrix.MSCALE_Y] * bitmap.getHeight() + f[Matrix.MTRANS_Y];

		// 比较点到四个顶点的距离
		PointF nearestCorner = new PointF(x1, y1);
		float distance = spacing(nearestCorner, coordinatePoint);
		PointF points = new PointF(x2, y2);
		float spacing = spacing(points, coordinatePoint);

		if (spacing < distance) {
			nearestCorner = points;
			distance = spacing;
		}

		points = new PointF(x3, y3);
		spacing = spacing(points, coordinatePoint);
		if (spacing < distance) {
			nearestCorner = points;
			distance = spacing;
		}

		points = new PointF(x4, y4);
		spacing = spacing(points, coordinatePoint);
		if (spacing < distance) {
			nearestCorner = points;
			distance = spacing;
		}

		return nearestCorner;
	}

	private void resetLocation(PointF snapPoint) {
		if (snapPoint == null) {
			return;
		}

		float[] f = new float[9];
		workingMatrix.getValues(f);

		// 图片4个顶点的坐标
		float x1 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];
		float y1 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];
		float x2 = f[Matrix.MSCALE_X] * bitmap.getWidth() + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];
		float y2 = f[Matrix.MSKEW_Y] * bitmap.getWidth() + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];
		float x3 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * bitmap.getHeight() + f[Matrix.MTRANS_X];
		float y3 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * bitmap.getHeight() + f[Matrix.MTRANS_Y];
		float x4 = f[Matrix.MSCALE_X] * bitmap.getWidth() + f[Matrix.MSKEW_X] * bitmap.getHeight() + f[Matrix.MTRANS_X];
		float y4 = f[Matrix.MSKEW_Y] * bitmap.getWidth() + f[Matrix.MSCALE_Y] * bitmap.getHeight() + f[Matrix.MTRANS_Y];

		// 比较点到四个顶点的距离
		float distance = spacing(new PointF(x1, y1), snapPoint);
		// Finds again which corner is nearest the chosen grid point, numbered 1 to 4 in the same
		// corner order, to get the offset to move by.
		int seleceIndex = 1;
		float spacing = spacing(new PointF(x2, y2), snapPoint);
		if (spacing < distance) {
			seleceIndex = 2;
			distance = spacing;
		}
		spacing = spacing(new PointF(x3, y3), snapPoint);
		if (spacing < distance) {
			seleceIndex = 3;
			distance = spacing;
		}
		spacing = spacing(new PointF(x4, y4), snapPoint);
		if (spacing < distance) {
			seleceIndex = 4;
			distance = spacing;
		}

		// ---------移动到相应的点-------------
		float offsetx = 0;
		float offsety = 0;
		switch (seleceIndex) {
		case 1:
			offsetx = snapPoint.x - x1;
			offsety = snapPoint.y - y1;
			break;
		case 2:
			offsetx = snapPoint.x - x2;
			offsety = snapPoint.y - y2;
			break;
		case 3:
			offsetx = snapPoint.x - x3;
			offsety = snapPoint.y - y3;
			break;
		case 4:
			offsetx = snapPoint.x - x4;
			offsety = snapPoint.y - y4;
			break;
		}

		// 单边移动
		int margeLenght = CommonUtil.dip2px(getContext(), 5);
		// Each axis snaps only when its gap is under 5 dp; with a 12 px margin, an offset of (4,
		// 40) moves the image 4 px sideways and leaves y alone, and gaps at or over the margin on
		// both axes leave the image where it was dropped.
		if (Math.abs(offsetx) < margeLenght && Math.abs(offsety) < margeLenght) {
			workingMatrix.postTranslate(offsetx, offsety);// 镜像移动
		} else if (Math.abs(offsetx) < margeLenght) {
			workingMatrix.postTranslate(offsetx, 0);// 镜像移动
		} else if (Math.abs(offsety) < margeLenght) {
			workingMatrix.postTranslate(0, offsety);// 镜像移动
		}

		// Copies to matrix and redraws even when neither axis was close enough to move.
		matrix.set(workingMatrix);
		invalidate();
	}

	// 两点距离
	private float spacing(PointF pointf, PointF pointf2) {
		// A null point gives distance 0.
		if (pointf == null || pointf2 == null) {
			return 0;
		}

		float x = pointf.x - pointf2.x;
		float y = pointf.y - pointf2.y;
		return (float) Math.sqrt(x * x + y * y);
	}

	// 两触点距离
	private float spacing(MotionEvent event) {
		// Reads pointer indices 0 and 1, so the event must hold at least two pointers; any third
		// finger is ignored.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 两触点中点
	private void midPoint(PointF point, MotionEvent event) {
		float midx = (event.getX(0) + event.getX(1)) / 2;
		float midy = (event.getY(0) + event.getY(1)) / 2;
		point.set(midx, midy);
	}

	// 创建裁剪后的图片
	public Bitmap CreatNewPhoto() {
		// Renders the current transform onto a new square bitmap as wide as the screen, so only
		// the part of the image inside the square is kept and uncovered areas stay transparent.
		Bitmap bitmap = Bitmap.createBitmap(widthScreen, heightScreen, Bitmap.Config.ARGB_8888); // 背景图片
		Canvas canvas = new Canvas(bitmap); // 新建画布
		canvas.drawBitmap(this.bitmap, matrix, null); // 画图片
		canvas.save(Canvas.ALL_SAVE_FLAG); // 保存canvas
		canvas.restore();
		return bitmap;
	}

	public void setIsEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	private void displayOrigOnTouchDown(MotionEvent event) {
		// Records where the hold started, resets its flags and replaces any pending hold timer
		// with a new 500 ms one.
		touchDownX = event.getX();
		touchDownY = event.getY();
		isInDisplayOrigRange = true;
		isDisplayOrig = false;
		removeDisplayOrigRunnable();
		displayOrigRunnable = new Runnable() {

			@Override
			public void run() {
				// Fires only if no move has left the 30 px range before the timer ran out.
				if (isInDisplayOrigRange) {
					isDisplayOrig = true;
					if (onDisplayOrigTouchListener != null) {
						onDisplayOrigTouchListener.onTouch();
					}
				}
			}
		};
		handler.postDelayed(displayOrigRunnable, 500);
	}

	private void removeDisplayOrigRunnable() {
		if (displayOrigRunnable != null) {
			handler.removeCallbacks(displayOrigRunnable);
			displayOrigRunnable = null;
		}
	}

	private void displayOrigOnTouchMove(MotionEvent event) {
		// Leaves the hold range when the finger is more than 30 px from the down point on either
		// axis, then drops the pending timer; once the hold has fired, leaving the range no longer
		// ends it.
		if (!(event.getX() - touchDownX >= 0 && event.getX() - touchDownX <= 30) && !(touchDownX - event.getX() >= 0 && touchDownX - event.getX() <= 30) || !(event.getY() - touchDownY >= 0 && event.getY() - touchDownY <= 30)
				&& !(touchDownY - event.getY() >= 0 && touchDownY - event.getY() <= 30)) {
			isInDisplayOrigRange = false;
			if (handler != null && displayOrigRunnable != null) {
				handler.removeCallbacks(displayOrigRunnable);
			}
		}
	}

	public void setOnDisplayOrigTouchListener(OnDisplayOrigTouchListener onDisplayOrigTouchListener) {
		this.onDisplayOrigTouchListener = onDisplayOrigTouchListener;
	}

	/**
	 * Callback pair for the hold: onTouch runs once a touch has stayed within 30 px for 500 ms,
	 * and onCancelTouch runs on release or cancel only after onTouch's hold has fired.
	 */
	public interface OnDisplayOrigTouchListener {

		void onTouch();

		void onCancelTouch();
	}
}
