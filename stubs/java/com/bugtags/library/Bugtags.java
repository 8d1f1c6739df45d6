// Stand-in for the Bugtags crash-reporting SDK (not served): start-up is only logged.
package com.bugtags.library;

import android.app.Application;
import android.util.Log;

public class Bugtags {

    public static void start(String appKey, Application application, int invokeEvent) {
        Log.i("Bugtags", "start " + application.getPackageName());
    }
}
