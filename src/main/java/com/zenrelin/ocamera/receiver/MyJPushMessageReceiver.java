/*
 * Subclasses the JPush receiver without overriding anything, so only inherited behavior applies.
 */
package com.zenrelin.ocamera.receiver;

import cn.jpush.android.service.JPushMessageReceiver;

public class MyJPushMessageReceiver extends JPushMessageReceiver {
}
