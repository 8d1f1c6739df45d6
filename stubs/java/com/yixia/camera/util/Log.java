// Stand-in for the VCamera recorder library (not served): its logger, writing to android.util.Log.
package com.yixia.camera.util;

public class Log {

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
