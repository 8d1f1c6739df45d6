/*
 * A GPU filter group that runs an optional base filter and then sharpen, brightness, contrast and
 * saturation filters, in the order they are added. The static fields hold adjustment values shared
 * by all instances and are read only when a group is constructed. The *Value setters change those
 * statics and set isModify, which affects groups built afterwards, while the plain setters adjust
 * only this instance's live filters. clear resets the statics to their neutral values.
 */
package com.zenrelin.ocamera.view.operate;

import com.zenrelin.ocamera.filter.MyGPUImageSharpenFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

public class MyFilter extends GPUImageFilterGroup {

    GPUImageFilter baseFilter;
    GPUImageContrastFilter contrastFilter;
    GPUImageBrightnessFilter brightnessFilter;
    GPUImageSaturationFilter saturationFilter;
    MyGPUImageSharpenFilter sharpenFilter;

    public static float contrast = 1.0f;//0.6-1.4(1)
    public static float brightness = 0f;//-0.3-0.3(0)
    public static float sharpness = 0f;//0-1(0)
    public static float saturation = 1.0f;//0-2(1.0)

    /**
     * Set by every *Value setter and reset only by clear.
     */
    public static boolean isModify = false;

    public MyFilter() {
        this(null);
    }

    /**
     * With a null base filter the group holds only the four adjustment filters.
     */
    public MyFilter(GPUImageFilter baseFilter) {
        if (baseFilter != null) {
            this.baseFilter = baseFilter;
            addFilter(baseFilter);
        }
        {
            if(sharpenFilter==null){
                sharpenFilter = new MyGPUImageSharpenFilter();
                sharpenFilter.setSharpness(sharpness);
                addFilter(sharpenFilter);
            }

            // Created from the shared static value, so a group built after setBrightnessValue
            // starts with that brightness.
            brightnessFilter = new GPUImageBrightnessFilter(brightness);
            addFilter(brightnessFilter);


            if(contrastFilter==null){
                contrastFilter = new GPUImageContrastFilter(contrast);
                addFilter(contrastFilter);
            }

            if(saturationFilter==null){
                saturationFilter = new GPUImageSaturationFilter(saturation);
                addFilter(saturationFilter);
            }
        }
    }

    public void add(GPUImageFilter filter) {
        if (filter != null) {
            addFilter(filter);
        }

    }

    //亮度
    public void setBrightness(int p) {
        // Slider values 0 to 200 map to -0.3 to 0.3, so p = 100 gives 0f, the neutral brightness.
        float b = range(p, -0.3f, 0.3f);
        brightnessFilter.setBrightness(b);
    }

    public void setBrightnessValue(int p) {
        brightness = range(p, -0.3f, 0.3f);
        isModify = true;
    }

    public float getBrightness() {
        return brightness;
    }
    //对比度
    public void setContrast(int p) {
        // p = 100 gives 0.8 * 100 / 200 + 0.6 = 1.0, the neutral contrast; p = 200 gives 1.4.
        float c = range(p, 0.6f, 1.4f);
        contrastFilter.setContrast(c);
    }
    public void setContrastValue(int p) {
        contrast = range(p, 0.6f, 1.4f);
        isModify = true;

    }
    public float getContrast() {
        return contrast;
    }

    //饱和度
    public void setSaturation(int p) {
        // p = 100 gives 1.0, the neutral saturation; p = 0 gives 0.
        float s = range(p, 0f, 2f);
        saturationFilter.setSaturation(s);
    }
    public void setSaturationValue(int p) {
        saturation = range(p, 0f, 2f);
        isModify = true;

    }
    public float getSaturation() {
        return saturation;
    }

    //锐度
    public void setSharpness(int p) {
        // Sharpness uses a 0 to 100 scale instead, so p = 50 gives 0.5 and p = 100 gives 1.
        float s = rangeForStructure(p, 0f, 1f);
        sharpenFilter.setSharpness(s);
    }
    public void setSharpnessValue(int p) {
        sharpness = rangeForStructure(p, 0f, 1f);
        isModify = true;

    }
    public float getSharpness() {
        return sharpness;
    }
    /**
     * Existing filter instances keep their current settings; only groups created afterwards start
     * from these neutral values.
     */
    public static void clear() {
        brightness = 0f;
        contrast = 1.0f;
        saturation = 1.0f;
        sharpness = 0.0f;
        isModify = false;

    }

    public GPUImageFilter getBaseFilter() {
        return baseFilter;
    }
    /**
     * Maps a 0 to 200 percentage linearly onto start to end, with 100 at the midpoint; values
     * outside 0 to 200 are not clamped.
     */
    protected float range(final int percentage, final float start, final float end) {
        return (end - start) * percentage / 200.0f + start;
    }
    /**
     * Same linear map over 0 to 100; for 0 to 1, p = 30 gives 0.3f.
     */
    protected float rangeForStructure(final int percentage, final float start, final float end) {
        return (end - start) * percentage / 100.0f + start;
    }
}
