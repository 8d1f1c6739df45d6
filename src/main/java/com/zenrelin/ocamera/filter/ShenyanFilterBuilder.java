/*
 * Builds the 深烟 filter entry from the thumbnail, a display name and a lookup filter made from one
 * bundled LUT drawable.
 */
package com.zenrelin.ocamera.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.model.FilterLocalDataModel;
import com.zenrelin.ocamera.util.FilterUtil;

/**
 * 深烟滤镜
 *
 */
public class ShenyanFilterBuilder extends CommonFilterBuilder {
    @Override
    public FilterLocalDataModel build(Context context, Bitmap thumbnail, String filterName) {
        // An empty or null filterName, as judged by TextUtils.isEmpty, falls back to the built-in
        // name.
        return new FilterLocalDataModel(thumbnail, TextUtils.isEmpty(filterName) ? "深烟" : filterName, FilterUtil.createLookupFilter(context, R.drawable.lut_10003));
    }
}
