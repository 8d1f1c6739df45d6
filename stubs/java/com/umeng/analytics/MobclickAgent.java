// Stand-in for the UMeng analytics SDK (not served): events are written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onEvent(Context context, String event, String label) {
        Log.i("MobclickAgent", event + ": " + label);
    }
}
