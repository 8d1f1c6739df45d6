/*
 * A GPU filter group holding one sharpen filter, set from the shared static sharpness when the
 * group is constructed.
 */
package com.zenrelin.ocamera.view.operate;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

public class MyStructureFilter extends GPUImageFilterGroup {

    GPUImageGaussianBlurFilter gaussianBlurFilter;
    public static float sharpness = 0f;

    public MyStructureFilter() {
        {
            // Later changes to the static sharpness do not affect groups that already exist.
            sharpenFilter = new GPUImageSharpenFilter(sharpness);
            addFilter(sharpenFilter);
        }
    }

    public void setProgress(int p) {

    }

    GPUImageSharpenFilter sharpenFilter;

    protected float range(final int percentage, final float start, final float end) {
        return (end - start) * percentage / 200.0f + start;
    }
}
