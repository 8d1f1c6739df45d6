/*
 * Serializable welcome image entry with an id, title, link, url, and begin and end times. The
 * two-argument constructor sets only the id and an already decoded bitmap.
 */
package com.zenrelin.ocamera.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class WelcomeImageDataModel implements Serializable {

    public int id;
    public String title;
    public String link;
    public String url;
    public long begin_time;
    public long end_time;

    public Bitmap bitmap;

    public WelcomeImageDataModel(){
    }

    public WelcomeImageDataModel(int id,Bitmap bitmap){
        this.id=id;
        this.bitmap=bitmap;
    }
}
