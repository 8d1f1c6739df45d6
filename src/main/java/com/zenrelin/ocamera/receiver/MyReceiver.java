/*
 * Handles JPush broadcasts by dispatching on the intent action. Every intent is first logged with
 * all of its extras. Registration IDs, custom messages, notification arrivals and connection
 * changes are only logged. Opening a notification starts MainActivity with the push extras, and a
 * rich-push callback parses its EXTRA JSON to open either MainActivity or WebActivity. printBundle
 * builds the log text, expanding the EXTRA JSON into one line per key.
 */
package com.zenrelin.ocamera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenrelin.ocamera.util.LogUtil;
import com.zenrelin.ocamera.view.MainActivity;
import com.zenrelin.ocamera.view.WebActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理极光推送的广播
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtil.log("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            LogUtil.log("[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            LogUtil.log("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            LogUtil.log("[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            LogUtil.log("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            LogUtil.log("[MyReceiver] 用户点击打开了通知");

            Intent i = new Intent(context, MainActivity.class);
            // All push extras are forwarded so MainActivity can read the notification's data.
            i.putExtras(bundle);
            // NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TOP reuses
            // an existing MainActivity by removing the activities above it.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            LogUtil.log("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            //messageType 为 0 时打开主界面，否则打开 webUrl 网页
            try {
                // A missing or malformed EXTRA, a missing messageType or a missing webUrl throws;
                // the catch below logs it and no activity is started.
                String s = bundle.getString("cn.jpush.android.EXTRA");
                JSONObject j = new JSONObject(s);
                int messageType = j.getInt("messageType");
                // For example, {"messageType":0} opens MainActivity, while
                // {"messageType":1,"webUrl":"..."} opens WebActivity with that URL under the "url"
                // extra.
                if (messageType == 0) {
                    Intent i = new Intent(context, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else {
                    String url = j.getString("webUrl");
                    Intent i = new Intent(context, WebActivity.class);
                    i.putExtra("url", url);
                    // Unlike the MainActivity branches, this one does not set CLEAR_TOP, so a new
                    // WebActivity is started on top.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            } catch (Exception e) {
                LogUtil.logError("[MyReceiver] RICH PUSH CALLBACK", e);
            }

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // When the extra is absent, this defaults to false (disconnected).
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            LogUtil.log("[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            LogUtil.log("[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Keys are read with typed getters because the notification ID is stored as an int and the
        // connection change as a boolean; every other key is read as a string.
        for (String key : bundle.keySet()) {
            if (TextUtils.equals(key, "cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (TextUtils.equals(key, "cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (TextUtils.equals(key, "cn.jpush.android.EXTRA")) {
                // An empty EXTRA adds nothing to the log text and moves on to the next key.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    LogUtil.log("This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        // Each JSON field becomes its own line; for example, EXTRA {"a":"1"}
                        // yields "key:cn.jpush.android.EXTRA, value: [a - 1]".
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    LogUtil.log("Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
