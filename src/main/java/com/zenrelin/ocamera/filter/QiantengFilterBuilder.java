/*
 * Builds the 浅藤 filter entry as a filter group. Two soft-light blends come first, followed by a
 * bundled LUT lookup, matching the blend branch of CommonFilterBuilder.generaFilter but with a
 * fixed LUT.
 */
package com.zenrelin.ocamera.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.model.FilterLocalDataModel;
import com.zenrelin.ocamera.util.FilterUtil;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * 浅藤滤镜
 *
 */
public class QiantengFilterBuilder extends CommonFilterBuilder {
    @Override
    public FilterLocalDataModel build(Context context, Bitmap thumbnail, String filterName) {
        List<GPUImageFilter> filters = new ArrayList<>();
        // The group applies filters in list order, so both blends run before the color lookup.
        filters.add(FilterUtil.createSoftLightBlendFilter(context, R.drawable.lut_00022_2, 0.3f, 0.2f));
        filters.add(FilterUtil.createSoftLightBlendFilter(context, R.drawable.lut_00022_1, 0.3f, 0.2f));
        //浅藤色调
        filters.add(FilterUtil.createLookupFilter(context, R.drawable.lut_00022));
        // An empty or null filterName falls back to the built-in name.
        return new FilterLocalDataModel(thumbnail, TextUtils.isEmpty(filterName) ? "浅藤" : filterName, new GPUImageFilterGroup(filters));
    }
}
