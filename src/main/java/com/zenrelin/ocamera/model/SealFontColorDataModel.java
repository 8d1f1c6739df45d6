/*
 * Serializable option for a seal's font color, holding the color name, a color id and the drawable
 * id for its button. The constructor takes the name first.
 */
package com.zenrelin.ocamera.model;

import java.io.Serializable;

public class SealFontColorDataModel implements Serializable {

    public int colorId;
    public String colorName;
    public int buttonDrawableId;

    public SealFontColorDataModel(){
    }

    public SealFontColorDataModel(String colorName,int colorId,int buttonDrawableId){
        this.colorId=colorId;
        this.colorName=colorName;
        this.buttonDrawableId=buttonDrawableId;
    }
}
