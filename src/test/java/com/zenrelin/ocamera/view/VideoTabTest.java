/*
 * Robolectric tests for the video tab of MainActivity. setUp gives the SD card room, starts the
 * activity and switches to the video tab. hold() presses the record button with real touch events
 * while advancing the main looper's clock, so timed work runs as if the finger stayed down. A 1.5
 * s hold must hand a file in the ocamera folder to VideoShareActivity. A 0.5 s hold must show a
 * toast image that goes after 3 s. An ongoing recording must refuse the camera tab and the volume
 * key, and must survive the activity being destroyed.
 */
package com.zenrelin.ocamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zenrelin.ocamera.Constants;
import com.zenrelin.ocamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Done before the activity is built, so its start-up already sees the storage.
        MainTestSupport.sdCardWithRoom();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        MainTestSupport.click(activity.findViewById(R.id.tab_video));
    }

    /** Holds the record button for the given time, then lets go. */
    private void hold(long millis) {
        View button = activity.findViewById(R.id.iv_camera_take);
        long now = SystemClock.uptimeMillis();
        // The button must consume the down event; otherwise the press is not being handled as a
        // recording.
        assertTrue(button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        // Advances the paused main looper by the hold time, so progress and timeouts posted during
        // the press run. The up event's time of now + millis matches this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void holdRecordsAndHandsTheVideoToTheShareScreen() throws Exception {
        // 1500 ms is long enough to be accepted; the 500 ms hold in the next test is refused.
        hold(1500);
        // Recording ends asynchronously, so this waits until a started activity is recorded.
        MainTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), intent.getComponent().getClassName());
        // getIntExtra falls back to 0 if the extra is absent, so the assertion also proves the
        // extra was set.
        assertEquals(Constants.COVER_COLOR_WHITE, intent.getIntExtra("argumentVideoCoverColor", 0));
        File video = new File(intent.getStringExtra("argumentVideoPath"));
        // The file must exist and sit directly in a folder whose path ends in /ocamera.
        assertTrue(video.getPath(), video.isFile() && video.getParent().endsWith("/ocamera"));
    }

    @Test
    public void aShortHoldIsRefused() {
        hold(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toast_image).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After 3 s the refusal image is hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.toast_image).getVisibility());
    }

    @Test
    public void recordingKeepsItsTabAndStopsQuietlyWhenTheScreenGoes() {
        long now = SystemClock.uptimeMillis();
        // Only a down is sent, so recording stays on for the rest of the test.
        activity.findViewById(R.id.iv_camera_take).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The camera tab is refused while recording, so the volume key is not taken as a shutter.
        MainTestSupport.click(activity.findViewById(R.id.tab_camera));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // The pending progress, tips and timed stop find no screen and do nothing.
        controller.pause().stop().destroy();
        // Advancing 11 s runs every task posted before destroy. The test passes as long as none of
        // them throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }
}
