/*
 * Computes cover paddings in pixels. The circle cover uses a fixed dp value, while square covers
 * get four-element arrays derived only from the screen width, with each aspect ratio filling fixed
 * slots.
 */
package com.zenrelin.ocamera.util;

import android.content.Context;

import com.zenrelin.ocamera.Constants;

public class CoverPaddingUtil {

    public static int getCircleDefaultPadding(Context context){
        return CommonUtil.dip2px(context, Constants.COVER_CIRCLE_DEFAULT_PADDING_DP);
    }

    /**
     * Wider pictures put a third of the width in slot 0 and taller ones put it in slot 1; equal
     * sides fall back to the 1:1 padding. For 1080 px that is 360 in one slot, or 135 in every
     * slot.
     */
    public static double[] getSquareDefaultPadding(int screenWidth, int originPicWidth, int originPicHeight){
        if(originPicWidth>originPicHeight){
            return new double[]{screenWidth/3d, 0, 0, 0};
        }else if(originPicWidth<originPicHeight){
            return new double[]{0, screenWidth/3d, 0, 0};
        }
        return getSquare1_1Padding(screenWidth);
    }

    public static double[] getSquare1_1Padding(int screenWidth){
        return new double[]{screenWidth/8d, screenWidth/8d, screenWidth/8d, screenWidth/8d};
    }

    public static double[] getSquare16_9Padding(int screenWidth){
        // Pads two opposite slots with 7/32 of the width each, so 1080 px gives 236.25 per slot;
        // the 21:9 variants use 12/42 the same way, about 308.57 for 1080.
        return new double[]{7*(screenWidth/16d)/2, 0, 7*(screenWidth/16d)/2, 0};
    }

    public static double[] getSquare9_16Padding(int screenWidth){
        return new double[]{0, 7*(screenWidth/16d)/2, 0, 7*(screenWidth/16d)/2};
    }

    public static double[] getSquare21_9Padding(int screenWidth){
        return new double[]{12*(screenWidth/21d)/2, 0, 12*(screenWidth/21d)/2, 0};
    }

    public static double[] getSquare9_21Padding(int screenWidth){
        return new double[]{0, 12*(screenWidth/21d)/2, 0, 12*(screenWidth/21d)/2};
    }

}
