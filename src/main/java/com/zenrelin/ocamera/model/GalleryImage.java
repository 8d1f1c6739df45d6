/*
 * A gallery picture: its file path, name and time, plus a flag for whether the user selected it.
 */
package com.zenrelin.ocamera.model;

import java.io.Serializable;

public class GalleryImage implements Serializable {

    public String path;
    public String name;
    public long dateTime;
    //是否被选中
    public boolean checked;

    public GalleryImage(String path, String name, long dateTime) {
        this.path = path;
        this.name = name;
        this.dateTime = dateTime;
    }
}
