/*
 * Serializable bean for one font entry from the server, with its file URL, two icon fields, names
 * and a String default flag.
 */
package com.zenrelin.ocamera.rest.model;

import java.io.Serializable;

public class FontTypefaceDataModel implements Serializable {

    public String font_id;
    public String font_url;
    public String font_icon1;
    public String font_icon2;
    public String font_name;
    public String font_show_name;
    public String is_default;

}
