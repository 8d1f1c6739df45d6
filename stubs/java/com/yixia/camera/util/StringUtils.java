// Stand-in for the VCamera recorder library (not served): string checks the app calls.
package com.yixia.camera.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
