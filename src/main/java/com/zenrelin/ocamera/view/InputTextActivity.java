/*
 * Shows the activity_input_text layout with no presenter and no setup work, since initData is
 * empty and newP returns null.
 */
package com.zenrelin.ocamera.view;

import android.os.Bundle;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.base.BaseActivity;

public class InputTextActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_input_text;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public Object newP() {
        return null;
    }
}
