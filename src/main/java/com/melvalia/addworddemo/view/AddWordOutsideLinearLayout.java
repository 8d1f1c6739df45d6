package com.melvalia.addworddemo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The text of one frame. It is never attached to a window: AddWordFrame draws it through its
 * matrix, so it is measured without limits and laid out at (0, 0) at its natural size.
 */
public class AddWordOutsideLinearLayout extends LinearLayout {

    //重新测量后回调宽高
    public interface OnLayoutWidth {
        void layout(int width, int height);
    }

    private TextView textView;
    private String text;
    private int textViewOrientation = 1;//0 竖向  1 横向
    private AddWordFrame frame;

    public AddWordOutsideLinearLayout(Context context) {
        super(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        //默认字体
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/font1.ttf"));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void setFrame(AddWordFrame frame) {
        this.frame = frame;
    }

    public void setText(String text) {
        this.text = text;
        showText();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
        refreshFrame();
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
        refreshFrame();
    }

    /**
     * 0 shows the text vertically, one character per line (line breaks dropped); 1 shows it as
     * typed.
     */
    public void setTextViewOrientation(int orientation) {
        this.textViewOrientation = orientation;
        showText();
    }

    /**
     * Measures the given layout again at its natural size, lays it out at (0, 0) and reports the
     * new size.
     */
    public void layoutWidthAndHeight(AddWordOutsideLinearLayout layout, OnLayoutWidth onLayoutWidth) {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        layout.measure(spec, spec);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        layout.refreshFrame();
        if (onLayoutWidth != null) {
            onLayoutWidth.layout(layout.getMeasuredWidth(), layout.getMeasuredHeight());
        }
    }

    private void showText() {
        if (text == null) {
            textView.setText(null);
        } else if (textViewOrientation == 0) {
            //竖排，每行一个字
            String single = text.replace("\n", "");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < single.length(); ) {
                int end = single.offsetByCodePoints(i, 1);
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(single, i, end);
                i = end;
            }
            textView.setText(builder.toString());
        } else {
            textView.setText(text);
        }
        refreshFrame();
    }

    private void refreshFrame() {
        if (frame != null) {
            frame.refresh();
        }
    }
}
