/*
 * Holds one filter entry from the server: id, display name, lookup-image URL, a value range and a
 * shadow field. toString joins all six fields with colons, printing null for unset strings.
 */
package com.zenrelin.ocamera.rest.model;

import java.io.Serializable;

public class FilterServerDataModel implements Serializable {

    public String id;
    public String name;
    public String lut_image;
    public float max_value;
    public float min_value;
    public String shadow;

    public FilterServerDataModel() {
    }

    public FilterServerDataModel(String filterId, String filterName) {
        this.id = filterId;
        this.name = filterName;
    }

    @Override
    public String toString() {
        return id + ":" + name + ":" + lut_image + ":" + max_value + ":" + min_value + ":" + shadow;
    }

}
