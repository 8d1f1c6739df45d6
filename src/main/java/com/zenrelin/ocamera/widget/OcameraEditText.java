/*
 * An EditText that applies the app's default typeface in each constructor and again after any text
 * appearance change, since a text appearance style can replace the typeface.
 */
package com.zenrelin.ocamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.util.FileUtil;

public class OcameraEditText extends EditText {

    public OcameraEditText(Context context) {
        super(context);
        setFont();
    }

    public OcameraEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public OcameraEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont();
    }

    /**
     * In the layout editor the font comes from FileUtil instead of App.getInstance().
     */
    private void setFont() {
        if (isInEditMode()) {
            setTypeface(FileUtil.getDefaultFont(getContext()));
        } else {
            setTypeface(App.getInstance().getDefaultFont());
        }
    }

    /**
     * From API 23 the one-argument form is called and the font is reapplied. Older versions go
     * through the two-argument override, which reapplies it itself.
     */
    @Override
    public void setTextAppearance(int resid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.setTextAppearance(resid);
            setFont();
        } else {
            setTextAppearance(getContext(), resid);
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        setFont();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }
}
