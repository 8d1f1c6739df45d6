// Stand-in for the UMeng share SDK (not served): the platform keys are not used, since sharing goes
// through plain ACTION_SEND intents.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
