/*
 * Serializable image folder with a name, a path, a cover image and an image list, where two
 * folders are equal when their paths match ignoring case.
 */
package com.zenrelin.ocamera.model;

import java.io.Serializable;
import java.util.List;

public class GalleryFolder implements Serializable {

    public String name;
    public String path;
    public GalleryImage cover;
    public List<GalleryImage> galleryImages;

    @Override
    public boolean equals(Object o) {
        // Casting an object of another type throws ClassCastException, which is caught here so the
        // method falls back to identity comparison.
        try {
            GalleryFolder gf = (GalleryFolder) o;
            return this.path.equalsIgnoreCase((gf.path));
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
