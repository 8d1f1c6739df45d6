package com.zenrelin.ocamera;

/**
 * 权限常量工具类
 *
 */
public final class Manifest {
    /**
     * Nested like android.Manifest.permission, so references read the same way.
     */
    public static final class permission {
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";

        /**
         * Permission for Ocamera JPush extras data message
         */
        public static final String JPUSH_MESSAGE = "com.zenrelin.ocamera.permission.JPUSH_MESSAGE";
    }
}
