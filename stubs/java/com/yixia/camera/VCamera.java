// Stand-in for the VCamera recorder library (not served): holds the folder the recorder writes to.
package com.yixia.camera;

import android.content.Context;

import java.io.File;

public class VCamera {

    private static String sVideoCachePath;

    public static void setVideoCachePath(String path) {
        sVideoCachePath = path;
    }

    public static String getVideoCachePath() {
        return sVideoCachePath;
    }

    public static void setDebugMode(boolean debug) {
        // The stand-in has no debug output to switch.
    }

    public static void initialize(Context context) {
        new File(sVideoCachePath).mkdirs();
    }
}
