/*
 * Serializable progress record for one font download: its id, its name, byte counts, and
 * downloading and done flags.
 */
package com.zenrelin.ocamera.model;

import java.io.Serializable;

public class TypefaceDownloadState implements Serializable {

    public String fontId;
    public String fontName;
    public int totalBytes;
    public int soFarBytes;
    public Boolean isDownloading=false;
    public Boolean isDownloadDone=false;
}
