/*
 * Sends push broadcasts to the app and checks which screen each one starts: an opened notification
 * starts MainActivity with the extra passed on unchanged, and a rich-push callback with a web URL
 * starts WebActivity with that URL.
 */
package com.zenrelin.ocamera.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenrelin.ocamera.view.MainActivity;
import com.zenrelin.ocamera.view.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends a push broadcast the way the push service does; the manifest routes it to MyReceiver. */
    private Intent push(String action, String extra) {
        // The action is the push prefix plus the given name, and the category is the app's package
        // name.
        Intent intent = new Intent("cn.jpush.android.intent." + action).addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extra);
        app.sendBroadcast(intent);
        // Runs the receiver before started activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing was started, so the caller's getComponent then throws.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationOpensTheMainScreen() {
        Intent started = push("NOTIFICATION_OPENED", "{}");
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{}", started.getStringExtra("cn.jpush.android.EXTRA"));
    }

    @Test
    public void richPushOpensTheWebPage() {
        // A messageType of 1 with a webUrl is the case expected to open the web page.
        Intent started = push("ACTION_RICHPUSH_CALLBACK", "{\"messageType\":1,\"webUrl\":\"http://localhost:8090/files/update.html\"}");
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://localhost:8090/files/update.html", started.getStringExtra("url"));
    }
}
