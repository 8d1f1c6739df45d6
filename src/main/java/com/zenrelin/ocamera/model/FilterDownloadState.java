/*
 * Serializable progress record for one filter download, tying the server model and the filter's id
 * and name to byte counts and to downloading and done flags.
 */
package com.zenrelin.ocamera.model;

import com.zenrelin.ocamera.rest.model.FilterServerDataModel;

import java.io.Serializable;

public class FilterDownloadState implements Serializable {
    public FilterServerDataModel filterServerDataModel;
    public String filterId;
    public String filterName;
    public int totalBytes;
    public int soFarBytes;
    public Boolean isDownloading=false;
    public Boolean isDownloadDone=false;
}
