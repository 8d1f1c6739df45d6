/*
 * Plain holder pairing a preview bitmap and a display name with a GPUImage filter, plus a
 * selection flag and an intensity that defaults to 1.0f.
 */
package com.zenrelin.ocamera.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterDataModel implements Serializable {

    public Bitmap image;

    public String filterName;

    public GPUImageFilter filter;

    public boolean isSelected = false;

    public float intensity = 1.0f;

    public FilterDataModel() {
    }

    /**
     * Shorter constructors chain down to the five-argument one, filling in unselected and
     * intensity 1.0f, so the defaults live in one place.
     */
    public FilterDataModel(Bitmap image, String filterName, GPUImageFilter gpuImageFilter) {
        this(image, filterName, gpuImageFilter, false);
    }

    public FilterDataModel(Bitmap image, String filterName, GPUImageFilter gpuImageFilter, boolean isSelected) {
        this(image, filterName, gpuImageFilter, isSelected, 1.0f);
    }

    public FilterDataModel(Bitmap image, String filterName, GPUImageFilter gpuImageFilter, boolean isSelected, float intensity) {
        this.image = image;
        this.filterName = filterName;
        this.filter = gpuImageFilter;
        this.isSelected = isSelected;
        this.intensity = intensity;
    }
}
