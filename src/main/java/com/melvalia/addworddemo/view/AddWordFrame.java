package com.melvalia.addworddemo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.zenrelin.ocamera.util.StorageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * One text frame. It fills the layout it is added to and draws its AddWordOutsideLinearLayout
 * through a matrix. The four corners are kept by the caller in this view's coordinates; while
 * selected, a border runs through them with the delete (top left), refresh (top right) and scale
 * (bottom right) handles on the corners.
 */
public class AddWordFrame extends View {
    //内置的推荐文字，没有缓存推荐文字时使用
    private static final String[] DEFAULT_TEXTS = {"记录此刻", "光影之间", "今天也要好好拍照", "慢下来，看风景", "你好，生活"};
    private static final Random RANDOM = new Random();

    public PointF leftTop = new PointF();
    public PointF rightTop = new PointF();
    public PointF leftBottom = new PointF();
    public PointF rightBottom = new PointF();

    private AddWordOutsideLinearLayout layout;
    private Matrix matrix = new Matrix();
    private boolean isSelect;

    private Paint borderPaint;
    private Paint handlePaint;
    private Paint iconPaint;
    private float handleRadius;

    public AddWordFrame(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 10 * density;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setShadowLayer(density, 0, 0, Color.GRAY);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.parseColor("#111111"));
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(1.5f * density);
        iconPaint.setColor(Color.WHITE);

        layout = new AddWordOutsideLinearLayout(context);
        layout.setText(getRandomText());
        layout.setFrame(this);
    }

    public AddWordOutsideLinearLayout getLayout() {
        return layout;
    }

    /**
     * The live matrix the text is drawn through; changes show once setMatrix or another change
     * redraws the frame.
     */
    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        if (matrix != this.matrix) {
            this.matrix.set(matrix);
        }
        refresh();
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        this.isSelect = select;
        refresh();
    }

    /**
     * A random recommended text (pref "recommendText", a JSON list of strings), other than the
     * one shown when there is a choice; the built-in texts when none are cached.
     */
    public String getRandomText() {
        List<String> texts = null;
        String json = StorageManager.getString(getContext(), "recommendText", "");
        if (!TextUtils.isEmpty(json)) {
            texts = JSON.parseArray(json, String.class);
        }
        if (texts == null || texts.isEmpty()) {
            texts = Arrays.asList(DEFAULT_TEXTS);
        }
        List<String> choices = new ArrayList<>(texts);
        if (layout != null && choices.size() > 1) {
            choices.remove(layout.getText());
        }
        return choices.get(RANDOM.nextInt(choices.size()));
    }

    /**
     * Redraws through the parent: this view's matrix is not a view transform, so its own dirty
     * rect must not be mapped through it.
     */
    void refresh() {
        if (getParent() instanceof View) {
            ((View) getParent()).invalidate();
        } else {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //文字按矩阵绘制
        canvas.save();
        canvas.concat(matrix);
        layout.draw(canvas);
        canvas.restore();
        if (!isSelect) {
            return;
        }
        //选中边框
        Path path = new Path();
        path.moveTo(leftTop.x, leftTop.y);
        path.lineTo(rightTop.x, rightTop.y);
        path.lineTo(rightBottom.x, rightBottom.y);
        path.lineTo(leftBottom.x, leftBottom.y);
        path.close();
        canvas.drawPath(path, borderPaint);
        float r = handleRadius;
        float s = r / 2;
        //删除
        canvas.drawCircle(leftTop.x, leftTop.y, r, handlePaint);
        canvas.drawLine(leftTop.x - s, leftTop.y - s, leftTop.x + s, leftTop.y + s, iconPaint);
        canvas.drawLine(leftTop.x - s, leftTop.y + s, leftTop.x + s, leftTop.y - s, iconPaint);
        //刷新
        canvas.drawCircle(rightTop.x, rightTop.y, r, handlePaint);
        canvas.drawArc(new RectF(rightTop.x - s, rightTop.y - s, rightTop.x + s, rightTop.y + s), 300, 300, false, iconPaint);
        //缩放
        canvas.drawCircle(rightBottom.x, rightBottom.y, r, handlePaint);
        canvas.drawLine(rightBottom.x - s, rightBottom.y - s, rightBottom.x + s, rightBottom.y + s, iconPaint);
        canvas.drawLine(rightBottom.x + s, rightBottom.y + s, rightBottom.x, rightBottom.y + s, iconPaint);
        canvas.drawLine(rightBottom.x + s, rightBottom.y + s, rightBottom.x + s, rightBottom.y, iconPaint);
    }
}
