/*
 * Sharpen filter whose effective sharpness is always half the value passed in.
 */
package com.zenrelin.ocamera.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * 自定义锐化滤镜
 *
 */
public class MyGPUImageSharpenFilter extends GPUImageSharpenFilter {
    public MyGPUImageSharpenFilter() {
        super();
    }

    public MyGPUImageSharpenFilter(float sharpness) {
        super(sharpness);
        // After construction the applied sharpness is half the argument.
        setSharpness(sharpness);
    }

    @Override
    public void setSharpness(float sharpness) {
        // For example, setSharpness(2.0f) passes 1.0f to the parent filter.
        super.setSharpness(sharpness / 2);
    }
}
