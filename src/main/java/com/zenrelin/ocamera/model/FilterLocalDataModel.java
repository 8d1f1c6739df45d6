/*
 * Serializable entry that pairs a GPUImage filter with its preview bitmap, display name, selection
 * flag, intensity and optional download state. The shorter constructors chain to the full one,
 * which sets isSelected to false and intensity to 1 when they are not given.
 */
package com.zenrelin.ocamera.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterLocalDataModel implements Serializable {

    public GPUImageFilter filter;
    public Bitmap image;
    public String filterName;
    public boolean isSelected=false;
    public float intensity = 1.f;
    /**
     * No constructor assigns this, so it stays null until the caller sets it.
     */
    public FilterDownloadState downloadState;

    public FilterLocalDataModel(){
    }

    public FilterLocalDataModel(Bitmap bitmap,String filterName,GPUImageFilter gpuImageFilter) {
        this(bitmap,filterName,gpuImageFilter,false);
    }

    public FilterLocalDataModel(Bitmap bitmap,String filterName,GPUImageFilter gpuImageFilter,boolean isSelected) {
        this(bitmap,filterName,gpuImageFilter,isSelected,1.f);
    }

    public FilterLocalDataModel(Bitmap bitmap, String filterName, GPUImageFilter gpuImageFilter,boolean isSelected,float intensity) {
        this.image = bitmap;
        this.filterName=filterName;
        this.filter = gpuImageFilter;
        this.isSelected=isSelected;
        this.intensity=intensity;
    }
}
