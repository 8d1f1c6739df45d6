// Stand-in for the VCamera recorder library (not served): the theme (watermark frames and music)
// chosen for a MediaObject.
package com.yixia.camera.model;

import java.util.ArrayList;
import java.util.List;

public class MediaThemeObject {

    public List<String> watermarkes = new ArrayList<>();
    public int frameCount;
    public int frameDuration;
    public String audio;
}
