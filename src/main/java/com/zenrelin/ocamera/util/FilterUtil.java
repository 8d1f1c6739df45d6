/*
 * Builds GPUImage filters from lookup bitmaps and soft-light blend bitmaps, and makes fresh copies
 * of an existing filter so that a new intensity can be set on the copy. generateBaseFilter takes
 * the current filter of an OperationActivity and hands it to generateNewSubFilter. That method
 * copies either a single lookup filter or a group of blend and lookup filters.
 */
package com.zenrelin.ocamera.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenrelin.ocamera.filter.MyGPUImageBlendFilter;
import com.zenrelin.ocamera.view.OperationActivity;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMixBlendFilter;

public class FilterUtil {

    public static GPUImageLookupFilter createLookupFilter(Context context,int resId){
        return createLookupFilter(BitmapUtil.readBitMapByRes(context, resId));
    }

    public static GPUImageLookupFilter createLookupFilter(Bitmap bitmap){
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        filter.setBitmap(bitmap);
        return filter;
    }

    public static GPUImageMixBlendFilter createSoftLightBlendFilter(Context context,int resId,float maxMix,float currentMix){
        return createSoftLightBlendFilter(BitmapUtil.readBitMapByRes(context, resId), maxMix, currentMix);
    }

    /**
     * The maximum and current mix go to the MyGPUImageBlendFilter constructor, and the bitmap
     * supplies the blend image.
     */
    public static MyGPUImageBlendFilter createSoftLightBlendFilter(Bitmap bitmap,float maxMix,float currentMix){
        MyGPUImageBlendFilter filter = new MyGPUImageBlendFilter(maxMix, currentMix);
        filter.setBitmap(bitmap);
        return filter;
    }

    /**
     * Copies share the source bitmaps. Lookup copies carry over only the bitmap, so without an
     * intensity they keep the library's default intensity.
     */
    public static GPUImageFilter generateNewSubFilter(GPUImageFilter sourceFilter,Float intensity) {
        if(sourceFilter!=null) {
            if (sourceFilter instanceof GPUImageLookupFilter) {
                GPUImageLookupFilter lookupFilter = createLookupFilter(((GPUImageLookupFilter)sourceFilter).getBitmap());
                if(intensity!=null) {
                    lookupFilter.setIntensity(intensity);
                }
                return lookupFilter;
            } else if (sourceFilter instanceof GPUImageFilterGroup) {
                List<GPUImageFilter> filters = new ArrayList<>();
                // Only blend and lookup sub-filters are copied, in their original order; any other
                // type in the group is dropped.
                for (GPUImageFilter sourceSubFilter : ((GPUImageFilterGroup) sourceFilter).getFilters()) {
                    if (sourceSubFilter instanceof MyGPUImageBlendFilter) {
                        MyGPUImageBlendFilter filter1 = (MyGPUImageBlendFilter) sourceSubFilter;
                        filters.add(createSoftLightBlendFilter(filter1.getBitmap(), filter1.getMaxMix(), filter1.getCurrentMix()));
                    } else if (sourceSubFilter instanceof GPUImageLookupFilter) {
                        filters.add(createLookupFilter(((GPUImageLookupFilter)sourceSubFilter).getBitmap()));
                    }
                }
                GPUImageFilterGroup filterGroup =new GPUImageFilterGroup(filters);

                // Assumes the copied group holds blend filters at positions 0 and 1 and the lookup
                // filter at 2. Each blend mix becomes maxMix times intensity, e.g. maxMix 0.8 with
                // intensity 0.5 gives 0.4.
                if(intensity!=null) {
                    ((GPUImageLookupFilter) filterGroup.getFilters().get(2)).setIntensity(intensity);
                    MyGPUImageBlendFilter filter1 = ((MyGPUImageBlendFilter) filterGroup.getFilters().get(0));
                    filter1.setMix(filter1.getMaxMix()* intensity);
                    MyGPUImageBlendFilter filter2 = ((MyGPUImageBlendFilter) filterGroup.getFilters().get(1));
                    filter2.setMix(filter2.getMaxMix()* intensity);
                }
                return filterGroup;
            }
        }
        // Null or unsupported sources fall back to a plain GPUImageFilter, which leaves the image
        // unchanged.
        return new GPUImageFilter();
    }

    public static GPUImageFilter generateBaseFilter(OperationActivity activity){
        // Reads the current filter's intensity before any null check, so the activity and its
        // current filter must be non-null here.
        return generateBaseFilter(activity, activity.getCurrentFilter().intensity);
    }

    public static GPUImageFilter generateBaseFilter(OperationActivity activity, float intensity){
        // Returns null when the activity, its current filter or that filter's GPU filter is
        // missing. Otherwise the float intensity is boxed to a non-null value, so it is always
        // applied.
        if(activity != null && activity.getCurrentFilter()!=null&& activity.getCurrentFilter().filter!=null) {
            return generateNewSubFilter(activity.getCurrentFilter().filter, intensity);
        }
        return null;
    }

}
