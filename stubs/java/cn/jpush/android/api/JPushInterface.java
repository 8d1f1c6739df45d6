// Stand-in for the JPush client SDK (not served): there is no push service, so set-up is logged and
// tags are accepted at once.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d("JPush", "init " + context.getPackageName());
        }
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        if (debugMode) {
            Log.d("JPush", "setTags " + tags);
        }
        callback.gotResult(0, null, tags);
    }
}
