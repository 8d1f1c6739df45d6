/*
 * A Button that sets the app's default typeface in each constructor: from FileUtil in the layout
 * editor, and from the App instance at run time.
 */
package com.zenrelin.ocamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.util.FileUtil;

public class OcameraButton extends Button {

    public OcameraButton(Context context) {
        super(context);
        setFont();
    }

    public OcameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public OcameraButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont();
    }

    private void setFont() {
        if (isInEditMode()) {
            setTypeface(FileUtil.getDefaultFont(getContext()));
        } else {
            setTypeface(App.getInstance().getDefaultFont());
        }
    }
}
