/*
 * Serializable option for a seal style, holding its name, a layout id and the drawable id for its
 * button. The constructor takes the name first.
 */
package com.zenrelin.ocamera.model;

import java.io.Serializable;

public class SealStyleDataModel implements Serializable {

    public int layoutId;
    public String sealName;
    public int buttonDrawabeId;

    public SealStyleDataModel(){
    }

    public SealStyleDataModel(String sealName, int layoutId, int buttonDrawabeId){
        this.sealName=sealName;
        this.layoutId=layoutId;
        this.buttonDrawabeId=buttonDrawabeId;
    }
}
