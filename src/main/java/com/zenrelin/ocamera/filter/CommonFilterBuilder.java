/*
 * Base filter builder that pairs a thumbnail and a name with a GPUImage filter in a
 * FilterLocalDataModel. Subclasses override the three-argument build to supply a bundled LUT. The
 * five-argument build instead decodes a LUT image from a file path. That path optionally goes
 * through the same soft-light blend stack used by some subclasses.
 */
package com.zenrelin.ocamera.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.model.FilterLocalDataModel;
import com.zenrelin.ocamera.util.FilterUtil;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * 公共色彩滤镜生成类
 *
 */
public class CommonFilterBuilder {
    /**
     * 生成不带滤镜效果的数据
     */
    public FilterLocalDataModel build(Context context, Bitmap thumbnail, String filterName) {
        // The filter slot is null, giving an entry with no effect.
        return new FilterLocalDataModel(thumbnail, filterName, null);
    }

    /**
     * 根据lut文件路径生成滤镜数据
     */
    public FilterLocalDataModel build(Context context, Bitmap thumbnail, String filterName, String lutFilterPath, boolean isBlend) {
        // Delegates filter creation to generaFilter, so this entry uses the same path-based choice
        // as that method.
        return new FilterLocalDataModel(thumbnail, filterName, generaFilter(context, lutFilterPath, isBlend));
    }

    /**
     * 滤镜效果生成
     */
    public static GPUImageFilter generaFilter(Context context, String lutFilterPath, boolean isBlend) {
        // Without blending, the result is a single lookup filter built from the decoded file.
        if (!isBlend) {
            return FilterUtil.createLookupFilter(BitmapFactory.decodeFile(lutFilterPath));
        } else {
            List<GPUImageFilter> filters = new ArrayList<>();
            // With blending, GPUImageFilterGroup applies the list in order: the two soft-light
            // blends first, then the custom LUT last.
            filters.add(FilterUtil.createSoftLightBlendFilter(context, R.drawable.lut_00022_2, 0.3f, 0.2f));
            filters.add(FilterUtil.createSoftLightBlendFilter(context, R.drawable.lut_00022_1, 0.3f, 0.2f));
            //自定义lut滤镜
            filters.add(FilterUtil.createLookupFilter(BitmapFactory.decodeFile(lutFilterPath)));
            return new GPUImageFilterGroup(filters);
        }
    }
}
