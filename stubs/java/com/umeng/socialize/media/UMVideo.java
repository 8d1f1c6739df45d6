// Stand-in for the UMeng share SDK (not served): a video file to share, by its path.
package com.umeng.socialize.media;

public class UMVideo {

    private final String path;

    public UMVideo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
